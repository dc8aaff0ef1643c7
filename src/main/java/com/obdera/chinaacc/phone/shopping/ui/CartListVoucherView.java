/*
 * A list-row view for one voucher: it inflates its own layout into itself, shows a name and a
 * price, and keeps a check box whose state is reported to an outside listener. A click anywhere on
 * the row toggles the box, and the box's change handler then swaps its background drawable and
 * calls the VoucherChangeListener with the new state and the bound DownloadTask. That listener is
 * called without a null check, so setOnChangeListener must be called before the first toggle.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.model.DownloadTask;

public class CartListVoucherView extends LinearLayout {

	private RelativeLayout voucherLayout;
	private TextView voucherNameView;
	private TextView voucherPriceView;
	private CheckBox checkBox;
	private DownloadTask voucherBean;

	public DownloadTask getVoucherBean() {
		return voucherBean;
	}

	/**
	 * Only the background is switched to the checked drawable here; the check box's own checked
	 * state is not changed.
	 */
	public void setVoucherBean(DownloadTask voucherBean) {
		this.voucherBean = voucherBean;

		if (voucherBean.isDownloaded()) {
			checkBox.setBackgroundResource(R.drawable.voucher_icon_checkok);
		}
	}

	public CartListVoucherView(Context context) {
		super(context);
		initView();
	}

	public CartListVoucherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CartListVoucherView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	private void initView() {
		// With attachToRoot true the returned view is this LinearLayout itself, so the lookups
		// below search the freshly inflated children.
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_cart_list_voucher, this, true);
		voucherLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_voucher);
		voucherPriceView = (TextView) rootView.findViewById(R.id.voucherPrice);
		voucherNameView = (TextView) rootView.findViewById(R.id.tv_voucher);
		checkBox = (CheckBox) rootView.findViewById(R.id.btn_isCheck);
		checkBox.setOnCheckedChangeListener(checkedChangeListener);

		// At construction the view has no parent yet, so getRootView() resolves to this view and
		// the whole row becomes clickable.
		getRootView().setOnClickListener(rootClickListener);
	}

	public void setVoucherPrice(float price) {
		// String.valueOf gives the float's default text, e.g. 12.5f shows as "12.5" and 10f as
		// "10.0".
		voucherPriceView.setText(String.valueOf(price));
	}

	public void setVoucherName(String name) {
	    voucherNameView.setText(name);
	}

	public View.OnClickListener rootClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// setChecked fires checkedChangeListener, so a row click takes the same path as
			// tapping the box directly.
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				changeListener.onVoucherChecked(true, voucherBean);
				checkBox.setBackgroundResource(R.drawable.voucher_icon_checkok);
			} else {
				changeListener.onVoucherChecked(false, voucherBean);
				checkBox.setBackgroundResource(R.drawable.voucher_icon_check_no);
			}
		}
	};

	public interface VoucherChangeListener {
		void onVoucherChecked(boolean isChecked, DownloadTask bean);
	}

	public void setOnChangeListener(VoucherChangeListener listener) {
		changeListener = listener;
	}

	public VoucherChangeListener changeListener;
}
