// Stand-in for App Inventor, the host that loads these extensions; no registry serves it.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What a component is built in: the screen's activity and the screen itself. */
public interface ComponentContainer {
    Activity $context();

    Form $form();
}
