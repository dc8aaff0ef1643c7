/*
 * Names the layout resource that AnnotatedWidget inflates for a class. It is kept at runtime so
 * reflection can read it.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentLayout {
    int layout();
}
