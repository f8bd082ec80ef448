package com.alvelin;

/**
 * Callbacks an app implements to hear about banner ad and dialog events.
 */
public interface AlveLinListener {
	/**
	 * When receive ad invoke this method
	 */
	public void onReceiveAd();
	
	/**
	 * When failed to receive ad invoke this method
	 */
	public void onFailedReceiveAd();
	
	/**
	 * When alvelin dialog is closed invoke this method
	 */
	public void onCloseMogoDialog();
	
	/**
	 * When user clicks on alvelin banner view invoke this method
	 */
	public void onClickAd();
	
	/**
	 * When alvelin banner view is closed invoke this method
	 */
	public void onCloseAd();
}
