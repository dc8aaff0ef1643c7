/*
 * Base fragment for question pages: it keeps the attaching Context, offers empty onShown and
 * onPositionChanged hooks for subclasses, and loads a transition animation by resource id when the
 * support library returns none.
 */
package com.obdera.chinaacc.phone.exam.newexam.ui.question;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class BaseQuestionFragment extends Fragment {
	public Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	protected void onShown() {
	}

	protected void onPositionChanged(int index) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation a = super.onCreateAnimation(transit, enter, nextAnim);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (a == null && nextAnim != 0) {
					a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
				}
			}
		} catch (Exception e) {
			// A failed load is only logged, and the method then returns the support library's
			// result, which is null in that case.
			e.printStackTrace();
		}
		return a;
	}

}
