/*
 * Stand-in for the Samsung IAP payment listener (billing service that cannot be had here). The
 * app implements it without any method and reads no payment result, so it declares none.
 */
package iaplistener;

public interface PaymentListener {
}
