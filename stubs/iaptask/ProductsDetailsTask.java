/*
 * Stand-in for the Samsung IAP product-details task (billing service that cannot be had here).
 * Queued on SamsungIapHelper.serviceQueue; when the helper binds, it lists one product per id in
 * itemIds (comma separated, read at run time) with a stand-in price.
 */
package iaptask;

import android.content.Context;

import iaphelper.SamsungIapHelper;
import iaplistener.ProductsDetailsListener;
import iapvo.IapResult;
import iapvo.ProductDetails;

import java.util.ArrayList;

public class ProductsDetailsTask implements Runnable {

    private static final String PRICE = "$1.99";

    public static String itemIds = "";

    private final ProductsDetailsListener listener;

    public ProductsDetailsTask(SamsungIapHelper helper, Context context, ProductsDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<ProductDetails> products = new ArrayList<ProductDetails>();
        if (itemIds != null) {
            for (String id : itemIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    products.add(new ProductDetails(PRICE));
                }
            }
        }
        listener.showPrice(new IapResult(IapResult.SUCCESS), products);
    }
}
