// CPU stand-in for GPUImage 1.x's view. The real one renders through OpenGL ES, which the host
// here lacks; this one keeps the image last set and hands out the current filter's result on
// capture(). It draws nothing itself.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class GPUImageView extends View {

	private final GPUImage mGPUImage = new GPUImage();
	private Bitmap mImage;
	public Size mForceSize = null;

	public GPUImageView(Context context) {
		super(context);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GPUImage getGPUImage() {
		return mGPUImage;
	}

	public void setFilter(GPUImageFilter filter) {
		mGPUImage.setFilter(filter);
	}

	public void setImage(Bitmap bitmap) {
		mImage = bitmap;
	}

	/** The image last set, with the current filter (as it is set now) applied. */
	public Bitmap capture() throws InterruptedException {
		return mGPUImage.getBitmapWithFilterApplied(mImage);
	}

	public static class Size {
		int width;
		int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
