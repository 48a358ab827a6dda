// CPU stand-in for GPUImage 1.x's sharpen filter: a 3x3 sharpen of the given strength, clamped.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

	private final float mSharpness;

	public GPUImageSharpenFilter(float sharpness) {
		mSharpness = sharpness;
	}

	@Override
	int[] filter(int[] pixels, int width, int height) {
		int[] out = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = pixels[y * width + x];
				int[] around = { pixels[y * width + Math.max(0, x - 1)],
						pixels[y * width + Math.min(width - 1, x + 1)],
						pixels[Math.max(0, y - 1) * width + x],
						pixels[Math.min(height - 1, y + 1) * width + x] };
				int[] channels = new int[3];
				for (int ch = 0; ch < 3; ch++) {
					int shift = 16 - 8 * ch;
					float sum = 0;
					for (int n : around)
						sum += (n >> shift) & 0xFF;
					channels[ch] = clamp(((c >> shift) & 0xFF) * (1 + 4 * mSharpness)
							- mSharpness * sum);
				}
				out[y * width + x] = argb(c >>> 24, channels[0], channels[1], channels[2]);
			}
		}
		return out;
	}
}
