/*
 * Method annotation with no elements, kept at runtime so reflection can detect annotated methods.
 */
package com.dorsavik.android.allfinder.camerasrc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClickAttr {
}
