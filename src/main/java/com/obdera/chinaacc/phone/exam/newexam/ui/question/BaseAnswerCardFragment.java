/*
 * Base for answer-card screens: wraps the subclass layout in a RelativeLayout, then in
 * onActivityCreated binds an AnswerCardView to a BaseHost through a delegate. The delegate
 * forwards part info, item models, part counts and clicks to whatever host is set at call time, so
 * setHost must be called before onActivityCreated.
 */
package com.obdera.chinaacc.phone.exam.newexam.ui.question;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionState;
import com.obdera.chinaacc.phone.exam.newexam.view.answercard.AnswerCardView;
import com.obdera.chinaacc.phone.exam.newexam.view.answercard.AnswerItemView;

public abstract class BaseAnswerCardFragment extends Fragment {
	protected BaseHost host;

	public BaseAnswerCardFragment() {}

	protected abstract int getLayoutId();

	private AnswerCardView findAnswerCard() {
		return (AnswerCardView) getView().findViewById(R.id.answer_card);
	}

	public void bindCard() {
		answerCardDelegate.attach(findAnswerCard());
		findAnswerCard().populatePanels(host.getQuestionTotal(), 4);
	}

	private ViewGroup rootLayout;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = new RelativeLayout(getActivity());
		View contentView = createContentView(inflater, rootLayout, savedInstanceState);
		rootLayout.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return rootLayout;
	}

	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false so that onCreateView adds the view itself with MATCH_PARENT
		// params.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindCard();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only notifies a host set before attach; a host set later is not told.
		if (host != null)
			host.onSheetHidden();
	}

	public void setHost(BaseHost host) {
		this.host = host;
	}

	/**
	 * Reads the host field on every callback instead of capturing it, so a null host throws on the
	 * first callback.
	 */
	private AnswerCardView.AnswerCardDelegate answerCardDelegate = new AnswerCardView.AnswerCardDelegate() {
		@Override
		public QuestionState getPartInfo(int partIndex) {
			return host.getQuestionState(partIndex);
		}

		@Override
		public AnswerItemView.AnswerItemModel getItemModel(int index) {

			return host.getItemView(index);
		}

		@Override
		public int getQuestionCount(int partIndex) {
			return host.getPartQuestionCount(partIndex);
		}

		@Override
		public void onItemClick(int index) {
			host.onItemSelected(index);
		}
	};

	/**
	 * Contract the card needs: total count, per-part state and count, item models, selection
	 * handling and a sheet-hidden notice.
	 */
	public static abstract class BaseHost {
		public abstract AnswerItemView.AnswerItemModel getItemView(int index);

		public abstract int getQuestionTotal();

		public abstract QuestionState getQuestionState(int index);

		public abstract int getPartQuestionCount(int part);

		public abstract void onItemSelected(int index);

		public abstract void onSheetHidden();
	}

}
