// CPU stand-in for GPUImage 1.x's Gaussian blur: a separable Gaussian whose radius grows with the
// blur size (default 1.0).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

	private float mBlurSize = 1f;

	public void setBlurSize(float blurSize) {
		mBlurSize = blurSize;
	}

	@Override
	int[] filter(int[] pixels, int width, int height) {
		int radius = (int) Math.ceil(2 * mBlurSize);
		if (radius < 1)
			return pixels;
		float[] kernel = new float[2 * radius + 1];
		float sum = 0;
		for (int k = -radius; k <= radius; k++) {
			kernel[k + radius] = (float) Math.exp(-(k * k) / (2.0 * mBlurSize * mBlurSize));
			sum += kernel[k + radius];
		}
		for (int k = 0; k < kernel.length; k++)
			kernel[k] /= sum;
		return pass(pass(pixels, height, width, kernel, 1, width), width, height, kernel, width, 1);
	}

	/** Blurs along one axis: step is the index distance of neighbours, lines are stride apart. */
	private static int[] pass(int[] in, int lines, int length, float[] kernel, int step, int stride) {
		int radius = kernel.length / 2;
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			for (int pos = 0; pos < length; pos++) {
				float r = 0, g = 0, b = 0;
				for (int k = -radius; k <= radius; k++) {
					int c = in[line * stride + Math.max(0, Math.min(length - 1, pos + k)) * step];
					float w = kernel[k + radius];
					r += w * ((c >> 16) & 0xFF);
					g += w * ((c >> 8) & 0xFF);
					b += w * (c & 0xFF);
				}
				int i = line * stride + pos * step;
				out[i] = argb(in[i] >>> 24, clamp(r), clamp(g), clamp(b));
			}
		}
		return out;
	}
}
