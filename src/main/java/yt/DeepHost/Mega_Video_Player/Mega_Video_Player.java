/*
 * Embeds a video player in an App Inventor screen. The Mega_Video_Player block builds a layout,
 * puts it in a given arrangement, and has Player load the video's embed page into its WebView with
 * JavaScript on. After each page finishes loading, CustomClient starts hide_item, which polls the
 * page every second until its file name shows. It then hides the top bar, ties the video's
 * playing, time and end events to a JavaScript bridge named valid, and clicks play if AutoPlay is
 * on. The bridge raises onPlaying, onProgress and onComplete on the main thread, while Play,
 * onPause, onResume and Stop_Playing act on the current WebView and do nothing before one exists.
 */
package yt.DeepHost.Mega_Video_Player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.transition.R;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ReplForm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import yt.DeepHost.Mega_Video_Player.Layout.activity_player;
import yt.DeepHost.Mega_Video_Player.library.mian.MegaWebView;

@DesignerComponent(version = Mega_Video_Player.VERSION,
        description = "<p>Mega Video Extension<br><br> <a href = \"https://www.youtube.com/c/SampleChannel\" target = \"_blank\">Youtube Channel Link</a> </a></p>",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "aiwebres/icon.png")

@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE")

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public final class Mega_Video_Player extends AndroidNonvisibleComponent implements Component {

    // Kept from construction; the context fields below come from it.
    private final ComponentContainer container;
    public static final int VERSION = 1;
    private boolean isRepl = false ;
    private Context context ;
    private Activity activity ;
    // Read only when Player runs, so changing it affects the next player built, not the current
    // one.
    public boolean fullscreen_mode = true ;
    public String Video_ID = "";
    // Read one second after the event hooks are injected, so a change made before then still
    // applies to the current video.
    private boolean autoplay = true ;
    private boolean  one_time = true;
    // Static, so it holds the bar of the most recently built player. Both chrome clients show and
    // hide it through this field.
    public static ProgressBar progressBar ;


    // The container's context is the screen's Activity. The activity is later used to start intents
    // and change the window for fullscreen.
    public Mega_Video_Player(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        this.context = container.$context();
        this.activity = container.$context();

        if (container.$form() instanceof ReplForm)
            isRepl = true;
    }

    // Holds the argument of the most recent newBuilder call; it is overwritten on every call.
    private static String lastText ;
    // Records the argument in lastText and returns a new builder that already holds it. Callers
    // use newBuilder("") to get an empty builder.
    public static StringBuilder newBuilder(final String str) {
        lastText = str;
        StringBuilder result = new StringBuilder();
        result.append(str);
        return result;
    }

    // True when the system reports any active network. It does not test whether the video host can
    // actually be reached.
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    // Only stored here; Player reads it when the next player is built, so a new ID needs another
    // Mega_Video_Player call to load.
    @SimpleProperty
    public void Video_ID (String Mega_Video_ID) {
        this.Video_ID = Mega_Video_ID;
    }

    // Clicks the page's video element by script, the same step hide_item uses for autoplay.
    @SimpleFunction
    public void Play () {
        if (megaWebView != null)
            megaWebView.loadUrl("javascript:(function(){  var vid = document.getElementById(\"video\");  vid.click();  })()");
    }

    @SimpleProperty
    public void AutoPlay (boolean value) {
        autoplay = value ;
    }

    @SimpleFunction
    public void onPause ( ) {
        if (megaWebView != null)
            megaWebView.loadUrl("javascript:(function(){   var vid = document.getElementById(\"video\");  vid.pause(); })()");
    }

    @SimpleFunction
    public void onResume ( ) {
        if (megaWebView != null)
            megaWebView.loadUrl("javascript:(function(){   var vid = document.getElementById(\"video\");  vid.play(); })()");
    }

    // Loading a blank page also ends the hide_item polling, which stops rescheduling once the
    // WebView's URL is about:blank.
    @SimpleFunction
    public void Stop_Playing () {
        if (megaWebView != null)
            megaWebView.loadUrl("about:blank");
    }

    @SimpleFunction
    public void Mega_Video_Player (AndroidViewComponent arrangement1) {
        // With no active network, nothing is built and no event is raised.
        if (isNetworkConnected()) {

            one_time = true ;
            playerView = new activity_player.layout(context);

            // The layout marks its parts with view tags, so the progress bar and WebView are found
            // by tag rather than by id.
            progressBar = (ProgressBar) playerView.findViewWithTag("progressBar");
            progressBar.setVisibility(View.GONE);

            ViewGroup arrangement = (ViewGroup) arrangement1.getView();
            // Every child of the arrangement is removed, so the player must be the only content
            // there. The last player's WebView is destroyed, which stops its page and media.
            arrangement.removeAllViews();
            if (megaWebView != null)
                megaWebView.destroy();
            arrangement.addView(playerView);

            // Must run after playerView is set, because Player looks up the WebView inside it.
            Player(this);



        }
    }

    View playerView ;
    public MegaWebView megaWebView ;

    // Polls the page every second until the player is ready, then hides the top bar and hooks the video events.
    public void hide_item (final WebView webView) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                webView.evaluateJavascript("(function() { return  document.querySelector('div[class=\"download info-txt big-txt filename\"]').innerHTML; })();",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                if (s != null) {
                                    // evaluateJavascript gives the string "null" while the
                                    // filename element has no content yet. In that case the poll
                                    // is scheduled again one second later, with no limit on
                                    // retries, unless Stop_Playing has unloaded the page.
                                    if (!s.equals("null")) {
                                        // Hides the page's top bar element once the file name
                                        // shows that the player has loaded.
                                        megaWebView.loadUrl("javascript:(function(){   document.querySelector('div[class=\"viewer-top-bl\"]').style.display = 'none'; })()");
                                        // Ties the video's events to the bridge named valid.
                                        // onProgress gets whole seconds, for example 75.9 played
                                        // of 200.4 gives onProgress(75, 200).
                                        megaWebView.loadUrl("javascript:(function() {  var vid = document.getElementById(\"video\");\n" +
                                                "\n" +
                                                "vid.onplaying = function() {\n" +
                                                "  valid.onPlaying();\n" +
                                                "};\n" +
                                                "\n" +
                                                "vid.ontimeupdate = function() {\n" +
                                                "\n" +
                                                "var currentTime = Math.floor(vid.currentTime);\n" +
                                                "var duration = Math.floor(vid.duration);\n" +
                                                "\n" +
                                                "valid.onProgress(currentTime,duration);\n" +
                                                "\n" +
                                                " };\n" +
                                                "\n" +
                                                "vid.onended = function() {\n" +
                                                "    valid.onComplete();\n" +
                                                "};\n" +
                                                "  })()");
                                        // Waits one more second after the hooks are set before the
                                        // optional autoplay click.
                                        Handler handler1 = new Handler();
                                        handler1.postDelayed(new Runnable() {
                                            public void run() {
                                                if (autoplay)
                                                    megaWebView.loadUrl("javascript:(function(){  var vid = document.getElementById(\"video\");  vid.click();  })()");
                                            }
                                        }, 1000);
                                    } else if (!"about:blank".equals(webView.getUrl()))
                                        hide_item(webView);
                                }
                            }


                        });
            }
        }, 1000);
    }

    // Formats in GMT so a time zone offset does not shift the hours, then drops a leading "00:"
    // hour. For example, 75 gives "00:01:15", shown as "01:15", and 3725 gives "01:02:05". The
    // hour field wraps each day, so 90000 gives "01:00:00".
    public String GetTime (final int secondsX) {
        Date date = new Date(secondsX * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formatted = sdf.format(date);
        if (formatted.startsWith("00:"))
            formatted = formatted.substring(3);
        return formatted;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void Player (final Mega_Video_Player Mega) {
        try {
            // If the layout has no view with this tag, megaWebView ends up null and all setup
            // below is skipped.
            megaWebView = (MegaWebView) playerView.findViewWithTag("megaWebView");
        } catch (Exception Cast) { }




        if (megaWebView != null) {

            megaWebView.getSettings().setLoadWithOverviewMode(true);
            megaWebView.getSettings().setUseWideViewPort(true);
            megaWebView.getSettings().setJavaScriptEnabled(true);
            megaWebView.getSettings().setAllowContentAccess(false);
            megaWebView.getSettings().setDisplayZoomControls(false);

            // Its shouldOverrideUrlLoading keeps the WebView on the loaded page, and its
            // onPageFinished starts the hide_item poll.
            megaWebView.setWebViewClient(new CustomClient());

            if (fullscreen_mode)
                megaWebView.setWebChromeClient(new FullscreenChromeClient());
            else
                megaWebView.setWebChromeClient(new NoFullscreenChromeClient());

            // Copied here so the URL uses the ID set when this player was built.
            final String videoId  = Video_ID;

            // A fixed desktop browser user agent string is sent with every request from this
            // WebView.
            String agent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/536.5 (KHTML, like Gecko) Chrome/19.0.1084.9 Safari/536.5";
            megaWebView.getSettings().setUserAgentString(agent);

            String urlVideo = "https://mega.nz/embed/" + videoId ;

            megaWebView.loadUrl(urlVideo);


            // Long presses are consumed so no context menu or text selection appears.
            // onPageFinished repeats this for each page.
            megaWebView.setLongClickable(false);
            megaWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });





            // Registered under the name valid, which the scripts injected by hide_item call.
            // Bridge methods run on a WebView background thread, so each one hands its event to
            // the main thread through Utils.runOnUiThread.
            megaWebView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onProgress(final int current, final int total) {

                    Utils.runOnUiThread(new Runnable() {
                        public void run() {
                            // Raw seconds become display text through GetTime before the event is
                            // raised, for example 75 and 3725 become "01:15" and "01:02:05".
                            Mega_Video_Player.this.onProgress(GetTime(current) , GetTime(total));
                        }
                    });



                }

                @JavascriptInterface
                public void onPlaying() {

                    Utils.runOnUiThread(new Runnable() {
                        public void run() {
                            Mega_Video_Player.this.onPlaying();
                        }
                    });


                }

                @JavascriptInterface
                public void onComplete() {

                    Utils.runOnUiThread(new Runnable() {
                        public void run() {
                            Mega_Video_Player.this.onComplete();
                        }
                    });


                }
            }, "valid");


        }

    }

    @SimpleEvent
    public void onFullScreen () {
        // Raised by FullscreenChromeClient just before it takes over the window.
        EventDispatcher.dispatchEvent(Mega_Video_Player.this, "onFullScreen");
    }

    @SimpleEvent
    public void onProgress (final String current , final String total) {
        // Both arguments are already formatted by GetTime.
        EventDispatcher.dispatchEvent(Mega_Video_Player.this, "onProgress", current , total);
    }

    @SimpleEvent
    public void onPlaying () {
        EventDispatcher.dispatchEvent(Mega_Video_Player.this, "onPlaying");
    }

    @SimpleEvent
    public void onComplete () {
        EventDispatcher.dispatchEvent(Mega_Video_Player.this, "onComplete");
    }

    @SimpleEvent
    public void onExitFullScreen () {
        // Raised by onHideCustomView after the fullscreen view is removed from the window.
        EventDispatcher.dispatchEvent(Mega_Video_Player.this, "onExitFullScreen");
    }


    public class CustomClient extends WebViewClient {

        public CustomClient() {
        }

        /**
         * Runs for every page that finishes, so each load starts a new hide_item poll on the
         * current WebView.
         */
        public void onPageFinished(WebView view, String url) {
            view.setLongClickable(false);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            hide_item(megaWebView);

        }


        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // newBuilder("") turns the request's Uri into a plain string, which URLUtil can test.
            String url = newBuilder("").append(request.getUrl()).toString();

            // Only links whose scheme is not a network scheme go to another app; such links become
            // an ACTION_VIEW intent.
            if (!URLUtil.isNetworkUrl(url)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                } catch (final Exception ex) {
                    // A link that no installed app can open is only logged, and the WebView stays
                    // where it is.
                    ex.printStackTrace();
                }
            }
            // Always true, so the WebView never follows any link itself, including http and https
            // links.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            if (!URLUtil.isNetworkUrl(url)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }



    /* Chrome client that shows the video in fullscreen.
     */
    public class FullscreenChromeClient extends WebChromeClient {
        /**
         * Non-null only while a video is in fullscreen; it also decides whether a default poster
         * is returned.
         */
        public View view_client;
        public CustomViewCallback callback;
        public int savedSystemUiVisibility, savedOrientation;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // With no fullscreen view there is no poster; otherwise a bitmap from the androidx
            // resources is decoded.
            if (view_client == null) {
                return null;
            }
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.abc_switch_thumb_material);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            newBuilder("").append(consoleMessage.message()).append(" at ").append(consoleMessage.sourceId()).append(":").append(consoleMessage.lineNumber()).toString();
            // Returning true marks the message as handled; the text built above is kept only in
            // lastText.
            return true;
        }

        @SuppressLint({"WrongConstant"})
        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            // A second show request while already in fullscreen leaves fullscreen instead.
            if (view_client != null) {
                onHideCustomView();
                return;
            }

            onFullScreen();

            activity.getWindow().getDecorView().setSystemUiVisibility(5894);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Fullscreen playback turns to landscape but still follows the sensor between its two
            // landscape directions.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            view_client = view;
            // Read after the window changes above, so this stores the already changed visibility.
            savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            savedOrientation = activity.getRequestedOrientation();
            callback = customViewCallback;
            ((FrameLayout) activity.getWindow().getDecorView()).addView(view_client, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            activity.getWindow().getDecorView().setSystemUiVisibility(3846);

        }

        public void onHideCustomView() {
            ((FrameLayout) activity.getWindow().getDecorView()).removeView(view_client);
            // Cleared before the callback, so the next show request enters fullscreen again.
            view_client = null;
            onExitFullScreen();

            activity.getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
            // The final visibility is always 0, whatever savedSystemUiVisibility holds.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            // Leaving fullscreen always turns to portrait.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Tells the WebView that the fullscreen view is gone so it can go on playing inline.
            callback.onCustomViewHidden();
            callback = null;

        }

        @Override
        public void onReceivedTitle(WebView webView, String str) {
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Shows the shared bar while a page loads and hides it at 100 percent.
            progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
        }


    }



    /* Chrome client without fullscreen support.
     */
    public class NoFullscreenChromeClient extends WebChromeClient {
        /**
         * Nothing in this class assigns view_client, and it has no onShowCustomView of its own, so
         * the WebView's fullscreen requests are never displayed here.
         */
        public View view_client;
        public CustomViewCallback callback;
        public int savedSystemUiVisibility, savedOrientation;

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (view_client == null) {
                return null;
            }
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.abc_switch_thumb_material);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            newBuilder("").append(consoleMessage.message()).append(" at ").append(consoleMessage.sourceId()).append(":").append(consoleMessage.lineNumber()).toString();
            return true;
        }

        public void onHideCustomView() {
            ((FrameLayout) activity.getWindow().getDecorView()).removeView(view_client);
            view_client = null;
            onExitFullScreen();

            activity.getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            callback.onCustomViewHidden();
            callback = null;

        }

        @Override
        public void onReceivedTitle(WebView webView, String str) {
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Shares the static bar with FullscreenChromeClient: visible while loading, hidden at
            // 100.
            progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
        }


    }

}
