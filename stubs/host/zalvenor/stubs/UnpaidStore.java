/*
 * Stand-in for the store's billing service, which can't be had here. Billing is supported, the
 * user owns nothing, and every buy request ends unpaid (user canceled). Bound for the billing
 * intent through Robolectric by bind().
 */
package zalvenor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class UnpaidStore extends IInAppBillingService.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    /** The last token handed to consumePurchase. */
    public String consumedToken;

    /** Hands the store to every bindService of the app. */
    public static void bind(Application application, IBinder store) {
        shadowOf(application).setComponentNameAndServiceForBindService(COMPONENT, store);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(1);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumedToken = purchaseToken;
        return owned().isEmpty() ? 8 : 0;
    }

    /** The purchase JSON of each product owned: none. */
    protected ArrayList<String> owned() {
        return new ArrayList<String>();
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
