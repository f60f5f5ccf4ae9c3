/*
 * Runs as a JUnit test so that Robolectric can build an Example activity. Its onCreate stacks
 * three arrangements in a vertical column and gives one each to Mega_Video_Player,
 * Instamojo_Payment and Paytm_Payment, taking the video id and both links from system properties.
 * start() then idles the main looper so that posted and delayed work runs, and prints the URL that
 * each component's WebView loaded last. Each event a component raises is printed as it arrives:
 * Example's dispatchEvent lets Screen record the event first, then prints the newest entry.
 */
package yt.DeepHost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import yt.DeepHost.Mega_Video_Player.Mega_Video_Player;
import yt.DeepHost.Payment_Gateway.Instamojo.instamojo_view;
import yt.DeepHost.Payment_Gateway.Instamojo_Payment;
import yt.DeepHost.Payment_Gateway.Paytm.paytm_view;
import yt.DeepHost.Payment_Gateway.Paytm_Payment;

/**
 * The start, not a test: an example screen that does App Inventor's part for the three components under
 * Robolectric, prints each event it receives and the url each WebView loaded. The README names its command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleScreen {

    public static class Example extends Screen {
        Mega_Video_Player player;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            // Each component gets its own arrangement, so a component that replaces an
            // arrangement's children cannot remove another component's view.
            AndroidViewComponent video = arrangement(), instamojo = arrangement(), paytm = arrangement();
            column.addView(video.getView());
            column.addView(instamojo.getView());
            column.addView(paytm.getView());
            setContentView(column);

            // Video_ID and AutoPlay are set before Mega_Video_Player(video) because that call
            // builds the player and loads the page from the id at once. An unset property gives an
            // empty id or link.
            player = new Mega_Video_Player(this);
            player.Video_ID(System.getProperty("video.id", ""));
            player.AutoPlay(true);
            player.Mega_Video_Player(video);
            new Instamojo_Payment(this).Instamojo_Link(instamojo, System.getProperty("instamojo.url", ""));
            new Paytm_Payment(this).Paytm_Link(paytm, System.getProperty("paytm.url", ""));
        }

        @Override
        public void dispatchEvent(Component component, String eventName, Object... args) {
            // Screen appends the event to events, so calling it first makes the last entry the
            // event just raised.
            super.dispatchEvent(component, eventName, args);
            System.out.println(events.get(events.size() - 1));
        }
    }

    @Test
    public void start() {
        Example screen = Robolectric.buildActivity(Example.class).setup().get();
        // Three seconds of virtual time let the components' delayed posts run before the URLs are
        // read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println("Mega_Video_Player loaded " + shadowOf(screen.player.megaWebView).getLastLoadedUrl());
        // webview1 is static, so it holds the WebView that this component class built last.
        System.out.println("Instamojo_Payment loaded " + shadowOf(instamojo_view.webview1).getLastLoadedUrl());
        System.out.println("Paytm_Payment loaded " + shadowOf(paytm_view.webview1).getLastLoadedUrl());
    }
}
