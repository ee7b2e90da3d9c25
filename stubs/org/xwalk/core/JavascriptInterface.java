/*
 * Stand-in for org.xwalk.core.JavascriptInterface of Crosswalk (the runtime is not served): marks
 * the methods of an object given to XWalkView.addJavascriptInterface that the page's scripts may
 * call.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
