// CPU stand-in for GPUImage 1.x's base filter. The real library renders with OpenGL ES, which the
// host here lacks; this one does the same pixel work on the CPU. The plain filter leaves pixels
// as they are.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

	/** Returns a new bitmap: the source with this filter applied. */
	Bitmap apply(Bitmap source) {
		int width = source.getWidth(), height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(filter(pixels, width, height), 0, width, 0, 0, width, height);
		return result;
	}

	/** Works on ARGB pixels, row by row; may change and return the given array. */
	int[] filter(int[] pixels, int width, int height) {
		return pixels;
	}

	static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}

	static int argb(int alpha, int red, int green, int blue) {
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}
}
