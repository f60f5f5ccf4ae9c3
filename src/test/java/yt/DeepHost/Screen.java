/*
 * Robolectric builds this activity as the screen in every test. dispatchEvent records each event
 * as a string instead of running blocks. arrangement() gives each caller a new, empty LinearLayout
 * wrapped as an AndroidViewComponent.
 */
package yt.DeepHost;

import android.view.View;
import android.widget.LinearLayout;

import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.List;

/** A screen of App Inventor's stand-in that keeps the events it receives, as Component.event(arguments). */
public class Screen extends Form {
    /**
     * Kept in the order raised; tests clear it and compare it in full.
     */
    public final List<String> events = new ArrayList<>();

    @Override
    public void dispatchEvent(Component component, String eventName, Object... args) {
        // The prefix is the component's simple class name, and the arguments are joined by ", ",
        // giving for example Mega_Video_Player.onProgress(01:05, 01:02:05).
        events.add(component.getClass().getSimpleName() + "." + eventName + "(" + String.join(", ", strings(args)) + ")");
    }

    /**
     * String.valueOf turns a null argument into null. With no arguments, the entry ends in ().
     */
    private static List<String> strings(Object[] args) {
        List<String> strings = new ArrayList<>();
        for (Object arg : args)
            strings.add(String.valueOf(arg));
        return strings;
    }

    /** An arrangement, as App Inventor hands it to a block. */
    public AndroidViewComponent arrangement() {
        // Each call makes a new layout, so two arrangements never share children.
        final LinearLayout layout = new LinearLayout(this);
        return new AndroidViewComponent() {
            @Override
            public View getView() {
                return layout;
            }
        };
    }
}
