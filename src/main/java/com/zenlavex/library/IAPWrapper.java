/*
 * Handles billing for one remove-ads item and one subscription, keeping ownership flags and
 * whole-unit prices in static fields. initWithKey stores the SKUs, sends native code the
 * remove-ads SKU with an empty price, and starts setup. When setup succeeds, it queries the
 * inventory on the UI thread. The inventory listener fills in the flags and prices, sends the
 * formatted prices to native code, and ends with onProductRequested. Purchase results set a flag,
 * show a dialog and call onAdsRemoved or onSubscribed.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenlavex.library.iap.util.IabHelper;
import com.zenlavex.library.iap.util.IabResult;
import com.zenlavex.library.iap.util.Inventory;
import com.zenlavex.library.iap.util.Purchase;

import java.util.Arrays;
import java.util.List;

public class IAPWrapper {
	

	/**
	 * These flags and prices stay at false and 0 until a successful query or purchase sets them.
	 */
	public static boolean isRemoveAds = false;
	public static int price_remove_ads = 0;
	
	public static boolean isSubscribed = false;
	public static int price_subscribe = 0;
	
	private static String REMOVE_ADS = "";
	private static String SUBS = "";
  	private static String KEY = "";
	
	private static String price_remove_ads_string = "";
	private static String price_subscribe_string = "";

	
	public static IabHelper mHelper;
	public static Activity activity;

	/**
	 * This flag controls only the native setSubscribeSKU calls; the subscription SKU is still
	 * queried and can still be bought.
	 */
	public static boolean subs_available = false;
	/**
	 * Nothing shown resets this counter, so at most three retries happen across the whole process.
	 */
	private static int failTrial = 0;
	
	public static void initWithKey(Activity act,String key,String remove_ads_key,String subs_key)
	{
		activity = act;
		KEY = key;
		REMOVE_ADS = remove_ads_key;
		SUBS = subs_key;

		// The price is sent empty here and sent again once the query returns details.
		setRemoveAdsSKU(remove_ads_key,"");
		if(subs_available)
		setSubscribeSKU(subs_key, "");
		
		mHelper = new IabHelper(activity, KEY);
		
		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				  
				if (mHelper == null) return;
				
				if (result.isSuccess()) {
					
					 // Each list holds exactly one SKU.
					 final List<String> moreItem = Arrays.asList(REMOVE_ADS); 
					 final List<String> moreSubs = Arrays.asList(SUBS); 
					
					activity.runOnUiThread(new Runnable() {
				        public void run() { 
							try {
								mHelper.queryInventoryAsync(true, moreItem, moreSubs, mGotInventoryListener);
							} catch (IabHelper.IabAsyncInProgressException e) {
								e.printStackTrace();
							}
				        }
				    });
				}
			}
		});
	}
	
	
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null) return;
			
			if (result.isFailure()) {

			}
			else {
				
				if(inventory.hasDetails(REMOVE_ADS))
				{
					isRemoveAds = inventory.hasPurchase(REMOVE_ADS);
					
					// Integer division drops the fraction, so 4,990,000 micros becomes 4.
					long price = inventory.getSkuDetails(REMOVE_ADS).getPriceAmountMicros() / 1000000;
					price_remove_ads = (int)price;
					price_remove_ads_string = inventory.getSkuDetails(REMOVE_ADS).getPrice();
					
					setRemoveAdsSKU(REMOVE_ADS, price_remove_ads_string);

				}
				else
				{
					// Retry the query up to three times when the details are missing
					if(failTrial < 3)
					{
						failTrial++;
						List<String> moreItem = Arrays.asList(REMOVE_ADS); 
						List<String> moreSubs = Arrays.asList(SUBS); 

						try {
							// The retry reuses this listener, so a successful retry runs all of
							// this handling again, including onProductRequested.
							mHelper.queryInventoryAsync(false, moreItem, moreSubs, mGotInventoryListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					}
				}
				
				if(inventory.hasDetails(SUBS))
				{
					isSubscribed = inventory.hasPurchase(SUBS);
					
					long price = inventory.getSkuDetails(SUBS).getPriceAmountMicros() / 1000000;
					price_subscribe = (int)price;
					price_subscribe_string = inventory.getSkuDetails(SUBS).getPrice();
									
					if(subs_available)
					setSubscribeSKU(SUBS, price_subscribe_string);
				}
				
				// This runs after every successful query, including one that lacked details, so
				// native code can receive false flags before a retry finishes.
				onProductRequested(isRemoveAds, isSubscribed);
			}
		}
	};
	
	
	
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
			}
			else {
				
				// A SKU matching neither key leaves both flags unchanged and shows nothing.
				if (purchase.getSku().equals(REMOVE_ADS))
				{
					System.out.println("PURCHASE SKU IS " + purchase.getSku());
					
					isRemoveAds = true;
					AlertDialog.Builder bld = new AlertDialog.Builder(activity);
				    bld.setMessage("Terimakasih, Pembelian Hapus Iklan Berhasil");
				    bld.setNeutralButton("Keren", null);
				    bld.create().show();
				    
					onAdsRemoved();
				}
				else if (purchase.getSku().equals(SUBS))
				{
					System.out.println("PURCHASE SKU IS " + purchase.getSku());
					
					isSubscribed = true;
					AlertDialog.Builder bld = new AlertDialog.Builder(activity);
				    bld.setMessage("Terimakasih, Anda Telah Berlangganan");
				    bld.setNeutralButton("Hebat", null);
				    bld.create().show();
				    
					onSubscribed();
				}

			}
		}
	};
	
	public static int getRemoveAdsPrice()
	{
		return price_remove_ads;
	}
	
	public static int getSubscribePrice()
	{
		return price_subscribe;
	}
	
	public static boolean checkPremium()
	{
		return isRemoveAds;
	}
	
	public static boolean checkSubscribtion()
	{
		return isSubscribed;
	}
	
	/**
	 * Any SKU can be passed here, but only the two stored keys change state in the purchase
	 * listener.
	 */
	public static void purchase(String sku)
	{
		try {
			mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(activity, sku, 77777, mPurchaseFinishedListener, "");
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
	
	public static native void onAdsRemoved();
	public static native void onSubscribed();
	public static native void onProductRequested(boolean remove_ads, boolean subscribe);
	public static native void setRemoveAdsSKU(String skuname, String price);
	public static native void setSubscribeSKU(String skuname, String price);
	
	
}
