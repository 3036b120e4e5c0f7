/*
 * Wraps the store's billing service for one app. startSetup must finish first, because every other
 * call uses the mService that the connection sets and clears. Queries and consumption make their
 * remote calls on a new thread and post the outcome through mMainHandler. A purchase starts the
 * store's buy screen, and handleActivityResult resumes it later. flagStartAsync and flagEndAsync
 * guard a single busy flag, so a second operation started while one is pending throws
 * IabAsyncInProgressException and never reaches its listener.
 */
package com.zenlavex.library.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * A client of Google Play's in-app billing service (version 3). Setup binds the service; queries
 * and consumption run on a worker thread and report on the main thread; a purchase flow ends in
 * handleActivityResult. One async operation runs at a time, until flagEndAsync. Each purchase's
 * signature is checked against the app's public key, and one that fails the check is not owned.
 */
public class IabHelper {

    /**
     * These are the store's response codes. Wherever the store returns a code other than 0, the
     * helper hands it to the listener unchanged.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own codes are negative, unlike the store codes above, so a listener can tell a
     * local failure such as a RemoteException or a bad signature from a store answer.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_NOTHING_TO_CONSUME = -1007;

    /**
     * These item type strings are passed to the service in each call. Subscriptions are queried
     * only when setup found them supported.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    /**
     * This is the application context, so the helper keeps no activity. It binds the service and
     * supplies the package name to every remote call.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads post their results through this handler, so query and consume listeners
     * always run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * These are set and cleared only inside the synchronized flagStartAsync and flagEndAsync.
     * mAsyncOperation names the pending operation for the exception message.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * This is null until the service connects and null again after it disconnects. Only
     * launchPurchaseFlow checks it for null before use.
     */
    private IInAppBillingService mService;

    /**
     * These hold values only while a buy screen is open. handleActivityResult matches the request
     * code and treats a non-null listener as the sign that a flow is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The setup listener runs on the caller's thread when the service cannot be found or bound.
     * Otherwise it runs from onServiceConnected on the main thread.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * This is called from handleActivityResult, or at once on the caller's thread when the buy
     * screen cannot be started. The purchase is null on every failure.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async operation starts while another one is in progress. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's public key, Base64 of its X.509 encoding, that the store
     *                        signs purchases for
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service when it is installed and checks that it sells in-app items; the
     * listener hears the result on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The explicit package limits the lookup and the bind to that package's billing service.
        // An empty lookup result means the service is not installed.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(bind, 0);
        // This one result serves both failures: no matching service, and bindService returning
        // false.
        IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device.");
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(unavailable);
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // This callback runs on the main thread, so the isBillingSupported calls in
                // checkBillingSupported are made there too.
                mService = IInAppBillingService.Stub.asInterface(service);
                listener.onIabSetupFinished(checkBillingSupported());
            }

            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, calls that need the service see null until it connects
                // again.
                mService = null;
            }
        };
        if (!mContext.bindService(bind, connection, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(unavailable);
    }

    private IabResult checkBillingSupported() {
        if (mService == null)
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Bound service is not the billing service.");
        try {
            int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                    ITEM_TYPE_INAPP);
            // Only in-app support decides the setup result. For example, a response of 3 is
            // returned as is, and the listener sees a failure.
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Billing v3 is not supported for in-app items.");
            // Subscription support only sets the flag. A failing subscription check still leaves
            // setup successful.
            mSubscriptionsSupported = mService.isBillingSupported(API_VERSION,
                    mContext.getPackageName(), ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            logDebug("Setup done; subscriptions supported: " + mSubscriptionsSupported);
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException during setup.");
        }
    }

    /**
     * Queries the owned items and, when querySkuDetails is set, the details of the given skus;
     * subscriptions only where the store supports them.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // This throws before any thread starts when another operation is pending.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Subscriptions are queried only after the in-app step succeeded. A failed
                    // in-app step keeps its own result.
                    result = queryInventory(inventory, ITEM_TYPE_INAPP, querySkuDetails, moreItemSkus);
                    if (result.isSuccess() && mSubscriptionsSupported)
                        result = queryInventory(inventory, ITEM_TYPE_SUBS, querySkuDetails, moreSubsSkus);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        logDebug("Inventory: " + finalResult);
                        // The busy flag is cleared before the listener runs, so the listener can
                        // start the next operation.
                        flagEndAsync();
                        // The inventory is passed even on failure, and it may hold what was found
                        // before the error.
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }, TAG).start();
    }

    private IabResult queryInventory(Inventory inventory, String itemType, boolean querySkuDetails,
            List<String> skus) throws RemoteException, JSONException {
        // Owned items are queried first. An error there returns at once and skips the details
        // query.
        int response = queryPurchases(inventory, itemType);
        if (response != BILLING_RESPONSE_RESULT_OK)
            return new IabResult(response, "Error querying owned " + itemType + " items.");
        // Details are fetched only when asked for and when there are skus of this type. Otherwise
        // this type succeeds with its owned items alone.
        if (querySkuDetails && skus != null && !skus.isEmpty()) {
            Bundle query = new Bundle();
            // The list is copied because the bundle takes an ArrayList.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
            response = getResponseCode(details);
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            // The code is checked before the list, so a store error is reported with its own code
            // rather than as a missing list.
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Error querying " + itemType + " details.");
            if (list == null)
                return new IabResult(IABHELPER_BAD_RESPONSE, "No details list for " + itemType + ".");
            for (String json : list)
                inventory.addSkuDetails(new SkuDetails(json));
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        // A null token asks the service for the first page.
        String continuationToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType,
                    continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null)
                return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                // A purchase whose signature fails is dropped with a warning, but the query itself
                // does not fail.
                if (verifyPurchase(data.get(i), signatures.get(i)))
                    inventory.addPurchase(new Purchase(itemType, data.get(i)));
                else
                    Log.w(TAG, "Purchase signature verification failed; not adding item.");
            }
            // Pages are fetched while the service returns a token. For example, a first page
            // carrying token t1 leads to a second call with t1, and a page with no token or an
            // empty one ends the loop. An error on a later page returns its code, with the earlier
            // pages' items already in the inventory.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks the store for the buy intent of an in-app item and starts it with the request code;
     * the activity's result must reach handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // This is taken before anything else, so a busy helper throws and the listener is not
        // called.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        if (mService == null) {
            failure = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device.");
        } else {
            try {
                Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                        ITEM_TYPE_INAPP, extraData);
                int response = getResponseCode(buy);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                    // The request code is stored before the buy screen starts, so
                    // handleActivityResult can recognise its result.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                            new Intent(), 0, 0, 0);
                    // The method returns with the busy flag still set. handleActivityResult clears
                    // it when the screen's result arrives.
                    return;
                }
                failure = new IabResult(response, "Unable to buy " + sku + ".");
            } catch (IntentSender.SendIntentException e) {
                failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent.");
            } catch (RemoteException e) {
                failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while buying.");
            }
        }
        // Every failure ends here. Pending state is cleared, then the listener is called at once
        // with a null purchase.
        mPurchaseListener = null;
        logDebug("Purchase of " + sku + ": " + failure);
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Finishes the purchase flow that this helper started with requestCode.
     *
     * @return false when the result is not for this helper's purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This also returns false for a second result with the same code, because the first one
        // clears the listener.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Pending state is cleared before the listener runs, so the listener may start another
        // operation.
        flagEndAsync();

        Purchase purchase = null;
        IabResult result;
        // Missing data counts as -1002, which sends a RESULT_OK into the problem branch with that
        // code. Extras that are absent or lack RESPONSE_CODE count as success.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        // Only RESULT_OK with response 0 can yield a purchase. RESULT_OK with another code reports
        // that code, RESULT_CANCELED gives -1005, and any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // The flow buys in-app items only, so the purchase is typed as one.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Consumes an owned in-app item so that it can be bought again. A missing purchase or a
     * subscription fails.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // As with queries, a pending operation makes this throw, and the listener is not called.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                final IabResult result = consume(purchase);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        logDebug("Consume: " + result);
                        flagEndAsync();
                        // The listener gets back the purchase it passed in along with the result,
                        // even on failure.
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }, TAG).start();
    }

    private IabResult consume(Purchase purchase) {
        // A null purchase, an empty token or a subscription is refused with -1007 before any
        // remote call.
        if (purchase == null || TextUtils.isEmpty(purchase.mToken)
                || !ITEM_TYPE_INAPP.equals(purchase.mItemType))
            return new IabResult(IABHELPER_NOTHING_TO_CONSUME, "No owned in-app item to consume.");
        try {
            // The purchase token from the purchase data names what is consumed.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Error consuming " + purchase.getSku() + ".");
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku() + ".");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming.");
        }
    }

    /**
     * Checks the store's SHA1withRSA signature over the purchase data with the app's public key.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // A missing purchase data, signature or key each counts as a failed check.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)
                || TextUtils.isEmpty(mSignatureBase64))
            return false;
        try {
            // The key is decoded on each call. Malformed Base64 throws IllegalArgumentException,
            // which is caught below as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the data exactly as received, so the string
            // must reach this check unaltered.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    /** The store leaves RESPONSE_CODE out on success, and may give it as a long. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle and a missing key both count as success.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null)
            return BILLING_RESPONSE_RESULT_OK;
        // Both Integer and Long pass here, so Long 7 reads as 7. A value of any other type, such
        // as a string, gives -1002.
        if (code instanceof Number)
            return ((Number) code).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Synchronized, so the check and the set happen as one step when two threads start operations
     * at once. For example, starting consume during a query throws "Can't start consume while
     * refresh inventory is in progress."
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Can't start " + operation + " while "
                    + mAsyncOperation + " is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    /**
     * This clears the flag whatever operation set it. Because it is public, it can also be called
     * from outside the helper.
     */
    public synchronized void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    private void logDebug(String message) {
        if (mDebugLog)
            Log.d(TAG, message);
    }
}
