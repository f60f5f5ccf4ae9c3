// Stand-in for App Inventor, the host that loads these extensions; no registry serves it.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The screen: an activity that contains its components and receives the events they raise. */
public class Form extends Activity implements ComponentContainer {
    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    /** Receives an event that a component built on this screen raised; a screen's blocks override it. */
    public void dispatchEvent(Component component, String eventName, Object... args) {
    }
}
