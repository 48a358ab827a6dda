/*
 * Turns the cropped photo held in CropPic into pencil-sketch style images, lets the user paint
 * over the result, and saves or shares a snapshot of it. At startup CaptureAsync scales the photo
 * and uses one GPUImageView as a shared workspace to derive intermediates that every later effect
 * reads: a grayscale copy, its inverse, a darkened inverse and a blurred darkened inverse. Each
 * effect button sets divFlag, mulFlag, buttonFlag and the base flags, then moves the sliders so
 * that their callbacks recompute the blur and sharpen amounts. It then starts an AsyncTask that
 * blends the intermediates pixel by pixel or through GPU filters and shows the result in
 * imageviewUniversalDraw. Releasing a slider reruns the effect that buttonFlag records, and in
 * paint mode the sliders feed the static brush settings instead. All effects load, filter and
 * capture through the same view and the mFilter field, so their steps must not interleave.
 */
package pencil.sketch.draw;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainAct extends Activity implements View.OnClickListener {

	ImageView shareImageB, saveImageB;
	/**
	 * Shared GPU workspace: each step sets a filter, loads a bitmap with setImage and reads back
	 * the rendered result with capture, so a later step sees whatever filter and image the earlier
	 * ones left behind.
	 */
	public GPUImageView mGPUImageView;

	SeekBar  seekbarLower;
	SeekBar  seekbarUpper;
	ImageView lowerseekImageView, backImage, upperseekImageView;
	Animation bDowm, bUp;
	/**
	 * Static, so the displayed result belongs to the class rather than to one activity instance;
	 * every effect ends by replacing the bitmap shown here.
	 */
	static ImageView imageviewUniversalDraw;
	/**
	 * animFlag decides how the next onButtonClick starts: any value other than 1 first slides both
	 * slider panels down, while 1 leaves them as they are.
	 */
	static RelativeLayout mainRelativeView;int animFlag;
	/**
	 * When true, the sliders drive painting instead of the photo effects: the lower slider sets
	 * widthBrush and each slider release adds a fresh PaintView.
	 */
	static boolean paintboolean = false;
	static ImageView paintButton;
	ImageView backPaint, paintReset, OK,giftBt;
	ToggleButton toggleButton;
	float sharpfloat;
	float gaussfloat;
	/**
	 * Brush settings kept at class level: the lower slider writes widthBrush in paint mode, and
	 * the colour picker's change listener writes colorchanger.
	 */
	static int widthBrush = 1;
	static int opaciyBrush = 0;
	static int colorchanger = Color.GREEN;
	Dialog dial_color;
	ColorPicker picker;
	PaintView paintView;
	LinearLayout lowerSeekbarLinearLayout, upperSeekbarLinearLayout,
			BWLinearlayout, ColorLinearlayout;

	/**
	 * Ten overlay textures. overlayEffect and TexturePencil_Async index them with the effect
	 * number n, so valid numbers run from 0 to 9; the three watercolour buttons use 7, 8 and 9.
	 */
	private final int[] effect_Pencil_drawable = { R.drawable.crayon_12,
			R.drawable.cross_1n, R.drawable.speciaeffect,
			R.drawable.pencil_3, R.drawable.crayon_vertical,
			R.drawable.money_1, R.drawable.crayon_dot, R.drawable.watercolor_4,
			R.drawable.watercolor_2, R.drawable.watercolor_3,  };

	/**
	 * CaptureAsync stores bmpA (grayscale of the scaled photo), bmpB (its colour inverse) and bmpD
	 * (the inverse darkened by exposure -400, then blurred); there the exposure step only passes
	 * through as a return value. Only the bw_pencilEffectDefault chain rebuilds the fields, and it
	 * also fills bmpC. The effects only copy or read these fields.
	 */
	Bitmap bmpA, bmpB, bmpC, bmpD, bmpBlackBoardColor,
			bmpBlackBoardBW, bmpSoft, bmpOilColor, bmpOilBW, bmpSoftColor, bmpSoftBW;
	/**
	 * Every value divFlag is given in this class is nonzero; a zero would make the division in the
	 * lower seek bar throw.
	 */
	int colorint, pencilBWInt, divFlag = 1, buttonFlag, mulFlag, waterColorFlag;
	/**
	 * Scaled photo size computed by scalingGpuImageView in startSetupMethod; adjIniDimen then
	 * forces the GPU view to this size.
	 */
	Point p;
	/**
	 * Single interstitial, reloaded after every close by the listener below. It is shown only if
	 * loaded, from the toggle's switch back to black-and-white and from onBackPressed.
	 */
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mInterstitialAd = new InterstitialAd(this);
	    // set the ad unit ID
	    mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    
	    // Load ads into Interstitial Ads
	    mInterstitialAd.setAdListener(new AdListener() {
	         public void onAdClosed() {
	        	  requestNewInterstitial();
	         }
	    });

	    // First load, so an ad can be ready before any close event has happened.
	    requestNewInterstitial();

		// Views must be bound before setUpListenrs, which attaches listeners to them and shows
		// CropPic.bGen in the image view.
		setUpButtons();

		setUpListenrs();

		// Builds the shared intermediates off the UI thread. The effects rely on it having
		// finished, and its non-cancelable progress dialog stays up until then.
		new CaptureAsync().execute();
	
	}

	/**
	 * softFlag selects the fixed-blur, unsharpened path in bw_pencilEffect1_A; grayBaseFlag picks
	 * the base bitmap that each blend uses.
	 */
	boolean softFlag, grayBaseFlag;

	/**
	 * Binds the views and routes the save, share, back and paint-back buttons to onClick; the gift
	 * button gets its own listener.
	 */
	private void setUpButtons() {

		mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage2);
		
		softFlag = false;
		hardFlag = false;
		imageviewUniversalDraw = (ImageView) findViewById(R.id.imageviewUniversalDraw);

		seekbarUpper = (SeekBar) findViewById(R.id.seekbarUpper);
		seekbarLower = (SeekBar) findViewById(R.id.seekbarLower);

		upperseekImageView = (ImageView) findViewById(R.id.upperseekbarImageView);
		lowerseekImageView = (ImageView) findViewById(R.id.lowerseekbarImageView);

		backImage = (ImageView) findViewById(R.id.backSketchaPhoto);
		giftBt= (ImageView) findViewById(R.id.giftB);
		saveImageB = (ImageView) findViewById(R.id.saveB);
		shareImageB = (ImageView) findViewById(R.id.ShareB);
		backPaint = (ImageView) findViewById(R.id.paint_back_button);
		paintReset = (ImageView) findViewById(R.id.paintResetButton);

		upperSeekbarLinearLayout = (LinearLayout) findViewById(R.id.LinearLayoutSeekbarUpper);
		lowerSeekbarLinearLayout = (LinearLayout) findViewById(R.id.LinearLayoutSeekbarLower);

		ColorLinearlayout = (LinearLayout) findViewById(R.id.ColorLinearLayout);
		BWLinearlayout = (LinearLayout) findViewById(R.id.BlackLinearLayout);

		mainRelativeView = (RelativeLayout) findViewById(R.id.RelativeImageViews);
		toggleButton = (ToggleButton) findViewById(R.id.toggle);

		saveImageB.setOnClickListener(this);
		shareImageB.setOnClickListener(this);
		backImage.setOnClickListener(this);
		backPaint.setOnClickListener(this);
		
		paintButton = (ImageView) findViewById(R.id.bPaintButton);
		// Opens GiftActivity on top of this screen; this activity stays on the back stack.
		giftBt.setOnClickListener(new View.OnClickListener() {

			@Override
		public void onClick(View v) {
				Intent i=new Intent(MainAct.this,GiftActivity.class);
				startActivity(i);
			
		}
	});

	}

	/**
	 * Attaches the slider and toggle listeners, loads the panel animations, shows the unscaled
	 * cropped photo and sets the orientation from CropPic's click count. While a slider moves, its
	 * listener only stores a derived value; the effect reruns once, when the slider is released.
	 */
	private void setUpListenrs() {

		seekbarUpper.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// In paint mode each release adds another PaintView on top of RelativePaintView.
				// removeView is given the view just created, which has no parent yet, so nothing
				// is removed.
				if (paintboolean == true) {

					paintView = new PaintView(MainAct.this);

					((ViewGroup) findViewById(R.id.RelativePaintView)).removeView(paintView);

					((RelativeLayout) findViewById(R.id.RelativePaintView))
							.addView(paintView);
					paintView.invalidate();

				} else {
					// buttonFlag maps a release back to the last effect: 0 is the black-and-white
					// texture with pencilBWInt, 10 the colour texture with colorint, 20 the
					// watercolour texture, 2 and 12 the blurred sketch, 5 and 15 the hard pencil,
					// and 11 the snap blend. Any other value, such as the 100 that the soft,
					// blackboard and oil buttons set, leaves the image as it is.
					switch (buttonFlag) {
					case 0:
						new TexturePencil_Async(pencilBWInt, false, false).execute();
						break;
					case 2:
						new BWpencilEffect1_Async().execute();
						break;
					case 5:
						new BWEffectHardPencil_Async().execute();
						break;
					case 10:
						new TexturePencil_Async(colorint, true, false).execute();
						break;
					case 11:
						new BWOilPaintEffect_Async().execute();
						break;
					case 12:
						new BWpencilEffect1_Async().execute();
						break;

					case 15:
						new BWEffectHardPencil_Async().execute();
						break;
					case 20:
						new TexturePencil_Async(colorint, true, true).execute();
						break;

					default:
						break;
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (paintboolean == true) {

				} else {
					// Blur amount for the sketch effects. For example, mulFlag 5 (set by b1) with
					// progress 40 gives gaussfloat 200. mulFlag stays 0 until a button sets it, so
					// moving the slider before that gives 0.
					gaussfloat = mulFlag * progress;
				}
			}
		});

		seekbarLower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (paintboolean == true) {
									paintView = new PaintView(MainAct.this);

									((ViewGroup) findViewById(R.id.RelativePaintView))
											.removeView(paintView);

									((RelativeLayout) findViewById(R.id.RelativePaintView))
											.addView(paintView);
									paintView.invalidate();

								} else {
									// Same dispatch as the upper slider, so releasing either
									// slider reruns the current effect with both stored values.
									switch (buttonFlag) {
									case 0:
										new TexturePencil_Async(pencilBWInt, false, false)
												.execute();
										break;
									case 2:
										new BWpencilEffect1_Async().execute();
										break;
									case 5:
										new BWEffectHardPencil_Async().execute();
										break;
									case 10:
										new TexturePencil_Async(colorint, true, false)
												.execute();
										break;
									case 11:
										new BWOilPaintEffect_Async().execute();
										break;
									case 12:
										new BWpencilEffect1_Async().execute();
										break;

									case 15:
										new BWEffectHardPencil_Async().execute();
										break;
									case 20:
										new TexturePencil_Async(colorint, true, true)
												.execute();
										break;

									default:
										break;
									}

								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (paintboolean == true) {
									// The brush width is the raw progress value, with no scaling.
									widthBrush = progress;
								} else {
									// progress / divFlag is an integer division done before the
									// float conversion, so sharpness moves in whole steps: with
									// divFlag 10, any progress from 30 to 39 gives 3.0.
									sharpfloat = progress / divFlag;
								}

							}
						});

		// Checked shows the colour effect buttons and unchecked shows the black-and-white ones;
		// only the switch back to black-and-white tries to show the interstitial.
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							BWLinearlayout.setVisibility(View.GONE);
							ColorLinearlayout.setVisibility(View.VISIBLE);
						} else {
							BWLinearlayout.setVisibility(View.VISIBLE);
							ColorLinearlayout.setVisibility(View.GONE);
							
							if (mInterstitialAd.isLoaded()) {
								mInterstitialAd.show();
							}
							
						}

					}
				});

		bUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_up);
		bDowm = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.bottom_down);

		// Starts on the black-and-white panel, the same layout as the unchecked branch above.
		BWLinearlayout.setVisibility(View.VISIBLE);
		ColorLinearlayout.setVisibility(View.GONE);

		imageviewUniversalDraw.setImageDrawable(null);
		// Shows the cropped photo at its own size until CaptureAsync replaces it with the scaled
		// copy.
		imageviewUniversalDraw.setImageBitmap(CropPic.bGen);

		// Even counts request sensor portrait and odd counts sensor landscape. A negative odd
		// count leaves a remainder of -1 and matches neither branch, so the orientation is left
		// unchanged.
		if (CropPic.oriclickcount % 2 == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		if (CropPic.oriclickcount % 2 == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

	}

	/**
	 * Returns a new bitmap the size of source, where each channel is colordodgePenE(layer channel,
	 * source channel) and alpha is forced to 255. source is copied and left unchanged, and the
	 * layer copy is recycled. The loop reads one layer pixel for every source pixel, so layer must
	 * hold at least as many pixels as source, or the buffer read underflows.
	 */
	public Bitmap ColorDodgeBlendPenE(Bitmap source, Bitmap layer) {
		Bitmap base = source.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap blend = layer.copy(Bitmap.Config.ARGB_8888, false);

		IntBuffer buffBase = IntBuffer.allocate(base.getWidth()
				* base.getHeight());
		base.copyPixelsToBuffer(buffBase);
		// copyPixelsToBuffer advances the position; rewinding makes get() start at the first
		// pixel.
		buffBase.rewind();

		IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth()
				* blend.getHeight());
		blend.copyPixelsToBuffer(buffBlend);
		buffBlend.rewind();

		IntBuffer buffOut = IntBuffer.allocate(base.getWidth()
				* base.getHeight());
		buffOut.rewind();

		// Runs until the output buffer, which is sized from source, is full.
		while (buffOut.position() < buffOut.limit()) {
			int filterInt = buffBlend.get();
			int srcInt = buffBase.get();

			int redValueFilter = Color.red(filterInt);
			int greenValueFilter = Color.green(filterInt);
			int blueValueFilter = Color.blue(filterInt);

			int redValueSrc = Color.red(srcInt);
			int greenValueSrc = Color.green(srcInt);
			int blueValueSrc = Color.blue(srcInt);

			int redValueFinal = colordodgePenE(redValueFilter, redValueSrc);
			int greenValueFinal = colordodgePenE(greenValueFilter,
					greenValueSrc);
			int blueValueFinal = colordodgePenE(blueValueFilter, blueValueSrc);

			int pixel = Color.argb(255, redValueFinal, greenValueFinal,
					blueValueFinal);

			buffOut.put(pixel);

		}
		buffOut.rewind();
		// The finished pixels overwrite the mutable copy of source, and that copy is the return
		// value.
		base.copyPixelsFromBuffer(buffOut);
		blend.recycle();

		return base;
	}

	/**
	 * Same pixel walk as ColorDodgeBlendPenE, but each channel goes through snapCarTE (snap
	 * to a multiple) instead of a dodge. The same size rule between layer and source applies.
	 */
	public Bitmap snapBlendBitmapPreE(Bitmap source, Bitmap layer) {
		Bitmap base = source.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap blend = layer.copy(Bitmap.Config.ARGB_8888, false);

		IntBuffer buffBase = IntBuffer.allocate(base.getWidth()
				* base.getHeight());
		base.copyPixelsToBuffer(buffBase);
		buffBase.rewind();

		IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth()
				* blend.getHeight());
		blend.copyPixelsToBuffer(buffBlend);
		buffBlend.rewind();

		IntBuffer buffOut = IntBuffer.allocate(base.getWidth()
				* base.getHeight());
		buffOut.rewind();

		while (buffOut.position() < buffOut.limit()) {
			int filterInt = buffBlend.get();
			int srcInt = buffBase.get();

			int redValueFilter = Color.red(filterInt);
			int greenValueFilter = Color.green(filterInt);
			int blueValueFilter = Color.blue(filterInt);

			int redValueSrc = Color.red(srcInt);
			int greenValueSrc = Color.green(srcInt);
			int blueValueSrc = Color.blue(srcInt);

			// Each layer channel is rounded to the nearest multiple of the matching source
			// channel; snapCarTE below has worked numbers.
			int redValueFinal = snapCarTE(redValueFilter, redValueSrc);
			int greenValueFinal = snapCarTE(greenValueFilter,
					greenValueSrc);
			int blueValueFinal = snapCarTE(blueValueFilter, blueValueSrc);

			int pixel = Color.rgb(redValueFinal, greenValueFinal,
					blueValueFinal);

			buffOut.put(pixel);

		}
		buffOut.rewind();
		base.copyPixelsFromBuffer(buffOut);
		blend.recycle();

		return base;
	}

	/**
	 * Same pixel walk as ColorDodgeBlendPenE, with the overlay formula of overlayBBE per
	 * channel.
	 */
	public Bitmap OverlayBlendBBE(Bitmap source, Bitmap layer) {
		Bitmap base = source.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap blend = layer.copy(Bitmap.Config.ARGB_8888, false);

		IntBuffer buffBase = IntBuffer.allocate(base.getWidth()
				* base.getHeight());
		base.copyPixelsToBuffer(buffBase);
		buffBase.rewind();

		IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth()
				* blend.getHeight());
		blend.copyPixelsToBuffer(buffBlend);
		buffBlend.rewind();

		IntBuffer buffOut = IntBuffer.allocate(base.getWidth()
				* base.getHeight());
		buffOut.rewind();

		while (buffOut.position() < buffOut.limit()) {
			int filterInt = buffBlend.get();
			int srcInt = buffBase.get();

			int redValueFilter = Color.red(filterInt);
			int greenValueFilter = Color.green(filterInt);
			int blueValueFilter = Color.blue(filterInt);

			int redValueSrc = Color.red(srcInt);
			int greenValueSrc = Color.green(srcInt);
			int blueValueSrc = Color.blue(srcInt);

			// overlayBBE takes the layer channel as mask and the source channel as image, so the
			// source value decides which half of the formula applies.
			int redValueFinal = overlayBBE(redValueFilter, redValueSrc);
			int greenValueFinal = overlayBBE(greenValueFilter, greenValueSrc);
			int blueValueFinal = overlayBBE(blueValueFilter, blueValueSrc);

			int pixel = Color.rgb(redValueFinal, greenValueFinal,
					blueValueFinal);

			buffOut.put(pixel);

		}
		buffOut.rewind();
		base.copyPixelsFromBuffer(buffOut);
		blend.recycle();

		return base;
	}

	/**
	 * Last filter recorded by switchFilterTo or switchFilterTo2, together with its adjuster. The
	 * direct mGPUImageView.setFilter calls elsewhere do not change these fields.
	 */
	GPUImageFilter mFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

	/**
	 * Records the filter and a new FilterAdjuster for it without giving the filter to the view.
	 * The swap happens only when no filter is recorded yet or the new one has a different class. A
	 * same-class request, or a null one once a filter is recorded, keeps the old filter and
	 * adjuster.
	 */
	public void switchFilterTo(final GPUImageFilter filter) {
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
		}
	}

	/**
	 * Same swap rule as switchFilterTo, but also sets the filter on the view. If the request has
	 * the same class as the last filter switched here, it is ignored and the view keeps whatever
	 * filter it already had, even when a plain setFilter was called in between.
	 */
	public void switchFilterTo2(final GPUImageFilter filter) {
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
		}
	}

	/**
	 * Example: mask 200 with image 100 takes the low branch, (200 << 1) * 100 = 40000, and >> 8
	 * gives 156. Mask 200 with image 200 takes the high branch, (55 << 1) * 55 = 6050, >> 8 gives
	 * 23, and ^ 0xff gives 232. The shift binds tighter than ^, so the final inversion is applied
	 * after the shift.
	 */
	private int overlayBBE(int in1, int in2) {

		float image = in2;
		float mask = in1;

		// overlay blend in integer arithmetic: multiply below mid-grey, screen above
		return ((image < 128) ? ((int) mask << 1) * (int) image >> 8
				: (((int) mask ^ 0xff) << 1) * ((int) image ^ 0xff) >> 8 ^ 0xff);
	}

	/**
	 * Rounds in1 to the nearest multiple of in2, with exact halves rounding up. Example: in1 100
	 * and in2 30 give mod 10, which is below 15, so the result is 90; in1 100 and in2 40 give mod
	 * 20, which is not below 20, so the result is 120. With in2 0, mod stays 1 and the second
	 * branch adds in2 - mod = -1, giving in1 - 1.
	 */
	private int snapCarTE(int in1, int in2) {

		float image = in1;

		int mod = 1;
		if (in2 != 0)
			mod = (int) image % in2;

		return (int) (image + ((mod < (in2 / 2)) ? (-mod) : (in2 - mod)));

	}

	private static final int RGB_MASK = 0x00FFFFFF;

	/**
	 * in1 is the layer channel (mask) and in2 the source channel (image). A source value of 255
	 * returns 255 directly, which also avoids dividing by zero. The shifted mask is a long, but
	 * 255 - image is a float, so the division is done in floating point and the int cast
	 * truncates: mask 100 over image 55 gives 25600 / 200 = 128, over image 100 gives 165.16,
	 * returned as 165, and over image 155 gives 256, capped at 255.
	 */
	private int colordodgePenE(int in1, int in2) {

		float image = in2;
		float mask = in1;

		return (int) ((image == 255) ? image : Math.min(255,
						(((long) mask << 8) / (255 - image))));

	}

	/**
	 * Scales the bitmap's size so that one side equals the canvas size in CropPic (crWidth by
	 * crHeight) and the other side keeps the same ratio. Only the size is computed here; the
	 * caller does the actual scaling.
	 */
	private Point scalingGpuImageView(Bitmap toScaleBitmap) {

		int
		full_canbH = CropPic.crHeight, full_canbW = CropPic.crWidth;
		
		int Bheight = toScaleBitmap.getHeight();
		int Bwidth = toScaleBitmap.getWidth();

		Log.e("imageview|bGen.bitmap", full_canbH + "," + full_canbW + "|"
				+ Bheight + "," + Bwidth);

		// The side with less spare room is stretched to the canvas. Example: canvas 1000x1200 and
		// bitmap 400x1000 leave 600 spare across and 200 down, so the height goes to 1200 (ratio
		// 1.2) and the width to 480. The test compares leftover pixels, not aspect ratios, so the
		// other side is not bounded: canvas 1080x1500 and bitmap 500x800 give 1080x1728.
		if ((full_canbW - Bwidth) > (full_canbH - Bheight)) {
			// set height keeping ratio equal
			float ratio = (float) full_canbH / Bheight;
			Bwidth = (int) (Bwidth * ratio);
			Bheight = full_canbH;
			Log.e("", "h ratio  " + ratio);
			Log.e("", "h height  " + Bheight);
			Log.e("", "h width   " + Bwidth);
		} else {
			// set width keeping ratio equal
			float ratio = (float) full_canbW / Bwidth;
			Bheight = (int) (Bheight * ratio);
			Bwidth = full_canbW;
			Log.e("", "else w ratio  " + ratio);
			Log.e("", "else w height  " + Bheight);
			Log.e("", "else w width   " + Bwidth);
		}

		return new Point(Bwidth, Bheight);

	}

	/**
	 * Runs on CaptureAsync's worker thread. It copies CropPic.bGen, scales it, posts it to the
	 * image view through runOnUiThread and keeps the colour copy bmpa. When there is no cut it
	 * returns null and leaves p and bmpa untouched.
	 */
	private Bitmap startSetupMethod() {

		// Resets the view to the plain filter before any image is loaded.
		mGPUImageView.setFilter(new GPUImageFilter());

		Bitmap bmp2 = null;
		if (CropPic.bGen != null) {

			bmp2 = CropPic.bGen.copy(Bitmap.Config.ARGB_8888, true);
			// p is set here and read by adjIniDimen, so this method must run first.
			p = new Point(scalingGpuImageView(bmp2));

			bmp2 = Bitmap.createScaledBitmap(bmp2, p.x, p.y, true);

			final Bitmap bmp2a = bmp2;

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					imageviewUniversalDraw.setImageDrawable(null);
					imageviewUniversalDraw.setImageBitmap(bmp2a);
				}
			});

			// bmpa keeps a separate colour copy of the scaled photo. It is the base for every
			// blend that runs with grayBaseFlag false.
			bmpa = bmp2.copy(Bitmap.Config.ARGB_8888, true);

		}

		return bmp2;
	}

	/**
	 * Sets mForceSize to p so the GPU view renders at the scaled size, then loads bmp2 through the
	 * plain filter. Returns its argument unchanged.
	 */
	private Bitmap adjIniDimen(Bitmap bmp2) {
		mGPUImageView.setFilter(new GPUImageFilter());
		mGPUImageView.mForceSize = new GPUImageView.Size(p.x, p.y);
		mGPUImageView.setImage(mGPUImageView.getGPUImage()
				.getBitmapWithFilterApplied(bmp2));

		return bmp2;

	}

	/**
	 * Loads the scaled photo and switches to grayscale. The first capture is stored in the bmpA
	 * field and a second capture is returned to feed the next step.
	 */
	private Bitmap bmpA(Bitmap bmpa) throws InterruptedException {

		mGPUImageView.setFilter(new GPUImageFilter());
				mGPUImageView.setImage(mGPUImageView.getGPUImage()
				.getBitmapWithFilterApplied(bmpa));
		switchFilterTo2(new GPUImageGrayscaleFilter());
		bmpA = mGPUImageView.capture();

		return mGPUImageView.capture();
	}

	/**
	 * Inverts its argument (the grayscale capture), stores one capture in the bmpB field and
	 * returns another.
	 */
	private Bitmap bmpB(Bitmap bmpb) throws InterruptedException {

		mGPUImageView.setFilter(new GPUImageFilter());
				
		mGPUImageView.setImage(mGPUImageView.getGPUImage()
				.getBitmapWithFilterApplied(bmpb));

		switchFilterTo2(new GPUImageColorInvertFilter());

		bmpB = mGPUImageView.capture();

		return mGPUImageView.capture();

	}

	/**
	 * Darkens the inverse with exposure -400 and returns the capture without storing it in a
	 * field.
	 */
	private Bitmap bmpC(Bitmap bmpc) throws InterruptedException {

		mGPUImageView.setFilter(new GPUImageFilter());
		
		mGPUImageView.setImage(mGPUImageView.getGPUImage()
				.getBitmapWithFilterApplied(bmpc));

		switchFilterTo2(new GPUImageExposureFilter(-400));

		return mGPUImageView.capture();

	}

	/**
	 * Blurs the darkened inverse. adjust(100) goes through the adjuster that switchFilterTo2
	 * creates for the blur, so it depends on that switch having happened.
	 */
	private Bitmap bmpD(Bitmap bmpd) throws InterruptedException {

		mGPUImageView.setFilter(new GPUImageFilter());
		
		mGPUImageView.setImage(mGPUImageView.getGPUImage()
				.getBitmapWithFilterApplied(bmpd));

		switchFilterTo2(new GPUImageGaussianBlurFilter());
		mFilterAdjuster.adjust(100);

		return mGPUImageView.capture();

	}

	/**
	 * The layout listener registered here has an empty body, and a new one is added on every
	 * start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ViewTreeObserver observer = imageviewUniversalDraw
				.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

			}
		});

	}

	/**
	 * Example: at density 2.5, 10 dp gives Math.round(25.0) = 25 px.
	 */
	private int dpToPx(int dp) {
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Single handler for the effect, brush and paint buttons, chosen by view id. The shared first
	 * part hides the slider panels unless animFlag is 1, leaves paint mode, clears all brush flags
	 * and puts every button back on its unselected drawable. Each case then only has to mark its
	 * own button and set its own state.
	 */
	@SuppressLint("NewApi")
	public void onButtonClick(View v) {

		if (animFlag != 1) {
			upperSeekbarLinearLayout.setVisibility(View.INVISIBLE);
			upperSeekbarLinearLayout.startAnimation(bDowm);

			lowerSeekbarLinearLayout.setVisibility(View.INVISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bDowm);
		}

		normalbrush = false;
		glow_fillbrush = false;
		dottedbrush = false;
		glow_emptybrush = false;

		paintboolean = false;
		waterColorFlag = 0;

		findViewById(R.id.bColorIzaadEffect).setBackgroundResource(
				R.drawable.cross_color);
		findViewById(R.id.bBWIzaadEffect).setBackgroundResource(
				R.drawable.cross_color);
		findViewById(R.id.bColorPencilDefault).setBackgroundResource(
				R.drawable.pencil);
		findViewById(R.id.bColorSketchSharp).setBackgroundResource(
				R.drawable.pencil2);
		findViewById(R.id.bColorHard).setBackgroundResource(R.drawable.hard);
		findViewById(R.id.bColorSketchSmooth).setBackgroundResource(
				R.drawable.smooth);
		findViewById(R.id.bColorCrayonCross).setBackgroundResource(
				R.drawable.jickjack_color);
		findViewById(R.id.bColorCrayonVertical).setBackgroundResource(
				R.drawable.wax);
		findViewById(R.id.bColorBoard).setBackgroundResource(
				R.drawable.blackboard_color);
		findViewById(R.id.bColorSpecia).setBackgroundResource(
				R.drawable.sepia_color);
		findViewById(R.id.bColorWaterAzulado).setBackgroundResource(
				R.drawable.effect1);
		findViewById(R.id.bColorWaterRojizo).setBackgroundResource(
				R.drawable.effect2);
		findViewById(R.id.bColorWaterAcroIRIS).setBackgroundResource(
				R.drawable.effect3);

		findViewById(R.id.bColorSketchDotted).setBackgroundResource(
				R.drawable.dotted);
		findViewById(R.id.bColorOilPaint).setBackgroundResource(
				R.drawable.oilpaint_color);

		findViewById(R.id.b1).setBackgroundResource(R.drawable.sketch);
		findViewById(R.id.bfinePencil).setBackgroundResource(R.drawable.fine);
		findViewById(R.id.b3).setBackgroundResource(R.drawable.soft);
		findViewById(R.id.bpencilSpecia).setBackgroundResource(
				R.drawable.sepia);
		findViewById(R.id.bpencilzig_zag).setBackgroundResource(
				R.drawable.jickjack);
		findViewById(R.id.bPencil_Hard).setBackgroundResource(R.drawable.hard);
		findViewById(R.id.bBlackBoard).setBackgroundResource(
				R.drawable.blackboard);
		findViewById(R.id.bOilPaint).setBackgroundResource(R.drawable.oilpaint);
		findViewById(R.id.bpencilCrayonVertical).setBackgroundResource(
				R.drawable.sample);

		findViewById(R.id.bpencilMoneyOld).setBackgroundResource(
				R.drawable.old);
		
		findViewById(R.id.bpencilDotted).setBackgroundResource(
				R.drawable.crayon);
		
		findViewById(R.id.brushtype_normal).setBackgroundResource(
				R.drawable.brushtype_1);
		findViewById(R.id.brushtype_fillGlow).setBackgroundResource(
				R.drawable.brushtype_2);
		findViewById(R.id.brushtype_Dotted).setBackgroundResource(
				R.drawable.brushtype_3);
		findViewById(R.id.brushtype_emptyGlow).setBackgroundResource(
				R.drawable.brushtype_4);

		// grayBaseFlag selects the base for the later blends: true uses bmpA (grayscale), false uses
		// bmpa (the colour copy). Only b1, b3, bPencil_Hard, bBlackBoard and bOilPaint set it to
		// true, so all other effects blend onto colour.
		grayBaseFlag = false;
		// softFlag is cleared on every click; only b3 and bColorSketchSmooth set it again.
		softFlag = false;
		switch (v.getId()) {

		// Discards all drawing by removing every view from RelativePaintView and adding one fresh
		// PaintView drawn in a software layer, with the normal brush marked as selected.
		case R.id.paintResetButton:
			normalbrush = true;
			paintboolean = true;
			paintView = new PaintView(this);
			paintView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			((ViewGroup) findViewById(R.id.RelativePaintView)).removeAllViews();

			((RelativeLayout) findViewById(R.id.RelativePaintView))
					.addView(paintView);
			paintView.invalidate();
			findViewById(R.id.brushtype_normal).setBackgroundResource(
					R.drawable.brushtype_1_onclick);

			break;

		// Enters paint mode. paintboolean is set before the setProgress calls, so the lower
		// slider's change callback stores 40 in widthBrush instead of recomputing sharpfloat.
		// animFlag 1 keeps the lower panel up on the next click. No PaintView is added here; the
		// colour dialog's OK button adds one.
		case R.id.bPaintButton:
			paintboolean = true;
			paintReset.setVisibility(View.VISIBLE);

			makedialog();
			dial_color.show();

			findViewById(R.id.effectRelativeLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.effectRelativeLayout).startAnimation(bDowm);

			findViewById(R.id.paintLinearLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.paintLinearLayout).startAnimation(bUp);

			upperseekImageView.setImageResource(R.drawable.brush_icon);
			lowerseekImageView.setImageResource(R.drawable.brush_icon);

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);

			seekbarUpper.setProgress(10);
			seekbarLower.setProgress(40);

			animFlag = 1;

			toggleButton.setVisibility(View.GONE);

			break;

		// Blurred sketch on the grayscale base; slider releases rerun it through buttonFlag 2.
		case R.id.b1:
			grayBaseFlag = true;
			findViewById(R.id.b1).setBackgroundResource(R.drawable.sketch_s);

			divFlag = 10;
			mulFlag = 5;
			animFlag = 0;
			buttonFlag = 2;

			// divFlag and mulFlag are set before setProgress, so the change callbacks use this
			// effect's factors: upper 40 * 5 gives gaussfloat 200 and lower 30 / 10 gives
			// sharpfloat 3. A setProgress to the value the slider already holds fires no callback,
			// and the old derived value then stays.
			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);
			new BWpencilEffect1_Async().execute();

			upperSeekbarLinearLayout.setVisibility(View.VISIBLE);
			upperSeekbarLinearLayout.startAnimation(bUp);

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);

			upperseekImageView.setImageResource(R.drawable.blur);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			break;

		// Texture 0 on the grayscale base; pencilBWInt is the number that slider releases pass
		// back to TexturePencil_Async. Only the lower panel is raised, since the texture path
		// reads sharpfloat but not gaussfloat.
		case R.id.bfinePencil:

			findViewById(R.id.bfinePencil).setBackgroundResource(
					R.drawable.fine);

			divFlag = 10;
			mulFlag = 2;
			animFlag = 0;

			buttonFlag = 0;
			pencilBWInt = 0;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(0, false, false).execute();

			break;

		// A soft sketch ignores the sliders. softFlag makes bw_pencilEffect1_A use a fixed blur
		// of 200 and skip the final sharpen.
		case R.id.b3:
			grayBaseFlag = true;
			findViewById(R.id.b3).setBackgroundResource(R.drawable.soft_s);

			softFlag = true;

			new BWpencilEffect1_Async().execute();

			// animFlag 1 stops the next click from sliding the panels down, and buttonFlag 100
			// makes slider releases do nothing.
			animFlag = 1;
			buttonFlag = 100;
			break;

		// Hard pencil on grayscale. Upper 90 with mulFlag 1 gives gaussfloat 90, which is blurred
		// at 90 / 5 = 18; lower 50 / 4 gives sharpfloat 12.0.
		case R.id.bPencil_Hard:
			grayBaseFlag = true;
			findViewById(R.id.bPencil_Hard).setBackgroundResource(
					R.drawable.hard_s);

			divFlag = 4;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 5;

			seekbarUpper.setProgress(90);
			seekbarLower.setProgress(50);
			new BWEffectHardPencil_Async().execute();

			upperSeekbarLinearLayout.setVisibility(View.VISIBLE);
			upperSeekbarLinearLayout.startAnimation(bUp);

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);

			upperseekImageView.setImageResource(R.drawable.blur);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			upperseekImageView.setImageResource(R.drawable.blur);
			lowerseekImageView.setImageResource(R.drawable.sharpness);
			break;

		// Texture 1 on the grayscale base; slider releases rerun it with pencilBWInt 1.
		case R.id.bpencilzig_zag:

			findViewById(R.id.bpencilzig_zag).setBackgroundResource(
					R.drawable.jickjack_s);

			divFlag = 10;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 0;
			pencilBWInt = 1;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);
			new TexturePencil_Async(1, false, false).execute();
			break;
			
			
		// Texture 5. The lower slider starts at 20, so sharpfloat is 20 / 10 = 2.0.
		case R.id.bpencilMoneyOld:

			findViewById(R.id.bpencilMoneyOld).setBackgroundResource(
					R.drawable.old_s);
			divFlag = 10;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 0;
			pencilBWInt = 5;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(20);

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);
			new TexturePencil_Async(5, false, false).execute();
			break;

		// Texture 2 on the grayscale base.
		case R.id.bpencilSpecia:

			findViewById(R.id.bpencilSpecia).setBackgroundResource(
					R.drawable.sepia_color_s);

			divFlag = 10;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 0;
			pencilBWInt = 2;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);
			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);
			new TexturePencil_Async(2, false, false).execute();

			break;
			
		// Texture 6, with the lower slider starting at 20 for a sharpfloat of 2.0.
		case R.id.bpencilDotted:

			findViewById(R.id.bpencilDotted).setBackgroundResource(
					R.drawable.dotted_s);

			divFlag = 10;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 0;
			pencilBWInt = 6;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(20);
			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);
			new TexturePencil_Async(6, false, false).execute();

			break;
			

		// Texture 4 on the grayscale base.
		case R.id.bpencilCrayonVertical:

			findViewById(R.id.bpencilCrayonVertical).setBackgroundResource(
					R.drawable.wax_s);

			divFlag = 10;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 0;
			pencilBWInt = 4;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(20);
			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);
			new TexturePencil_Async(4, false, false).execute();

			break;

		// Blackboard on grayscale. The sliders are moved, but BlackBoardEffect_Async blurs at a
		// fixed 100 and uses neither value for the result, and buttonFlag 100 makes releases do
		// nothing.
		case R.id.bBlackBoard:

			grayBaseFlag = true;
			findViewById(R.id.bBlackBoard).
					setBackgroundResource(R.drawable.blackboard_s);
			animFlag = 1;
			buttonFlag = 100;

			mulFlag = 3;
			divFlag = 1;
			seekbarUpper.setProgress(100);
			seekbarLower.setProgress(100);
			new BlackBoardEffect_Async().execute();

			break;

		// Texture 3. With divFlag 25 the starting lower value of 30 gives sharpfloat 1.0, and
		// TexturePencil_Async raises anything below 1 to 1, so progress under 25 also ends at 1.0.
		case R.id.bBWIzaadEffect:
			findViewById(R.id.bBWIzaadEffect).setBackgroundResource(
					R.drawable.cross_s);

			divFlag = 25;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 0;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);
			pencilBWInt = 3;
			new TexturePencil_Async(3, false, false).execute();

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			break;

		// Snap blend on grayscale. snapBlendBitmapPreE reads no slider value, so the lower
		// slider's 80 only sets sharpfloat, and buttonFlag 100 keeps releases from rerunning it.
		case R.id.bOilPaint:
			grayBaseFlag = true;
			findViewById(R.id.bOilPaint).setBackgroundResource(
					R.drawable.oilpaint_s);
			animFlag = 0;
			buttonFlag = 100;

			mulFlag = 2;
			divFlag = 1;

			seekbarLower.setProgress(80);

			new BWOilPaintEffect_Async().execute();

			lowerseekImageView.setImageResource(R.drawable.colordodge);
			break;

		// color button code

		case R.id.bColorPencilDefault:
			// The colour cases leave grayBaseFlag false, so the sketch, hard, blackboard and snap
			// paths blend onto bmpa; the texture cases instead pass color true to
			// TexturePencil_Async. colorint is the number that releases pass back for buttonFlag
			// 10 and 20; here it is texture 0.
			findViewById(R.id.bColorPencilDefault).setBackgroundResource(
					R.drawable.pencil_s);

			divFlag = 10;
			mulFlag = 2;
			animFlag = 0;
			buttonFlag = 10;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			colorint = 0;
			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(0, true, false).execute();

			break;

		// Same blurred sketch as b1, but on the colour base; buttonFlag 12 reruns it.
		case R.id.bColorSketchSharp:

			findViewById(R.id.bColorSketchSharp).setBackgroundResource(
					R.drawable.pencil2_s);

			divFlag = 10;
			mulFlag = 5;
			animFlag = 0;
			buttonFlag = 12;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);
			new BWpencilEffect1_Async().execute();

			upperSeekbarLinearLayout.setVisibility(View.VISIBLE);
			upperSeekbarLinearLayout.startAnimation(bUp);

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);

			upperseekImageView.setImageResource(R.drawable.blur);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			break;

		// Upper 70 gives gaussfloat 70, blurred at 14; lower 60 / 4 gives sharpfloat 15.0.
		case R.id.bColorHard:

			findViewById(R.id.bColorHard).setBackgroundResource(
					R.drawable.hard_color_s);

			divFlag = 4;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 15;

			seekbarUpper.setProgress(70);
			seekbarLower.setProgress(60);
			new BWEffectHardPencil_Async().execute();

			upperSeekbarLinearLayout.setVisibility(View.VISIBLE);
			upperSeekbarLinearLayout.startAnimation(bUp);

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);

			upperseekImageView.setImageResource(R.drawable.blur);
			lowerseekImageView.setImageResource(R.drawable.sharpness);
			break;

		// Soft sketch path on the colour base, with no slider rerun.
		case R.id.bColorSketchSmooth:
			findViewById(R.id.bColorSketchSmooth).setBackgroundResource(
					R.drawable.smooth_s);

			softFlag = true;

			new BWpencilEffect1_Async().execute();

			animFlag = 1;
			buttonFlag = 100;

			break;

		// Texture 1 on the colour base.
		case R.id.bColorCrayonCross:
			findViewById(R.id.bColorCrayonCross).setBackgroundResource(
					R.drawable.jickjack_color_s);

			divFlag = 10;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 10;
			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			colorint = 1;

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(1, true, false).execute();

			break;

		// divFlag 5 makes the starting lower value of 30 give sharpfloat 6.0; texture 4 on colour.
		case R.id.bColorCrayonVertical:
			findViewById(R.id.bColorCrayonVertical).setBackgroundResource(
					R.drawable.wax_s);

			divFlag = 5;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 10;
			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			colorint = 4;

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(4, true, false).execute();

			break;

		// animFlag 2 behaves like 0 in the shared first part, since any value other than 1 slides
		// the panels down on the next click. The overlay uses the colour base.
		case R.id.bColorBoard:

			animFlag = 2;

			findViewById(R.id.bColorBoard).setBackgroundResource(
					R.drawable.blackboard_color_s);

			buttonFlag = 100;
			mulFlag = 3;
			divFlag = 1;
			seekbarUpper.setProgress(100);
			seekbarLower.setProgress(100);
			new BlackBoardEffect_Async().execute();

			break;

		// Texture 2 on colour, with divFlag 25, so the lower start gives sharpfloat 1.0.
		case R.id.bColorSpecia:
			findViewById(R.id.bColorSpecia).setBackgroundResource(
					R.drawable.sepia_color_s);

			divFlag = 25;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 10;
			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			colorint = 2;

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(2, true, false).execute();

			break;

		// Watercolour: buttonFlag 20 and a third argument of true add the pixelation and lookup
		// passes before the sharpen; texture 7.
		case R.id.bColorWaterAzulado:

			findViewById(R.id.bColorWaterAzulado).setBackgroundResource(
					R.drawable.effect1_s);

			divFlag = 10;
			mulFlag = 2;
			animFlag = 0;
			buttonFlag = 20;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			colorint = 7;

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(7, true, true).execute();

			break;

		// Watercolour with texture 8.
		case R.id.bColorWaterRojizo:

			findViewById(R.id.bColorWaterRojizo).setBackgroundResource(
					R.drawable.effect2_s);

			divFlag = 10;
			mulFlag = 2;
			animFlag = 0;
			buttonFlag = 20;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			colorint = 8;

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(8, true, true).execute();

			break;

		// Watercolour with texture 9.
		case R.id.bColorWaterAcroIRIS:

			findViewById(R.id.bColorWaterAcroIRIS).setBackgroundResource(
					R.drawable.effect3_s);

			divFlag = 10;
			mulFlag = 2;
			animFlag = 0;
			buttonFlag = 20;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			colorint = 9;

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(9, true, true).execute();

			break;

		// divFlag 20, so lower 30 gives 30 / 20 = 1 and sharpfloat 1.0; texture 6 on colour.
		case R.id.bColorSketchDotted:

			findViewById(R.id.bColorSketchDotted).setBackgroundResource(
					R.drawable.dotted_s);

			divFlag = 20;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 10;
			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);

			colorint = 6;

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			new TexturePencil_Async(6, true, false).execute();

			break;

		// Texture 3 on the colour base.
		case R.id.bColorIzaadEffect:
			findViewById(R.id.bColorIzaadEffect).setBackgroundResource(
					R.drawable.cross_color_s);

			divFlag = 25;
			mulFlag = 1;
			animFlag = 0;
			buttonFlag = 10;

			seekbarUpper.setProgress(40);
			seekbarLower.setProgress(30);
			colorint = 3;
			new TexturePencil_Async(3, true, false).execute();

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			lowerseekImageView.setImageResource(R.drawable.sharpness);

			break;

		// Snap blend onto the colour copy bmpa, with the same slider handling as bOilPaint.
		case R.id.bColorOilPaint:
			findViewById(R.id.bColorOilPaint).setBackgroundResource(
					R.drawable.oilpaint_color_s);
			animFlag = 0;
			buttonFlag = 100;

			mulFlag = 2;
			divFlag = 1;

			seekbarLower.setProgress(80);

			new BWOilPaintEffect_Async().execute();

			lowerseekImageView.setImageResource(R.drawable.colordodge);

			break;

		// Each brush case leaves exactly one of the four brush flags true, because the shared
		// first part cleared all four, and turns paint mode back on.
		case R.id.brushtype_normal:
			normalbrush = true;
			paintboolean = true;
			paintView = new PaintView(this);

			paintView.invalidate();

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			findViewById(R.id.brushtype_normal).setBackgroundResource(R.drawable.brushtype_1_onclick);
			animFlag = 1;

			break;

		case R.id.brushtype_fillGlow:
			glow_fillbrush = true;
			paintboolean = true;
			paintView = new PaintView(this);

			paintView.invalidate();
			findViewById(R.id.brushtype_fillGlow).setBackgroundResource(R.drawable.brushtype_2_onclick);
			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			animFlag = 1;

			break;
		case R.id.brushtype_Dotted:
			dottedbrush = true;
			paintboolean = true;

			findViewById(R.id.brushtype_Dotted).setBackgroundResource(R.drawable.brushtype_3_onclick);


			paintView = new PaintView(this);
			paintView.invalidate();

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			animFlag = 1;

			break;
		case R.id.brushtype_emptyGlow:
			glow_emptybrush = true;
			paintboolean = true;
			findViewById(R.id.brushtype_emptyGlow).setBackgroundResource(R.drawable.brushtype_4_onclick);

			paintView = new PaintView(this);
			paintView.invalidate();

			lowerSeekbarLinearLayout.setVisibility(View.VISIBLE);
			lowerSeekbarLinearLayout.startAnimation(bUp);
			animFlag = 1;
			break;

		default:
			break;
		}

	}

	/**
	 * Overlay blend of texture bmp2 onto bmp1, channel by channel, with bmp1 deciding the branch.
	 * Where a texture pixel is fully transparent, the base pixel is copied unchanged; elsewhere
	 * the output takes the texture's alpha. The loop indexes both arrays by bmp1's pixel count, so
	 * bmp2 must have at least as many pixels; overlayEffect scales it to match.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		int arrayOfInt1[] = new int[bmp1.getHeight() * bmp1.getWidth()];
		bmp1.getPixels(arrayOfInt1, 0, bmp1.getWidth(), 0, 0, bmp1.getWidth(),
				bmp1.getHeight());

		int arrayOfInt2[] = new int[bmp2.getHeight() * bmp2.getWidth()];
		bmp2.getPixels(arrayOfInt2, 0, bmp2.getWidth(), 0, 0, bmp2.getWidth(),
				bmp2.getHeight());

		int arrayOfOutput[] = new int[bmp1.getWidth() * bmp1.getHeight()];

		for (int i = 0; i < (bmp1.getHeight() * bmp1.getWidth()); i++) {

			int intPixel1 = arrayOfInt1[i];

			int r1 = (intPixel1 >> 16) & 0xFF;
			int g1 = (intPixel1 >> 8) & 0xFF;
			int b1 = intPixel1 & 0xFF;

			int intPixel2 = arrayOfInt2[i];

			int a2 = (intPixel2 >> 24) & 0xFF;
			int r2 = (intPixel2 >> 16) & 0xFF;
			int g2 = (intPixel2 >> 8) & 0xFF;
			int b2 = intPixel2 & 0xFF;

			// Example: r1 100 with r2 200 is below 128, so 2 * 200 * 100 / 255 = 156. r1 200 with
			// r2 100 gives 255 - 2 * 155 * 55 / 255 = 255 - 66 = 189.
			if (a2 != 0) {

				// Overlay
				if (r1 < 128)
					r1 = clamp(2 * r2 * r1 / 255);
				else
					r1 = clamp(255 - 2 * (255 - r2) * (255 - r1) / 255);

				// For integer channels, < 127.5 is the same test as the < 128 used for red.
				if (g1 < 127.5) {
					g1 = clamp(2 * g2 * g1 / 255);
				} else {
					g1 = clamp(255 - 2 * (255 - g2) * (255 - g1) / 255);
				}

				if (b1 < 127.5) {
					b1 = clamp(2 * b2 * b1 / 255);
				} else {
					b1 = clamp(255 - 2 * (255 - b2) * (255 - b1) / 255);
				}

				arrayOfOutput[i] = (a2 << 24) | (r1 << 16) | (g1 << 8) | b1;

			} else {
				arrayOfOutput[i] = arrayOfInt1[i];
			}

		}

		Bitmap mutableBitmap = Bitmap.createBitmap(arrayOfOutput,
				bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
		return mutableBitmap;
	}

	/**
	 * bmpNumb indexes effect_Pencil_drawable, so it must be 0..9 when check is true. Every
	 * TexturePencil_Async caller passes a value in that range. With check false, the first texture is
	 * used.
	 */
	private Bitmap overlayEffect(Bitmap returnBmp, int bmpNumb, boolean check) {
		// Texture 0 is always decoded first, then replaced when check is true.
		Bitmap bmpeffect = BitmapFactory.decodeResource(getResources(),
				effect_Pencil_drawable[0]);
		if (check) {
			bmpeffect = BitmapFactory.decodeResource(getResources(),
					effect_Pencil_drawable[bmpNumb]);
		}
		// Scaled to the image size so overlay can walk both pixel arrays with one index.
		bmpeffect = Bitmap.createScaledBitmap(bmpeffect, returnBmp.getWidth(),
				returnBmp.getHeight(), true);

		return overlay(returnBmp, bmpeffect);
	}

	/**
	 * Limits a value to 0..255: 300 becomes 255 and -5 becomes 0.
	 */
	int clamp(int input) {
		if (input > 255)
			input = 255;
		else if (input < 0)
			input = 0;

		return input;
	}

	/**
	 * Starts the sketch task; BWpencilEffect1_Async calls this from its onPostExecute, on the UI
	 * thread.
	 */
	public void BWpencileffect1() {

		new bw_pencilEffect1_A().execute();
		
	}
	/**
	 * Blurred pencil sketch. It sharpens the inverse bmpB, blurs it by gaussfloat (or 200 in soft
	 * mode) and colour-dodges the blur with the base picked by grayBaseFlag. That result is left
	 * in the view under a sharpen of sharpfloat, and onPostExecute shows a capture of the view.
	 */
	class bw_pencilEffect1_A extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			Bitmap BmpSoftc = null, BmpSoftd = null;
			mGPUImageView.setFilter(new GPUImageFilter());
			mGPUImageView.setImage(mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpB));
			// Sharpen 0 on the inverse; its capture becomes the input to the blur.
			switchFilterTo2(new GPUImageSharpenFilter(0));
			try {
				BmpSoftd =  mGPUImageView.capture();
			} catch (InterruptedException e1) {
				
				e1.printStackTrace();
			}

			mGPUImageView.setFilter(new GPUImageFilter());
			mGPUImageView.setImage(mGPUImageView.getGPUImage().
			getBitmapWithFilterApplied(BmpSoftd));

			try {

				Thread.sleep(10);

				switchFilterTo2(new GPUImageGaussianBlurFilter());
					
					// The floor is written back into the field, so later runs also see at least
					// 50. Example: mulFlag 5 with progress 8 gives 40, which is raised to 50.
					if(gaussfloat<50)
						gaussfloat = 50;

					if (softFlag) {

						mFilterAdjuster.adjust(200);
					} else

					mFilterAdjuster.adjust((int) gaussfloat);

					BmpSoftc = mGPUImageView.capture();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				
				    Bitmap BmpSoft;
					// The blurred inverse is the dodge source and the base is the layer, so in
					// colordodgePenE the blur value is image and the base value is mask.
					if (grayBaseFlag)
						BmpSoft = ColorDodgeBlendPenE(BmpSoftc, bmpA);
					else
						BmpSoft = ColorDodgeBlendPenE(BmpSoftc, bmpa);

					mGPUImageView.setFilter(new GPUImageFilter());
					mGPUImageView.setImage(mGPUImageView.getGPUImage(). 
							getBitmapWithFilterApplied(BmpSoft));

					Thread.sleep(10);

					// In soft mode the plain filter from the setImage step stays, so the dodge
					// result is shown unsharpened.
					if (!softFlag)
						mGPUImageView.setFilter(new GPUImageSharpenFilter(sharpfloat));
					
					// All three intermediates are recycled; the result is read back later only
					// from the view, through capture in onPostExecute.
					BmpSoft.recycle();
					BmpSoftc.recycle();
					BmpSoftd.recycle();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressD.dismiss();
			imageviewUniversalDraw.setImageDrawable(null);
			try {
				imageviewUniversalDraw.setImageBitmap(mGPUImageView.capture());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the four-task rebuild of bmpA to bmpD; any exception thrown while starting it is
	 * dropped.
	 */
	public void BWpencileffectDefault() {
		try {
			new bw_pencilEffectDefault_A().execute();
		} catch (Exception e) {
		}
	}
	/**
	 * First task of a chain that rebuilds the shared intermediates. Each task waits 500 ms in the
	 * background, then renders one step on the UI thread, stores it and starts the next, so the
	 * steps run strictly in order. A makes the grayscale bmpA, B the inverse bmpB, C bmpC at
	 * exposure -400, and D the blurred bmpD.
	 */
	class bw_pencilEffectDefault_A extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Initializing . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Works from an RGB_565 copy of the colour photo, which is recycled after the next
				// task has been started.
				Bitmap bmpa1 = bmpa.copy(Bitmap.Config.RGB_565, true);
				mGPUImageView.setFilter(new GPUImageFilter());
				
				mGPUImageView.setImage(mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpa1));

				switchFilterTo2(new GPUImageGrayscaleFilter());

				Thread.sleep(10);

				bmpA = mGPUImageView.capture();

				Thread.sleep(10);
				new bw_pencilEffectDefault_B().execute();
				bmpa1.recycle();

			} catch (Exception e) {
			}
			// Reached even when a step above throws, because the catch drops the exception; if the
			// throw comes before B is started, the chain stops here.
			progressD.dismiss();

		}
	}
	/**
	 * Inverts bmpA into bmpB, then starts C.
	 */
	class bw_pencilEffectDefault_B extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage(" . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mGPUImageView.setFilter(new GPUImageFilter());
			mGPUImageView.setImage(mGPUImageView.getGPUImage()
					.getBitmapWithFilterApplied(bmpA));
			try {

				switchFilterTo2(new GPUImageColorInvertFilter());
				Thread.sleep(10);

				bmpB = mGPUImageView.capture();
				Thread.sleep(10);
				new bw_pencilEffectDefault_C().execute();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progressD.dismiss();
		}
	}
	/**
	 * Applies exposure -400 to bmpB, stores the capture in bmpC, then starts D.
	 */
	class bw_pencilEffectDefault_C extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Preparing Canvas . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mGPUImageView.setImage(mGPUImageView.getGPUImage()
					.getBitmapWithFilterApplied(bmpB));
			try {
				switchFilterTo2(new GPUImageExposureFilter(-400));
				Thread.sleep(10);

				bmpC = mGPUImageView.capture();
				Thread.sleep(10);
				new bw_pencilEffectDefault_D().execute();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progressD.dismiss();
		}
	}
	/**
	 * Last task of the chain: the filter setup runs in doInBackground, and only the capture into
	 * bmpD runs on the UI thread.
	 */
	class bw_pencilEffectDefault_D extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Loading. . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mGPUImageView.setFilter(new GPUImageFilter());
					mGPUImageView.setImage(mGPUImageView.getGPUImage()
					.getBitmapWithFilterApplied(bmpC));

			switchFilterTo2(new GPUImageGaussianBlurFilter());
			mFilterAdjuster.adjust(100);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				Thread.sleep(10);
				bmpD = mGPUImageView.capture();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			progressD.dismiss();

		}
	}

	/**
	 * Hard pencil: darkens the grayscale bmpA slightly (exposure -2), blurs it by gaussfloat / 5,
	 * colour-dodges the blur with the base and leaves the result loaded under a sharpen of at
	 * least 10. The bmpB and bmpC declared here are locals that shadow the fields, so the shared
	 * intermediates stay untouched.
	 */
	public void BWHardPencilEffect() {
		try {

			mGPUImageView.setFilter(new GPUImageFilter());
			mGPUImageView.setImage(mGPUImageView.getGPUImage()
					.getBitmapWithFilterApplied(bmpA));
			switchFilterTo2(new GPUImageExposureFilter(-2));
			Bitmap bmpB = mGPUImageView.capture();

			mGPUImageView.setFilter(new GPUImageFilter());
			mGPUImageView.setImage(mGPUImageView.getGPUImage()
					.getBitmapWithFilterApplied(bmpB));
			switchFilterTo2(new GPUImageGaussianBlurFilter());
			// The int cast applies to gaussfloat before the division, so this is integer division:
			// gaussfloat 90 gives 18, and 74 gives 14.
			mFilterAdjuster.adjust((int) gaussfloat / 5);

			Bitmap bmpC = mGPUImageView.capture();
			bmpB.recycle();

			Bitmap bmpCom;

			if (grayBaseFlag)
				bmpCom = ColorDodgeBlendPenE(bmpC, bmpA);
			else
				bmpCom = ColorDodgeBlendPenE(bmpC, bmpa);

			mGPUImageView.setFilter(new GPUImageFilter());
			mGPUImageView.setImage(mGPUImageView.getGPUImage()
					.getBitmapWithFilterApplied(bmpCom));

			// The floor is written back into the field: divFlag 4 with progress 30 gives 7, raised
			// to 10 for this run and later ones.
			if (sharpfloat < 10) {
				sharpfloat = 10;
			}
			switchFilterTo2(new GPUImageSharpenFilter(sharpfloat));

			bmpCom.recycle();
			bmpC.recycle();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Runs BWHardPencilEffect on the worker thread, then shows a capture of the view, which
	 * carries the final sharpen.
	 */
	class BWEffectHardPencil_Async extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			BWHardPencilEffect();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				imageviewUniversalDraw.setImageDrawable(null);
				imageviewUniversalDraw.setImageBitmap(mGPUImageView.capture());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progressD.dismiss();

		}
	}

	/**
	 * Synchronous form of the blackboard steps: inverts bmpA, blurs it at a fixed 100 and hands
	 * the blur to bWBlackBoard_Async_2 for the overlay. gaussfloat is floored at 100 but not used
	 * for the blur, and every exception is dropped.
	 */
	public void BWBlackboard() {
		try {
			mGPUImageView.setFilter(new GPUImageFilter());
			mGPUImageView.setImage(
					mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpA));
			Thread.sleep(200);
			switchFilterTo2(new GPUImageColorInvertFilter());
			Thread.sleep(200);

			Bitmap bmpB = mGPUImageView.capture();

			mGPUImageView.setFilter(new GPUImageFilter());
			mGPUImageView.setImage(mGPUImageView.getGPUImage().
					getBitmapWithFilterApplied(bmpB));
		
			if(gaussfloat<100)
				gaussfloat=100;
			switchFilterTo2(new GPUImageGaussianBlurFilter());
			mFilterAdjuster.adjust(100);

			Bitmap bmpCb = mGPUImageView.capture();
			
			 new bWBlackBoard_Async_2(bmpCb).execute();
			  bmpB.recycle();
		} catch (Exception e) {
		}

	}
	/**
	 * Inverts a grey copy and blurs it at a fixed 100, then overlays the base on it through
	 * OverlayBlendBBE.
	 */
	class BlackBoardEffect_Async extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;
		/**
		 * Stays null when doInBackground throws, and onPostExecute then clears the image view.
		 */
		Bitmap bmpBB;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Works on a copy of bmpA, recycled at the end, so the shared grayscale survives.
				Bitmap bmpAa = bmpA.copy(Bitmap.Config.ARGB_8888, true);

				mGPUImageView.setFilter(new GPUImageFilter());
				mGPUImageView.setImage(
						mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpAa));
				switchFilterTo2(new GPUImageColorInvertFilter());

				Bitmap bmpB = mGPUImageView.capture();

				mGPUImageView.setFilter(new GPUImageFilter());
				mGPUImageView.setImage(mGPUImageView.getGPUImage().
						getBitmapWithFilterApplied(bmpB));

				if(gaussfloat<100)
					gaussfloat=100;
				switchFilterTo2(new GPUImageGaussianBlurFilter());
				mFilterAdjuster.adjust(100);

				Bitmap bmpCb = mGPUImageView.capture();

				// The blurred inverse is the source, so its channel picks the overlay branch, and
				// the base supplies the mask.
				if (grayBaseFlag)
					bmpBB = OverlayBlendBBE(bmpCb, bmpA);
				else
					bmpBB = OverlayBlendBBE(bmpCb, bmpa);
				bmpCb.recycle();
				bmpAa.recycle();				
				bmpB.recycle();
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			imageviewUniversalDraw.setImageDrawable(null);
			imageviewUniversalDraw.setImageBitmap(bmpBB);

			progressD.dismiss();
		}
	}

	/**
	 * Snaps each base channel to the nearest multiple of the matching bmpB channel. Example: base
	 * 100 against 155 gives mod 100, which is not below 77, so 155; base 200 against 55 gives mod
	 * 35, which is not below 27, so 220.
	 */
	public Bitmap BWOilPaintEffect() {

		Bitmap bmpoil;
		if (grayBaseFlag)
			bmpoil = snapBlendBitmapPreE(bmpB, bmpA);
		else
			bmpoil = snapBlendBitmapPreE(bmpB, bmpa);

		return bmpoil;
	}
	/**
	 * Computes the snap blend on the worker thread and shows the bitmap directly, without going
	 * through the GPU view.
	 */
	class BWOilPaintEffect_Async extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;
		Bitmap bmpOil;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			bmpOil = BWOilPaintEffect();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imageviewUniversalDraw.setImageDrawable(null);
			imageviewUniversalDraw.setImageBitmap(bmpOil);
			progressD.dismiss();

		}
	}

	/**
	 * Does no background work. Its onPostExecute starts bw_pencilEffect1_A, which shows its own
	 * dialog, so this task only bridges from a button or slider to that one.
	 */
	class BWpencilEffect1_Async extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			BWpencileffect1();

			progressD.dismiss();
		}

	}

	/**
	 * Waits 500 ms, then starts the bw_pencilEffectDefault chain.
	 */
	class BWpencilEffectDefault_Async extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Loading . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			BWpencileffectDefault();

			progressD.dismiss();

		}

	}

	boolean hardFlag;

	/**
	 * Keeps the bitmap it is given but only shows and dismisses its progress dialog; the bitmap is
	 * never read.
	 */
	class hardAsync_2 extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;
		Bitmap bmpCb;

		public hardAsync_2(Bitmap bmp) {
			bmpCb = bmp;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressD.dismiss();

		}
	}

	/**
	 * Overlay step for BWBlackboard: blends the given blur with the base on the worker thread,
	 * shows the result, then recycles the blur it was given.
	 */
	class bWBlackBoard_Async_2 extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;
		Bitmap bmpCb;
		Bitmap bmpComb;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		public bWBlackBoard_Async_2(Bitmap bmpCSb) {
			bmpCb = bmpCSb;
		}

		@Override
		protected Void doInBackground(Void... params) {
				if (grayBaseFlag)
					bmpComb = OverlayBlendBBE(bmpCb, bmpA);
				else
					bmpComb = OverlayBlendBBE(bmpCb, bmpa);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			imageviewUniversalDraw.setImageDrawable(null);
			imageviewUniversalDraw.setImageBitmap(bmpComb);
			bmpCb.recycle();
			progressD.dismiss();
		}
	}

	/**
	 * Writes a full-quality JPEG named by the current time into the SketchDraw folder on external
	 * storage. fileName and fullf are set here, and the share path reads fullf straight after. A
	 * failed save shows a message and leaves fullf null.
	 */
	private void saveBitmap(Bitmap bmp) {

		// The folder sits at the root of external storage.
		String ex_dir = Environment.getExternalStorageDirectory() + "/"
				+ "SketchDraw";
		
		
		try {

			File f = new File(ex_dir);
			f.mkdirs();
			// Names have one-second resolution and use the 12-hour hh field. Two saves in the same
			// second, or exactly twelve hours apart on the same date, get the same name, and the
			// later file replaces the earlier one.
			CharSequence s = DateFormat.format("MM-dd-yy hh-mm-ss", new Date()
					.getTime());
			fileName = s.toString() + ".jpeg";
			fullf = f + "/" + fileName;

			FileOutputStream fos = new FileOutputStream(fullf);

			// Quality 100 is the JPEG maximum; the whole image is written before the stream is
			// closed.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.close();
			
			Toast toast = Toast.makeText(getApplicationContext(),
					"Sketch Saved in Sketch Draw Folder", 100);
			toast.show();

			File imageFile = new File(fullf);
	        // Passes the new file to the media scanner so it is added to the device's media store.
	        MediaScannerConnection.scanFile(this, 
          new String[] { imageFile.getPath() }, 
          new String[] { "image/jpeg" }, null);

			
		} catch (Exception ex) {
			// fullf is cleared so the share path can tell the save failed.
			ex.printStackTrace();
			fullf = null;
			Toast.makeText(getApplicationContext(), "Sketch could not be saved",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Draws the view into a new RGB_565 bitmap of its current size, so transparency is lost. The
	 * view must already be laid out, because a zero width or height makes createBitmap throw.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	/**
	 * bmpa is the scaled colour copy from startSetupMethod; bmpSave holds the last snapshot taken
	 * for save or share.
	 */
	static Bitmap bmpSave, bmpa, bitmapTest;

	/**
	 * Path of the last save, or null after a failed one.
	 */
	String fileName, fullf;

	/**
	 * Handles the back, save, share and paint-back buttons by comparing the clicked view with the
	 * stored references.
	 */
	@Override
	public void onClick(View v) {

		if (v == backImage) {
			// super.onBackPressed runs the Activity's own back handling, not the override below,
			// so this path shows no ad and does not clear the paint views.
			super.onBackPressed();

			super.onBackPressed();
		}
		if (v == saveImageB) {

			// Save asks for confirmation first; share below saves without asking.
			new AlertDialog.Builder(this)
			.setTitle("Save")
			.setMessage("do you want to save this image?")
			.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog,
							int which) {
					// The snapshot is of RelativeImageViews as it is currently drawn.
					bmpSave = loadBitmapFromView(findViewById(R.id.RelativeImageViews));
					saveBitmap(bmpSave);
					}
			})
			.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();

		}
		if (v == shareImageB) {

			bmpSave = loadBitmapFromView(findViewById(R.id.RelativeImageViews));

			saveBitmap(bmpSave);
			if (fullf == null)
				return;

			// Shares the file saved just above, as a file Uri, together with a fixed subject and
			// message.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpg");
			// fullf is the file that the saveBitmap call just above wrote.
			Uri uri = Uri.fromFile(new File(fullf));
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });

			share.putExtra(Intent.EXTRA_SUBJECT, "See This Cool Android App");
			share.putExtra(
					Intent.EXTRA_TEXT,
					"Hi,"
							+ "\n"
							+ " I found this amazing app Sketch Draw donwnload link"
							+ "\n"
							+ " https://play.google.com/store/apps/details?id=pencil.sketch.draw");
			startActivity(Intent.createChooser(share, "Share Via"));

		}

		// Leaves paint mode: swaps the paint panel for the effect panel, hides the lower slider
		// and the reset button, and brings back the toggle. PaintViews already added stay on
		// screen.
		if (v == backPaint) {

			findViewById(R.id.paintLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.paintLinearLayout).startAnimation(bDowm);

			findViewById(R.id.effectRelativeLayout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.effectRelativeLayout).startAnimation(bUp);

			new PaintView(getApplicationContext()).setOnTouchListener(null);
			paintboolean = false;

			lowerSeekbarLinearLayout.startAnimation(bDowm);
			lowerSeekbarLinearLayout.setVisibility(View.GONE);

			paintButton.setEnabled(true);

			paintReset.setVisibility(View.GONE);
			toggleButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Brush type flags kept at class level; onButtonClick clears all four, and each brush case
	 * sets one.
	 */
	static boolean normalbrush, glow_fillbrush, glow_emptybrush,
			dottedbrush;

	/**
	 * Builds a new colour dialog on every call. Every picker change is stored in colorchanger
	 * immediately, so Cancel only closes the dialog and keeps the last colour touched. OK also
	 * adds a fresh software-layer PaintView to RelativePaintView and marks the normal brush
	 * button.
	 */
	public void makedialog() {
		dial_color = new Dialog(this);
		dial_color.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dial_color.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dial_color.setContentView(R.layout.dialogcolor);
		picker = (ColorPicker) dial_color.findViewById(R.id.picker);
		ImageView cancel = (ImageView) dial_color.findViewById(R.id.cancel);
		OK = (ImageView) dial_color.findViewById(R.id.ok);
		OK.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {

				paintView = new PaintView(MainAct.this);
				paintView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				((RelativeLayout) findViewById(R.id.RelativePaintView))
						.addView(paintView);
				paintView.invalidate();

				findViewById(R.id.brushtype_normal).setBackgroundResource(
						R.drawable.brushtype_1_onclick);

				dial_color.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dial_color.dismiss();
			}
		});

		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {
				colorchanger = color;

			}
		});

	}

	/**
	 * Runs two independent checks in order. With the effect panel showing, it removes the paint
	 * views and runs the Activity's back handling; with the paint panel showing, it switches back
	 * to the effect panel instead. In both cases the interstitial is shown if one is loaded.
	 */
	@Override
	public void onBackPressed() {

		if (findViewById(R.id.effectRelativeLayout).getVisibility() == View.VISIBLE) {
			((ViewGroup) findViewById(R.id.RelativePaintView)).removeAllViews();

			super.onBackPressed();
		}

		if (findViewById(R.id.paintLinearLayout).getVisibility() == View.VISIBLE) {

			findViewById(R.id.paintLinearLayout).setVisibility(View.GONE);
			findViewById(R.id.paintLinearLayout).startAnimation(bDowm);

			findViewById(R.id.effectRelativeLayout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.effectRelativeLayout).startAnimation(bUp);

			new PaintView(getApplicationContext()).setOnTouchListener(null);
			paintboolean = false;

			lowerSeekbarLinearLayout.startAnimation(bDowm);
			lowerSeekbarLinearLayout.setVisibility(View.GONE);

			paintButton.setEnabled(true);

			paintReset.setVisibility(View.GONE);
			toggleButton.setVisibility(View.VISIBLE);
		}
		
		if (mInterstitialAd.isLoaded()) {
			  mInterstitialAd.show();
			 }	   
		
		
	}
	
	/**
	 * Startup task: scales and shows the photo, then builds the intermediates on the worker thread
	 * through nested calls, innermost first: grayscale, inverse, exposure -400, blur.
	 */
	class CaptureAsync extends AsyncTask<String, Void, String> 
	{
		  Bitmap originalFab;
		  ProgressDialog progressD;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching . . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected String doInBackground(String... params)  
		{		
			originalFab = MainAct.this.startSetupMethod();
			// With no cut there is nothing to build, and onPostExecute closes the activity.
			if (originalFab == null)
				return null;
			originalFab = MainAct.this.adjIniDimen(originalFab);
						
			try {
				// The nesting order matters, because each step loads the capture returned by the
				// step before it.
				bmpD = bmpD(bmpC(bmpB(bmpA(originalFab))));
			} catch (InterruptedException e1) {
				// An interruption clears originalFab, so onPostExecute finishes the activity, just
				// as it does when there is no cut.
				originalFab = null;
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// The GPU view is only a workspace; from here on, results are shown through
			// imageviewUniversalDraw.
			mGPUImageView.setVisibility(View.INVISIBLE);
			imageviewUniversalDraw.setVisibility(View.VISIBLE);
			imageviewUniversalDraw.setImageDrawable(null);
			imageviewUniversalDraw.setImageBitmap(originalFab);
			progressD.dismiss();
			
			if(originalFab==null)
			{ 
				MainAct.this.finish();
			}
			
			
		}

	}

	/**
	 * Texture pencil: colour-dodges a copy of bmpD against a copy of the chosen base and, for
	 * watercolour, adds a pixelation pass and a lookup table. The result is left in the view under
	 * a sharpen of at least 1, and onPostExecute overlays texture n on a capture of it.
	 */
	class TexturePencil_Async extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressD;
		boolean color;
		boolean waterColor;
		int n;
		
		/**
		 * The Boolean parameters are unboxed into boolean fields, so a null argument would throw;
		 * every caller passes literals.
		 */
		private TexturePencil_Async( int n, Boolean isColor,
				Boolean isWaterColorFlag) {

			this.n = n;
			color = isColor;
			waterColor = isWaterColorFlag;

		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(MainAct.this);
			progressD.setMessage("Sketching. . .");
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Works on copies of the shared intermediates, so the recycles at the end leave bmpD,
			// bmpa and bmpA intact.
			Bitmap bmpDd = bmpD.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap bmpAa;

			if (color) {
				bmpAa = bmpa.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bmpAa = bmpA.copy(Bitmap.Config.ARGB_8888, true);
			}

			// bmpD is the source and the base is the layer, so in colordodgePenE the blurred,
			// darkened inverse is image and the base is mask.
			Bitmap bmpCom = ColorDodgeBlendPenE(bmpDd, bmpAa);

				if (waterColor) {
				mGPUImageView.setFilter(new GPUImageFilter());
			
				mGPUImageView.setImage(mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpCom));
				switchFilterTo2(new GPUImagePixelationFilter());
				mFilterAdjuster.adjust(1);
				try {
					bmpCom = mGPUImageView.capture();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mGPUImageView.setFilter(new GPUImageFilter());
				
				mGPUImageView.setImage(mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpCom));

				GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
				amatorka.setBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.amatorka));
				// The capture below uses the lookup filter set on the view.
				switchFilterTo2(amatorka);
				

				try {
					bmpCom = mGPUImageView.capture();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mGPUImageView.setFilter(new GPUImageFilter());
		
			mGPUImageView.setImage(mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpCom));
		
			// The floor is written back into the field: divFlag 25 with progress 20 gives 0, which
			// is raised to 1.
			if (sharpfloat < 1) {
				sharpfloat = 1;
			}
			mGPUImageView.setFilter(new GPUImageSharpenFilter(sharpfloat));

			bmpCom.recycle();
			bmpAa.recycle();
			bmpDd.recycle();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
			
				imageviewUniversalDraw.setImageDrawable(null);
				// capture renders the loaded image through the sharpen set above, then
				// overlayEffect applies texture n from effect_Pencil_drawable.
				imageviewUniversalDraw.setImageBitmap(overlayEffect(mGPUImageView.capture(), n, true));
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			progressD.dismiss();
		}
	}
	
	/**
	 * Synchronous form of TexturePencil_Async for the grayscale base. It leaves the textured result
	 * loaded in the view.
	 */
	public void DefaultPencil_textureBW(int n) {
		try {

			Bitmap bmpAa = bmpA.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap bmpDd = bmpD.copy(Bitmap.Config.ARGB_8888, true);
			
            Bitmap bmpCom = ColorDodgeBlendPenE(bmpDd, bmpAa);
			mGPUImageView.setFilter(new GPUImageFilter());
		
			mGPUImageView.setImage(mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpCom));
			if (sharpfloat < 1) {
				sharpfloat = 1;
			}
 
			mGPUImageView.setFilter(new GPUImageSharpenFilter(sharpfloat));
			// Textures the sharpened capture, then loads the textured bitmap back into the view
			// through the plain filter.
			Bitmap bmpCom2 = overlayEffect(mGPUImageView.capture(), n, true);
		
			mGPUImageView.setFilter(new GPUImageFilter());
		
			mGPUImageView.setImage(mGPUImageView.getGPUImage().getBitmapWithFilterApplied(bmpCom2));

			bmpCom.recycle();
			bmpAa.recycle();
			bmpDd.recycle();
			bmpCom2.recycle();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a default request and loads it into the single interstitial.
	 */
	private void requestNewInterstitial() {
		  AdRequest adRequest = new AdRequest.Builder().build();
		  mInterstitialAd.loadAd(adRequest);
	}
}
