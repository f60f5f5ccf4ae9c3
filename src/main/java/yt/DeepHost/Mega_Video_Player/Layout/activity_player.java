/*
 * Builds a full-screen RelativeLayout in code that stacks a black MegaWebView under a ProgressBar
 * centred in the parent and tinted white. The two children carry the tags "megaWebView" and
 * "progressBar", so they can be found with findViewWithTag rather than by id.
 */
package yt.DeepHost.Mega_Video_Player.Layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import yt.DeepHost.Mega_Video_Player.library.mian.MegaWebView;

public class activity_player {
    public static design_size size;

    public static class layout extends RelativeLayout {

        public layout(Context context) {
            super(context);

            // The static size is overwritten by every new layout, so any reader sees the metrics
            // of the context used for the most recently built one.
            size = new design_size(context);

            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            MegaWebView megaWebView = new MegaWebView(context);
            megaWebView.setTag("megaWebView");
            megaWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            megaWebView.setBackgroundColor(Color.BLACK);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setTag("progressBar");
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(params);

            // SRC_IN keeps the spinner's shape but replaces its colour with white, which stands
            // out against the black web view.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);

            // Add order sets drawing order: the progress bar, added last, is drawn above the web
            // view.
            addView(megaWebView);
            addView(progressBar);
        }
    }
}
