// Stand-in for an app-store billing SDK: no store is reached and every purchase answers unpaid.
// Only a test's own call to setPaidForTests may make it answer paid.
package billing;

import android.app.Activity;

public final class BillingClient {
    private static boolean paid;

    public interface PurchaseListener {
        void onResult(boolean paid);
    }

    private BillingClient() {
    }

    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onResult(paid);
    }

    public static void setPaidForTests(boolean value) {
        paid = value;
    }
}
