/*
 * Callback that instamojo_view runs when a payment is confirmed.
 */
package yt.DeepHost.Payment_Gateway.Instamojo;

public interface OnComplete {
        void onComplete();

}
