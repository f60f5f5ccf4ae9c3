/*
 * A WebView that turns on JavaScript, wide viewport and overview mode and swallows long presses.
 * Both constructors run setup after super, so a view built in code and one inflated with
 * attributes are configured alike. With a wrap_content height, measuring forces an exact height of
 * 9/16 of the width.
 */
package yt.DeepHost.Mega_Video_Player.library.mian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class MegaWebView extends WebView {
    public MegaWebView(Context context) {
        super(context);
        setup(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setup(Context context) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        setLongClickable(false);
        // Returning true marks the long press as consumed, so the WebView's default long-press
        // handling does not run.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public MegaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * For example, a width spec of 1080 px yields an exact height of 9720 / 16 = 607 px; any other
     * height setting passes the parent's spec through unchanged.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a wrap_content height, size the view to a 16:9 aspect ratio of its width
        super.onMeasure(widthMeasureSpec, getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) * 9/16, View.MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
