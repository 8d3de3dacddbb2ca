/*
 * Stand-in for the Samsung IAP product details value (billing service that cannot be had here).
 */
package iapvo;

public class ProductDetails extends BaseProduct {

    public ProductDetails(String priceString) {
        super(priceString);
    }
}
