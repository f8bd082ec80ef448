package com.alvelin.adapters;

import android.util.Log;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

/**
 * Base adapter class for all of the AlveLin rations. Each ration will subclass
 * this with a specific implementation.
 */
public abstract class AlveLinAdapter {

	/**
	 * Adapters must call get() and handle null before use, because the layout can be collected
	 * while an ad request is still pending.
	 */
	protected final WeakReference<AlveLinLayout> alveLinLayoutReference; // weak ref to avoid cyclic reference

	protected Ration ration; // the ration object to handle an ad for
	
	/**
	 * Holds the one current adapter for all layouts; handle() replaces it and onClickAdView()
	 * routes clicks to it.
	 */
	static AlveLinAdapter adapter;

	/**
	 * Constructor.
	 * 
	 * @param alveLinLayout
	 *            Reference to the parent AlveLinLayout.
	 * @param ration
	 *            The ration to handle an ad request for.
	 */
	public AlveLinAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		// place a weak reference on the alveLin object to avoid cyclic reference
		alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);

		this.ration = ration;
	}

	/**
	 * Obtains an AlveLinAdaptor object subclass for the specified ration's ad.
	 * 
	 * @param alveLinLayout
	 *            The AlveLinLayout used for making the ad request.
	 * @param ration
	 *            Ration which specifies which ad to show.
	 * @return The adapter, or null if the ration type is not supported.
	 */
	private static AlveLinAdapter getAdapter(AlveLinLayout alveLinLayout,
			Ration ration) {
		// This local hides the static field, so choosing an adapter here never changes the current
		// one.
		AlveLinAdapter adapter;

		try {

			// Each case names an SDK class that must be loadable. If it is absent, Class.forName
			// throws ClassNotFoundException, and the catch below turns that into a null adapter.
			switch (ration.type) {
			case 1:
				adapter = (Class.forName("com.google.ads.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.GoogleAdMobAdsAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 6:
				adapter = (Class.forName("com.millennialmedia.android.MMAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.MillennialAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 7:
				adapter =  (Class.forName("com.greystripe.android.sdk.BannerView") != null) ? getNetworkAdapter("com.alvelin.adapters.GreystripeAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration); 
				break;
			case 9:
				// Types 9, 27, 45, 48 and 54 build PublicCustomAdapter directly with no SDK check.
				// handle() tests the same list to skip countRequest, so keep the two lists in
				// step.
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;
			case 12:
				// No SDK check here, so a missing adapter class only shows up as a null return
				// from getNetworkAdapter.
				adapter =  getNetworkAdapter("com.alvelin.adapters.MdotMAdapter", alveLinLayout, ration);
				break;
			case 18:
				adapter =  (Class.forName("com.inmobi.androidsdk.impl.InMobiAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.InMobiAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 20:
				adapter =  (Class.forName("com.zestadz.android.ZestADZAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.ZestAdzAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 21:
				adapter =  (Class.forName("com.adchina.android.ads.views.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.AdChinaAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 22:
				adapter =  (Class.forName("com.wiyun.ad.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.WiyunAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 23:
				adapter =  (Class.forName("com.wooboo.adlib_android.WoobooAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.WoobooAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 24:
				adapter =  (Class.forName("net.youmi.android.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.YoumiAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 25:
				adapter =  (Class.forName("cn.casee.adsdk.CaseeAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.CaseeAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 26:
				adapter =  (Class.forName("com.madhouse.android.ads.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.SmartMADAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 27:
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;
			case 28:
				adapter =  (Class.forName("com.energysource.szj.embeded.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.AdTouchAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break; 
			case 29:
				adapter =  (Class.forName("cn.domob.android.ads.DomobAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.DomobAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration); 
				break;
			case 30:
				adapter =  (Class.forName("com.vpon.adon.android.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.VponCNAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 32:
				adapter =  (Class.forName("com.mt.airad.AirAD") != null) ? getNetworkAdapter("com.alvelin.adapters.AirAdAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 33:
				adapter =  (Class.forName("com.adwo.adsdk.AdwoAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.AdwoAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration); 
				break;
			case 34:
				adapter = (Class.forName("com.l.adlib_android.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.LSenseAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 35:
				adapter = (Class.forName("com.smaato.SOMA.SOMABanner") != null) ? getNetworkAdapter("com.alvelin.adapters.SmaatoAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 36:
				adapter =  (Class.forName("cn.appmedia.ad.BannerAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.AppMediaAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break; 
			case 37:
				adapter = (Class.forName("com.winad.android.ads.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.WinAdAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 40:
				adapter = (Class.forName("com.izp.views.IZPView") != null) ? getNetworkAdapter("com.alvelin.adapters.IZPAdAdapter", alveLinLayout, ration): unknownAdNetwork(alveLinLayout, ration);
				break; 
			case 44:
			// Falls back to the same path as type 46 when BaiduJsonAdapter cannot be built. A
			// ClassNotFoundException from that fallback still reaches the outer catch.
			try{
				adapter =  new BaiduJsonAdapter(alveLinLayout, ration);
			}catch(JSONException e){
				// falls back to the LmMob adapter
				adapter =  (Class.forName("com.lmmob.ad.sdk.LmMobAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.LmMobAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
			}
				break;
			case 45:
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;
			case 46:
				adapter =  (Class.forName("com.lmmob.ad.sdk.LmMobAdView") != null) ? getNetworkAdapter("com.alvelin.adapters.LmMobAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			case 47:
				adapter =  (Class.forName("com.adzhidian.view.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.ZhidianAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration); 
				break;
			case 48:
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;
			case 50:
				adapter =  (Class.forName("com.fractalist.android.ads.ADView") != null) ? getNetworkAdapter("com.alvelin.adapters.FractalAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break; 
			case 51:
				// Built directly with no SDK check.
				adapter =  new SuizongAPIAdapter(alveLinLayout, ration);
				break;
			case 52:
				adapter =  new WinsAPIAdapter(alveLinLayout, ration);
				break; 
			case 53:
				adapter =  (Class.forName("com.tencent.milerio.AdView") != null) ? getNetworkAdapter("com.alvelin.adapters.MileRioAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break; 
			case 54:
				adapter = new PublicCustomAdapter(alveLinLayout, ration);
				break;
			case 56:
				adapter =  (Class.forName("com.wqmobile.sdk.widget.ADView") != null) ? getNetworkAdapter("com.alvelin.adapters.WeiQianAdapter", alveLinLayout, ration) : unknownAdNetwork(alveLinLayout, ration);
				break;
			default:
				// Returns at once for unlisted types; unknownAdNetwork logs the type and returns
				// null.
				return unknownAdNetwork(alveLinLayout, ration);
			}

		} catch (ClassNotFoundException e) {
			// A missing SDK ends the same way as an unknown type: a warning and a null adapter,
			// which makes handle() throw.
			adapter = unknownAdNetwork(alveLinLayout, ration);
		} catch (VerifyError e) { // Some adapters throw a VerifyError at runtime
			Log.e("AlveLin", "Caught VerifyError", e);
			// VerifyError is an Error, not an Exception, so it needs its own catch; it is logged
			// before the usual warning.
			return unknownAdNetwork(alveLinLayout, ration);
		}

		return adapter;
	}

	/**
	 * Get the adapter for the provided ration.
	 * 
	 * @param networkAdapter
	 *            The specific sub-class being requested.
	 * @param alveLinLayout
	 *            The AlveLinLayout used for making the ad request.
	 * @param ration
	 *            Ration which specifies which ad to show.
	 * @return Instance of an adapter subclass matching the params being
	 *         requested.
	 */
	@SuppressWarnings("unchecked")
	private static AlveLinAdapter getNetworkAdapter(String networkAdapter,
			AlveLinLayout alveLinLayout, Ration ration) {

		AlveLinAdapter adapterInstance = null;

		try {

			// The subclass is loaded by name, so this class has no direct reference to any network
			// adapter.
			Class<? extends AlveLinAdapter> adapterClass = (Class<? extends AlveLinAdapter>) Class
					.forName(networkAdapter);

			Class<?>[] parameterTypes = { AlveLinLayout.class, Ration.class };

			// Only a public (AlveLinLayout, Ration) constructor is found. A subclass without one
			// yields null.
			Constructor<? extends AlveLinAdapter> constructor = adapterClass
					.getConstructor(parameterTypes);

			Object[] parameters = { alveLinLayout, ration };

			// Every failure below, including an exception thrown by the subclass constructor
			// (wrapped in InvocationTargetException), leaves the result null.
			adapterInstance = constructor.newInstance(parameters);

		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}

		return adapterInstance;
	}

	/**
	 * The ration was unknown so return null.
	 * 
	 * @param alveLinLayout
	 *            AlveLinLayout used.
	 * @param ration
	 *            Ration to handle ad request for.
	 * @return Returns null.
	 */
	private static AlveLinAdapter unknownAdNetwork(AlveLinLayout alveLinLayout,
			Ration ration) {
		// Also reached when an SDK class is missing, so "unsupported" here can mean "not bundled".
		// ration must be non-null.
		Log.w(AlveLinUtil.ALVELIN,
				"Unsupported ration type: " + ration.type);

		return null;
	}

	/**
	 * Handle an ad request for the given ration.
	 * 
	 * @param alveLinLayout
	 *            The AlveLinLayout used for making the ad request.
	 * @param ration
	 *            Ration which specifies which ad to show.
	 * @throws Throwable
	 */
	public static void handle(AlveLinLayout alveLinLayout, Ration ration)
			throws Throwable {
		// The previous adapter is finished before a new one is chosen. If the lookup then fails,
		// the field stays null and onClickAdView() throws until a later handle() succeeds.
		if(adapter!=null)adapter.finish();
		adapter = getAdapter(alveLinLayout, ration);

		if (adapter == null) {
			// Callers must catch this; no adapter-level fallback runs for a null adapter.
			throw new Exception("Invalid adapter");
		}

		// These types are not passed to countRequest and only log a fixed line; the list must
		// match the PublicCustomAdapter cases in getAdapter.
		if (9 == ration.type || 27 == ration.type || 45 == ration.type || 48 == ration.type
				|| 54 == ration.type) // type 9, 27, 45, 48 and 54 have success immediately
		{
			Log.d(AlveLinUtil.ALVELIN, "HTTP/1.1 200 OK");
		} else {
			// The request is counted before adapter.handle() runs, so it counts even if the
			// adapter later rolls over.
			alveLinLayout.countRequest();
		}

		Log.d(AlveLinUtil.ALVELIN, "Valid adapter, calling handle()");
		adapter.handle();

	}

	/**
	 * Forwards a click on the shown ad to the current adapter; throws when no adapter is set.
	 */
	public static void onClickAdView() throws Throwable {
		if (adapter == null) {
			throw new Exception("On Click failed");
		}
		adapter.click();
	}

	/**
	 * Handle the ad request.
	 */
	public abstract void handle();

	/**
	 * Handle a click on the ad view.
	 */
	public abstract void click();
	
	/**
	 * Called on the outgoing adapter by handle() before it is replaced.
	 */
	public abstract void finish();
}
