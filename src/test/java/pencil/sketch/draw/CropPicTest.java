/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, for the crop screen
 * CropPic. Each test puts a 200x300 photo into FirstActivity.bmp and opens the screen with its
 * AsyncTask work held, then runs that work. The tests read the selection box through the layout
 * params of picturelayout and check its start, dragging, resizing, rotating, flipping and
 * orientation. They also check that Done cuts the box's pixels into CropPic.bGen and starts
 * MainAct.
 */
package pencil.sketch.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropPicTest {

	private CropPic activity;
	private Bitmap photo;

	@Before
	public void open() {
		// Held first so the screen's start-up work queues up and only runs at runTasks, after
		// setup has taken the activity up to visible.
		Host.holdTasks();
		// A static that outlives each test, reset so the orientation test starts from its first
		// click.
		CropPic.oriclickcount = 0;
		photo = Host.photo(200, 300);
		// The crop screen takes its photo from this static.
		FirstActivity.bmp = photo;
		activity = Robolectric.buildActivity(CropPic.class).setup().get();
		Host.runTasks();
	}

	private RelativeLayout.LayoutParams box() {
		return (RelativeLayout.LayoutParams) activity.picturelayout.getLayoutParams();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** The crop screen after its start-up tasks finished before its first layout pass. */
	private ActivityController<CropPic> laidOutLate() {
		// Only create: the queued work finishes before start, resume and the first layout pass.
		ActivityController<CropPic> late = Robolectric.buildActivity(CropPic.class).create();
		Host.runTasks();
		return late;
	}

	@Test
	public void selectionStartsCentredOnThePhoto() {
		assertCentredSelection();

		// The same checks, with the work finished before layout and the looper idled afterwards.
		activity = laidOutLate().start().resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertCentredSelection();
	}

	private void assertCentredSelection() {
		// For the 200x300 photo the box is 100 wide, so its left margin is (200 - 100) / 2 = 50.
		// Its height is 100 * ratio, and its vertical centre sits at 300 / 2 = 150 within one
		// pixel, because of int rounding.
		assertEquals(200, activity.cropwidth);
		assertEquals(300, activity.cropheight);
		assertEquals(100, box().width);
		assertEquals((int) (100 * CropPic.ratio), box().height);
		assertEquals(50, box().leftMargin);
		assertEquals(150, box().topMargin + box().height / 2f, 1);
	}

	@Test
	public void dragMovesTheSelectionAndStopsAtThePhotosEdges() {
		View picture = activity.findViewById(R.id.pictureTest);
		int left = box().leftMargin, top = box().topMargin;
		// A move of (+10, +20) from the down point shifts the margins by the same amounts, so the
		// box follows the finger's movement, not its position.
		Host.touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
		Host.touch(picture, MotionEvent.ACTION_MOVE, 110, 120);
		assertEquals(left + 10, box().leftMargin);
		assertEquals(top + 20, box().topMargin);

		// A far drag stops where the box's right and bottom edges meet the 200x300 photo's edges.
		Host.touch(picture, MotionEvent.ACTION_MOVE, 1000, 1000);
		assertEquals(200 - activity.picturelayout.getWidth(), box().leftMargin);
		assertEquals(300 - activity.picturelayout.getHeight(), box().topMargin);

		Host.touch(picture, MotionEvent.ACTION_MOVE, -1000, -1000);
		assertEquals(0, box().leftMargin);
		assertEquals(0, box().topMargin);
	}

	@Test
	public void handleResizesTheSelectionDownToItsMinimum() {
		View handle = activity.findViewById(R.id.handlerCrop);
		int height = box().height;
		Host.touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
		// Moving the handle by (+20, +10) grows the width from 100 to 120 and the height by 10.
		Host.touch(handle, MotionEvent.ACTION_MOVE, 20, 10);
		assertEquals(120, box().width);
		assertEquals(height + 10, box().height);

		// This would shrink the box to 20 wide. It stops at its minimum: 100 wide and (int) (100 *
		// ratio) high.
		Host.touch(handle, MotionEvent.ACTION_MOVE, -80, -100);
		assertEquals(100, box().width);
		assertEquals((int) (CropPic.ratio * 100), box().height);
	}

	@Test
	public void rotateTurnsBy90AndWrapsAt360() {
		// Each click adds 90 degrees; the fourth click gives 0, not 360.
		for (float degree : new float[] { 90, 180, 270, 0 }) {
			click(R.id.rotate90B);
			assertEquals(degree, activity.cropimage.getRotation(), 0);
		}
	}

	@Test
	public void firstFlipMirrorsThePicture() {
		click(R.id.flipB);
		assertEquals(180, activity.cropimage.getRotationY(), 0);
		click(R.id.flipB);
		assertEquals(0, activity.cropimage.getRotationY(), 0);

		// After a quarter turn the flip works on rotationX instead of rotationY.
		click(R.id.rotate90B);
		click(R.id.flipB);
		assertEquals(180, activity.cropimage.getRotationX(), 0);
	}

	@Test
	public void orientationButtonSwitchesLandscapeAndPortrait() {
		click(R.id.Orientation_button);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		click(R.id.Orientation_button);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void backLeavesTheCropScreen() {
		// The croplayout view acts as the back button.
		click(R.id.croplayout);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void doneCutsTheSelectionAndOpensTheEditorWithIt() {
		// The margins and size are read before Done, because the cut must match this box pixel for
		// pixel.
		int left = box().leftMargin, top = box().topMargin, width = box().width, height = box().height;
		click(R.id.doneB);

		Bitmap cut = CropPic.bGen;
		assertEquals(width, cut.getWidth());
		assertEquals(height, cut.getHeight());
		// The top-left and bottom-right pixels of the cut equal the photo's at the box corners, so
		// the margins map directly to photo coordinates.
		assertEquals(photo.getPixel(left, top), cut.getPixel(0, 0));
		assertEquals(photo.getPixel(left + width - 1, top + height - 1), cut.getPixel(width - 1, height - 1));

		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), editor.getComponent().getClassName());

		// before the frame is laid out there is nothing to cut: the screen asks to try again
		CropPic late = laidOutLate().get();
		// Done on the late screen shows the toast, finishes and starts nothing.
		late.findViewById(R.id.doneB).performClick();
		assertEquals("Try Again!", ShadowToast.getTextOfLatestToast());
		assertTrue(late.isFinishing());
		assertNull(shadowOf(late).getNextStartedActivity());
	}
}
