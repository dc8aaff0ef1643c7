/*
 * Builds a widget's view tree from annotations. createView stores the context, inflates the layout
 * named by the class's ContentLayout annotation, and then fills each ViewId field of the subclass
 * with the matching view from that layout. If shouldSetContentView returns true, the inflated view
 * also becomes the Activity's content, so the context must then be an Activity. The inflated view
 * is kept privately and returned, and the context stays available to subclasses.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class AnnotatedWidget {
    private View contentView;
    protected Context context;

    /**
     * Chooses how an id is looked up. The container is cast to View or Activity, so passing the
     * wrong kind throws ClassCastException.
     */
    public enum ViewFinder {
        VIEW {
            public View findView(Object container, int id) {
                return ((View) container).findViewById(id);
            }
        },
        ACTIVITY {
            public View findView(Object container, int id) {
                return ((Activity) container).findViewById(id);
            }
        };

        public abstract View findView(Object container, int id);
    }

    protected abstract boolean shouldSetContentView();

    // Inflates the layout named by the class's @ContentLayout annotation, if any.
    private void inflateContentLayout(Context context) {
        // Only annotations written on the runtime class itself are seen, and ContentLayout is not
        // inherited. A class without it leaves contentView untouched, which is null on the first
        // call.
        Annotation[] annotations = getClass().getDeclaredAnnotations();
        if (annotations != null && annotations.length > 0) {
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == ContentLayout.class) {
                    this.contentView = View.inflate(context, ((ContentLayout) annotation).layout(), null);
                    return;
                }
            }
        }
    }

    public View createView(Context context) {
        this.context = context;
        inflateContentLayout(context);
        // Without a ContentLayout annotation, no fields are bound and null is returned.
        if (this.contentView != null) {
            bindViews(this.contentView);
            if (shouldSetContentView()) {
                ((Activity) context).setContentView(this.contentView);
            }
        }
        return this.contentView;
    }

    public void bindViews(View parentView) {
        injectViews(this, parentView, ViewFinder.VIEW);
    }

    // Assigns every @ViewId field of the handler the view found in the container.
    public void injectViews(Object handler, Object container, ViewFinder viewFinder) {
        if (handler != null) {
            // getDeclaredFields covers only the handler's own class, so ViewId fields declared in
            // a superclass stay unset. An id missing from the container assigns null, and a field
            // of a type the view can't be stored in raises the wrapped IllegalArgumentException.
            Field[] declaredFields = handler.getClass().getDeclaredFields();
            if (declaredFields != null && declaredFields.length > 0) {
                for (Field field : declaredFields) {
                    if (field.isAnnotationPresent(ViewId.class)) {
                        ViewId viewId = field.getAnnotation(ViewId.class);
                        try {
                            field.setAccessible(true);
                            field.set(handler, viewFinder.findView(container, viewId.id()));
                        } catch (IllegalArgumentException e) {
                            throw new RuntimeException("IllegalArgumentException, View for id=" + viewId.id(), e);
                        } catch (IllegalAccessException e2) {
                            throw new RuntimeException("IllegalAccessException, View for id=" + viewId.id(), e2);
                        }
                    }
                }
            }
        }
    }
}
