// Stand-in for App Inventor, the host that loads these extensions; no registry serves it.
package com.google.appinventor.components.runtime;

/** The screen as the companion app runs it while the app is being built. */
public class ReplForm extends Form {
}
