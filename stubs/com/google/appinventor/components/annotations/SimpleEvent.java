// Stand-in for App Inventor, the host that loads these extensions; no registry serves it.
package com.google.appinventor.components.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * No elements here, unlike App Inventor's SimpleEvent, which takes a description.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SimpleEvent {
}
