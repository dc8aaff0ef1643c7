/*
 * Inflates a bar of payment buttons and sets each one's click listener through a setter; the
 * buttons are also public fields, so callers can change them directly. After setup the account-pay
 * button is visible and the view that switches to other methods is hidden. No method here shows
 * that view again.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ConfigManager;

/**
 * 不同支付方式的按钮布局
 */
public class PayBtnsBar extends LinearLayout {
	/** 账户支付 */
	public Button accountPayBtn;
	/** 支付宝 */
	public View aliPayBtn;
	/** 银联支付 */
	public View unionPayBtn;
	/** 学习卡充值 */
	public View cardPayBtn;
	/** 微信支付 */
	public View wxPayBtn;
	/** 账户支付和其他支付的切换View */
	private View otherPayView;
	private View fqPayView;
	/**支付宝分期付*/
	private View aliFqPayView;

	@SuppressLint("NewApi")
	public PayBtnsBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public PayBtnsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PayBtnsBar(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.shop_zhifu_btn_bar, this, true);
		accountPayBtn = (Button) root.findViewById(R.id.account_pay);
		otherPayView = root.findViewById(R.id.other_pay);
		aliPayBtn = root.findViewById(R.id.btn_ali_pay);
		unionPayBtn = root.findViewById(R.id.btn_union_pay);
		cardPayBtn = root.findViewById(R.id.btn_card_pay);
		wxPayBtn = root.findViewById(R.id.btn_wx_pay);
		fqPayView = root.findViewById(R.id.btn_fq_pay);
		aliFqPayView = root.findViewById(R.id.btn_ali_fq_pay);
		
		// 非该域名时，微信支付按钮显示为不可用图标
		String domain = ConfigManager.getInstance().getConfig().getProperty("domain");
		// Calling equals on the literal means a missing domain property (null) also takes the
		// greyed-icon branch. Only the background changes, so the button can still get a listener.
		if (!"@chinaacc.com".equals(domain)) {
			wxPayBtn.setBackgroundResource(R.drawable.payment_icon_normal_wx_no);
		}
		
		accountPayBtn.setVisibility(View.VISIBLE);
		otherPayView.setVisibility(View.GONE);
	}

	/**
	 * Every constructor runs initViews, which looks up each view, so these setters can be called
	 * right after construction; each call replaces the view's click listener.
	 */
	public void setAccountPayListener(OnClickListener l) {
		accountPayBtn.setOnClickListener(l);
	}

	public void setAliPayListener(OnClickListener l) {
		aliPayBtn.setOnClickListener(l);
	}
	public void setAliFQPayListener(OnClickListener l) {
		aliFqPayView.setOnClickListener(l);
	}

	public void setUnionPayListener(OnClickListener l) {
		unionPayBtn.setOnClickListener(l);
	}

	public void setCardPayListener(OnClickListener l) {
		cardPayBtn.setOnClickListener(l);
	}

	public void setWXPayListener(OnClickListener l) {
		wxPayBtn.setOnClickListener(l);
	}

	public void setFQPayListener(OnClickListener l) {
		fqPayView.setOnClickListener(l);
	}
	
}
