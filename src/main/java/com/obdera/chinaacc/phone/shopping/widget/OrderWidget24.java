/*
 * Shows an order summary: count, order amount, card and cash balances, and the amount still
 * needed, whose row is shown or hidden. setData(OrderInfo) parses the order's amount strings into
 * a LayoutBounds. setData(LayoutBounds) then writes each amount as two-decimal text and picks a
 * mode for the needed row.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.model.LayoutBounds;
import com.obdera.chinaacc.phone.shopping.model.OrderInfo;

import java.math.BigDecimal;

public class OrderWidget24 extends LinearLayout {

    @SuppressLint("NewApi")
    public OrderWidget24(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindViews();
    }

    public OrderWidget24(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public OrderWidget24(Context context) {
        super(context);
        bindViews();
    }

    private TextView orderNum;
    private TextView orderMoney;
    private TextView cardBalance;
    private TextView accountBalance;
    private View needLayout;
    private TextView needMoney;

    private void bindViews() {
        // Passing this as root attaches the layout to the widget, and every constructor runs this
        // binding.
        View root = View.inflate(getContext(), R.layout.widget_order_24, this);
        orderNum = (TextView) root.findViewById(R.id.order_num);
        orderMoney = (TextView) root.findViewById(R.id.order_money);
        cardBalance = (TextView) root.findViewById(R.id.card_balance);
        accountBalance = (TextView) root.findViewById(R.id.account_balance);
        needLayout = root.findViewById(R.id.rlNeed);
        needMoney = (TextView) root.findViewById(R.id.need_money);
    }

    /**
     * 模式，-1:余额不足， 0：差额，1：余额足够
     * 
     * @param mode
     * @see OrderWidget24#diffAmount(float, float)
     */
    private void setMode(int mode) {
        // Mode -1 shows the "need" row, as mode 0 does.
        switch (mode) {
        case -1:
            needLayout.setVisibility(View.VISIBLE);
            break;
        case 0:
            needLayout.setVisibility(View.VISIBLE);
            break;
        case 1:
            needLayout.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * The fields are reused: left is the order amount, top the card balance, right the cash
     * balance, bottom the amount needed and gravity the order count. For example, left 100 and
     * bottom 30 differ by 70, so mode 0 shows 30.00. Left 50 and bottom 80 differ by -30, so mode
     * -1 shows 80.00. A positive difference with a needed amount of 0 or less selects mode 1. A
     * null summary changes nothing.
     */
    public void setData(LayoutBounds summary) {
        // 设置订单信息
        if (summary != null) {
            orderNum.setText(String.valueOf(summary.gravity));
            orderMoney.setText(String.format("%.2f", summary.left));
            // 设置余额
            cardBalance.setText(String.format("%.2f", summary.top));
            accountBalance.setText(String.format("%.2f", summary.right));
            // 设置差额
            float money = summary.bottom;
            // 计算余额
            if (diffAmount(summary.left, summary.bottom) > 0) {
                if (money <= 0) {
                    setMode(1);
                } else {
                    setMode(0);
                    needMoney.setText(String.format("%.2f", summary.bottom));
                }
            } else {
                setMode(-1);
                needMoney.setText(String.format("%.2f", summary.bottom));
            }
        }
    }

    public void setData(OrderInfo order) {
        // 转成本地使用的格式
        LayoutBounds bounds = toSummary(order);
        setData(bounds);
    }

    private LayoutBounds toSummary(OrderInfo order) {
        LayoutBounds summary = new LayoutBounds();
        summary.gravity = 0;
        // Float.valueOf throws NumberFormatException for a non-numeric amount string. Because
        // gravity is fixed at 0, this path always shows an order count of 0.
        summary.left = Float.valueOf(order.orderMoney);
        summary.bottom = Float.valueOf(order.needMoney);
        summary.right = Float.valueOf(order.cashBalance);
        summary.top = Float.valueOf(order.cardBalance);
        return summary;
    }

    /**
     * 计算两个金额之差，四舍五入保留两位小数
     * 
     * @return a - b
     */
    private float diffAmount(float a, float b) {
        // Subtracts as BigDecimal and rounds half-up to two places, so 10.5 and 3.25 give 7.25.
        BigDecimal da = new BigDecimal(a);
        BigDecimal db = new BigDecimal(b);
        return da.subtract(db).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
