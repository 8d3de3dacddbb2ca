/*
 * Stand-in for the Samsung IAP result value (billing service that cannot be had here). The app
 * reads errorCode; 0 means success.
 */
package iapvo;

public class IapResult {

    public static final int SUCCESS = 0;

    public int errorCode;

    public IapResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
