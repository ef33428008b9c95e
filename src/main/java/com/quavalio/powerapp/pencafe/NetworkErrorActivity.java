package com.quavalio.powerapp.pencafe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

// 네트워크 오류 화면 : MainActivity 가 요청코드 400 으로 띄운다
/**
 * Network-error screen. "다시 시도" (and the back key) close it with RESULT_OK; MainActivity then
 * checks the connection again and either reloads the page or shows this screen once more.
 */
public class NetworkErrorActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.powerapp_network_error);

		findViewById(R.id.network_error_retry).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.network_error_retry) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
