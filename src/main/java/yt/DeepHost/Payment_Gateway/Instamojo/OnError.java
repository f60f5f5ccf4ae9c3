/*
 * Callback that instamojo_view runs once when connectivity is lost.
 */
package yt.DeepHost.Payment_Gateway.Instamojo;

public interface OnError {
    void onError();
}
