/*
 * Shows one question's options as a list in one of three layouts: single choice, multiple choice
 * or true/false. Single and true/false clicks store the chosen index and set state on every
 * OptionVO, while multiple-choice clicks toggle indexes in a list. Each OptionVO keeps the
 * ViewHodler it was last bound to, so a click can redraw other visible rows directly, and getView
 * redraws each row from the stored choice when it rebinds. After submitClickBool, clicks change
 * nothing, and callers read the answer through the two getters.
 */
package com.obdera.webcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.vo.OptionVO;
import com.obdera.webcast.vo.QuestionVO;

import java.util.ArrayList;
import java.util.Collections;

public class MyRadioAdapter extends BaseAdapter {
    private int itemClicked = -1;
    private LayoutInflater inflater;
    /**
     * Held by reference; clicks write state on its elements.
     */
    private ArrayList<OptionVO> data;
    //单选服务
    private int radioAnserIndex = -1; //用来判断单选选择了哪一个
    //多选服务
    private ArrayList<Integer> checkAnserIndex = new ArrayList<Integer>();
    //定义的类别，分三种，单选：for radio，多选 for check 对错：judge 
    private int type;
    private int lastBoundPosition;
    /**
     * Once set by submitClickBool it stays true; nothing in this class resets it.
     */
    private Boolean submitClick = false;

    public MyRadioAdapter(Context context, ArrayList<OptionVO> data, int type) {
        this.data = data;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    //这里我定义了一个listView控件要使用的 他自带的类
    public final class ViewHodler {
        public TextView optionContent;
        public TextView optionName;
        public ImageView optionImage;
        public View view;
        public int position;
    }

    /**
     * Linear search for the option whose last bound holder is this object; ViewHodler doesn't
     * override equals, so this compares identity. Several options can point to one recycled
     * holder, and the first in list order wins; null if none.
     */
    public OptionVO get_vo(ViewHodler value)
    {
        for(OptionVO vo:data)
        {
            if (vo.viewHolder != null && vo.viewHolder.equals(value))
            {
                return vo;
            }
        }
        return null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        final OptionVO vo = data.get(position);
        System.out.println("点击的position："+position);
        lastBoundPosition=position;
        ViewHodler holder;
        if (convertView == null) { // 把它初始化化

            holder = new ViewHodler();
            // type must be one of the three QuestionVO constants. The true/false layout has no
            // content text, so optionContent stays null for it, which the type check before
            // setText allows for.
            switch (type) {
                case QuestionVO.TYPE_RADIO:
                    convertView = inflater.inflate(R.layout.radio_option, null);
                    holder.optionName = (TextView) convertView.findViewById(R.id.optionName);
                    holder.optionContent = (TextView) convertView.findViewById(R.id.optionContent);
                    holder.optionImage = (ImageView) convertView.findViewById(R.id.radioSelected);
                    break;
                case QuestionVO.TYPE_CHECK:
                    convertView = inflater.inflate(R.layout.check_option, null);
                    holder.optionName = (TextView) convertView.findViewById(R.id.checkName);
                    holder.optionContent = (TextView) convertView.findViewById(R.id.checkContent);
                    holder.optionImage = (ImageView) convertView.findViewById(R.id.checkSelected);
                    break;
                case QuestionVO.TYPE_BOOL:
                    convertView = inflater.inflate(R.layout.bool_option, null);
                    holder.optionName = (TextView) convertView.findViewById(R.id.boolName);
                    holder.optionImage = (ImageView) convertView.findViewById(R.id.boolSelected);
                    break;
            }
            holder.view = convertView;
            holder.position = position; // 标记这个值得 意思是，点击的时候能记录
            vo.viewHolder = holder;
            convertView.setTag(holder);    //OnClick(holder) 可以得出
            // Attached once per new view; it reads the holder from the tag at click time, so after
            // recycling it acts on the position the holder was last bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            if (!submitClick) {
                ViewHodler holder = (ViewHodler) v.getTag();
                System.out.println("点击的position2："+holder.position);
                // The clicked option is marked as chosen before branching by type.
                data.get(holder.position).state= 1;

                switch (type) {
                    case QuestionVO.TYPE_CHECK:
                        //这个多选。思路就是，每一个checkAnserIndex 进行
                        //循环判断，当你的position(对应的文档中低多少个选项)
                        // 是否已经存在了数组中，没有存在，就进行进一步的操作
                        //存在的话，把数组中已经存在的点击项remove,并变为默认图片
                        boolean found = false;
                        ImageView imageView = holder.optionImage;
                        // With [2], clicking 2 finds it, removes it, shows the empty box and
                        // returns; clicking 4 reaches the last element without a match and
                        // appends, giving [2, 4]. The sort runs only on iterations that are
                        // neither a match nor the last, so the list can stay unsorted until a
                        // later click.
                        for (int o = 0; o < checkAnserIndex.size(); o++) {
                            if (checkAnserIndex.get(o) == holder.position) {//选中情况
                                found = true;
                                checkAnserIndex.remove(o);
                                imageView.setImageResource(R.drawable.checkbtn);
                                return;
                            }
                            if (o == checkAnserIndex.size() - 1 && !found) {//没有
                                imageView.setImageResource(R.drawable.checkselectedbtn);
                                checkAnserIndex.add(holder.position);
                                break;
                            }
                            Collections.sort(checkAnserIndex);
                        }
                        // An empty list skips the loop, so the first selection is added here;
                        // after an append in the loop the size is nonzero and this doesn't run.
                        if (checkAnserIndex.size() == 0) {
                            checkAnserIndex.add(holder.position);
                            imageView.setImageResource(R.drawable.checkselectedbtn);
                        }
                        break;
                    //这个是单选判断，思路是 首先要判断出来用户点击的是哪一個position
                    // 然后先复制点击的position中的全局单选 变量，
                    // 然后把其它的状态保持为0，把自己的状态置为1
                    case QuestionVO.TYPE_RADIO:
                    case QuestionVO.TYPE_BOOL:
                        radioAnserIndex = holder.position;
                        // Stays null until the loop reaches the clicked index; after that, a later
                        // option still pointing at the same recycled holder is skipped, so it
                        // doesn't turn the clicked row back to unselected.
                        ViewHodler clickedHolder = null;
                        for (int o = 0; o < data.size(); o++) {
                            OptionVO temp_vo = data.get(o);
                            if (holder.position != o) {
                                if (temp_vo.viewHolder != null && !temp_vo.viewHolder.equals(clickedHolder)) {
                                    temp_vo.viewHolder.optionImage.setImageResource(R.drawable.radiobtn);
                                }
                                temp_vo.state = 0;
                            } else {
                                temp_vo.state = 1;
                                clickedHolder = temp_vo.viewHolder;
                                temp_vo.viewHolder.optionImage.setImageResource(R.drawable.radioselectedbtn);
                            }
                        }
                        break;
                }
            }
            }

        });
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        //为控件赋值，一定要放在判断之后，否则null pointer
        if (type != QuestionVO.TYPE_BOOL) holder.optionContent.setText(vo.optionContent);
        holder.optionName.setText(vo.optionName);
        // Rebinding moves this holder to the new option, while the option it served before keeps
        // its own reference, which is how several options come to share a holder.
        holder.position = position; // 标记这个值得
        vo.viewHolder = holder;





        // Multiple-choice images follow the selected indexes, so a recycled check row shows the
        // state of the option it is now bound to.
        if (type != QuestionVO.TYPE_CHECK) {
            // Single and true/false images come from each option's state, 0 meaning unselected.
            ImageView ivButtonBg = vo.viewHolder.optionImage;
            if (vo.state == 0)
                ivButtonBg.setImageResource(R.drawable.radiobtn);
            else ivButtonBg.setImageResource(R.drawable.radioselectedbtn);
        } else {
            holder.optionImage.setImageResource(checkAnserIndex.contains(position)
                    ? R.drawable.checkselectedbtn : R.drawable.checkbtn);
        }
        return convertView;
    }

    //这个是单选后面提交时的判断选择哪一项
    public int getRadioSelePosition() {
        // -1 until a single-choice or true/false option is clicked.
        return this.radioAnserIndex;
    }

    public void submitClickBool() {
        submitClick = true;
    }

    public ArrayList<Integer> getCheckSelePosition() {
        // Returns the live list, not a copy, so later clicks change what the caller holds; its
        // order may not be sorted.
        return this.checkAnserIndex;
    }
}
