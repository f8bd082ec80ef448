/** Shared by the ad SDK stand-ins: a placeholder banner with the network's name that reports to its listener on the main thread. */
package com.alvelin.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.Supplier;

public abstract class PlaceholderAdView<L> extends FrameLayout {
	protected final TextView name;
	/** The SDK's listener: a report reaches it only if it is set when the report runs. */
	protected L listener;
	private boolean posted;

	protected PlaceholderAdView(Context context, String network, int colour, int textColour) {
		super(context);
		name = label(context, network, colour, textColour);
	}

	protected PlaceholderAdView(Context context, AttributeSet attrs, String network, int colour, int textColour) {
		super(context, attrs);
		name = label(context, network, colour, textColour);
	}

	private TextView label(Context context, String network, int colour, int textColour) {
		setBackgroundColor(colour);
		TextView label = new TextView(context);
		label.setText(network);
		label.setTextColor(textColour);
		addView(label);
		return label;
	}

	/** Sets the listener; the first one that is not null posts the view's only report. */
	@SafeVarargs
	protected final void listenAndReportOnce(L listener, Supplier<String>... keys) {
		this.listener = listener;
		if (listener != null && !posted) {
			posted = true;
			report(keys);
		}
	}

	/** Posts a report to the main thread; there, if a listener is set, deliver(ok) runs, ok when no key is empty then. */
	@SafeVarargs
	protected final void report(Supplier<String>... keys) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				deliver(Arrays.stream(keys).noneMatch(key -> TextUtils.isEmpty(key.get())));
			}
		});
	}

	/** Calls the listener, which is set: its success method if ok, else its failure one. */
	protected abstract void deliver(boolean ok);
}
