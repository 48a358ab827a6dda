// CPU stand-in for GPUImage 1.x's exposure filter: each channel becomes c * 2^exposure, clamped.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

	private final float mExposure;

	public GPUImageExposureFilter(float exposure) {
		mExposure = exposure;
	}

	@Override
	int[] filter(int[] pixels, int width, int height) {
		float factor = (float) Math.pow(2, mExposure);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			pixels[i] = argb(c >>> 24, clamp(((c >> 16) & 0xFF) * factor),
					clamp(((c >> 8) & 0xFF) * factor), clamp((c & 0xFF) * factor));
		}
		return pixels;
	}
}
