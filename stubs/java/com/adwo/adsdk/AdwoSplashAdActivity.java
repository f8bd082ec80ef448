/** Stand-in for the Adwo ad SDK: shows the FSAd of its intent extra "FSAd" as a placeholder; a tap closes it. */
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AdwoSplashAdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FSAd ad = (FSAd) getIntent().getSerializableExtra("FSAd");
		if (ad == null) {
			finish();
			return;
		}
		TextView view = new TextView(this);
		view.setText("Adwo");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xFF303F9F);
		view.setGravity(Gravity.CENTER);
		view.setOnClickListener(v -> finish());
		setContentView(view);
	}
}
