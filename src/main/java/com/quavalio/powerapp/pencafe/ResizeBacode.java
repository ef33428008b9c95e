package com.quavalio.powerapp.pencafe;

import util.PrefStore;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class ResizeBacode extends Activity {

	private ImageView backcode;		//Backcode
	private TextView backcode_tv;	//Backcode텍스트 뷰

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resize_backcode);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	//가로 화면
		backcode = (ImageView)findViewById(R.id.iv_barcode);
		backcode_tv = (TextView)findViewById(R.id.tv_barcode);

		PrefStore prefs = new PrefStore(this);
		String backcode_num = prefs.getString("PREF_USER_ID", "");
		backcode_tv.setText(backcode_num);

		Bitmap bitmapbackcode = getIntent().getParcelableExtra("bitmap");
		backcode.setImageBitmap(bitmapbackcode);


	}

}
