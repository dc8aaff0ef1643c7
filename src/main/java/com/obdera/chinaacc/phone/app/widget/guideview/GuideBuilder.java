package com.obdera.chinaacc.phone.app.widget.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a Guide shows: the target view to highlight, the dimming, the highlight's shape
 * and padding, the components beside it and how touches behave; createGuide builds it.
 */
public class GuideBuilder {
	/** The highlight is a rectangle (0) or a circle (1). */
	public static final int STYLE_RECT = 0;
	/**
	 * Any graphStyle other than STYLE_CIRCLE draws a rectangle.
	 */
	public static final int STYLE_CIRCLE = 1;

	/**
	 * Hears when the guide appears and goes.
	 */
	public interface GuideBuilderListener {
		void onShown();

		void onDismiss();
	}

	/**
	 * This must be set before show; the target rect is read from it.
	 */
	View targetView;
	/**
	 * 255 gives opaque black, so nothing outside the highlight shows through.
	 */
	int alpha = 255;
	int graphStyle = STYLE_RECT;
	int paddingLeft, paddingTop, paddingRight, paddingBottom;
	/**
	 * By default the mask consumes every touch.
	 */
	boolean outsideTouchable;
	boolean autoDismiss = true;
	boolean overlayTarget;
	GuideBuilderListener listener;
	/**
	 * Kept in add order, so later components are added later to the mask and drawn on top.
	 */
	final List<GuideComponent> components = new ArrayList<GuideComponent>();

	public GuideBuilder setTargetView(View targetView) {
		this.targetView = targetView;
		return this;
	}

	/**
	 * The opacity of the dimming, 0 to 255.
	 */
	public GuideBuilder setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public GuideBuilder setHighTargetGraphStyle(int style) {
		this.graphStyle = style;
		return this;
	}

	/**
	 * The paddings (in pixels) widen the highlight beyond the target on each side; a negative
	 * one narrows it.
	 */
	public GuideBuilder setHighTargetPaddingLeft(int padding) {
		this.paddingLeft = padding;
		return this;
	}

	public GuideBuilder setHighTargetPaddingTop(int padding) {
		this.paddingTop = padding;
		return this;
	}

	public GuideBuilder setHighTargetPaddingRight(int padding) {
		this.paddingRight = padding;
		return this;
	}

	public GuideBuilder setHighTargetPaddingBottom(int padding) {
		this.paddingBottom = padding;
		return this;
	}

	/**
	 * True lets touches through the dimming to the screen below.
	 */
	public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
		this.outsideTouchable = outsideTouchable;
		return this;
	}

	/**
	 * True dismisses the guide at any touch.
	 */
	public GuideBuilder setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
		return this;
	}

	/**
	 * True dims the target too, instead of cutting it out of the dimming.
	 */
	public GuideBuilder setOverlayTarget(boolean overlayTarget) {
		this.overlayTarget = overlayTarget;
		return this;
	}

	public GuideBuilder setOnVisibilityChangedListener(GuideBuilderListener listener) {
		this.listener = listener;
		return this;
	}

	public GuideBuilder addComponent(GuideComponent component) {
		components.add(component);
		return this;
	}

	public Guide createGuide() {
		// Guide keeps this builder itself, so later setter calls affect drawing and touches of a
		// guide already created.
		return new Guide(this);
	}
}
