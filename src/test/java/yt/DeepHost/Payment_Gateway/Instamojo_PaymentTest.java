/*
 * Runs every PaymentJobs test against Instamojo_Payment, mapping the hooks to its methods and to
 * the static views in instamojo_view left by the payment built last. Two checks belong to this
 * component alone. A page title holding successText completes the payment, as the find path does.
 * A page that opens a window gets a child WebView inside webview1, and the child loads its links
 * itself.
 */
package yt.DeepHost.Payment_Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yt.DeepHost.Payment_Gateway.Instamojo.instamojo_view;

@RunWith(RobolectricTestRunner.class)
public class Instamojo_PaymentTest extends PaymentJobs {
    private Instamojo_Payment payment;

    @Override
    protected void create() {
        payment = new Instamojo_Payment(screen);
    }

    @Override
    protected void link(String url) {
        payment.Instamojo_Link(arrangement, url);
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
        return "Instamojo_Payment";
    }

    @Override
    protected WebView web() {
        return instamojo_view.webview1;
    }

    @Override
    protected TextView text() {
        return instamojo_view.textView1;
    }

    @Override
    protected ProgressDialog waitDialog() {
        return instamojo_view.progressDialog2;
    }

    @Test
    public void successTextInThePageTitleCompletesThePayment() {
        link(URL);
        // The title starts with successText and goes on, and such a title is enough to complete
        // the payment.
        WebView page = new WebView(screen) {
            @Override
            public String getTitle() {
                return instamojo_view.successText + " | receipt";
            }
        };

        client().onPageFinished(page, URL);

        completeThroughTheSuccessDialog();
    }

    @Test
    public void aPageThatOpensAWindowGetsAChildWebView() {
        link(URL);
        // The transport is the payload of the window request. onCreateWindow puts the child
        // WebView in it, and returning true says the window was made.
        WebView.WebViewTransport transport = web().new WebViewTransport();
        Message open = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        assertTrue(shadowOf(web()).getWebChromeClient().onCreateWindow(web(), false, true, open));

        WebView child = transport.getWebView();
        assertSame(web(), child.getParent());
        // The child's client returns true after loading the link in the child itself.
        assertTrue(shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child, URL + "/next"));
        assertEquals(URL + "/next", shadowOf(child).getLastLoadedUrl());
    }
}
