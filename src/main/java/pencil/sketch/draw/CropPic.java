/*
 * Shows the picture from FirstActivity.bmp, lets the user rotate or flip it, and lays one movable,
 * resizable selection frame over it. On done, it draws the frame layout into a bitmap, cuts out
 * the selected rectangle into the static bGen and starts MainAct. onCreate wires the listeners,
 * then OnCreateAsyncTask calls positiongetter, which inflates the frame and starts TreeAsyncTask
 * to size and centre it once layout sizes exist. globallayout, holderlayout and globalParams all
 * point at the selected frame. The drag and zoom listeners share startX and startY.
 */
package pencil.sketch.draw;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CropPic extends Activity {

	/**
	 * pictuer is the drag area and pictureC the corner handle of the inflated selection frame;
	 * positiongetter reassigns both each time it inflates a frame.
	 */
	ImageView pictuer, pictureC;

	ImageView cropimage;
	Drawable dr;
	Button ori_toggle;

	/**
	 * Static, so the cut-out stays reachable after startActivity leaves this screen; each
	 * successful done press replaces it.
	 */
	static Bitmap bGen;
	/**
	 * startX and startY are shared. The drag listener stores margins in them and the zoom listener
	 * stores width and height, so each listener resets them on ACTION_DOWN before using them.
	 */
	float startX, startY, diffX, diffY, startEventX, startEventY, diffzX, diffzY;

	static int crWidth, crHeight;
	/**
	 * Static, so the count survives the activity being recreated when orientation changes; even
	 * means portrait, odd means landscape.
	 */
	static int oriclickcount = 0;

	/**
	 * Params of the selected frame; drag and zoom edit this object in place and then set it back
	 * on globallayout.
	 */
	RelativeLayout.LayoutParams globalParams;
	RelativeLayout picturelayout;
	RelativeLayout globallayout;
	RelativeLayout holderlayout;
	RelativeLayout relativemain;
	RelativeLayout frameLayout;
	int flipCount;

	public static int ori_count = 0;
	View.OnTouchListener ontouchDrag, ontouchZoom;
	/**
	 * Height over width of relativemain, set on each layout pass; 1280 by 720 gives about 1.78,
	 * which sets the frame's default height and its minimum height.
	 */
	static float ratio;
	int ratioheight, ratiowidth;
	/**
	 * Zero until the first layout pass has measured cropimage.
	 */
	int cropwidth, cropheight;

	private String fileName;
	private String fullf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_activity);
		onCreateInit();
		// The task's doInBackground is empty, so running it only defers onPostExecute to a later
		// turn of the UI thread, after the views are set up.
		cropimage.setImageBitmap(FirstActivity.bmp);

		OnCreateAsyncTask ocat = new OnCreateAsyncTask();
		ocat.execute();

	}

	/**
	 * Writes the device-wide accelerometer rotation setting, 1 for on and 0 for off, not just this
	 * activity's orientation.
	 */
	public static void setAutoOrientationEnabled(Context context,
			boolean enabled) {
		Settings.System
				.putInt(context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void buttonclicked(View v) {

		// Read before the switch, so the flip branch checks the rotation in place before this
		// press.
		float degree = this.cropimage.getRotation();
		switch (v.getId()) {

		case R.id.croplayout:
			super.onBackPressed();

			break;

		case R.id.rotate90B:
			// Steps through 0, 90, 180 and 270, then wraps to 0 instead of reaching 360; the exact
			// float test holds because this branch only ever adds 90.
			if ((degree + 90f) == 360f)
				this.cropimage.setRotation(0f);
			else
				this.cropimage.setRotation(degree + 90f);
			break;

		case R.id.flipB:
			flipCount++;
			// At 90 or 270 degrees the flip uses the X axis, otherwise the Y axis. Odd counts set
			// 180 and even counts set 0, so the first press after a reset flips.
			if (degree % 180 != 0) {
				if ((flipCount % 2) == 1)
					this.cropimage.setRotationX(180f);
				else
					this.cropimage.setRotationX(0f);
			} else {
				if ((flipCount % 2) == 1)
					this.cropimage.setRotationY(180f);
				else
					this.cropimage.setRotationY(0f);
			}

			break;

		case R.id.doneB:
			flipCount = 0;
			crHeight = relativemain.getHeight();
			crWidth = relativemain.getWidth();
			// Hides the selection background and the handle (child 1) so they are not drawn into
			// the captured bitmap; both are restored after the cut.
			holderlayout.setBackgroundColor(Color.TRANSPARENT);
			holderlayout.getChildAt(1).setVisibility(View.GONE);

			// tL is the frame's offset inside frameLayout, and bR holds its width and height, not
			// a corner, because createBitmap takes x, y, width and height. A 360 by 640 frame at
			// (180, 320) cuts that region.
			Point tL = new Point((int) globallayout.getX(),
					(int) globallayout.getY());
			Point bR = new Point(globallayout.getWidth(),
					globallayout.getHeight());

			// A frame not yet measured falls back to 200 pixels on that side.
			if (globallayout.getWidth() <= 0)
				bR.x = 200;

			if (globallayout.getHeight() <= 0)
				bR.y = 200;

			// A zero width means frameLayout has not been laid out, and a zero-size bitmap would
			// throw, so the activity closes with a toast and MainAct is not started.
			if (frameLayout.getWidth() > 0) { 
				Bitmap newB = loadBitmapFromView(frameLayout);
				bGen = Bitmap.createBitmap(newB, tL.x, tL.y, bR.x, bR.y);
				newB.recycle();
			}
			else{
				finish();
				Toast.makeText(getApplicationContext(), "Try Again!", Toast.LENGTH_SHORT).show();
				break;
			}

			holderlayout.setBackgroundResource(R.drawable.selection);
			holderlayout.getChildAt(1).setVisibility(View.VISIBLE);
			Intent mi = new Intent(getApplicationContext(), MainAct.class);

			startActivity(mi);

			break;

		}

	}

	/**
	 * Removing the child and adding it again puts it last, so it draws above its siblings.
	 */
	protected void gettofront(View vi) {

		int childCount = this.frameLayout.getChildCount();
		View ve[] = new View[childCount];
		// falls back to the first child when vi is not a direct child
		int index = 0;

		for (int i = 0; i < childCount; i++) {
			ve[i] = frameLayout.getChildAt(i);
			if (vi == ve[i]) {
				index = i;
				break;
			}
		}
		frameLayout.removeViewAt(index);
		frameLayout.addView(ve[index]);

	}

	private void positiongetter(int dens, int dens1) {

		// Clears the previous frame's background and drops the reference before a new frame is
		// inflated.
		if (globallayout != null) {
			holderlayout.setBackgroundColor(Color.TRANSPARENT);
			globallayout = null;
		}

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picturelayout = (RelativeLayout) li.inflate(R.layout.stickerlayout,
				null);

		pictuer = (ImageView) picturelayout.findViewById(R.id.pictureTest);

		pictureC = (ImageView) picturelayout.findViewById(R.id.handlerCrop);

		// crop
		TreeAsyncTask tAT = new TreeAsyncTask();
		tAT.execute();

		// Must come before getLayoutParams. The inflated view had no parent, so it only gets
		// params when it is added.
		this.frameLayout.addView(picturelayout);

		pictureC.setOnTouchListener(ontouchZoom);
		pictuer.setOnTouchListener(ontouchDrag);
		globallayout = picturelayout;
		globalParams = (RelativeLayout.LayoutParams) globallayout
				.getLayoutParams();

		holderlayout = globallayout;

	}

	/**
	 * Draws the view at its current size into an ARGB_8888 bitmap; a zero width or height throws,
	 * which is why buttonclicked checks the width first.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		v.draw(c);
		return b;
	}

	/************************************************
	 * Get relative left position
	 ************************************************/
	private int getRelativeLeft(View myView) {
		// Sums left offsets up the parent chain until the parent is the root view; left 10 inside
		// a parent at left 40 under the root gives 50.
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft()
					+ getRelativeLeft((View) myView.getParent());
	}

	/*******************************************
	 * Get relative top position
	 ********************************************/
	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	void onCreateInit() {

		ori_toggle = (Button) findViewById(R.id.Orientation_button);
		frameLayout = (RelativeLayout) findViewById(R.id.frameRelativeLayout);
		cropimage = (ImageView) findViewById(R.id.cropImage);
		relativemain = (RelativeLayout) findViewById(R.id.RelativeLayoutcropImage);

		ori_toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Incremented before the test, so the first press gives 1 and switches to
				// landscape.
				oriclickcount++;

				if (oriclickcount % 2 == 0) {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					ori_toggle.setBackgroundResource(R.drawable.horizontal);
				}

				if (oriclickcount % 2 == 1) {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					ori_toggle.setBackgroundResource(R.drawable.vertical);
				}

			}
		});

		ontouchDrag = new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean didchange = false;

				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				// Deselects the previous frame, selects the parent of the touched view, shows its
				// handle and brings it to front, then records its margins and the raw touch point.
				case MotionEvent.ACTION_DOWN: // single finger
					if (globallayout != null) {
						holderlayout.setBackgroundResource(0);
						holderlayout.getChildAt(1).setVisibility(View.GONE);
					}

					holderlayout = (RelativeLayout) v.getParent();
					globallayout = (RelativeLayout) v.getParent();
					globalParams = (RelativeLayout.LayoutParams) globallayout
							.getLayoutParams();

					globallayout.setBackgroundResource(R.drawable.selection);
					globallayout.getChildAt(1).setVisibility(View.VISIBLE);

					gettofront(globallayout);

					// Raw screen coordinates are used because the view moves under the finger,
					// which would shift view-relative coordinates.
					startX = globalParams.leftMargin;
					startY = globalParams.topMargin;
					startEventX = event.getRawX();
					startEventY = event.getRawY();
					diffX = diffY = 0;

					break;

				case MotionEvent.ACTION_UP:

					startX = globalParams.leftMargin;
					startY = globalParams.topMargin;
					holderlayout.setBackgroundResource(R.drawable.selection);

					break;

				case MotionEvent.ACTION_MOVE:

					diffX = event.getRawX() - startEventX;
					diffY = event.getRawY() - startEventY;

					// The clamp changes startX for the rest of the gesture. With startX 30 and
					// diffX -50, startX becomes 50 and the margin 0; if diffX then reaches -40,
					// the margin becomes 10.
					if (startX + diffX < 0)
						startX = -diffX;

					if (startY + diffY < 0)
						startY = -diffY;

					// drag right
					if (startX + diffX >= cropimage.getWidth()
							- globallayout.getWidth()) {
						globalParams.leftMargin = cropimage.getWidth()
								- globallayout.getWidth();
						globalParams.topMargin = (int) (startY + diffY);
						didchange = true;
					}

					// drag bottom
					if (startY + diffY >= cropimage.getHeight()
							- globallayout.getHeight()) {

						globalParams.topMargin = cropimage.getHeight()
								- globallayout.getHeight();
						globalParams.leftMargin = (int) (startX + diffX);
						didchange = true;
					}

					// At the bottom-right corner both margins are pinned, overriding the
					// single-edge cases above.
					if (startY + diffY >= cropimage.getHeight()
							- globallayout.getHeight()
							&& startX + diffX >= cropimage.getWidth()
									- globallayout.getWidth()) {
						globalParams.topMargin = cropimage.getHeight()
								- globallayout.getHeight();
						globalParams.leftMargin = cropimage.getWidth()
								- globallayout.getWidth();
						didchange = true;

					}

					// A clamped position has already been applied, so the free placement below is
					// skipped.
					if (didchange) {
						globallayout.setLayoutParams(globalParams);
						break;
					}

					globalParams.leftMargin = (int) (startX + diffX);
					globalParams.topMargin = (int) (startY + diffY);
					globallayout.setLayoutParams(globalParams);
					break;

				default:
					break;
				}

				frameLayout.invalidate();
				return false;

			}

		};

		ontouchZoom = new View.OnTouchListener() {
			int a, b, x;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				// single finger
				case MotionEvent.ACTION_DOWN:

					// Starts from the params size, not the measured size, so a resize continues
					// from the last value written.
					startX = globalParams.width;
					startEventX = event.getRawX();
					diffzX = 0;
					startY = globalParams.height;
					startEventY = event.getRawY();
					diffzY = 0;
					break;

				case MotionEvent.ACTION_UP:

					// Syncs the params to the measured size when the finger lifts.
					startX = globallayout.getWidth();
					startY = globallayout.getHeight();
					globalParams.height = globallayout.getHeight();
					globalParams.width = globallayout.getWidth();

					break;

				case MotionEvent.ACTION_MOVE:

					diffzX = event.getRawX() - startEventX;
					diffzY = event.getRawY() - startEventY;

					// The new size is the starting size plus the finger's offset, so dragging the
					// handle right or down enlarges the frame.
					globalParams.height = (int) (startY + diffzY);
					globalParams.width = (int) (startX + diffzX);

					// Applied only while the frame's bottom and right edges stay inside cropheight
					// and cropwidth; otherwise the layout is not updated.
					if (globalParams.height + globalParams.topMargin < cropheight
							&& (globalParams.width + globalParams.leftMargin < cropwidth)) {

						// The minimum height follows ratio; with ratio 1.5 it is 150 next to the
						// 100-pixel minimum width.
						if (globalParams.height < (ratio * 100))
							globalParams.height = (int) (ratio * 100);

						if (globalParams.width < 100)
							globalParams.width = 100;

						globallayout.setLayoutParams(globalParams);

						holderlayout
								.setBackgroundResource(R.drawable.selection);

					}

					break;

				default:
					break;

				}
				globallayout.invalidate();

				return false;

			}

		};
	}

	public class OnCreateAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... string) {

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Views are touched here, on the UI thread. This reapplies the orientation chosen
			// earlier, using the same parity rule as the toggle.
			if (CropPic.oriclickcount % 2 == 0) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				ori_toggle.setBackgroundResource(R.drawable.horizontal);
			}

			if (CropPic.oriclickcount % 2 == 1) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				ori_toggle.setBackgroundResource(R.drawable.vertical);
			}

			// Runs on the UI thread, so inflating and adding the frame here is allowed.
			positiongetter(2, 2);

			holderlayout.setBackgroundResource(R.drawable.selection);
		}
	}

	/**
	 * onPreExecute registers a listener that refreshes cropwidth, cropheight and ratio on every
	 * layout pass. onPostExecute sizes frameLayout to the image and centres the selection frame.
	 */
	public class TreeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			ViewTreeObserver observer = cropimage.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					cropwidth = cropimage.getWidth();
					cropheight = cropimage.getHeight();

					ratioheight = relativemain.getHeight();
					ratiowidth = relativemain.getWidth();
					ratio = ((float) ratioheight / (float) ratiowidth);

				}
			});
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Before the first layout pass the sizes are still zero, so the frame is sized after it.
			if (cropwidth == 0) {
				cropimage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removes itself before retrying so the retry runs once per pass; if sizes
						// are still zero, the retry registers a new listener.
						cropimage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						onPostExecute(result);
					}
				});
				return;
			}
			// frameLayout takes cropimage's size, so frame margins match image coordinates in the
			// cut.
			RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
					cropwidth, cropheight);
			frameLayout.setLayoutParams(frameParams);
			frameParams.leftMargin = 0;
			frameParams.rightMargin = 0;
			frameLayout.setLayoutParams(frameParams);

			// The frame's width is half the shorter side and its height is that width times ratio.
			// With 720 by 1280 and ratio 1.78, it is 360 by 640 at left 180 and top 320.
			if (cropwidth < cropheight) {
				RelativeLayout.LayoutParams ImageParams = new RelativeLayout.LayoutParams(
						cropwidth / 2, (int) ((cropwidth / 2) * ratio));
				ImageParams.leftMargin = (cropwidth / 2)
						- (cropwidth / 4);
				ImageParams.topMargin = (int) ((cropheight / 2) - ((cropwidth / 2) * ratio / 2f));
				picturelayout.setLayoutParams(ImageParams);

			} else {
				RelativeLayout.LayoutParams ImageParams = new RelativeLayout.LayoutParams(
						cropheight / 2, (int) ((cropheight / 2) * ratio));
				ImageParams.leftMargin = (cropwidth / 2)
						- (cropheight / 4);
				ImageParams.topMargin = (int) ((cropheight / 2) - ((cropheight / 2) * ratio / 2f));
				picturelayout.setLayoutParams(ImageParams);

			}
			// Refreshed so drag and zoom edit the params now attached to the frame.
			globalParams = (RelativeLayout.LayoutParams) picturelayout.getLayoutParams();
		}

	}

	/*** SAVE BITMAP ***/
	private void saveBitmap(Bitmap cropped) {
		// Creates SketchDraw under external storage and names the file from the current time. Any
		// exception is printed and swallowed, so callers get no failure signal.
		try {
			// get the path to sdcard
			File pictureFileDir = new File(Environment
					.getExternalStorageDirectory()
					+ "/SketchDraw");
			// create the app directory if it does not exist
			pictureFileDir.mkdirs();
			// create a name for the saved image
			CharSequence currentTime = DateFormat.format(
					"MM-dd-yy hh-mm-ss",
					new Date().getTime());

			// The name and full path stay in fields after the write.
			fileName = currentTime.toString() + ".jpeg";

			fullf = (pictureFileDir + "/" + fileName);

			FileOutputStream fos = new FileOutputStream(fullf);

			cropped.compress(Bitmap.CompressFormat.WEBP, 70, fos);
			fos.close();
		} catch (Exception e) {

			e.printStackTrace();

		}

	}

}
