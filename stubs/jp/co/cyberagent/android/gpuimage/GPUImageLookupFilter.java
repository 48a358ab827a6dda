// Stand-in for GPUImage 1.x's colour lookup filter. It only holds its lookup bitmap: the code
// never sets this filter on the view, so it does no pixel work.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {

	private Bitmap mLookup;

	public void setBitmap(Bitmap bitmap) {
		mLookup = bitmap;
	}
}
