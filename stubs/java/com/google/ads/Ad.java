/** Stand-in for the Google AdMob SDK: what a listener is handed back. */
package com.google.ads;

/**
 * Empty here. The real Ad interface also declares isReady, loadAd, setAdListener and stopLoading.
 */
public interface Ad {
}
