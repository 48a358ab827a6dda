// Stand-in for the StartApp ad network's ad: ad services are not rebuilt here, so it only takes
// its calls.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void disableSplash() {
	}

	public void onBackPressed() {
	}
}
