/*
 * Drives the start screen's rating prompt by building FirstActivity again and again within one
 * test, so what the app keeps between starts carries over, while each test method begins fresh
 * under Robolectric. Each test reaches the prompt on the fifth start, answers it with one button,
 * then checks later starts.
 */
package pencil.sketch.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateitTest {

	@Test
	public void asksFromTheFifthStartUntilNoThanks() {
		// Starts one to four must show nothing; the fifth, passed to answer, must show the dialog.
		for (int i = 1; i < 5; i++)
			assertNull(start());
		answer(start(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(start());
	}

	@Test
	public void laterAsksAgainAfterAsManyStarts() {
		startsUntilAsked();
		// Neutral restarts the count: four quiet starts, then the fifth asks again.
		answer(start(), DialogInterface.BUTTON_NEUTRAL);
		for (int i = 1; i < 5; i++)
			assertNull(start());
		assertNotNull(start());
	}

	@Test
	public void rateNowOpensTheStorePageAndEndsTheAsking() {
		startsUntilAsked();
		answer(start(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=pencil.sketch.draw",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
						.getDataString());
		assertNull(start());
	}

	private void startsUntilAsked() {
		// Four unchecked starts, so the caller's next start() is the fifth.
		for (int i = 1; i < 5; i++)
			start();
	}

	/** Starts the start screen; returns the rate dialog it shows, or null. */
	private AlertDialog start() {
		// Comparing the latest dialog before and after the build tells a dialog this start showed
		// from one left by an earlier start.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(FirstActivity.class).setup();
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		return after != before && after.isShowing() ? after : null;
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs what the click posts, such as the button's handler and
		// dismissal, before the next start.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
