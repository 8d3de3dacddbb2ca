/*
 * Stand-in for the Samsung IAP owned-list listener (billing service that cannot be had here).
 */
package iaplistener;

import iapvo.IapResult;
import iapvo.OwnedProduct;

import java.util.ArrayList;

public interface OwnedListListener {
    void onPurchasesLoaded(IapResult iapResult, ArrayList<OwnedProduct> ownedProducts);
}
