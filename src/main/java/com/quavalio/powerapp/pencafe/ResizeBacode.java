/*
 * Shows an enlarged barcode in landscape. The image arrives as a Bitmap in the caller's "bitmap"
 * intent extra. The text below it is the PREF_USER_ID value from PrefStore, or empty if none is
 * saved.
 */
package com.quavalio.powerapp.pencafe;

import util.PrefStore;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class ResizeBacode extends Activity {

	private ImageView barcode;		//Barcode
	private TextView barcode_tv;	//Barcode텍스트 뷰

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resize_backcode);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	//가로 화면
		barcode = (ImageView)findViewById(R.id.iv_barcode);
		barcode_tv = (TextView)findViewById(R.id.tv_barcode);

		PrefStore prefs = new PrefStore(this);
		String barcode_num = prefs.getString("PREF_USER_ID", "");
		barcode_tv.setText(barcode_num);

		// With no "bitmap" extra this returns null, and the image view is left empty.
		Bitmap bitmapbarcode = getIntent().getParcelableExtra("bitmap");
		barcode.setImageBitmap(bitmapbarcode);


	}

}
