/*
 * Runs every PaymentJobs test against Paytm_Payment, mapping the hooks to its methods and to the
 * static views of paytm_view. Its own test feeds certificate errors to the WebView client and
 * checks the dialog that asks whether to go on.
 */
package yt.DeepHost.Payment_Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import yt.DeepHost.Payment_Gateway.Paytm.paytm_view;

@RunWith(RobolectricTestRunner.class)
public class Paytm_PaymentTest extends PaymentJobs {
    private Paytm_Payment payment;

    @Override
    protected void create() {
        payment = new Paytm_Payment(screen);
    }

    @Override
    protected void link(String url) {
        payment.Paytm_Link(arrangement, url);
    }

    @Override
    protected boolean isLoading() {
        return payment.isLoading();
    }

    @Override
    protected void cancel() {
        payment.Cancel_Payment();
    }

    @Override
    protected String name() {
        return "Paytm_Payment";
    }

    @Override
    protected WebView web() {
        return paytm_view.webview1;
    }

    @Override
    protected TextView text() {
        return paytm_view.textView1;
    }

    @Override
    protected ProgressDialog waitDialog() {
        return paytm_view.progressDialog2;
    }

    /**
     * Records which answer the dialog gave, proceed or cancel, so the test can check it.
     */
    private static class Answer extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    /**
     * Raises an error for a certificate of the test host on webview1's client and returns the
     * dialog this shows, which is the latest one.
     */
    private AlertDialog certificateError(int error, Answer answer) {
        SslCertificate certificate = new SslCertificate("test.gateway.example", "Test CA", "", "");
        client().onReceivedSslError(web(), answer, new SslError(error, certificate, URL));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCertificateErrorNamesTheReasonAndOkProceedsCancelRaisesOnError() {
        link(URL);
        // The message for each error code must name the matching phrase in this list, pair by
        // pair.
        int[] errors = {SslError.SSL_UNTRUSTED, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH, SslError.SSL_NOTYETVALID};
        String[] reasons = {"not trusted", "has expired", "Hostname mismatch", "not yet valid"};
        for (int i = 0; i < errors.length; i++)
            assertTrue(shadowOf(certificateError(errors[i], new Answer())).getMessage().toString().contains(reasons[i]));

        Answer proceed = new Answer();
        // OK proceeds without raising an event. Cancel cancels the load and raises onError.
        click(certificateError(SslError.SSL_EXPIRED, proceed), AlertDialog.BUTTON_POSITIVE);
        assertEquals("proceed", proceed.answer);
        assertEvents("onStart()");

        Answer cancel = new Answer();
        click(certificateError(SslError.SSL_EXPIRED, cancel), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel", cancel.answer);
        assertEvents("onStart()", "onError()");
    }
}
