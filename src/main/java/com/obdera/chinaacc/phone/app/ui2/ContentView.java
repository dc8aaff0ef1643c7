/*
 * Runtime-retained class annotation giving the layout resource id that BaseInjectView inflates as
 * the root view.
 */
package com.obdera.chinaacc.phone.app.ui2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ContentView {
	public int layoutId();
}
