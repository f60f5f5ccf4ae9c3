/*
 * Callback that paytm_view runs when a payment is confirmed.
 */
package yt.DeepHost.Payment_Gateway.Paytm;

public interface OnComplete {
    void onComplete();

}
