// Stand-in for App Inventor, the host that loads these extensions; no registry serves it.
package com.google.appinventor.components.runtime;

/**
 * Empty here; App Inventor's Component declares constants and methods.
 */
public interface Component {
}
