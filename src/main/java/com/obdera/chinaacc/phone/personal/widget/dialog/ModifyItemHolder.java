/*
 * Wraps an inflated modify_item layout and exposes its single EditText, found by the id et_modify,
 * so that callers can prefill or read the edited value.
 */
package com.obdera.chinaacc.phone.personal.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ExpandableItem;

/**
 * 编辑item
 */
public class ModifyItemHolder extends ExpandableItem<Object, Object>
{
	EditText editText;

	public ModifyItemHolder(Context context)
	{
		super(View.inflate(context, R.layout.modify_item, null));
		editText = (EditText)view.findViewById(R.id.et_modify);
	}

	public EditText getEditText()
	{
		return editText;
	}
}
