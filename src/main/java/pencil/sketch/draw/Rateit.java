/*
 * Counts app starts in private preferences and asks for a rating through a three-button dialog
 * once the count reaches five, or at once when forced. onStart must run on each start for the
 * count to grow; showRateDialogIfNeeded reads that count together with a done flag. The dialog's
 * buttons write back to the same preferences, so each answer decides what later calls do.
 */
package pencil.sketch.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating once the app has been started often enough. "Later" waits as many starts
 * again; "Rate now" and "No, thanks" end the asking.
 */
public class Rateit {

	private static final String PREFS = "rateit";
	private static final String STARTS = "starts";
	private static final String DONE = "done";
	/**
	 * Starts counted by onStart before an unforced call shows the dialog.
	 */
	private static final int STARTS_BEFORE_ASKING = 5;

	public static void onStart(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A missing count reads as 0, so the first call stores 1.
		prefs.edit().putInt(STARTS, prefs.getInt(STARTS, 0) + 1).apply();
	}

	public static void showRateDialogIfNeeded(final Context context, boolean force) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The done flag beats force. Otherwise an unforced call returns while the count is below
		// five, so a count of 4 returns and a count of 5 shows the dialog.
		if (prefs.getBoolean(DONE, false)
				|| (!force && prefs.getInt(STARTS, 0) < STARTS_BEFORE_ASKING))
			return;

		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy sketching, please take a moment to rate it.")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the store page opens, so no later call shows the dialog
						// again.
						prefs.edit().putBoolean(DONE, true).apply();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id=pencil.sketch.draw")));
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Back to zero: five more onStart calls are needed before an unforced call
						// asks again.
						prefs.edit().putInt(STARTS, 0).apply();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The same done flag as "Rate now", but nothing is opened.
						prefs.edit().putBoolean(DONE, true).apply();
					}
				})
				.show();
	}
}
