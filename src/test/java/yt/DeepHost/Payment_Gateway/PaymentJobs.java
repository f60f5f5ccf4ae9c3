/*
 * Each gateway test class extends this one, so every test here runs once per component. The
 * abstract hooks supply create, link, cancel, isLoading, the event prefix, and the component's
 * static WebView, text view and wait dialog. setUp builds a Robolectric Screen and an arrangement
 * holding one placeholder view before create(), so tests can tell whether a link replaced the
 * arrangement's content. Network loss is driven through the ConnectivityManager shadow and delays
 * by idling the main looper, and events are compared in full against screen.events.
 */
package yt.DeepHost.Payment_Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.appinventor.components.runtime.AndroidViewComponent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import yt.DeepHost.Screen;

/** The payment jobs that hold for both components; each component's test class runs them. */
public abstract class PaymentJobs {
    /**
     * An https link starts a payment. The same address over http starts nothing and raises no
     * event.
     */
    protected static final String URL = "https://test.gateway.example/pay/123";
    private static final String WITHOUT_HTTPS = "http://test.gateway.example/pay/123";
    protected Screen screen;
    protected AndroidViewComponent arrangement;
    /**
     * The placeholder child that every test starts with. While it is still child 0, no payment
     * view was attached.
     */
    private View old;

    /** Builds the component on the screen, as App Inventor does. */
    protected abstract void create();

    protected abstract void link(String url);

    protected abstract boolean isLoading();

    protected abstract void cancel();

    protected abstract String name();

    protected abstract WebView web();

    protected abstract TextView text();

    protected abstract ProgressDialog waitDialog();

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        arrangement = screen.arrangement();
        old = new View(screen);
        ((ViewGroup) arrangement.getView()).addView(old);
        // create() runs last because subclasses build the component on screen, which must exist by
        // then.
        create();
    }

    /**
     * The arrangement's first child: the placeholder until a link attaches the payment layout,
     * which is web()'s parent.
     */
    protected View shown() {
        return ((ViewGroup) arrangement.getView()).getChildAt(0);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The components read a null active network as offline.
     */
    protected void loseTheNetwork() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /** Clicks a dialog's button; the dialog hands the click on through the main looper. */
    protected static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the click handler that the button posted.
        ShadowLooper.idleMainLooper();
    }

    protected WebViewClient client() {
        return shadowOf(web()).getWebViewClient();
    }

    /**
     * Prefixes each expected name with the component name, overwriting the caller's array, and
     * compares it with the whole list in order. No arguments expects no events.
     */
    protected void assertEvents(String... events) {
        for (int i = 0; i < events.length; i++)
            events[i] = name() + "." + events[i];
        assertEquals(Arrays.asList(events), screen.events);
    }

    @Test
    public void anHttpsUrlStartsThePayment() {
        link(URL);

        assertEvents("onStart()");
        assertTrue(isLoading());
        assertEquals(1, ((ViewGroup) arrangement.getView()).getChildCount());
        // The one child is the layout that holds the WebView, so the placeholder was removed.
        assertSame(web().getParent(), shown());
        assertEquals(View.VISIBLE, shown().getVisibility());
        assertEquals(URL, shadowOf(web()).getLastLoadedUrl());
        assertTrue(waitDialog().isShowing());
    }

    @Test
    public void withoutNetworkItRaisesOnErrorAndAttachesNothing() {
        loseTheNetwork();
        link(URL);

        assertEvents("onError()");
        assertFalse(isLoading());
        assertSame(old, shown());
    }

    @Test
    public void aUrlWithoutHttpsStartsNothing() {
        link(WITHOUT_HTTPS);

        assertEvents();
        assertFalse(isLoading());
        assertSame(old, shown());
    }

    @Test
    public void pageStartShowsLoadingAndPageFinishShowsThePage() {
        link(URL);
        // Dismissed first, so the next checks show that onPageStarted shows the wait dialog again.
        waitDialog().dismiss();

        // Page start hides the WebView behind a "Loading..." text. Page finish swaps them back,
        // closes the dialog and loads a script that hides an element of the page.
        client().onPageStarted(web(), URL, null);
        assertEquals(View.GONE, web().getVisibility());
        assertEquals(View.VISIBLE, text().getVisibility());
        assertEquals("Loading...", text().getText().toString());
        assertTrue(waitDialog().isShowing());

        client().onPageFinished(web(), URL);
        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(View.GONE, text().getVisibility());
        assertFalse(waitDialog().isShowing());
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("style.display='none'"));
    }

    /**
     * Shared by both subclasses. The success dialog's negative button is the one that raises
     * onComplete and hides the payment view.
     */
    protected void completeThroughTheSuccessDialog() {
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Payment Successful", shadowOf(success).getTitle().toString());
        click(success, AlertDialog.BUTTON_NEGATIVE);

        assertEvents("onStart()", "onComplete()");
        assertEquals(View.GONE, shown().getVisibility());
        assertFalse(isLoading());
    }

    @Test
    public void successTextFoundOnThePageCompletesThePaymentOnce() {
        link(URL);
        client().onPageFinished(web(), URL);
        // Two seconds let the delayed work after page finish run before the find listener is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        WebView.FindListener page = findListener();

        // A finished search with zero matches shows nothing, so the latest dialog is still the
        // wait dialog. One match completes the payment.
        page.onFindResultReceived(0, 0, true);
        assertSame(waitDialog(), ShadowDialog.getLatestDialog());
        page.onFindResultReceived(0, 1, true);
        completeThroughTheSuccessDialog();

        Dialog shown = ShadowDialog.getLatestDialog();
        // Later matches neither show another dialog nor raise another onComplete.
        page.onFindResultReceived(0, 1, true);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEvents("onStart()", "onComplete()");
    }

    /**
     * The WebView keeps the listener set by setFindListener inside a distributor object. Both
     * private fields are read by reflection, so this depends on those Android field names.
     */
    private WebView.FindListener findListener() {
        try {
            Field distributor = WebView.class.getDeclaredField("mFindListener");
            distributor.setAccessible(true);
            Object listeners = distributor.get(web());
            Field user = listeners.getClass().getDeclaredField("mUserFindListener");
            user.setAccessible(true);
            return (WebView.FindListener) user.get(listeners);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cancelAsksAndYesCancelsNoKeepsThePayment() {
        link(WITHOUT_HTTPS);
        // With no payment loading, Cancel_Payment shows no dialog.
        cancel();
        assertSame(waitDialog(), ShadowDialog.getLatestDialog());

        link(URL);
        cancel();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit ?", shadowOf(ask).getMessage().toString());
        // No keeps the payment going. A second cancel builds a fresh dialog, and its Yes raises
        // onCancel and hides the view.
        click(ask, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(isLoading());
        assertEvents("onStart()");

        cancel();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(ask, again);
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertEvents("onStart()", "onCancel()");
        assertFalse(isLoading());
        assertEquals(View.GONE, shown().getVisibility());
    }

    @Test
    public void losingTheConnectionRaisesOnErrorOnceForEachPayment() {
        // The network present at the start is saved, so each round can restore it after losing it.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // Two rounds show that the loss is reported once per payment and that the second payment
        // is watched again after the first one ended.
        for (int payment = 1; payment <= 2; payment++) {
            screen.events.clear();
            shadowOf(connectivity()).setActiveNetworkInfo(network);
            link(URL);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEvents("onStart()");

            loseTheNetwork();
            // Three idle seconds let the delayed connection check notice the loss.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEvents("onStart()", "onError()");
            assertEquals(View.GONE, shown().getVisibility());
            assertFalse(isLoading());
        }
    }
}
