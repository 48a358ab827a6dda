package pencil.sketch.draw;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

/** The host's part in the tests: when AsyncTask work runs, touches, and small pictures. */
class Host {

	private static final List<Runnable> background = new ArrayList<>();

	/** The intent the launcher sends to start the app. */
	static Intent launch() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** AsyncTask background work waits until runTasks. */
	static void holdTasks() {
		background.clear();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/**
	 * Runs the waiting background work on a worker thread, as a device does, then what it posts
	 * to the main thread, until nothing is left. A failure on the worker fails the test.
	 */
	static void runTasks() {
		do {
			Throwable[] failure = new Throwable[1];
			Thread worker = new Thread(() -> {
				try {
					while (!background.isEmpty())
						background.remove(0).run();
				} catch (Throwable t) {
					failure[0] = t;
				}
			});
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (failure[0] != null)
				throw new IllegalStateException(failure[0]);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!background.isEmpty());
	}

	/** A picture whose pixels differ from their neighbours. */
	static Bitmap photo(int width, int height) {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				photo.setPixel(x, y, 0xFF000040 | (x * 255 / width) << 16 | (y * 255 / height) << 8);
		return photo;
	}

	static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/** A finger on the view at (x, y): raw and local coordinates are the same here. */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A stroke from (x1, y1) to (x2, y2). */
	static void stroke(View view, float x1, float y1, float x2, float y2) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
	}

	/**
	 * Plays the device's media store: a picked row holds the file path in path, and a scanned
	 * file keeps its own file URI.
	 */
	public static class Media extends ContentProvider {
		static String path;

		static void install() {
			Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			row.addRow(new Object[] { path });
			return row;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
