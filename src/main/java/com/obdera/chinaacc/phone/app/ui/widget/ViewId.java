/*
 * Gives a field the view id that AnnotatedWidget.injectViews assigns to it. It is read at runtime
 * by reflection.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    int id();
}
