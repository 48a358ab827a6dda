// CPU stand-in for GPUImage 1.x's renderer: holds the current filter and applies it to bitmaps.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

	private GPUImageFilter mFilter = new GPUImageFilter();

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
	}

	/** Returns a new bitmap: the given one with the current filter applied. */
	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		return mFilter.apply(bitmap);
	}
}
