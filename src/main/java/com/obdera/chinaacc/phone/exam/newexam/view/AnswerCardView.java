/*
 * Holds the setup for an answer-card layout. It is a vertical LinearLayout that takes exam
 * sections, question ids and history items through setters and keeps them in fields, next to
 * string-keyed maps of adapters, labels and grids. Both constructors set vertical orientation and
 * build two shared LayoutParams objects first, so the params exist before any child could be
 * added. The setters keep the caller's references as they are, so later changes to those lists or
 * maps show through here.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.SubjectInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerCardView extends LinearLayout
{

	public interface AnswerCardItemListener
	{
	}

	/**
	 * Two params objects built once in initLayoutParams and meant to be reused: itemParams is full
	 * width with 20 px top, bottom and left margins, and gridParams fills the parent with 30 px
	 * side margins and a 2 px bottom margin.
	 */
	LinearLayout.LayoutParams gridParams;
	LinearLayout.LayoutParams itemParams;

	/**
	 * Starts at 0 until setShowMode is called.
	 */
	private int showMode = 0;
	private boolean showPerPartScore = true;
	/**
	 * Every collection starts empty rather than null, so reads before any setter see no entries;
	 * passing null to a setter replaces that guarantee with a null field.
	 */
	private ArrayList<SubjectInfo> paperParts = new ArrayList<SubjectInfo>();
	private ArrayList<String> allExamQuestionIds = new ArrayList<String>();
	private ArrayList<String> answerIds = new ArrayList<String>();
	private HashMap<String, ExamHistoryItem> questionArrays = new HashMap<String, ExamHistoryItem>();

	private ArrayList<String> doneIds = new ArrayList<String>();
	private HashMap<String, BaseAdapter> adapters = new HashMap<String, BaseAdapter>();
	private HashMap<String, TextView> labels = new HashMap<String, TextView>();
	private HashMap<String, GridView> grids = new HashMap<String, GridView>();
	ArrayList<String> sectionKeys = new ArrayList<String>();
	HashMap<String, Object> extras = new HashMap<String, Object>();

	AnswerCardItemListener itemListener;

	public AnswerCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		initLayoutParams();
	}

	public AnswerCardView(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		initLayoutParams();
	}

	private void initLayoutParams()
	{
		// Item
		itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// ----网格
		gridParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Margins are raw pixel values, not dp, so their physical size shrinks on denser screens.
		itemParams.topMargin = 20;
		itemParams.bottomMargin = 20;
		itemParams.leftMargin = 20;
		gridParams.bottomMargin = 2;
		gridParams.leftMargin = 30;
		gridParams.rightMargin = 30;
	}

	public void setShowMode(int showMode)
	{
		this.showMode = showMode;
	}

	public void setPaperParts(ArrayList<SubjectInfo> paperParts)
	{
		// Stores the caller's list itself, so sections added to it later by the caller also appear
		// here.
		this.paperParts = paperParts;
	}

	public void setAllExamQuestionIds(ArrayList<String> allExamQuestionIds)
	{
		this.allExamQuestionIds = allExamQuestionIds;
	}

	public void setQuestionArrays(
			HashMap<String, ExamHistoryItem> questionArrays)
	{
		this.questionArrays = questionArrays;
	}

	public void setShowPerPartScore(boolean showPerPartScore)
	{
		this.showPerPartScore = showPerPartScore;
	}

	public void setAnswerCardItemListener(AnswerCardItemListener listener)
	{
		this.itemListener = listener;
	}

}
