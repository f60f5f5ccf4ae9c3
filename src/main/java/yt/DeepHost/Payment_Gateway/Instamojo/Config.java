/*
 * Holds one process-wide flag that limits the Instamojo completion callback.
 */
package yt.DeepHost.Payment_Gateway.Instamojo;

public class Config {

    /**
     * Cleared after onComplete first fires; nothing in these files sets it back to true.
     */
    public static boolean one_time = true;
}
