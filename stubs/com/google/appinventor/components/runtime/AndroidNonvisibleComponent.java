// Stand-in for App Inventor, the host that loads these extensions; no registry serves it.
package com.google.appinventor.components.runtime;

/** A component with no view of its own, built on a screen. */
public abstract class AndroidNonvisibleComponent implements Component {
    final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }
}
