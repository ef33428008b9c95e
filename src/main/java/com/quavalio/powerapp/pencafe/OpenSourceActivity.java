/*
 * Shows the open-source license screen. Six license string resources are joined into one text,
 * each followed by a newline, in the order lic1, lic4, lic5, lic6, lic3, lic2, and the result is
 * set on the licenses TextView.
 */
package com.quavalio.powerapp.pencafe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenSourceActivity extends Activity {

	private TextView licenseText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_source);
		licenseText = (TextView) findViewById(R.id.licenses);
		
		String openSource = getString(R.string.lic1)+"\n" + getString(R.string.lic4)+"\n"
						+ getString(R.string.lic5)+"\n" + getString(R.string.lic6)+"\n"
						+ getString(R.string.lic3)+"\n" + getString(R.string.lic2)+"\n";
		licenseText.setText(openSource);
	}
}
