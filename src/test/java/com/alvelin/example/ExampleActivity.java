/*
 * Builds a RelativeLayout root holding one AlveLinLayout, full width and wrapped height, made from
 * the intent's extras, and registers itself as the layout's listener. Each callback is printed and
 * appended to calls, which tests poll from Host.drive; the CopyOnWriteArrayList lets them iterate
 * it while callbacks add to it.
 */
package com.alvelin.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host app's part: a screen with an AlveLinLayout whose listener prints each callback.
 * Intent extras "key", "ad_type" and "express" choose the layout's arguments.
 */
public class ExampleActivity extends Activity implements AlveLinListener {
	/**
	 * Used when the intent has no "key" extra, as happens after Host.open with a null key.
	 */
	public static final String KEY = "examplekey";
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	public AlveLinLayout adLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout root = new RelativeLayout(this);
		setContentView(root);
		String key = getIntent().getStringExtra("key");
		int adType = getIntent().getIntExtra("ad_type", 1);
		boolean express = getIntent().getBooleanExtra("express", true);
		// Missing extras give ad type 1 and express true.
		adLayout = new AlveLinLayout(this, key == null ? KEY : key, adType, express);
		adLayout.setAlveLinListener(this);
		root.addView(adLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	private void heard(String call) {
		System.out.println("listener: " + call);
		calls.add(call);
	}

	public void onReceiveAd() {
		heard("onReceiveAd");
	}

	public void onFailedReceiveAd() {
		heard("onFailedReceiveAd");
	}

	public void onCloseMogoDialog() {
		heard("onCloseMogoDialog");
	}

	public void onClickAd() {
		heard("onClickAd");
	}

	public void onCloseAd() {
		heard("onCloseAd");
	}
}
