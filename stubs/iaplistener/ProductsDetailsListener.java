/*
 * Stand-in for the Samsung IAP product-details listener (billing service that cannot be had here).
 */
package iaplistener;

import iapvo.IapResult;
import iapvo.ProductDetails;

import java.util.ArrayList;

public interface ProductsDetailsListener {
    void showPrice(IapResult iapResult, ArrayList<ProductDetails> products);
}
