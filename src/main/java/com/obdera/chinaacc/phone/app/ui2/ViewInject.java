/*
 * Runtime-retained field annotation naming the view id that BaseInjectView finds in the root and
 * assigns to the field.
 */
package com.obdera.chinaacc.phone.app.ui2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ViewInject {
	public int viewId();
}
