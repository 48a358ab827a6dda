/*
 * Robolectric tests for the start screen FirstActivity. They check that the launcher intent
 * resolves to it and that its camera and gallery buttons lead to the crop screen with the picture
 * scaled to a height cap. They also cover pictures that can't be read, the gift screen, the exit
 * dialog and back. Host.Media is installed under the media store authority, so a gallery pick
 * resolves to whatever file path the test puts in its cursor. AsyncTask work is held and run by
 * hand, so each step's work finishes before the test reads its results.
 */
package pencil.sketch.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstActivityTest {

	private FirstActivity activity;

	@Before
	public void open() {
		// Held before the activity is built, so its AsyncTask work waits for runTasks.
		Host.holdTasks();
		Host.Media.install();
		// bmp is static and would keep the previous test's picture.
		FirstActivity.bmp = null;
		activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
	}

	@Test
	public void launcherStartsTheStartScreen() {
		// Resolving the MAIN/LAUNCHER intent through the package manager checks the manifest, not
		// just the class.
		Intent launch = Host.launch();
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0);
		assertEquals(FirstActivity.class.getName(), info.activityInfo.name);

		Activity start = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
		for (int id : new int[] { R.id.CameraStart, R.id.GallaryStart, R.id.gift })
			assertTrue(((ImageView) start.findViewById(id)).isShown());
	}

	@Test
	public void cameraPhotoOpensTheCropScreenCappedAt1400() throws Exception {
		activity.findViewById(R.id.CameraStart).performClick();
		// Any work the click queued is finished before the started intent is read.
		Host.runTasks();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// The test writes the shot itself, a 100x2800 PNG at the path given in EXTRA_OUTPUT,
		// before it delivers RESULT_OK.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(Host.photo(100, 2800), shot);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Host.runTasks();
		shot.delete();

		// Capped at a height of 1400, both sides are halved: 100x2800 becomes 50x1400, and the
		// aspect ratio is kept.
		assertOpensCrop(50, 1400);
	}

	@Test
	public void galleryPickOpensTheCropScreenCappedAt1200() throws Exception {
		File picked = File.createTempFile("picked", ".png");
		write(Host.photo(100, 2400), picked);
		pick(picked.getPath());

		// The gallery's cap is 1200, so 100x2400 becomes 50x1200.
		assertOpensCrop(50, 1200);
	}

	@Test
	public void pictureThatCannotBeReadOpensNothing() {
		// A cursor row whose path is null leaves bmp unset and starts nothing.
		pick((String) null);
		assertNull(FirstActivity.bmp);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// after an earlier pick, an item that no provider here resolves
		FirstActivity.bmp = Host.photo(10, 10);
		// No provider is registered for this authority, so the resolve fails.
		pick(Uri.parse("content://gone/1"));
		assertNull(FirstActivity.bmp);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the camera returns without having written its file
		activity.findViewById(R.id.CameraStart).performClick();
		Host.runTasks();
		// No file was written at the EXTRA_OUTPUT path, so the result leads nowhere.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
				Activity.RESULT_OK, null);
		Host.runTasks();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void giftOpensTheGiftScreenWhichBackCloses() {
		activity.findViewById(R.id.gift).performClick();
		Intent gift = shadowOf(activity).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(GiftActivity.class, gift).setup().get();
		assertTrue(screen.findViewById(R.id.adView).isShown());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exitDialogRatesOrCloses() {
		activity.dialogFunction();
		// The dialog's rate, more and exit fields are its buttons; rate opens the app's store page
		// as a view intent.
		activity.rate.performClick();
		assertEquals("https://play.google.com/store/apps/details?id=pencil.sketch.draw",
				shadowOf(activity).getNextStartedActivity().getDataString());
		activity.more.performClick();
		// The toast and the finishing are checked after rate and then more.
		assertEquals("Thanks for valueble feedback..!!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// A fresh activity, since the first one is already finishing.
		FirstActivity other = Robolectric.buildActivity(FirstActivity.class).setup().get();
		other.dialogFunction();
		other.exit.performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void backClosesTheStartScreen() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** Plays the gallery: its row for the picked image holds the given file path. */
	private void pick(String path) {
		// The provider returns this path for any query, so every picked row points at this file.
		Host.Media.path = path;
		// A URI under the media store authority, so the installed provider answers the query.
		pick(Uri.parse("content://media/external/images/media/1"));
	}

	private void pick(Uri item) {
		activity.findViewById(R.id.GallaryStart).performClick();
		Host.runTasks();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result carries the chosen item as its data, and runTasks then finishes the work it
		// queued.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
		Host.runTasks();
	}

	private void assertOpensCrop(int width, int height) {
		assertEquals(CropPic.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(width, FirstActivity.bmp.getWidth());
		assertEquals(height, FirstActivity.bmp.getHeight());
	}

	private static void write(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless and ignores the quality argument; try-with-resources closes the
			// stream even if compress fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
