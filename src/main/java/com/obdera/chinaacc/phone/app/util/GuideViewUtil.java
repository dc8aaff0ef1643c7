/*
 * Highlights a given card view once, using a spotlight overlay with an attached layout, gated by
 * an AppPreferences flag. The public entry point catches and logs any exception from the flow. The
 * flag is set as soon as the current tab is 0, before anything is drawn. The overlay is built on
 * the next global layout pass of the activity's decor view, once views have been laid out.
 */
package com.obdera.chinaacc.phone.app.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.TabMainActivity;
import com.obdera.chinaacc.phone.app.widget.guideview.Guide;
import com.obdera.chinaacc.phone.app.widget.guideview.GuideBuilder;
import com.obdera.chinaacc.phone.app.widget.guideview.GuideComponent;

public class GuideViewUtil {
	public static void showGoldMallGuide(final Activity activity, View card) {
		try {
			// The cast to TabMainActivity inside throws for any other activity type; this catch
			// turns that into a log line.
			showGuideWhenReady(activity, card);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("GuildViewUtil", "showGoldMallGuild: ex = "
					+ (e == null ? "" : e.getMessage()));
		}
	}

	private static void showGuideWhenReady(final Activity activity,
			final View view) {
		// A false flag means the guide has not been shown. On tab 0 the flag is set true
		// immediately, so this path does not run again even if the overlay never appears.
		if (!AppPreferences.getInstance().isShowGoldmallGuidView()) {
			int currentTab = ((TabMainActivity) activity).getTabHost()
					.getCurrentTab();
			Log.d("GuildViewUtil", "showGuideView: " + currentTab);
			if (currentTab == 0) {
				AppPreferences.getInstance().setShowGoldmallGuidView(true);
				Log.d("GridViewAdapter", "getView: 金币商城引导");
				activity
						.getWindow()
						.getDecorView()
						.getViewTreeObserver()
						.addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {

									@Override
									public void onGlobalLayout() {
										// The listener removes itself first so the overlay is
										// built only on the first layout pass. The version check
										// picks the removal method that exists on older releases.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
											activity
													.getWindow()
													.getDecorView()
													.getViewTreeObserver()
													.removeOnGlobalLayoutListener(
															this);
										} else {
											activity
													.getWindow()
													.getDecorView()
													.getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);
										}
										showGuideOverlay(activity, view);
									}
								});
			}
		}
	}

	private static void showGuideOverlay(Activity activity, View view) {
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(view).setAlpha(150).setHighTargetGraphStyle(GuideBuilder.STYLE_CIRCLE)
				.setHighTargetPaddingLeft(5).setHighTargetPaddingTop(5)
				.setHighTargetPaddingRight(-5).setHighTargetPaddingBottom(-5)
				.setOutsideTouchable(true)
				.setAutoDismiss(false).setOverlayTarget(false);
		builder.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {
			@Override
			public void onShown() {

			}

			@Override
			public void onDismiss() {

			}
		});
		// The component below supplies the view shown next to the highlighted target.
		builder.addComponent(new FriendsLayerProvider());
		Guide guide = builder.createGuide();
		guide.setCheckLocationInWindow(true);
		guide.show(activity);
	}

	/**
	 * createView inflates R.layout.layer_frends with no parent, and the remaining getters return
	 * fixed placement values that the guide reads.
	 */
	public static class FriendsLayerProvider implements GuideComponent {
		@Override
		public View createView(LayoutInflater inflater) {
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.layer_frends, null);
			return view;
		}

		@Override
		public int getGravity() {
			return GuideComponent.ANCHOR_LEFT;
		}

		@Override
		public int getPadding() {
			return GuideComponent.FIT_CENTER;
		}

		@Override
		public int getOffsetX() {
			return -10;
		}

		@Override
		public int getOffsetY() {
			return 30;
		}
	}
}
