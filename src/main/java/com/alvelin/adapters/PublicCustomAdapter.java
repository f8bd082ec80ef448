/*
 * Fetches a house ad off the calling thread through the layout's scheduler, downloads its icon if
 * needed, then builds the banner on the handler's thread and pushes it into the layout. The shown
 * ad is kept in custom so click() can report it and either open its link or, for app ads (linkType
 * 2), show a download dialog whose screenshots load on a separate thread. A failed fetch rolls
 * over to the next ration.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelin.AlveLinLayout;
import com.alvelin.AlveLinTargeting;
import com.alvelin.obj.Extra;
import com.alvelin.obj.PublicCustom;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * House ads (ration types 9, 27, 45, 48, 54) served by the config server.
 */
public class PublicCustomAdapter extends AlveLinAdapter {
	/**
	 * Set only when displayCustom runs; until then click() ignores taps.
	 */
	private PublicCustom custom;

	public PublicCustomAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		super(alveLinLayout, ration);
	}

	@Override
	public void handle() {
		final AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		// If the layout reference is already cleared there is nothing to fill.
		if (alveLinLayout == null) return;
		// A zero delay just moves the network fetch off the caller's thread.
		alveLinLayout.scheduler.schedule(new Runnable() {
			public void run() {
				final PublicCustom fetched = alveLinLayout.alveLinManager.getPublicCustom(ration.nid, ration.type, ration.bf);
				if (fetched == null) {
					// No house ad for this ration hands control to the next network.
					alveLinLayout.rollover();
					return;
				}
				// The icon is downloaded only for text ads: an image ad needs none, and an icon
				// already set or an empty link is left alone.
				if (fetched.image == null && fetched.appIcon == null && !TextUtils.isEmpty(fetched.iconLink)) {
					fetched.appIcon = alveLinLayout.alveLinManager.fetchImage(fetched.iconLink);
				}
				// Views are built on the handler's thread, not the scheduler's.
				alveLinLayout.handler.post(new Runnable() {
					public void run() {
						displayCustom(alveLinLayout, fetched);
					}
				});
			}
		}, 0, TimeUnit.SECONDS);
	}

	private void displayCustom(AlveLinLayout alveLinLayout, PublicCustom fetched) {
		Activity activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		// Stored only after the activity is known to exist, so click() sees the ad that was
		// actually shown.
		custom = fetched;
		RelativeLayout view = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lp;
		// An image ad fills the whole layout; otherwise an icon-plus-text banner is drawn in the
		// config's background and foreground colours.
		if (custom.image != null) {
			ImageView imageView = new ImageView(activity);
			imageView.setImageDrawable(custom.image);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			view.addView(imageView, lp);
		} else {
			Extra extra = alveLinLayout.extra;
			view.setBackgroundColor(Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue));
			ImageView iconView = new ImageView(activity);
			iconView.setImageDrawable(custom.appIcon);
			// The fixed id lets the text view be placed RIGHT_OF the icon.
			iconView.setId(10);
			// 38 dp in pixels, for example 38 × 1.5 = 57 px at density 1.5.
			int size = (int) AlveLinUtil.convertToScreenPixels(38, AlveLinUtil.density);
			lp = new RelativeLayout.LayoutParams(size, size);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			// These margins are raw pixels, not scaled by density like the icon size.
			lp.setMargins(4, 0, 4, 0);
			view.addView(iconView, lp);

			TextView textView = new TextView(activity);
			textView.setText(custom.adText);
			textView.setTextSize(16);
			textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			textView.setTextColor(Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			view.addView(textView, lp);
		}
		// Showing the view resets the rollover chain and schedules the next rotation.
		alveLinLayout.pushSubView(view, ration.type);
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.rotateThreadedDelayed();
	}

	@Override
	public void click() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		// A tap before displayCustom has run, or after the layout is gone, is dropped.
		if (alveLinLayout == null || custom == null) {
			Log.w(AlveLinUtil.ALVELIN, "In click(), but no house ad is shown");
			return;
		}
		Activity activity = alveLinLayout.activityReference.get();
		if (activity == null) return;
		// The click is reported for this ration type and campaign id before acting on it.
		alveLinLayout.countExClick(ration.type, custom.cid, 1, 0, 0);
		if (alveLinLayout.alveLinListener != null) {
			alveLinLayout.alveLinListener.onClickAd();
		}
		// Link type 2 marks an app, which gets a dialog instead of a direct open of its link.
		if (custom.linkType == 2) {
			showAppDialog(alveLinLayout, activity, custom);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(custom.link));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	private void showAppDialog(final AlveLinLayout alveLinLayout, final Activity activity, final PublicCustom app) {
		final int type = ration.type;
		// An explicit country code overrides the device locale; only "cn", in any case, picks the
		// Chinese button labels.
		String country = TextUtils.isEmpty(AlveLinTargeting.countryCode) ? Locale.getDefault().getCountry() : AlveLinTargeting.countryCode;
		boolean cn = country.equalsIgnoreCase("cn");

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView desView = new TextView(activity);
		desView.setText(app.appDes);
		content.addView(desView);
		// The strip starts empty and screenshots are appended as they arrive, so the dialog shows
		// without waiting for them.
		final LinearLayout shots = new LinearLayout(activity);
		HorizontalScrollView scroll = new HorizontalScrollView(activity);
		scroll.addView(shots);
		content.addView(scroll);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setIcon(app.appIcon)
				.setTitle(app.appName)
				.setView(content)
				.setPositiveButton(cn ? "下载" : "Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Download hands the link and app name to the layout, which performs the
						// APK fetch.
						alveLinLayout.downloadAPK(type, app.cid, app.link, app.appName);
					}
				})
				.setNeutralButton(cn ? "收藏" : "Favourite", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Favourite reports a different counter for the same campaign and leaves
						// the dialog to close.
						alveLinLayout.countExClick(type, app.cid, 0, 0, 1);
					}
				})
				.setNegativeButton(cn ? "关闭" : "Close", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal, by button or back key, tells the layout the dialog is gone.
				alveLinLayout.closeDialog();
			}
		});
		dialog.show();

		final List<String> urls = app.imageUrlList;
		// No screenshot list leaves the dialog text-only.
		if (urls == null) return;
		new Thread() {
			public void run() {
				for (String url : urls) {
					final Drawable shot = alveLinLayout.alveLinManager.fetchImage(url);
					// A screenshot that fails to load is skipped; the rest are posted in list
					// order.
					if (shot == null) continue;
					alveLinLayout.handler.post(new Runnable() {
						public void run() {
							ImageView shotView = new ImageView(activity);
							shotView.setImageDrawable(shot);
							shotView.setPadding(4, 4, 4, 4);
							shots.addView(shotView);
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void finish() {
		Log.d(AlveLinUtil.ALVELIN, "PublicCustom Finished");
	}
}
