// CPU stand-in for GPUImage 1.x's colour lookup filter. The lookup bitmap is a table of 8 by 8
// squares: blue picks the square (blending the two nearest), red and green the place in it.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {

	private Bitmap mLookup;

	public void setBitmap(Bitmap bitmap) {
		mLookup = bitmap;
	}

	@Override
	int[] filter(int[] pixels, int width, int height) {
		int tableWidth = mLookup.getWidth(), tableHeight = mLookup.getHeight();
		int[] table = new int[tableWidth * tableHeight];
		mLookup.getPixels(table, 0, tableWidth, 0, 0, tableWidth, tableHeight);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			float red = ((c >> 16) & 0xFF) / 255f, green = ((c >> 8) & 0xFF) / 255f;
			float blue = (c & 0xFF) / 255f * 63;
			int low = lookup(table, tableWidth, tableHeight, (int) blue, red, green);
			int high = lookup(table, tableWidth, tableHeight, (int) Math.ceil(blue), red, green);
			float mix = blue - (int) blue;
			pixels[i] = argb(c >>> 24, blend(low >> 16, high >> 16, mix),
					blend(low >> 8, high >> 8, mix), blend(low, high, mix));
		}
		return pixels;
	}

	private static int lookup(int[] table, int width, int height, int square, float red, float green) {
		float x = (square % 8) * 0.125f + 0.5f / 512 + (0.125f - 1f / 512) * red;
		float y = (square / 8) * 0.125f + 0.5f / 512 + (0.125f - 1f / 512) * green;
		return table[Math.min(height - 1, (int) (y * height)) * width + Math.min(width - 1, (int) (x * width))];
	}

	private static int blend(int low, int high, float mix) {
		return clamp((low & 0xFF) + ((high & 0xFF) - (low & 0xFF)) * mix);
	}
}
