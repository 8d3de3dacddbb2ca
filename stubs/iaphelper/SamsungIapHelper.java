/*
 * Stand-in for the Samsung IAP helper (billing service that cannot be had here). Written from the
 * app's calls only (SettingsSubscription, and ClassCalendar's licence check). No
 * store is behind it: the owned list is empty, product details come from ProductsDetailsTask with
 * a stand-in price, and PaymentActivity takes no payment. Only a test may add an owned item,
 * through setOwnedForTest. Listeners are called at once on the caller's thread.
 */
package iaphelper;

import android.content.Context;

import iaplistener.OwnedListListener;
import iaplistener.PaymentListener;
import iapvo.IapResult;
import iapvo.OwnedProduct;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

public class SamsungIapHelper {

    public static SamsungIapHelper instance;

    private static final ArrayList<OwnedProduct> ownedForTest = new ArrayList<OwnedProduct>();

    public Context context;
    public final PaymentHolder paymentHolder = new PaymentHolder();
    public final Queue<Runnable> serviceQueue = new ArrayDeque<Runnable>();
    public int operationMode;

    /** Holds the listener of the payment that PaymentActivity runs. */
    public static class PaymentHolder {
        public PaymentListener listener;
    }

    /** Thrown by beginOperation while another operation runs. */
    public static class InProgressException extends Exception {
        private static final long serialVersionUID = 1L;

        public InProgressException(String message) {
            super(message);
        }
    }

    private SamsungIapHelper(Context context) {
        setContext(context);
    }

    /**
     * Test hook: the owned list holds one item with these values; a null itemId empties it.
     * Nothing in the app calls it; tests reset it with null.
     */
    public static synchronized void setOwnedForTest(String itemId, String passThroughParam) {
        ownedForTest.clear();
        if (itemId != null) {
            ownedForTest.add(new OwnedProduct(itemId, passThroughParam));
        }
    }

    public static synchronized SamsungIapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SamsungIapHelper(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    public void setOperationMode(int mode) {
        operationMode = mode;
    }

    /**
     * Every stand-in operation ends inside the call that starts it, so none is ever in progress
     * and this never throws.
     */
    public void beginOperation() throws InProgressException {
    }

    /** The stand-in service is bound at once: the queued tasks run now, in order. */
    public void bindIapService() {
        Runnable task;
        while ((task = serviceQueue.poll()) != null) {
            task.run();
        }
    }

    public void getOwnedList(String productType, OwnedListListener listener) {
        ArrayList<OwnedProduct> owned;
        synchronized (SamsungIapHelper.class) {
            owned = new ArrayList<OwnedProduct>(ownedForTest);
        }
        listener.onPurchasesLoaded(new IapResult(IapResult.SUCCESS), owned);
    }

    private void setContext(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }
}
