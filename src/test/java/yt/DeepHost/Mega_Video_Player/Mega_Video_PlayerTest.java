/*
 * Drives Mega_Video_Player on a Robolectric Screen through the shadow of its WebView. The
 * arrangement given to the player starts with one placeholder child, so each test can see whether
 * the player replaced it. Page callbacks are called by hand on the clients the player installed.
 * The main looper is idled by whole seconds to run the player's delayed work, and the last loaded
 * URL then shows which script the player sent. Events come back as strings in screen.events, and
 * the calls a page would make into the "valid" interface are made from a second thread.
 */
package yt.DeepHost.Mega_Video_Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.google.appinventor.components.runtime.AndroidViewComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import yt.DeepHost.Mega_Video_Player.Layout.activity_player;
import yt.DeepHost.Mega_Video_Player.library.mian.MegaWebView;
import yt.DeepHost.Screen;

@RunWith(RobolectricTestRunner.class)
public class Mega_Video_PlayerTest {
    /**
     * setUp's Video_ID("AbC123#key") must turn into this page: the whole id, hash and key
     * included, follows the embed path.
     */
    private static final String EMBED = "https://mega.nz/embed/AbC123#key";
    private Screen screen;
    private Mega_Video_Player player;
    private AndroidViewComponent arrangement;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        player = new Mega_Video_Player(screen);
        arrangement = screen.arrangement();
        ((ViewGroup) arrangement.getView()).addView(new View(screen));
        player.Video_ID("AbC123#key");
    }

    private String lastUrl() {
        return shadowOf(player.megaWebView).getLastLoadedUrl();
    }

    @Test
    public void showsThePlayerAndLoadsTheEmbedPage() {
        player.Mega_Video_Player(arrangement);

        ViewGroup view = (ViewGroup) arrangement.getView();
        // Exactly one child means the placeholder was removed before the player layout was added.
        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof activity_player.layout);
        assertSame(player.megaWebView, view.findViewWithTag("megaWebView"));
        assertEquals(EMBED, lastUrl());
    }

    @Test
    public void aSecondPlayerDestroysTheFirst() {
        player.Mega_Video_Player(arrangement);
        MegaWebView first = player.megaWebView;

        // A second call on the same player destroys the old WebView and loads the page again in a
        // new one.
        player.Mega_Video_Player(arrangement);

        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(EMBED, lastUrl());
    }

    @Test
    public void withoutNetworkTheArrangementKeepsItsChildren() {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        View old = ((ViewGroup) arrangement.getView()).getChildAt(0);

        player.Mega_Video_Player(arrangement);

        assertSame(old, ((ViewGroup) arrangement.getView()).getChildAt(0));
        assertNull(player.megaWebView);
    }

    /**
     * Finishing the page starts a poll one second later. The poll is an evaluateJavascript call,
     * and its callback is returned so that the test can answer it as the page would.
     */
    private ValueCallback<String> pollAfterPageFinish() {
        player.Mega_Video_Player(arrangement);
        shadowOf(player.megaWebView).getWebViewClient().onPageFinished(player.megaWebView, EMBED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(player.megaWebView).getLastEvaluatedJavascriptCallback();
    }

    @Test
    public void pollsUntilThePlayerIsReadyThenHooksItsEventsAndAutoPlays() {
        ValueCallback<String> poll = pollAfterPageFinish();
        assertTrue(shadowOf(player.megaWebView).getLastEvaluatedJavascript().contains("filename"));

        // "null" is the JSON answer while the player has no file yet. Nothing new is loaded, and
        // another poll with a new callback follows a second later.
        poll.onReceiveValue("null");
        assertEquals(EMBED, lastUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ValueCallback<String> again = shadowOf(player.megaWebView).getLastEvaluatedJavascriptCallback();
        assertNotSame(poll, again);

        // A file name means the player is ready. The hook script that wires progress to
        // valid.onProgress loads at once, and with AutoPlay on a click script follows a second
        // later.
        again.onReceiveValue("\"video.mp4\"");
        assertTrue(lastUrl().contains("valid.onProgress(currentTime,duration)"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(lastUrl().contains("vid.click()"));
    }

    @Test
    public void withAutoPlayOffTheReadyPlayerIsNotClicked() {
        player.AutoPlay(false);
        // With AutoPlay off, two seconds after the ready answer the last loaded script is still
        // the hook script, whose text includes valid.onComplete, so no click was sent.
        pollAfterPageFinish().onReceiveValue("\"video.mp4\"");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(lastUrl().contains("valid.onComplete()"));
    }

    @Test
    public void controlsSendTheirScriptOnlyOnceAPlayerExists() {
        // Before Mega_Video_Player has run there is no WebView, so each control must do nothing
        // rather than fail.
        player.Play();
        player.onPause();
        player.onResume();
        player.Stop_Playing();
        assertNull(player.megaWebView);

        player.Mega_Video_Player(arrangement);
        player.Play();
        assertTrue(lastUrl().contains("vid.click()"));
        player.onPause();
        assertTrue(lastUrl().contains("vid.pause()"));
        player.onResume();
        assertTrue(lastUrl().contains("vid.play()"));
        // Stop_Playing replaces the page with about:blank instead of sending a script.
        player.Stop_Playing();
        assertEquals("about:blank", lastUrl());
    }

    /**
     * Each public method with this name on the object bound as "valid" is invoked on a new thread
     * and joined, as a page calls in off the UI thread. setAccessible is needed when the bound
     * object's class is not public.
     */
    private void callFromThePage(String name, Object... args) throws Exception {
        Object valid = shadowOf(player.megaWebView).getJavascriptInterface("valid");
        for (Method method : valid.getClass().getMethods())
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                Thread page = new Thread(() -> {
                    try {
                        method.invoke(valid, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
                page.start();
                page.join();
            }
    }

    @Test
    public void progressAndCompletionFromThePageAreRaisedOnTheUiThread() throws Exception {
        player.Mega_Video_Player(arrangement);

        // 65 seconds read 01:05. 3725 seconds are 1 hour, 2 minutes and 5 seconds, so they read
        // 01:02:05 with the hours shown.
        callFromThePage("onProgress", 65, 3725);
        callFromThePage("onComplete");
        // Nothing is raised on the calling thread. Both events are posted to the main looper and
        // appear in order only after it is idled.
        assertTrue(screen.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Mega_Video_Player.onProgress(01:05, 01:02:05)", "Mega_Video_Player.onComplete()"),
                screen.events);
    }

    @Test
    public void fullscreenShowsTheVideoOverTheWindowAndASecondRequestClosesIt() {
        player.Mega_Video_Player(arrangement);
        WebChromeClient chrome = shadowOf(player.megaWebView).getWebChromeClient();
        View video = new View(screen);
        boolean[] hidden = {false};
        assertNull(chrome.getDefaultVideoPoster());

        // The first custom view raises onFullScreen, goes onto the window's decor view and turns
        // the screen to landscape. The default video poster is non-null only while a view is
        // shown.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(Collections.singletonList("Mega_Video_Player.onFullScreen()"), screen.events);
        assertSame(screen.getWindow().getDecorView(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        assertNotNull(chrome.getDefaultVideoPoster());

        // A second onShowCustomView while one is shown acts as a close: the shown view is removed,
        // its callback runs, onExitFullScreen is raised and the screen returns to portrait.
        chrome.onShowCustomView(new View(screen), () -> { });
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals("Mega_Video_Player.onExitFullScreen()", screen.events.get(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertNull(chrome.getDefaultVideoPoster());
    }

    @Test
    public void withFullscreenModeOffNoCustomViewShows() {
        // With fullscreen_mode false, onShowCustomView neither attaches the view nor raises an
        // event.
        player.fullscreen_mode = false;
        player.Mega_Video_Player(arrangement);
        View video = new View(screen);

        shadowOf(player.megaWebView).getWebChromeClient().onShowCustomView(video, () -> { });

        assertNull(video.getParent());
        assertTrue(screen.events.isEmpty());
    }

    @Test
    public void theSpinnerShowsWhileThePageLoads() {
        player.Mega_Video_Player(arrangement);
        View spinner = arrangement.getView().findViewWithTag("progressBar");
        WebChromeClient chrome = shadowOf(player.megaWebView).getWebChromeClient();

        // The spinner tagged progressBar is visible below 100 percent and gone at 100.
        chrome.onProgressChanged(player.megaWebView, 40);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        chrome.onProgressChanged(player.megaWebView, 100);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /**
     * A minimal main-frame GET request, so that shouldOverrideUrlLoading can be called with any
     * URL.
     */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void linksAreOfferedToOtherAppsOrDropped() {
        player.Mega_Video_Player(arrangement);
        WebViewClient client = shadowOf(player.megaWebView).getWebViewClient();

        // A web link returns true without starting anything, so the WebView neither loads it nor
        // hands it to another app.
        assertTrue(client.shouldOverrideUrlLoading(player.megaWebView, link("https://example.com/")));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Other schemes are offered to other apps as an ACTION_VIEW intent that carries the URL.
        assertTrue(client.shouldOverrideUrlLoading(player.megaWebView, link("tel:123")));
        Intent offered = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offered.getAction());
        assertEquals(Uri.parse("tel:123"), offered.getData());

        // checkActivities(true) makes the shadow refuse intents that no activity resolves. This
        // case checks that such a link is still consumed and starts nothing.
        shadowOf(screen.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(player.megaWebView, link("nothing-handles:this")));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * With a wrap-content height, MegaWebView takes 9/16 of the exact width: 1080 * 9 / 16 =
     * 607.5, kept as 607. An exact height such as 500 is kept as given.
     */
    @Test
    public void aWrapContentHeightMeasuresSixteenByNine() {
        MegaWebView view = new MegaWebView(screen);
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(607, view.getMeasuredHeight());

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.measure(width, View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(500, view.getMeasuredHeight());
    }
}
