// CPU stand-in for GPUImage 1.x's sharpen filter: a 3x3 sharpen of the given strength, clamped.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

	/**
	 * Sharpness is fixed at construction in this stub, unlike GPUImage, whose sharpen filter also
	 * offers setSharpness.
	 */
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
				int left = pixels[y * width + Math.max(0, x - 1)];
				int right = pixels[y * width + Math.min(width - 1, x + 1)];
				int up = pixels[Math.max(0, y - 1) * width + x];
				int down = pixels[Math.min(height - 1, y + 1) * width + x];
				int result = c & 0xFF000000;
				for (int shift = 16; shift >= 0; shift -= 8) {
					float around = ((left >> shift) & 0xFF) + ((right >> shift) & 0xFF)
							+ ((up >> shift) & 0xFF) + ((down >> shift) & 0xFF);
					result |= clamp(((c >> shift) & 0xFF) * (1 + 4 * mSharpness)
							- mSharpness * around) << shift;
				}
				out[y * width + x] = result;
			}
		}
		return out;
	}
}
