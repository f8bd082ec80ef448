/*
 * Maps the config's transition number to a 700 ms entrance animation sized for a 320×50 dp banner
 * scaled by screen density.
 */
package com.alvelin.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The entrance animation of a new ad, by the config's "transition" value.
 */
public class AdAnimation {

	public Animation setAnimation(int type, double density) {
		// Slide distances are one banner width or height in pixels, for example 480 × 75 at
		// density 1.5, so the ad enters from just past the edge.
		float wide = (float) (320 * density);
		float high = (float) (50 * density);
		Animation animation;
		switch (type) {
		case 1:
			animation = new AlphaAnimation(0f, 1f);
			break;
		case 2:
			animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case 3:
			animation = new TranslateAnimation(-wide, 0f, 0f, 0f);
			break;
		case 4:
			animation = new TranslateAnimation(wide, 0f, 0f, 0f);
			break;
		case 5:
			animation = new TranslateAnimation(0f, 0f, -high, 0f);
			break;
		case 6:
			animation = new TranslateAnimation(0f, 0f, high, 0f);
			break;
		case 7:
			animation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		// Any other value, 0 included, gets a 1-to-1 alpha that changes nothing, returned without
		// a duration.
		default:
			return new AlphaAnimation(1f, 1f);
		}
		animation.setDuration(700);
		return animation;
	}
}
