/*
 * One quiz answer choice, holding its letter, text, selection state and adapter view holder.
 */
package com.obdera.webcast.vo;

import com.obdera.webcast.adapter.MyRadioAdapter;

//答题器答案选项
public class OptionVO {
	public String optionContent; //选项内容
	public String optionName; //选项名称(用ABC.. 来表示)
	public int state; //0表示不选中，1表示选中
	public MyRadioAdapter.ViewHodler viewHolder;
}
