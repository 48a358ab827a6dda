// CPU stand-in for GPUImage 1.x's colour invert filter: each channel becomes 255 - c.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {

	@Override
	int[] filter(int[] pixels, int width, int height) {
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] ^= 0x00FFFFFF;
		}
		return pixels;
	}
}
