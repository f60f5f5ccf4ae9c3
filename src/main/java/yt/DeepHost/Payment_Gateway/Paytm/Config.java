/*
 * Holds one process-wide flag that limits the Paytm completion callback.
 */
package yt.DeepHost.Payment_Gateway.Paytm;

public class Config {

    /**
     * Cleared after onComplete first fires; nothing in these files sets it back to true.
     */
    public static boolean one_time = true;
}
