/*
 * Connects native code to in-app billing for any number of SKUs that native code registers.
 * initWithKey creates the shared IabHelper and calls the native getSKUList before setup starts.
 * Once setup succeeds, it queries the inventory for the registered items and subscriptions. The
 * result is cached in INVENTORIES, which getPrice, hasPurchase and consumePurchase all read.
 * Purchase and consume results, and the ownership found by each query, go back to native code
 * through the native callbacks.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.widget.Toast;

import com.zenlavex.library.iap.util.IabHelper;
import com.zenlavex.library.iap.util.IabResult;
import com.zenlavex.library.iap.util.Inventory;
import com.zenlavex.library.iap.util.Purchase;

import java.util.ArrayList;

public class IAP {
	/**
	 * Every billing call in this class goes through this helper, and the listeners return early
	 * when it is null.
	 */
	public static IabHelper mHelper;
	private static Activity activity;
	private static ArrayList<String> ITEMS;
	private static ArrayList<String> SUBS;
	/**
	 * Holds the last successful inventory query result and is null until one arrives.
	 */
	private static Inventory INVENTORIES;
	
	public static void initWithKey(Activity act, String key)
	{
		activity = act;

		mHelper = new IabHelper(activity, key);
		
		mHelper.enableDebugLogging(true);

		ITEMS = new ArrayList<String>();
		SUBS = new ArrayList<String>();
		
		// getSKUList runs before startSetup, so any SKUs added through registerSKU during this
		// call are already in ITEMS and SUBS when the query is built.
		getSKUList();
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				if (mHelper == null) return;
				
				if (result.isSuccess()) {
					
					System.out.println("IAP START QUERY");
					// The query is posted to the UI thread, and true asks for SKU details too,
					// which the hasDetails checks in getPrice and hasPurchase depend on.
					activity.runOnUiThread(new Runnable() {
				        public void run() { 
							try {
								mHelper.queryInventoryAsync(true, ITEMS, SUBS, mGotInventoryListener);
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
				System.out.println("IAP QUERY INVENTORY FINISHED");
				INVENTORIES = inventory;
				
				// Only owned one-time items are reported; unowned items get no callback.
				for(int i=0;i<ITEMS.size();i++)
				{
					if(hasPurchase(ITEMS.get(i)))
					{
						setOwnedSKU(ITEMS.get(i));
					}
				}
				
				// Each subscription gets exactly one callback: onSubscriptionEnd when it is not
				// owned, setOwnedSKU when it is.
				for(int i=0;i<SUBS.size();i++)
				{
					if(!hasPurchase(SUBS.get(i)))
					{
						onSubscriptionEnd(SUBS.get(i));
					}
						
					
					if(hasPurchase(SUBS.get(i)))
					{
						setOwnedSKU(SUBS.get(i));
					}
				}
			}
		}
	};
	
	/**
	 * initWithKey must run first because it creates both lists.
	 */
	public static void registerSKU(int type,String skuname)
	{
		System.out.println("IAP REGISTERING SKU " + skuname);
		
		// Type 0 files the SKU as a one-time item, and any other value, such as 1 or -1, files it
		// as a subscription.
		if(type == 0)
		{
			ITEMS.add(skuname);
		}
		else
		{
			SUBS.add(skuname);
		}
	}
	
	public static native void setOwnedSKU(String skuname);
	public static native void onPurchaseSuccess(String skuname);
	public static native void onConsumeSuccess(String skuname);
	public static native void onSubscriptionEnd(String skuname);
	public static native void getSKUList();
	
	/**
	 * Returns an empty string unless the SKU is registered in either list and the cached inventory
	 * holds details for it.
	 */
	public static String getPrice(String skuname)
	{
		String price = "";
		
		for(int i=0;i<ITEMS.size();i++)
		{
			if(ITEMS.get(i).equals(skuname))
			{
				if(INVENTORIES.hasDetails(ITEMS.get(i)))
				{
					price = INVENTORIES.getSkuDetails(skuname).getPrice();
				}
			}
		}
		
		for(int i=0;i<SUBS.size();i++)
		{
			if(SUBS.get(i).equals(skuname))
			{
				if(INVENTORIES.hasDetails(SUBS.get(i)))
				{
					price = INVENTORIES.getSkuDetails(skuname).getPrice();
				}
			}
		}
		
		System.out.println("IAP PRICE OF " + skuname + " IS " + price);
		return price;
	}
	
	/**
	 * Returns false for a SKU that is unregistered or has no details, even if the inventory holds
	 * a purchase for it.
	 */
	public static boolean hasPurchase(String skuname)
	{
		System.out.println("IAP CHECK PURCHASE OF " + skuname );
		boolean hasPurchased = false;
		
		for(int i=0;i<ITEMS.size();i++)
		{
			if(ITEMS.get(i).equals(skuname))
			{
				if(INVENTORIES.hasDetails(ITEMS.get(i)))
				{
					hasPurchased = INVENTORIES.hasPurchase(skuname);
				}
			}
		}
		
		for(int i=0;i<SUBS.size();i++)
		{
			if(SUBS.get(i).equals(skuname))
			{
				if(INVENTORIES.hasDetails(SUBS.get(i)))
				{
					hasPurchased = INVENTORIES.hasPurchase(skuname);
				}
			}
		}
	
		return hasPurchased;
	}

	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A failed purchase produces no toast and no native callback.
			if (result.isFailure()) {
				
			}
			else {
				System.out.println("IAP AFTER PURCHASE");
				for(int i=0;i<ITEMS.size();i++)
				{
					if(purchase.getSku().equals(ITEMS.get(i)))
					{
						Toast.makeText(activity, "Purchase Success", Toast.LENGTH_LONG).show();
					}
				}
				for(int i=0;i<SUBS.size();i++)
				{
					if(purchase.getSku().equals(SUBS.get(i)))
					{
						Toast.makeText(activity, "Subscription Success", Toast.LENGTH_LONG).show();
					}
				}
				
				// Called for every successful purchase, including a SKU found in neither list,
				// which shows no toast.
				onPurchaseSuccess(purchase.getSku());
				
			}
		}
	};
	
	public static void purchase(String skuname)
	{
		// An already owned SKU is reported to native code again, but the purchase flow still
		// launches.
		if (hasPurchase(skuname)) {
			setOwnedSKU(skuname);
		}
		try {
			// flagEndAsync clears the helper's in-progress flag, so that a pending async operation
			// does not make launchPurchaseFlow throw.
			mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(activity, skuname, 77777, mPurchaseFinishedListener, "");
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
	
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
	        new IabHelper.OnConsumeFinishedListener() {
	            public void onConsumeFinished(Purchase purchase, IabResult result) {

	            	System.out.println("IAP AFTER CONSUME");
	            	// Only a successful consume reaches native code; failures are dropped.
	            	if (result.isSuccess()) {
	            		
	            		onConsumeSuccess(purchase.getSku());

	                } else {
	                }
	            }
	        };
	
	public static void consumePurchase(final String skuname)
	{
		System.out.println("IAP CONSUME " + skuname);
		// The purchase to consume is taken from the cached inventory, so it reflects ownership as
		// of the last query.
		activity.runOnUiThread(new Runnable() {
	        public void run() { 
	        	try {
					mHelper.flagEndAsync();
					mHelper.consumeAsync(INVENTORIES.getPurchase(skuname), mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
	        }
	    });
        
	}
}
