package pencil.sketch.draw;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

public class GPUImageFilterTools {

	/**
	 * Maps a slider-style int onto the filter's own setting: for a Gaussian blur 100 is the default
	 * blur size 1.0, for pixelation the int is the block size in pixels. Other filters ignore it.
	 */
	public static class FilterAdjuster {

		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		public void adjust(int value) {
			if (filter instanceof GPUImageGaussianBlurFilter)
				((GPUImageGaussianBlurFilter) filter).setBlurSize(value / 100f);
			else if (filter instanceof GPUImagePixelationFilter)
				((GPUImagePixelationFilter) filter).setPixel(value);
		}
	}
}
