/*
 * Holds the views of one question row, filled once by EssenceAdapter.bindChildViews and kept as
 * the row's tag so recycled rows skip findViewById. Fields are public so the adapter's bind
 * helpers can set text, visibility and listeners on them directly; itemLayout and titleText are
 * not filled by that method.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.chinaacc.phone.faq.view2.CollapsibleTextView;

public class FaqChildViewHolder {
	public RelativeLayout itemLayout;
	public TextView titleText;
	public ImageView essenceImage;
	public TextView questionTimeText;
	public TextView questionTitleText;
	public ExamView questionWebView;
	public LinearLayout questionLayout;
	public LinearLayout questionMediaLayout;
	public LinearLayout questionImageLayout;
	public LinearLayout voicePlayerLayout;
	public ImageView playerStateImage;
	public LinearLayout trySendLayout;
	public TextView playerTimeText;
	public TextView trySendText;
	public TextView deleteText;
	public LinearLayout answerLayout;
	public TextView answerTimeText;
	public CollapsibleTextView answerText;
	public ExamView answerWebView;
	public LinearLayout continueAskLayout;
}
