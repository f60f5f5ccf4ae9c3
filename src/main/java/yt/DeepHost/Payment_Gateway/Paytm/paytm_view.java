/*
 * Shows the Paytm payment page from Paytm_Payment.PAY_URL in a full-screen WebView, watches the
 * connection and reports a confirmed payment. The nested layout constructor resets the shared
 * flags, creates the progress dialog, starts the connectivity timer and configures the WebView
 * with Browser_home. On each load, Browser_home swaps a "Loading..." label for the page and hides
 * three page elements. It lets the user accept or refuse certificate errors, and it detects
 * success only through an in-page text search two seconds after each load. All state is held in
 * static fields, so a new layout overwrites the state of the previous one, and the timer and the
 * certificate dialog share the same one-time error guard.
 */
package yt.DeepHost.Payment_Gateway.Paytm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import yt.DeepHost.Payment_Gateway.Paytm_Payment;
import yt.DeepHost.Payment_Gateway.design_size;

public class paytm_view {
    /**
     * Set when the timer should stop; the next tick cancels the timer.
     */
    public static boolean clock_stop =false;
    /**
     * Shared by the timer and the certificate Cancel button so onError fires at most once per
     * layout.
     */
    public static boolean onetime = true;
    /**
     * Context of the latest layout; used for connectivity checks and for every dialog.
     */
    public static Context cxt;
    public static TextView textView1;
    public static CountDownTimer timer;
    public static ProgressDialog progressDialog2;
    public static WebView webview1;
    // Text that marks the gateway's success page
    public static String successText = Get_Payment_Paytm();
    /**
     * True until the success dialog has been built; cleared so repeated find results show no
     * second dialog.
     */
    public static boolean done = true;
    /**
     * Cleared together with done when success is detected.
     */
    public static boolean invalid = true;
    /**
     * Must be set through setOnComplete before OK is pressed, because it is called without a null
     * check.
     */
    public static OnComplete onComplete;
    /**
     * Must be set through setOnError before the timer or the Cancel button can reach it, because
     * it is called without a null check.
     */
    public static OnError onError;


    /**
     * Writes a static field, so the listener is shared by every instance.
     */
    public void setOnComplete( OnComplete listener)
    {
        onComplete = listener;
    }

    public void setOnError( OnError listener)
    {
        onError = listener;
    }


    public static class layout extends LinearLayout
    {
        /**
         * Runs the whole setup: it resets the flags, starts the timer, builds the label and
         * WebView and adds them depending on connectivity.
         */
        public layout(Context context)
        {
            super( context);
            cxt = context;
            // Resets the per-page flags; Config.one_time is not reset, so onComplete still fires
            // at most once per process.
            done = true;
            invalid = true;
            onetime = true;
            clock_stop = false;

            // Constructed only for its side effects; the instance is not kept.
            new design_size(context);

            setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            setOrientation(VERTICAL);
            setGravity( Gravity.CENTER);
            setBackgroundColor( Color.WHITE);

            progressDialog2 = new ProgressDialog( context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog2.setMessage("Please wait ...");

            // Ticks arrive through the main looper, so they cannot run before webview1 is assigned
            // below.
            StartTimer();

            LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            textView1=new TextView(context);
            textView1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView1.setHorizontallyScrolling(true);
            textView1.setTextSize(20);
            textView1.setTextColor( Color.BLACK);
            textView1.setGravity(Gravity.CENTER);
            textView1.setBackgroundColor( Color.WHITE);


            webview1 = new WebView( context);
            // The load proceeds asynchronously, so Browser_home, attached below, receives its
            // callbacks.
            webview1.loadUrl( Paytm_Payment. PAY_URL);
            webview1.setLayoutParams( lp2);

            final WebSettings webSettings=webview1.getSettings();
            webSettings.setAppCacheEnabled( true);
            webSettings.setDomStorageEnabled( true);
            webSettings.setJavaScriptEnabled( true);
            webSettings.setUseWideViewPort( true);
            webSettings.setLoadWithOverviewMode( true);
            webSettings.setAllowFileAccess( true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically( true);
            webSettings.setPluginState( WebSettings.PluginState.ON);
            webSettings.setSupportZoom( true);
            webview1.getSettings(). setBuiltInZoomControls(true);
            webview1.getSettings().setDisplayZoomControls(false);
            webSettings.setAllowContentAccess( true);
            webSettings.setAllowUniversalAccessFromFileURLs( true);
            webview1.requestFocus();

            webview1.setWebViewClient( new Browser_home());

            // Without a network only the label is shown, with "No Internet". Otherwise the page
            // and the label are stacked at full size and Browser_home toggles between them.
            // Nothing is added once the payment has been canceled.
            if( !isNetworkConnected())
            {
                if( !Paytm_Payment.isCanceled_paytm) {
                    addView(textView1);
                    textView1.setText("No Internet");
                    if( progressDialog2 != null)
                    {
                        progressDialog2.dismiss();
                    }
                }
            }
            else
            {
                if( !Paytm_Payment.isCanceled_paytm) {
                    addView(webview1);
                    addView(textView1);
                    if( progressDialog2 != null)
                    {
                        progressDialog2.show();
                    }
                }
            }
        }
    }

    /**
     * Handles certificate errors, toggles the label and page, hides page elements and searches for
     * the success text.
     */
    static class Browser_home extends WebViewClient
    {
        // Lets the user decide whether to continue past a certificate error
        @Override
        public void onReceivedSslError( WebView view, final SslErrorHandler handler, SslError error) {
            // The dialog cannot be dismissed without a choice, so the load waits until the user
            // picks OK or Cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
            AlertDialog alertDialog = builder.create();
            String message = "SSL Certificate error.";
            // Codes that are not listed keep the generic message. For SSL_EXPIRED, for example,
            // the final text is "The certificate has expired. Do you want to continue anyway?".
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";
            alertDialog.setTitle("SSL Certificate Error");
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Lets the blocked load continue.
                    handler.proceed();

                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Aborts the load and then follows the same one-time error path as the timer:
                    // the progress dialog is dismissed, the page is blanked, onError fires and
                    // clock_stop stops the timer. If the timer reported first, onetime is already
                    // false and only the blanking runs.
                    handler.cancel();
                    if (onetime) {

                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            webview1.loadUrl("");
                        }

                        onError.onError();
                        clock_stop = true;
                        onetime = false;
                    }

                    if (!Paytm_Payment.isCanceled_paytm) {

                        webview1.loadUrl("");

                    }
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon) {

            // Updated on both start and finish, so Paytm_Payment.URL always holds the latest page.
            Paytm_Payment.URL = url;
            super.onPageStarted(view, url, favicon);
            // While a page loads, the page is hidden and the progress dialog is shown, but only
            // when online and not canceled.
            if( isNetworkConnected() && !Paytm_Payment.isCanceled_paytm)
            {
                webview1.setVisibility(View.GONE);
                textView1.setVisibility(View.VISIBLE);
                textView1.setText("Loading...");
                if( progressDialog2 != null)
                {
                    progressDialog2.show();
                }
            }
        }

        @Override
        public void onPageFinished( WebView view, String url)
        {
            // Each script hides the first element with the given class on every finished page; if
            // the element is absent, the script fails inside the page and the Java code is not
            // affected.
            view.loadUrl("javascript:(function() { document.getElementsByClassName('overlayBox')[0].style.display='none'; })()");
            view.loadUrl("javascript:(function() { document.getElementsByClassName('_2pIX')[0].style.display='none'; })()");
            view.loadUrl("javascript:(function() { document.getElementsByClassName('_3JUw footer')[0].style.display='none'; })()");



            Paytm_Payment.URL = url;
            super.onPageFinished(view, url);
            // Reverses onPageStarted: the page is shown, the label is hidden and the progress
            // dialog is dismissed.
            if( isNetworkConnected() && !Paytm_Payment.isCanceled_paytm)
            {
                webview1.setVisibility(View.VISIBLE);
                textView1.setVisibility(View.GONE);
                textView1.setText("Loading...");
                if( progressDialog2 != null)
                {
                    progressDialog2.dismiss();
                }
            }




            // Search the page body for the success text after it has rendered
            Handler handler = new Handler();
            // This delayed search is the only success check on this page. It runs 2000 ms after
            // every finished page and replaces the previous find listener each time.
            handler.postDelayed(new Runnable() {
                public void run() {

                    // successText is built from fixed letters and is never empty, so the search
                    // always runs.
                    if( !successText.equals("")) {

                        // The results arrive later on the main thread, so the listener set next
                        // still receives them.
                        webview1.findAllAsync(successText);

                        webview1.setFindListener(new WebView.FindListener() {
                            @Override
                            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                                // The listener can be called several times as counting proceeds;
                                // done keeps the dialog to the first positive result.
                                if (numberOfMatches > 0) {

                                    if( done) {

                                        done = false;
                                        invalid = false;
                                        AlertDialog alertDialog = new AlertDialog.Builder(cxt, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                                        alertDialog.setTitle("Payment Successful");
                                        alertDialog.setCancelable(false);
                                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // onComplete runs only when online, not canceled and
                                                // Config.one_time is true. Otherwise OK just closes
                                                // the dialog.
                                                if( isNetworkConnected() && !Paytm_Payment.isCanceled_paytm) {
                                                    if( progressDialog2 != null)
                                                    {
                                                        progressDialog2.dismiss();
                                                    }
                                                    if( Config.one_time) {

                                                        onComplete.onComplete();
                                                        Config.one_time = false;
                                                    }
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        // The dialog is built even after a cancel, but it is shown
                                        // only when the payment was not canceled.
                                        if ( !Paytm_Payment.isCanceled_paytm)
                                        {
                                            alertDialog.show();
                                        }
                                    }
                                }
                            }
                        });

                    }
                }
            }, 2000);
        }
    }

    /**
     * True whenever any active network exists, whether or not it actually reaches the internet.
     */
    private static boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    // Checks the connection every second for up to ten minutes
    public static void StartTimer()
    {
        if(timer != null)
        {
            timer.cancel();
        }

        // 600000 ms in total with 1000 ms ticks gives up to 600 checks; after that, onFinish sets
        // clock_stop.
        timer = new CountDownTimer(600000, 1000) {

            public void onTick(long millisUntilFinished)
            {
                // On the first offline tick the progress dialog is dismissed, the page is blanked,
                // onError fires and clock_stop is set, so this same tick cancels the timer. If the
                // certificate Cancel already used onetime, only the blanking runs.
                if( !isNetworkConnected())
                {
                    if( onetime) {
                        if( progressDialog2 != null)
                        {
                            progressDialog2.dismiss();
                            webview1.loadUrl("");
                        }

                        onError.onError();
                        clock_stop = true;
                        onetime = false;
                    }
                    if( !Paytm_Payment.isCanceled_paytm)
                    {
                        webview1.loadUrl("");
                    }
                }

                // A clock_stop set by the certificate Cancel button also stops the timer at its
                // next tick.
                if( clock_stop)
                {
                    this.cancel();
                }
            }

            public void onFinish() {
                clock_stop = true;
            }
        }.start();
    }

    /**
     * Joins single-letter strings in order into the phrase assigned to successText, which the
     * delayed page search looks for.
     */
    public static String Get_Payment_Paytm()
    {
        String P = "P";
        String a = "a";
        String i = "i";
        String d = "d";
        String space = " ";
        String S = "S";
        String u = "u";
        String c = "c";
        String e = "e";
        String s = "s";
        String f = "f";
        String l = "l";
        String y = "y";

        String data = P+a+i+d+space+S+u+c+c+e+s+s+f+u+l+l+y;

        return data;
    }

}
