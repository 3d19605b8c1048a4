/*
 * Runs the in-app purchase flow of Main against stub stores: one that owns nothing, no store bound
 * at all, one that reports a single owned purchase, and a purchase result whose signature can't be
 * verified. runInappService is called after each step that reaches the store, so the queued store
 * work has finished before anything is asserted.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zalvenor.stubs.UnpaidStore;
import zalvenor.xmasdb.model.DataService;

import java.util.ArrayList;
import java.util.Arrays;

public class BillingTest extends AppTest {
    /**
     * A purchase record with state 0 and a token; consuming the purchase has to hand this token
     * back to the store.
     */
    private static final String OWNED =
            "{\"productId\":\"zalvenor.xmaslist.advanced\",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

    /** A store that owns the package: test code only. */
    static class OwningStore extends UnpaidStore {
        @Override
        protected ArrayList<String> owned() {
            return new ArrayList<String>(Arrays.asList(OWNED));
        }
    }

    @Test
    public void purchaseEndsUnpaid() {
        startMain();
        runInappService();
        shadowOf(main).clickMenuItem(R.id.action_purchase);
        // The default store owns nothing, so the purchase ends with the cancel toast and the
        // package image stays hidden.
        runInappService();
        assertEquals(main.getString(R.string.msg_purchase_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isAdvancedFeatures());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imagepurchase).getVisibility());
    }

    @Test
    public void purchaseWithNoStoreBound() {
        // With no store bound, the purchase reports that billing isn't supported.
        UnpaidStore.bind(app, null);
        startMain();
        runInappService();
        shadowOf(main).clickMenuItem(R.id.action_purchase);
        runInappService();
        assertEquals(main.getString(R.string.msg_bill_not_sup), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alreadyPaid() {
        setPaid();
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_purchase);
        assertEquals("You already bought the Advanced Package", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreAtStartUnlocksThenConsume() {
        OwningStore store = new OwningStore();
        UnpaidStore.bind(app, store);
        startMain();
        // Features stay locked until the store service has run, because the unlock comes only from
        // the restore.
        assertFalse(main.isAdvancedFeatures());
        runInappService();
        assertTrue(main.isAdvancedFeatures());
        // The purchase image is only refreshed when Main resumes.
        resumeMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imagepurchase).getVisibility());

        main.callConsumePurchase();
        runInappService();
        assertEquals("token-1", store.consumedToken);
    }

    @Test
    public void purchaseResultIsRefusedWithoutTheKey() {
        startMain();
        Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", OWNED).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // The result carries a signature that the app can't verify, so neither the feature flag
        // nor the last purchase is set.
        main.onActivityResult(InappConnection.REQUEST_PURCHASE, Activity.RESULT_OK, result);
        assertFalse(main.isAdvancedFeatures());
        assertNull(DataService.getInstance().getLastPurchased());
    }
}
