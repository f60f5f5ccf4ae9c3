/*
 * Callback that paytm_view runs once after a lost connection or a refused certificate.
 */
package yt.DeepHost.Payment_Gateway.Paytm;

public interface OnError {
    void onError();
}
