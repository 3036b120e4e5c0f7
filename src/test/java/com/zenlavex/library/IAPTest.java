/*
 * Exercises IAP and IAPWrapper against billing services that the test installs in Robolectric's
 * package manager, so the wrappers' bind for the billing intent reaches UnpaidBillingService or
 * PaidStore in this process. The game's side is played by GameNatives: the test fills its sku
 * lists before init and asserts on the ordered callbacks it records. Billing results arrive as
 * posts to the main looper, so tests wait with GameNatives.until or awaitPost, or sleep and idle
 * to show that nothing more arrives. Purchases are signed with STORE_KEYS, whose public half is
 * the key given to initWithKey; a signature from any other key must be rejected.
 */
package com.zenlavex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.UnpaidBillingService;
import com.zenlavex.marbeltrainstation.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** IAP and IAPWrapper on the unpaid store, without a store, and on a paid test store. */
@RunWith(RobolectricTestRunner.class)
public class IAPTest {

    /**
     * Generated once for the class; its public half is passed as the base64 key to every init, so
     * only signatures from its private half verify.
     */
    private static final KeyPair STORE_KEYS = keyPair();

    private AppActivity activity;

    @Before
    public void start() {
        GameNatives.reset();
        // A static flag, reset so that a premium purchase in one test does not leak into the next.
        IAPWrapper.isRemoveAds = false;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void iapOnUnpaidStoreOwnsNothingAndBuysNothing() throws Exception {
        installStore(new UnpaidBillingService());
        GameNatives.items.add("coins");
        GameNatives.subs.add("monthly");
        IAP.initWithKey(activity, publicKey());
        // Nothing is owned, so the subscription the game registered is reported as ended; the test
        // waits for that callback before checking prices.
        GameNatives.until(() -> GameNatives.calls.contains("subscription end monthly"));

        // The unpaid store returns no sku details, so the price is empty and nothing is owned.
        assertEquals("", IAP.getPrice("coins"));
        assertFalse(IAP.hasPurchase("coins"));

        IAP.purchase("coins");
        IAP.consumePurchase("coins");
        // The store answers item unavailable to the purchase and item not owned to the consume;
        // after the posted result runs, no toast is shown and no purchase or consume callback has
        // reached the game.
        GameNatives.awaitPost();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(Arrays.asList("subscription end monthly"), GameNatives.calls);
    }

    @Test
    public void iapWrapperOnUnpaidStoreRetriesThreeTimesAtMost() throws Exception {
        installStore(new UnpaidBillingService());
        IAPWrapper.initWithKey(activity, publicKey(), "remove_ads", "premium");
        // The first call comes synchronously from init with an empty price, because no details
        // have been fetched yet; the trailing space is that empty price.
        assertEquals("remove ads sku remove_ads ", GameNatives.calls.get(0));

        // Four requests are the first query plus three retries; the 200 ms sleep and the idle then
        // give a fifth request time to arrive, and the count must still be four.
        GameNatives.until(() -> Collections.frequency(GameNatives.calls, "product requested false false") == 4);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, Collections.frequency(GameNatives.calls, "product requested false false"));
        assertFalse(IAPWrapper.checkPremium());
    }

    @Test
    public void withoutStoreNothingIsQueriedAndBuyingFails() throws Exception {
        // No service was installed for the bind intent, so neither wrapper connects to a store.
        IAP.initWithKey(activity, publicKey());
        IAPWrapper.initWithKey(activity, publicKey(), "remove_ads", "premium");
        IAP.purchase("coins");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the synchronous sku call from IAPWrapper's init reached the game; no query result
        // or purchase outcome was posted during the wait.
        assertEquals(Arrays.asList("remove ads sku remove_ads "), GameNatives.calls);
    }

    @Test
    public void paidStoreSellsRemoveAdsWithVerifiedSignature() throws Exception {
        buyRemoveAds(STORE_KEYS.getPrivate());

        assertTrue(IAPWrapper.checkPremium());
        assertTrue(GameNatives.calls.contains("ads removed"));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void purchaseWithForgedSignatureBuysNothing() throws Exception {
        // A fresh key pair rather than STORE_KEYS, so the signature fails verification against the
        // public key given to init.
        buyRemoveAds(keyPair().getPrivate());

        assertFalse(IAPWrapper.checkPremium());
        assertFalse(GameNatives.calls.contains("ads removed"));
    }

    @Test
    public void inventoryOwnsOnlyVerifiedPurchasesWhichConsume() throws Exception {
        // coins is signed with the store key and gems with a fresh one, so only coins counts as
        // owned, although the store lists both.
        installStore(new PaidStore().own("coins", STORE_KEYS.getPrivate()).own("gems", keyPair().getPrivate()));
        GameNatives.items.addAll(Arrays.asList("coins", "gems"));
        IAP.initWithKey(activity, publicKey());
        GameNatives.until(() -> GameNatives.calls.contains("owned coins"));

        // PaidStore prices every in-app sku it is asked about, whether owned or not.
        assertEquals("Rp 15.000", IAP.getPrice("gems"));
        assertTrue(IAP.hasPurchase("coins"));
        assertFalse(IAP.hasPurchase("gems"));

        IAP.consumePurchase("coins");
        GameNatives.awaitPost();
        // PaidStore answers 0 for coins because "token-coins" without its prefix is in its owned
        // list; setOwnedSKU came only for coins, during the inventory query.
        assertEquals(Arrays.asList("owned coins", "consumed coins"), GameNatives.calls);
    }

    private void buyRemoveAds(PrivateKey signer) throws Exception {
        installStore(new PaidStore());
        IAPWrapper.initWithKey(activity, publicKey(), "remove_ads", "premium");
        GameNatives.until(() -> GameNatives.calls.contains("product requested false false"));
        // Index 1 is the second setRemoveAdsSKU call, made once the price arrived; index 0 is the
        // empty-price call from init. getRemoveAdsPrice must read 15000, a millionth of the
        // price_amount_micros of 15000000000 that PaidStore returns.
        assertEquals("remove ads sku remove_ads Rp 15.000", GameNatives.calls.get(1));
        assertEquals(15000, IAPWrapper.getRemoveAdsPrice());

        IAPWrapper.purchase("remove_ads");
        // purchase launches the store's buy intent through the activity for a result with request
        // code 77777; the same code delivers the result below.
        assertEquals(77777, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        String data = purchaseData("remove_ads");
        // Builds the result the store would send back: response 0, the purchase JSON and its
        // base64 signature by signer, so the key is the only thing that differs between the
        // verified and forged tests.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", sign(signer, data));
        shadowOf(activity).callOnActivityResult(77777, Activity.RESULT_OK, result);
    }

    private static String purchaseData(String sku) {
        // The purchase token is the sku prefixed with token-, so PaidStore.consumePurchase can
        // recover the sku: token-coins gives coins.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
    }

    private static String sign(PrivateKey signer, String data) throws Exception {
        // Signs with SHA1withRSA over the UTF-8 bytes and encodes the result in base64 without
        // line breaks, the same encoding publicKey uses for the key.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Installs a billing service on the device, as a phone with the store has it. */
    private void installStore(IBinder store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "InAppBillingService");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = component.getPackageName();
        service.serviceInfo.name = component.getClassName();
        // Makes the bind intent resolve to the billing component, as it would on a phone with the
        // store installed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, service);
        // Binding with that intent then connects to the given binder;
        // IInAppBillingService.Stub.asInterface finds it through queryLocalInterface because it
        // lives in this process.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, component, store);
    }

    private static String publicKey() {
        return Base64.encodeToString(STORE_KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Wrapped as an unchecked error so that keyPair can initialise the static STORE_KEYS
            // field and be called inline in tests.
            throw new AssertionError(e);
        }
    }

    /** A store that sells every in-app sku it is asked about, and owns what it is told: test code only. */
    private class PaidStore extends UnpaidBillingService {
        /**
         * Three parallel lists that own fills together, so index i of each describes the same
         * purchase.
         */
        private final ArrayList<String> owned = new ArrayList<String>();
        private final ArrayList<String> data = new ArrayList<String>();
        private final ArrayList<String> signatures = new ArrayList<String>();

        PaidStore own(String sku, PrivateKey signer) throws Exception {
            owned.add(sku);
            data.add(purchaseData(sku));
            signatures.add(sign(signer, purchaseData(sku)));
            return this;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> list = new ArrayList<String>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                // Only in-app requests get details; a subscription query returns an empty list, so
                // no subscription has a price.
                if (type.equals("inapp"))
                    list.add("{\"productId\":\"" + sku + "\",\"price\":\"Rp 15.000\",\"price_amount_micros\":15000000000}");
            }
            Bundle details = new Bundle();
            details.putStringArrayList("DETAILS_LIST", list);
            return details;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The base class supplies response 0 and empty lists; for in-app they are replaced by
            // the owned purchases, while subscriptions stay empty.
            Bundle purchases = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if (type.equals("inapp")) {
                purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
                purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            }
            return purchases;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Returns 0 if the token's sku is owned and otherwise 8, the code the base class
            // answers for item not owned; consuming leaves the sku in owned.
            return owned.contains(purchaseToken.substring("token-".length())) ? 0 : 8;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", 0);
            // The PendingIntent needs the activity, which is why PaidStore is an inner class; its
            // action only carries the sku.
            buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent("buy " + sku),
                    PendingIntent.FLAG_IMMUTABLE));
            return buy;
        }
    }
}
