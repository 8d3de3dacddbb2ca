/*
 * Stand-in for the Samsung IAP product value (billing service that cannot be had here). The app
 * reads priceString only.
 */
package iapvo;

public class BaseProduct {

    public String priceString;

    public BaseProduct(String priceString) {
        this.priceString = priceString;
    }
}
