/*
 * Robolectric tests for the editor MainAct, which is opened on a cut placed in CropPic's statics,
 * as the crop screen's Done button leaves it. They cover the grey and inverted layers, every
 * effect tile, the sliders, the colour and black-and-white toggle, paint mode with its colour
 * picker and brush types, back handling, saving and sharing into the SketchDraw folder, and the
 * per-pixel blend formulas. Background work is held, and each click or slider release is followed
 * by runTasks, so a finished sketch is read from imageviewUniversalDraw. Paint mode and the brush
 * settings live in MainAct statics, which the setup resets where a test depends on them.
 */
package pencil.sketch.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActTest {

	/**
	 * The effect tiles of both the black-and-white and the colour rows, each clicked in turn by
	 * everyEffectTileShowsANewSketch.
	 */
	private static final int[] TILES = { R.id.b1, R.id.bfinePencil, R.id.b3, R.id.bpencilSpecia,
			R.id.bpencilzig_zag, R.id.bPencil_Hard, R.id.bBlackBoard, R.id.bOilPaint,
			R.id.bpencilCrayonVertical, R.id.bpencilMoneyOld, R.id.bpencilDotted,
			R.id.bBWIzaadEffect, R.id.bColorPencilDefault, R.id.bColorSketchSharp, R.id.bColorHard,
			R.id.bColorSketchSmooth, R.id.bColorCrayonCross, R.id.bColorCrayonVertical,
			R.id.bColorBoard, R.id.bColorSpecia, R.id.bColorWaterAzulado, R.id.bColorWaterRojizo,
			R.id.bColorWaterAcroIRIS, R.id.bColorSketchDotted, R.id.bColorIzaadEffect,
			R.id.bColorOilPaint };

	private MainAct activity;
	private File folder;

	@Before
	public void open() {
		Host.holdTasks();
		Host.Media.install();
		// Static, so paint mode left on by an earlier test would still take touches as strokes.
		MainAct.paintboolean = false;
		// Saves and shares land here; the tests check whether it exists and what it holds.
		folder = new File(Environment.getExternalStorageDirectory(), "SketchDraw");
		// a portrait cut whose rows are all alike
		edit(Bitmap.createScaledBitmap(Host.photo(24, 1), 24, 36, false));
	}

	/** Opens the editor on the cut, as the crop screen's Done button does. */
	private void edit(Bitmap cut) {
		// MainAct reads its picture and its size from these three statics.
		CropPic.bGen = cut;
		CropPic.crWidth = cut.getWidth();
		CropPic.crHeight = cut.getHeight();
		activity = Robolectric.buildActivity(MainAct.class).setup().get();
		Host.runTasks();
	}

	private Bitmap shown() {
		return ((BitmapDrawable) MainAct.imageviewUniversalDraw.getDrawable()).getBitmap();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		Host.runTasks();
	}

	private void release(SeekBar bar) {
		// setProgress alone doesn't call onStopTrackingTouch, and the effects redraw on release,
		// so the listener is called directly.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Host.runTasks();
	}

	private ViewGroup paintLayer() {
		return (ViewGroup) activity.findViewById(R.id.RelativePaintView);
	}

	/** Opens paint mode and confirms the colour dialog; returns the colour picked. */
	private int paintWithPickedColour() {
		click(R.id.bPaintButton);
		View picker = activity.picker;
		// The drag moves the picker's selection, so the colour read back after OK is a picked one.
		Host.touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 20);
		Host.touch(picker, MotionEvent.ACTION_MOVE, 20, picker.getHeight() / 2f);
		Host.touch(picker, MotionEvent.ACTION_UP, 20, picker.getHeight() / 2f);
		// OK in the colour dialog confirms the colour and enters paint mode.
		activity.dial_color.findViewById(R.id.ok).performClick();
		Host.runTasks();
		return activity.picker.getColor();
	}

	@Test
	public void editorOpensWithThePhotoAndBuildsItsLayers() {
		edit(Host.photo(36, 24));
		// Before any tile, the shown bitmap holds exactly the cut's pixels and the GPU view is
		// hidden.
		assertArrayEquals(Host.pixels(CropPic.bGen), Host.pixels(shown()));
		assertEquals(View.INVISIBLE, activity.mGPUImageView.getVisibility());

		// bmpA is the cut in grey, and bmpB is that grey inverted per channel: a grey red of 100
		// gives an inverted red of 155.
		int[] grey = Host.pixels(activity.bmpA), inverted = Host.pixels(activity.bmpB);
		// The two ends differ, so bmpA isn't a flat fill.
		assertNotEquals(grey[0], grey[grey.length - 1]);
		for (int i = 0; i < grey.length; i++) {
			assertEquals(Color.red(grey[i]), Color.green(grey[i]));
			assertEquals(Color.red(grey[i]), Color.blue(grey[i]));
			assertEquals(255 - Color.red(grey[i]), Color.red(inverted[i]));
		}

		// With no cut in bGen the editor finishes at once.
		CropPic.bGen = null; // reopened after the process was lost: no cut to sketch
		MainAct empty = Robolectric.buildActivity(MainAct.class).setup().get();
		Host.runTasks();
		assertTrue(empty.isFinishing());
	}

	@Test
	public void everyEffectTileShowsANewSketch() {
		int[] photo = Host.pixels(CropPic.bGen);
		for (int tile : TILES) {
			Bitmap before = shown();
			click(tile);
			// A new bitmap object for each tile; the tile's resource name is the message, so a
			// failure names the tile.
			assertNotSame(activity.getResources().getResourceEntryName(tile), before, shown());
			int[] sketch = Host.pixels(shown());
			// The sketch must differ from the photo. Because every row of the default cut is
			// alike, the sketch's first and last rows must match too.
			assertFalse(java.util.Arrays.equals(photo, sketch));
			int width = shown().getWidth(), last = sketch.length - width;
			assertArrayEquals(java.util.Arrays.copyOf(sketch, width),
					java.util.Arrays.copyOfRange(sketch, last, last + width));
		}
	}

	@Test
	public void watercolourTilesRunTheColourLookup() {
		// the lookup table here is one colour, so every pixel comes out alike
		for (int tile : new int[] { R.id.bColorWaterAzulado, R.id.bColorWaterRojizo, R.id.bColorWaterAcroIRIS }) {
			click(tile);
			int[] sketch = Host.pixels(shown());
			for (int pixel : sketch)
				assertEquals(activity.getResources().getResourceEntryName(tile), sketch[0], pixel);
		}
	}

	@Test
	public void hardPencilIsTheSameWhateverEffectCameBefore() {
		// b1 in between shows that hard pencil starts from the photo, not from the previous
		// sketch.
		click(R.id.bPencil_Hard);
		int[] first = Host.pixels(shown());
		click(R.id.b1);
		click(R.id.bPencil_Hard);
		assertArrayEquals(first, Host.pixels(shown()));
	}

	@Test
	public void sliderRedrawsTheEffectWithItsNewSetting() {
		click(R.id.b1);
		int[] before = Host.pixels(shown());
		// Moving the upper slider to 100 and releasing it redraws b1 with a different result.
		activity.seekbarUpper.setProgress(100);
		release(activity.seekbarUpper);
		assertFalse(java.util.Arrays.equals(before, Host.pixels(shown())));
	}

	@Test
	public void sliderReleaseKeepsTheTilesOwnTexture() {
		// For these textured tiles, releasing the lower slider gives the same pixels again.
		for (int tile : new int[] { R.id.bBWIzaadEffect, R.id.bColorCrayonCross, R.id.bColorWaterRojizo }) {
			click(tile);
			int[] sketch = Host.pixels(shown());
			release(activity.seekbarLower);
			assertArrayEquals(activity.getResources().getResourceEntryName(tile), sketch,
					Host.pixels(shown()));
		}
		click(R.id.b3);
		Bitmap soft = shown();
		release(activity.seekbarLower);
		// For b3 the release keeps even the same bitmap object.
		assertSame(soft, shown());
	}

	@Test
	public void toggleSwitchesColourAndBlackAndWhiteTiles() {
		View bw = activity.findViewById(R.id.BlackLinearLayout);
		View colour = activity.findViewById(R.id.ColorLinearLayout);
		// Each click flips which tile row is visible and hides the other with GONE.
		activity.toggleButton.performClick();
		assertEquals(View.GONE, bw.getVisibility());
		assertEquals(View.VISIBLE, colour.getVisibility());
		activity.toggleButton.performClick();
		assertEquals(View.VISIBLE, bw.getVisibility());
		assertEquals(View.GONE, colour.getVisibility());
	}

	@Test
	public void paintedStrokeIsSavedInThePickedColour() {
		int colour = paintWithPickedColour();
		assertNotEquals(0xFF00FF00, colour);
		// The newest child of the paint layer is the one that takes strokes.
		View paint = paintLayer().getChildAt(paintLayer().getChildCount() - 1);
		// A stroke along y = 60 from x = 40 to x = 200.
		Host.stroke(paint, 40, 60, 200, 60);

		activity.saveImageB.performClick();
		// The positive button of the save question writes the sketch, and runTasks finishes the
		// write before the folder is listed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runTasks();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		Bitmap sketch = BitmapFactory.decodeFile(saved[0].getPath());
		// assertClose allows 24 per colour channel, since the saved file is re-encoded.
		assertClose(colour, sketch.getPixel(120, 60));
		assertClose(colour, sketch.getPixel(60, 70));
		assertNotEquals(colour, sketch.getPixel(120, 120));
		assertClose(Color.WHITE, sketch.getPixel(0, 0)); // the editor's white around the picture
	}

	@Test
	public void brushTypesDrawTheirOwnStrokes() {
		int colour = paintWithPickedColour();
		View paint = paintLayer().getChildAt(paintLayer().getChildCount() - 1);
		// In paint mode the lower slider sets the brush width directly.
		activity.seekbarLower.setProgress(10);
		assertEquals(10, MainAct.widthBrush);

		int[] brushes = { R.id.brushtype_normal, R.id.brushtype_fillGlow, R.id.brushtype_Dotted,
				R.id.brushtype_emptyGlow };
		for (int i = 0; i < brushes.length; i++) {
			click(brushes[i]);
			// Four strokes, one per brush type, at y = 30, 70, 110 and 150.
			Host.stroke(paint, 20, 30 + 40 * i, 280, 30 + 40 * i);
		}
		Bitmap drawn = Bitmap.createBitmap(paint.getWidth(), paint.getHeight(), Bitmap.Config.ARGB_8888);
		paint.draw(new Canvas(drawn));

		// normal: solid line, nothing beyond its width
		assertEquals(colour, drawn.getPixel(150, 30));
		// Width 10 reaches 5 pixels from the centre, so 9 below is empty for the normal brush.
		assertEquals(0, Color.alpha(drawn.getPixel(150, 30 + 9)));
		// filled glow: solid line with a glow beyond it
		assertEquals(colour, drawn.getPixel(150, 70));
		// PaintView blurs by max(1, width) = 10, so the glow shows 7 below, past the solid edge.
		assertTrue(Color.alpha(drawn.getPixel(150, 70 + 7)) > 0);
		// dotted: dots with gaps along the line
		int dots = 0;
		for (int x = 30; x < 270; x++)
			dots += Color.alpha(drawn.getPixel(x, 110)) == 255 ? 1 : 0;
		assertTrue(dots > 30 && dots < 200);
		// empty glow: hollow line, glowing outside
		assertEquals(0, Color.alpha(drawn.getPixel(150, 150)));
		assertTrue(Color.alpha(drawn.getPixel(150, 150 + 7)) > 0);
	}

	@Test
	public void resetStartsAFreshPaintLayer() {
		paintWithPickedColour();
		View old = paintLayer().getChildAt(0);
		Host.stroke(old, 20, 20, 100, 20);
		activity.findViewById(R.id.paintResetButton).performClick();
		// Reset replaces the layer with one new child and puts the brush back to normal.
		assertEquals(1, paintLayer().getChildCount());
		assertNotSame(old, paintLayer().getChildAt(0));
		assertTrue(MainAct.normalbrush);
	}

	@Test
	public void paintBackButtonReturnsToTheEffects() {
		paintWithPickedColour();
		activity.findViewById(R.id.paint_back_button).performClick();
		assertFalse(MainAct.paintboolean);
		assertEquals(View.GONE, activity.findViewById(R.id.paintLinearLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.effectRelativeLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.paintResetButton).getVisibility());
	}

	@Test
	public void backLeavesPaintModeThenTheEditor() {
		paintWithPickedColour();
		// The first back leaves paint mode only; the second finishes the editor.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.effectRelativeLayout).getVisibility());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backButtonClosesTheEditor() {
		activity.findViewById(R.id.backSketchaPhoto).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveNoWritesNothing() {
		activity.saveImageB.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.runTasks();
		assertFalse(ask.isShowing());
		// Answering no writes nothing, so the folder is never created.
		assertFalse(folder.exists());
	}

	@Test
	public void shareSendsTheSavedSketch() throws Exception {
		// a file under the folder's name: the sketch cannot be saved, so nothing is shared
		assertTrue(folder.createNewFile());
		activity.shareImageB.performClick();
		assertEquals("Sketch could not be saved", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		folder.delete();

		activity.shareImageB.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share opens a chooser that wraps ACTION_SEND. Its stream is the file URI that Host.Media
		// returns for the saved path.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(folder, sent.getParentFile());
		assertTrue(BitmapFactory.decodeFile(sent.getPath()).getWidth() > 0);
	}

	@Test
	public void giftButtonOpensTheGiftScreen() {
		click(R.id.giftB);
		assertEquals(GiftActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blendsFollowTheirFormulas() throws Exception {
		// colour dodge: layer * 256 / (255 - source), capped; a full source stays full
		assertEquals(Color.rgb(128, 255, 255), blend(activity.ColorDodgeBlendPenE(
				pixel(Color.rgb(127, 155, 255)), pixel(Color.rgb(64, 100, 0)))));
		// overlay of the source (image) under the layer (mask)
		assertEquals(Color.rgb(100, 228, 0), blend(activity.OverlayBlendBBE(
				pixel(Color.rgb(64, 192, 0)), pixel(Color.rgb(200, 200, 0)))));
		// layer snapped to the nearest multiple of the source
		assertEquals(Color.rgb(150, 100, 0), blend(activity.snapBlendBitmapPreE(
				pixel(Color.rgb(50, 50, 2)), pixel(Color.rgb(130, 110, 0)))));

		// Reached by reflection with access checks turned off.
		Method overlay = MainAct.class.getDeclaredMethod("overlay", Bitmap.class, Bitmap.class);
		overlay.setAccessible(true);
		Bitmap base = pixel(Color.rgb(100, 200, 0));
		// Integer division truncates. Red: 2 * 100 * 200 / 255 = 156. Green: 255 - 2 * 55 * 155 /
		// 255 = 255 - 66 = 189.
		assertEquals(Color.rgb(156, 189, 0),
				blend((Bitmap) overlay.invoke(activity, base, pixel(Color.rgb(200, 100, 0)))));
		// A fully transparent top leaves the base pixel unchanged.
		assertEquals(base.getPixel(0, 0),
				blend((Bitmap) overlay.invoke(activity, base, pixel(Color.TRANSPARENT))));
	}

	private static Bitmap pixel(int colour) {
		Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		pixel.setPixel(0, 0, colour);
		return pixel;
	}

	private static int blend(Bitmap result) {
		return result.getPixel(0, 0);
	}

	private static void assertClose(int expected, int actual) {
		// Compares the blue, green and red bytes, each within 24; alpha is not checked.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 24);
	}
}
