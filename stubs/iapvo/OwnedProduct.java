/*
 * Stand-in for the Samsung IAP owned product value (billing service that cannot be had here).
 * The stand-in owns nothing; only SamsungIapHelper.setOwnedForTest makes one.
 */
package iapvo;

public class OwnedProduct {

    public String itemId;
    public String passThroughParam;

    public OwnedProduct(String itemId, String passThroughParam) {
        this.itemId = itemId;
        this.passThroughParam = passThroughParam;
    }
}
