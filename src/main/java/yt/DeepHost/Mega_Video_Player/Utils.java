/*
 * Runs code on the main thread and converts dp to pixels for the player code.
 */
package yt.DeepHost.Mega_Video_Player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

public class Utils {
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(boolean postAlways, Runnable action) {
        // postAlways queues the action even on the main thread; otherwise it runs at once when
        // already there.
        if (postAlways || Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(action);
        } else {
            action.run();
        }
    }

    public static void runOnUiThread(Runnable action) {
        runOnUiThread(false, action);
    }

    /**
     * Scales by screen density and truncates; at density 1.5, 15 dp gives 22 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
