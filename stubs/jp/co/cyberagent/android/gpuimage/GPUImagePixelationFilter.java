// CPU stand-in for GPUImage 1.x's pixelation filter: each block of the given size in pixels
// (default 1) takes the colour of its top-left pixel.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {

	private float mPixel = 1f;

	public void setPixel(float pixel) {
		mPixel = pixel;
	}

	@Override
	int[] filter(int[] pixels, int width, int height) {
		int block = Math.max(1, (int) mPixel);
		int[] out = new int[pixels.length];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				out[y * width + x] = pixels[(y - y % block) * width + (x - x % block)];
		return out;
	}
}
