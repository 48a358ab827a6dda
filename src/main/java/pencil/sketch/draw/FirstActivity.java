/*
 * Runs the start screen: it loads a banner ad and lets the user take a photo or pick one from the
 * gallery, then opens CropPic with the image. Each button starts a small AsyncTask that builds the
 * picker or camera intent off the UI thread and launches it from onPostExecute. onActivityResult
 * matches the request code and starts a second task that decodes the file, scales it down with
 * capSize and stores it in the static bmp. Both flows share the imgUri, data and bmp fields, and
 * CropPic is only started when bmp is non-null after decoding.
 */
package pencil.sketch.draw;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FirstActivity extends Activity {

	ImageView Camerab;

	ImageView Gallaryb, Giftb;
	protected static Bitmap bmp2;
	/**
	 * Holds the latest decoded and capped image; being static, it belongs to the class rather than
	 * to one activity instance.
	 */
	public static Bitmap bmp;
	/**
	 * The camera launcher sets this to the output file, and the camera result task decodes from
	 * it; the gallery result task overwrites it with the picked content Uri.
	 */
	Uri imgUri;
	private int com_per;
	/**
	 * Request codes: onActivityResult uses 1 to recognise a gallery result and CAMERA_REQUEST
	 * (1888) to recognise a camera result.
	 */
	int LOAD_IMAGE_RESULT = 1;
	final int cameraData = 0;
	 int requestCode = 0 , resultCode , requsetCode;
	/**
	 * Kept so the gallery result task can read the returned Uri on its background thread.
	 */
	Intent data;
	private String fileName, fullf;

	Dialog dialog;
	Button rate, more, exit;

	private static final int CAMERA_REQUEST = 1888;

	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true); 
		StartAppAd.disableSplash();
		setContentView(R.layout.start_activity);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		Camerab = (ImageView) findViewById(R.id.CameraStart);
		Gallaryb = (ImageView) findViewById(R.id.GallaryStart);
		Giftb = (ImageView) findViewById(R.id.gift);
		Giftb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(FirstActivity.this,GiftActivity.class);
				
				startActivity(i);
				
			}
		});
		Camerab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new onCreateCameraAsync().execute();

			}
		});

		Gallaryb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new onCreateGallaryAsync().execute();

			}
		});

		// Locks the screen to portrait, while still following the sensor between normal and
		// upside-down portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results need data, because the result task calls data.getData().
		if (requestCode == LOAD_IMAGE_RESULT && resultCode == RESULT_OK
				&& data != null) {

			this.data = data;

			new onCreateGallary_ok_Async().execute();

		}

		// The camera result is read from the EXTRA_OUTPUT file at imgUri, so data is not checked
		// here.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

			new onCreateCamera_ok_Async().execute();

		

		}

	}

	/**
	 * Builds a dialog without a title and with a transparent background, offering rate, feedback
	 * and exit buttons.
	 */
	public void dialogFunction() 
	{
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog);
      
		// This must run after setContentView, because the buttons are looked up in the dialog's
		// layout.
		dialoginit();
		rate.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				Intent rate = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=pencil.sketch.draw"));
				startActivity(rate);

			}
		});
		more.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				Toast.makeText(getApplicationContext(),"Thanks for valueble feedback..!!",Toast.LENGTH_SHORT).show();
				finish();

			}
		});
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finishes the activity and also dismisses the dialog, which belongs to it.
				finish();

				dialog.dismiss();
			}
		});
	}

	public void dialoginit() {
		rate = (Button) dialog.findViewById(R.id.rate);
		more = (Button) dialog.findViewById(R.id.more);
		exit = (Button) dialog.findViewById(R.id.exit);

	}

	/**
	 * Writes into a SketchDraw folder on external storage under a timestamp name. The JPEG quality
	 * is 100 - com_per, so with com_per at 0 the quality is 100. Any failure is printed and
	 * swallowed, leaving fileName and fullf as already set.
	 */
	private void saveBitmap(Bitmap bmp) { // Saving Compressed Image
		try {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/SketchDraw");
			f.mkdirs();
			CharSequence s = DateFormat.format("MM-dd-yy hh-mm-ss",
					new Date().getTime());
			fileName = s.toString() + ".jpeg";
			fullf = f + "/" + fileName;
			FileOutputStream fos = new FileOutputStream(fullf);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100 - com_per, fos);

			fos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column. If the query or
	 * column lookup throws, the method falls back to the Uri's own path component.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path;

		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			path = cursor.getString(column_index);

		} catch (Exception e) {

			path = contentUri.getPath();
		}

		return path;

	}

	/**
	 * Rescales to the caps, keeping the aspect ratio; a picture within them is returned as it is.
	 */
	private static Bitmap capSize(Bitmap bmp, int maxWidth, int maxHeight) {
		int imageHeight = bmp.getHeight();
		int imageWidth = bmp.getWidth();
		if ((imageHeight > maxHeight) || (imageWidth > maxWidth)) {
			float ratio = (float) imageWidth / imageHeight;
			float newWidth = maxHeight * ratio;
			// The longer side is set to the cap and the other follows the ratio: 3000 wide
			// by 4000 high gives ratio 0.75 and a 1050 by 1400 result, and 4000 by 3000
			// gives 1400 by 1050.
			float newHeight = maxHeight;
			if (newWidth > maxWidth) {
				newWidth = maxWidth;
				newHeight = maxWidth / ratio;
			}

			Log.e(" w,h,ratio",newWidth+","+newHeight+","+ratio);
			bmp = Bitmap.createScaledBitmap(bmp, (int) newWidth,
					(int) newHeight, true);

		}
		return bmp;
	}

	@Override
	protected void onStart() {

		super.onStart();

		Rateit.onStart(this);

		Rateit.showRateDialogIfNeeded(this, false);
	}

	@Override
	public void onBackPressed() {

		// This is called before super.onBackPressed, which by default finishes the activity.
		startAppAd.onBackPressed();

		super.onBackPressed();
	}

	/**
	 * Prepares the camera capture intent in the background and launches it on the UI thread in
	 * onPostExecute.
	 */
	class onCreateCameraAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressD;
		Intent cameraIntent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(FirstActivity.this);
			progressD.setMessage("....Wait!");
			// The wait dialog cannot be cancelled, so it stays up until onPostExecute dismisses
			// it.
			progressD.setCancelable(false);
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File folder = new File("/sdcard/Pictures/");
			folder.mkdirs();
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy-hhmmss");
			// The file name carries a second-resolution timestamp, for example img plus
			// ddMMyyyy-hhmmss plus .jpg, so separate shots get separate files.
			imgUri = Uri.fromFile(new File("/sdcard/Pictures/img"
					+ sdf.format(new Date()) + ".jpg"));
			// EXTRA_OUTPUT makes the camera write the full image to imgUri, where the result task
			// reads it.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);

			progressD.dismiss();
		}

	}

	/**
	 * Decodes the photo the camera wrote to imgUri, caps it at 1400 by 1400 and opens CropPic.
	 */
	class onCreateCamera_ok_Async extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressD;
		Intent i;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(FirstActivity.this);
			progressD.setMessage("Loading ...");
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			BitmapFactory.Options o = new BitmapFactory.Options();
			// Asks the decoder for 4 bytes per pixel, keeping full colour and alpha.
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;

			if (imgUri != null) {
				if (imgUri.getPath() != null) {

					// imgUri comes from Uri.fromFile, so getPath gives the file path directly.
					bmp = BitmapFactory.decodeFile(imgUri.getPath(), o);

				}
				// No file or an undecodable one leaves bmp null, and CropPic is not opened.
				if (bmp == null)
					return null;

				Log.e("c bmpw,bmph", bmp.getWidth() + "," + bmp.getHeight());

				int maxHeight = 1400;
				int maxWidth = 1400;
				bmp = capSize(bmp, maxWidth, maxHeight);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (bmp != null) {
				Intent i = new Intent(FirstActivity.this, CropPic.class);
				startActivity(i);
			}
			progressD.dismiss();

		}

	}

	/**
	 * Builds a pick intent over external MediaStore images; onPostExecute launches it with request
	 * code LOAD_IMAGE_RESULT.
	 */
	class onCreateGallaryAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressD;
		Intent i;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(FirstActivity.this);
			progressD.setMessage("Loading ...");
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			startActivityForResult(i, LOAD_IMAGE_RESULT);

			progressD.dismiss();
		}

	}

	/**
	 * Turns the gallery result in data into a file path, decodes it, caps it at 1200 by 1200 and
	 * opens CropPic.
	 */
	class onCreateGallary_ok_Async extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressD;
		Intent i;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressD = new ProgressDialog(FirstActivity.this);
			progressD.setMessage("Loading ...");
			progressD.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Any failure here (no cursor, no DATA column, undecodable file) is logged, the rest
			// of this block is skipped and bmp is cleared.
			try {
				
				imgUri = data.getData();
				String[] filePath = { MediaStore.Images.Media.DATA };
				// Queries only the DATA column, which holds the file path that decodeFile needs.
				Cursor cursor = getContentResolver().query(imgUri, filePath,
						null, null, null);
				cursor.moveToFirst();
				String imagePath = cursor.getString(cursor
						.getColumnIndex(filePath[0]));
				cursor.close();

				bmp = BitmapFactory.decodeFile(imagePath);

				Log.e("g bmpw,bmph", bmp.getWidth() + "," + bmp.getHeight());

				// Gallery images are capped at 1200 by 1200, smaller than the 1400 by 1400 used
				// for camera shots.
				int maxHeight = 1200;
				int maxWidth = 1200;
				bmp = capSize(bmp, maxWidth, maxHeight);

			} catch (Exception e) {
				Log.e("", "EXCEPTION IN ONCREATE GALLARY OK");
				// The earlier pick must not open in CropPic.
				bmp = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (bmp != null) {
				Intent i = new Intent(FirstActivity.this, CropPic.class);
				startActivity(i);
			}
			progressD.dismiss();

		}

	}

}
