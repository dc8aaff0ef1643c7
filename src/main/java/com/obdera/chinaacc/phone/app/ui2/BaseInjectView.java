/*
 * Base for view wrappers that build their layout by reflection. createView inflates the layout
 * named by the class's ContentView annotation and then fills each ViewInject field with the view
 * of that id from the new root. When the subclass asks for it, createView also makes that root the
 * activity's content. Subclasses call createView once, before touching any injected field or the
 * helpers.
 */
package com.obdera.chinaacc.phone.app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class BaseInjectView {

	protected Context context;

	protected View rootView;

	public BaseInjectView(Context context) {
		super();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Inflation must come first, because fields are searched for in the root it produces. With no
	 * ContentView on the class, rootView stays null, nothing is injected and null is returned.
	 */
	public View createView(Context context) {
		this.context = context;
		inflateLayout(this.context);
		if (rootView != null) {
			injectViews(rootView);
			// A true result requires the context to be an Activity, since it is cast before
			// setContentView.
			if (usesActivityLayout()) {
				((Activity) context).setContentView(rootView);
			}
		}
		return rootView;
	}

	// 根据类上的 ContentView 注解加载布局
	private void inflateLayout(Context context) {
		// Only annotations declared on the concrete class are seen, not those on its superclasses.
		Annotation[] annotations = getClass().getDeclaredAnnotations();
		if (annotations == null || annotations.length <= 0)
			return;
		for (Annotation annotation : annotations) {
			if (annotation.annotationType() == ContentView.class) {
				int layoutId = ((ContentView) annotation).layoutId();
				rootView = View.inflate(context, layoutId, null);
				break;
			}
		}
	}

	private void injectViews(View rootView) {
		injectFields(this, rootView, ViewFinder.VIEW);
	}

	// 为带 ViewInject 注解的字段注入对应的 View
	private void injectFields(final Object handle, final Object finder,
			ViewFinder vf) {
		if (handle == null)
			return;
		Class<?> clazz = handle.getClass();
		// Covers only the runtime class's own fields, so annotated fields in a superclass are left
		// unset. An id missing from the layout leaves the field null, and a view whose type does
		// not fit the field fails as the wrapped IllegalArgumentException.
		Field[] fields = clazz.getDeclaredFields();
		if (fields == null || fields.length <= 0)
			return;
		Field field;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			if (field.isAnnotationPresent(ViewInject.class)) {
				ViewInject viewInject = field
						.getAnnotation(ViewInject.class);
				int viewId = viewInject.viewId();
				try {
					field.setAccessible(true);
					field.set(handle, vf.findView(finder, viewId));
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(
							"IllegalArgumentException, View for id=" + viewId,
							e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(
							"IllegalAccessException, View for id=" + viewId,
							e);
				}
			}
		}
	}

	protected void setClickListeners(View... views) {
		if (views == null || views.length <= 0)
			return;
		for (View view : views) {
			// Every view gets the context as its listener, so the context must implement
			// View.OnClickListener, and createView must already have set it.
			view.setOnClickListener((View.OnClickListener) context);
		}
	}

	public void onViewReady() {
	};

	public void hideViews(View... views) {
		applyVisibility(View.GONE, views);
	}

	public void showViews(View... views) {
		applyVisibility(View.VISIBLE, views);
	}

	public void invisibleViews(View... views) {
		applyVisibility(View.INVISIBLE, views);
	}

	private void applyVisibility(int visibility, View... views) {
		if (views == null || views.length <= 0)
			return;
		for (View view : views) {
			view.setVisibility(visibility);
		}
	}

	public void setText(TextView tv, CharSequence text) {
		tv.setText(text);
	}

	protected abstract boolean usesActivityLayout();

	public enum ViewFinder {
		VIEW {
			@Override
			public View findView(Object finder, int viewId) {
				return ((View) finder).findViewById(viewId);
			}
		},
		ACTIVITY {
			@Override
			public View findView(Object finder, int viewId) {
				return ((Activity) finder).findViewById(viewId);
			}
		};

		public abstract View findView(Object finder, int viewId);
	}
}
