// Stand-in for App Inventor, the host that loads these extensions; no registry serves it.
package com.google.appinventor.components.runtime;

/**
 * dispatchEvent returns void here, unlike App Inventor's boolean.
 */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    /** Hands the event with its arguments to the screen the component was built on. */
    public static void dispatchEvent(Component component, String eventName, Object... args) {
        ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
    }
}
