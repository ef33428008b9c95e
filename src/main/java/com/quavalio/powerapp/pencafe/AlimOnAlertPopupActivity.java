package com.quavalio.powerapp.pencafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

// 알림 받기 혜택 팝업 : MainActivity 가 요청코드 6666 으로 띄운다
/**
 * "Alim-on" campaign popup, shown while both notification settings are off. Every answer
 * returns RESULT_OK with one flag in the result intent:
 * "알림 받기" sets isShowPushAgreeDialog (MainActivity then asks for the consent again),
 * "다시 보지 않기" sets isNeverNonShowAlimOnAlertPopup (the campaign ends for this device),
 * "닫기" sets isCloseAlimOnAlertPopup (counted; the popup comes back later, the third close ends
 * the campaign). The back key returns no flag, which MainActivity takes as a plain dismissal.
 */
public class AlimOnAlertPopupActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.powerapp_alim_on_popup);

		findViewById(R.id.alim_on_popup_agree).setOnClickListener(this);
		findViewById(R.id.alim_on_popup_never).setOnClickListener(this);
		findViewById(R.id.alim_on_popup_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.alim_on_popup_agree) {
			intent.putExtra("isShowPushAgreeDialog", true);
		} else if (id == R.id.alim_on_popup_never) {
			intent.putExtra("isNeverNonShowAlimOnAlertPopup", true);
		} else if (id == R.id.alim_on_popup_close) {
			intent.putExtra("isCloseAlimOnAlertPopup", true);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
