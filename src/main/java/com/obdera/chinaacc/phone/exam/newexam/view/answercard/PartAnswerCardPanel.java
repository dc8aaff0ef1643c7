/*
 * Renders one exam part as a title line above a grid of answer cells. bindPart asks the attached
 * PanelDelegate for the part's info and builds the title from it. It then gives the inner
 * PartAnswerCardView a new PanelAdapter, which maps the part's local cell positions to absolute
 * question positions by adding the part's offset. The delegate must be attached before bindPart.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.answercard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionState;
import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamUtils;

/**
 * 答题卡Panel View
 */
public class PartAnswerCardPanel extends LinearLayout {

	private TextView titleView;

	private PartAnswerCardView cardView;

	/**
	 * This initializer runs after the superclass constructor, so the 10 dp value is ready when
	 * initLayout uses it for the top padding and the title padding.
	 */
	private final int padding = UiHelper.dipToPx(getContext(), 10);

	public PartAnswerCardPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLayout(context);
	}

	public PartAnswerCardPanel(Context context) {
		super(context);

		initLayout(context);
	}

	private void initLayout(Context context) {
		setOrientation(VERTICAL);
		setPadding(0, padding, 0, 0);

		titleView = createTitleView(context);

		cardView = new PartAnswerCardView(context);

		addView(titleView);
		addView(cardView);
	}

	private TextView createTitleView(Context context) {
		TextView titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextAppearance(context, R.style.exam_normal_text);
		titleView.setPadding(padding, 0, padding, 0);
		return titleView;
	}

	public void bindPart(Context context, int partIndex, int offset,
			int countPerRow) {
		QuestionState partInfo = delegate.getPartInfo(partIndex);
		setTitle(partInfo, partIndex);

		// A new adapter is created on each bind, so rebinding rebuilds every cell of the part.
		PanelAdapter adapter = new PanelAdapter(context, partIndex, offset,
				countPerRow);
		cardView.setAdapter(adapter);
	}

	private void setTitle(QuestionState partInfo, int partIndex) {
		StringBuilder titleBuilder = new StringBuilder();
		// The title reads as the numeral ExamUtils gives for partIndex+1, then "、", then the part
		// title. After that, in brackets, come the question count from getPosition and the
		// per-question score from getState; partIndex 0 uses the numeral for 1.
		titleBuilder.append(ExamUtils.toChineseNumber(partIndex + 1)).append(
				"、");
		titleBuilder.append(partInfo.getTitle()).append("(");
		titleBuilder.append("共").append(partInfo.getPosition()).append("题, ");
		titleBuilder.append("每题").append(partInfo.getState()).append("分");
		titleBuilder.append(")");
		titleView.setText(titleBuilder.toString());
	}

	private class PanelAdapter extends AnswerCardAdapter {

		private final int partIndex, offset, columnCount;

		public PanelAdapter(Context context, int partIndex, int offset,
				int columnCount) {
			super(context);
			this.partIndex = partIndex;
			this.offset = offset;
			this.columnCount = columnCount;
		}

		/**
		 * Maps a cell's position within this part to its position across all parts: with offset 5,
		 * cell 2 becomes 7.
		 */
		private int toAbsoluteIndex(int itemIndex) {
			return offset + itemIndex;
		}

		@Override
		public int getColumnCount() {
			return this.columnCount;
		}

		@Override
		public AnswerItemView.AnswerItemModel getItemModel(int position) {
			int absoluteIndex = toAbsoluteIndex(position);
			return delegate.getItemModel(absoluteIndex);
		}

		@Override
		public int getCount() {
			// The cell count is the part's question count, read from the delegate on each call.
			return delegate.getQuestionCount(partIndex);
		}

		@Override
		public void onItemClick(int position) {
			int absoluteIndex = toAbsoluteIndex(position);
			delegate.onItemClick(absoluteIndex);
		}

	}

	public void setDelegate(PanelDelegate delegate) {
		this.delegate = delegate;
	}

	private PanelDelegate delegate;

	public static abstract class PanelDelegate {
		public abstract int getQuestionCount(int partIndex);

		public abstract AnswerItemView.AnswerItemModel getItemModel(int position);

		public abstract QuestionState getPartInfo(int partIndex);

		public abstract void onItemClick(int position);

		public void attach(PartAnswerCardPanel view) {
			view.setDelegate(this);
		}
	}

}
