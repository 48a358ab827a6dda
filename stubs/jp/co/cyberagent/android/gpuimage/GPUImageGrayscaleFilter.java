// CPU stand-in for GPUImage 1.x's grayscale filter: each pixel becomes its luminance.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

	@Override
	int[] filter(int[] pixels, int width, int height) {
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int l = clamp(0.2125f * ((c >> 16) & 0xFF) + 0.7154f * ((c >> 8) & 0xFF)
					+ 0.0721f * (c & 0xFF));
			pixels[i] = argb(c >>> 24, l, l, l);
		}
		return pixels;
	}
}
