// Stand-in for App Inventor, the host that loads these extensions; no registry serves it.
package com.google.appinventor.components.runtime;

import android.view.View;

/** A component that shows a view, such as an arrangement. */
public abstract class AndroidViewComponent implements Component {
    public abstract View getView();
}
