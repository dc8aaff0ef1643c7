/*
 * Shows an order's price breakdown as an eight-cell grid of label and amount pairs, plus a
 * separate amount-due text. The grid is empty until setData stores an order. setData's
 * notifyDataSetChanged then makes the adapter report eight cells and rebuild them from the order's
 * getters.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.model.OrderInfo;

public class OrderWidget extends LinearLayout {

    private GridView gridView;
    private TextView tvMoney;

    public OrderWidget(Context context) {
        super(context);
        init();
    }

    public OrderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public OrderWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_order_list_view, this, true);
        gridView = (GridView) root.findViewById(R.id.gv);
        tvMoney = (TextView) root.findViewById(R.id.tv_money);
        // Field initializers run after the LinearLayout constructor and before init(), so adapter
        // already exists here even though it is declared below.
        gridView.setAdapter(adapter);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reporting zero cells until an order is set keeps getView from reading a null order.
            return order == null ? 0 : 8;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            // Inflates a new cell on every call. Even positions hold labels; odd positions hold
            // the matching amount, right-aligned in the accent colour and followed by 元.
            View view = View.inflate(getContext(), R.layout.item_order_widget,
                    null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv);
            switch (position) {
            case 0:
                tvTitle.setText("所选课程原价共计");
                break;
            case 1:
                tvTitle.setText(order.getTotalPrice() + "元");
                tvTitle.setGravity(Gravity.RIGHT);
                tvTitle.setTextColor(Color.parseColor("#e49212"));
                break;
            case 2:
                tvTitle.setText(discountText());
                break;
            case 3:
                tvTitle.setText(order.getOrderMoney()+"元");
                tvTitle.setGravity(Gravity.RIGHT);
                tvTitle.setTextColor(Color.parseColor("#e49212"));
                break;
            case 4:
                tvTitle.setText("您的现金账户");
                break;
            case 5:
                tvTitle.setText(order.getCashBalance() + "元");
                tvTitle.setGravity(Gravity.RIGHT);
                tvTitle.setTextColor(Color.parseColor("#e49212"));
                break;
            case 6:
                tvTitle.setText("您的学习卡账户");
                break;
            case 7:
                tvTitle.setText(order.getCardBalance() + "元");
                tvTitle.setGravity(Gravity.RIGHT);
                tvTitle.setTextColor(Color.parseColor("#e49212"));
                break;
            default:
                break;
            }
            return view;
        }
    };

    /**
     * Discount type "1" yields an optional coupon name and comma, then the rate with 折, then 优惠价;
     * any other type yields only 优惠价. For example, coupon name "A" and rate 8.5 give "A,8.5折优惠价",
     * and a blank name gives "8.5折优惠价".
     */
    private SpannableStringBuilder discountText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if ("1".equals(order.getDiscountType())) {
            // The trim makes a name of only spaces count as absent.
            if (!TextUtils.isEmpty(order.getCouponName().trim())) {
                ssb.append(order.getCouponName()).append(",");
            }
            int start = ssb.length();
            ssb.append(order.getDiscountRate()).append("折");
            int end = ssb.length();
            ssb.append("优惠价");
            // Colours the rate and "折", whatever the coupon prefix or rate length.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e49212")),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.append("优惠价");
        }
        return ssb;
    }

    /**
     * Null until setData is called; the adapter reads every amount from it.
     */
    private OrderInfo order;

    public void setData(OrderInfo order) {
        // The order is stored before notifying, so the grid rebuilds from the new order, and then
        // the amount due is shown.
        this.order = order;
        adapter.notifyDataSetChanged();
        tvMoney.setText(order.getNeedMoney());
    }
}
