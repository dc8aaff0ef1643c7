/*
 * Builds a white vertical form of three password rows (old, new and confirm) followed by a save
 * button, all inside one container that getView returns. Each row is a PasswordField that wraps an
 * inflated layout and has setters that wire its delete, eye, focus and text-change behavior, each
 * with an optional callback. None of these setters is called here, so callers install them on each
 * field through getItem. The save button gets no click handler here either; callers reach it
 * through getSaveButton.
 */
package com.obdera.chinaacc.phone.personal.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.item.PersonalInfoList;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.util.ViewUtil;

public class ChangePasswordView extends ExpandableItem<Object, Object>
{
	// 可修改的个人信息item布局
	LinearLayout container;
	TextView saveButton;
	
	public ChangePasswordView(Context context)
	{
		// The base holder is given no view; getView is overridden to return the container instead.
		super(null);
		container = PersonalInfoList.createContainer(context);
		container.setBackgroundColor(Color.WHITE);
		this.populateItems(context);
		
	}
	
	
	public View getSaveButton()
	{
		return saveButton;
	}
	
	/**
	 * Children 0 to 2 are the password rows in the order they were added, and child 3 is the save
	 * button. The cast expects the child's tag to hold its PasswordField.
	 */
	public PasswordField getItem(int i){
		return ((PasswordField) container.getChildAt(i).getTag());
	}
	
	private void populateItems(Context context)
	{
		String[] descList = new String[]{"原  密  码", "新  密  码", "确认密码"};
		String[] hintList = new String[]{"请输入您的原密码", "请输入您的新密码", "请输入确认密码"};
		LinearLayout.LayoutParams layoutPara = null;
		// The loop count matches the length of both label arrays, so adding a row means extending
		// both arrays.
		for (int i = 0; i < 3; i++)
		{
			PasswordField item = new PasswordField(context);
			View view = item.getView();
			// 第一项的顶部marginTop 30dp
			if(i == 0){
				View ll = view.findViewById(R.id.ll);
				// Only the first row gets the 30dp top margin, which is set by editing the
				// existing layout params of its inner ll view in place.
				layoutPara = (LinearLayout.LayoutParams) ll.getLayoutParams();
				layoutPara.topMargin = ViewUtil.dpToPx(30);
			}
			item.descView.setText(descList[i]);
			item.editText.setHint(hintList[i]);
			container.addView(view);
		}
		
		//保存按钮
		saveButton = new TextView(context);
		// The save button spans the full width, with 15dp side margins, 25dp of space above it and
		// 15dp of padding on every side.
		layoutPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = ViewUtil.dpToPx(15);
		layoutPara.setMargins(margin, ViewUtil.dpToPx(25), margin, 0);
		
		saveButton.setText("保存");
		saveButton.setPadding(margin, margin, margin, margin);
		saveButton.setClickable(true);
		saveButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		saveButton.setTextColor(Color.WHITE);
		saveButton.setLayoutParams(layoutPara);
		saveButton.setBackgroundResource(R.drawable.pass_word_bg);
		container.addView(saveButton);
	}
	
	@Override
	public View getView()
	{
		return container;
	}
	
	public class PasswordField extends ExpandableItem<Object, Object>{
		
		/** 灰色线颜色 */
		private final int grayColor = Color.parseColor("#cccccc");
		/** 聚焦时线颜色 */
		private int focusColor = 0;
		/** 删除按钮 */
		public ImageView deleteIcon;
		/** "睁眼"按钮 */
		public ImageView eyeIcon;
		
		/** 输入文本编辑区域 */
		public EditText editText;
		/** 描述 */
		public TextView descView;
		/** 底部线 */
		public View lineView;
		
		public PasswordField(Context context){
			super(View.inflate(context, R.layout.modify_password_item, null));
			// The theme color is read once here, so a later theme change does not reach an
			// existing field's focus line.
			this.focusColor = ThemeColor.themeColor;
			
			deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
			// Stays hidden until the text watcher sees non-empty text.
			deleteIcon.setVisibility(View.INVISIBLE);
			eyeIcon = (ImageView) view.findViewById(R.id.iv_eye);
			// The tag holds the field's mode: true means the text is masked and false means it is
			// shown as plain text.
			eyeIcon.setTag(true);
			editText = (EditText) view.findViewById(R.id.et_pw);
			descView = (TextView) view.findViewById(R.id.tv_desc);
			lineView = view.findViewById(R.id.line);
		}
		/**设置“删除”图标点击监听*/
		public void setClearListener(final ResultCallback<Void> listener)
		{
			deleteIcon.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// If setTextChangedListener was installed, clearing the text also runs that
					// watcher, which hides the delete icon again.
					editText.setText("");
					if(listener != null){
						// Callbacks receive null; they only signal that the event happened.
						listener.onSuccess(null);
					}
				}
			});
		}
		/**设置文字改变监听，更改“X”图标显示情况*/
		public void setTextChangedListener(final ResultCallback<Void> listener)
		{
			editText.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					if (s.length() == 0)
					{
						deleteIcon.setVisibility(View.INVISIBLE);
					}
					else
					{
						deleteIcon.setVisibility(View.VISIBLE);
					}
					if(listener != null){
						listener.onSuccess(null);
					}
				}
			});
		}
		/** 设置焦点监听，更改底部线颜色*/
		public void setFocusListener(final ResultCallback<Void> listener)
		{
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// A focused row's line uses the theme color, and any other row's line uses the
					// light gray.
					int lineColor = (hasFocus) ? focusColor : grayColor;
					
					lineView.setBackgroundColor(lineColor);
					
					if(listener != null){
						listener.onSuccess(null);
					}
				}
			});
		}
		/**设置睁眼按钮点击监听*/
		public void setEyeToggleListener(final ResultCallback<Void> listener)
		{
			eyeIcon.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Flips the Boolean mode and switches both the transformation method and the
					// icon to match the new mode.
					if((Boolean)v.getTag())
					{
						//切换为明文显示
						v.setTag(false);//状态为明文模式
						editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码方式  
						eyeIcon.setImageResource(R.drawable.password_visible_selector);
					}
					else{
						//切换为密码显示
						v.setTag(true);
						editText.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码方式  
						eyeIcon.setImageResource(R.drawable.password_invisble_selector);
					}
					editText.postInvalidate();
					
					// 切换后将EditText光标置于输入文本尾
					CharSequence text = editText.getText();
					if (text instanceof Spannable)
					{
						Spannable spanText = (Spannable) text;
						// Puts the caret after the last character, so switching modes leaves it at
						// the end of the text; the instanceof check skips text that is not
						// Spannable.
						Selection.setSelection(spanText, text.length());
					}
					if(listener != null){
						listener.onSuccess(null);
					}
				}
			});
		}
		
		
	}
}
