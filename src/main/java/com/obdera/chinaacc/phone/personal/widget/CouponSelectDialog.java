/*
 * A dialog that keeps ItemSelectDialog's window setup but shows an AddressPicker instead. Cancel
 * dismisses it, and OK passes the picked address to a listener.
 */
package com.obdera.chinaacc.phone.personal.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.phone.personal.widget.dialog.AddressPicker;

public class CouponSelectDialog extends ItemSelectDialog {
	AddressPicker addressPicker;

	public CouponSelectDialog(Context context) {
		super(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addressPicker = new AddressPicker(getContext());
		// Replaces the content view set by super.onCreate; the full-width bottom placement set
		// there still applies.
		setContentView(addressPicker.getView());

		addressPicker.getCancelView().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CouponSelectDialog.this.dismiss();
			}
		});
	}

	/**
	 * Must be called after onCreate, because addressPicker is null until then.
	 */
	public void setOnAddressSelectedListener(
			final EmptyCallback<AddressPicker.AddressResult> listener) {
		addressPicker.getOkView().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismisses before notifying; a null listener just closes the dialog.
				CouponSelectDialog.this.dismiss();
				if (listener != null)
					listener.onSuccess(addressPicker.getAddressResult());
			}
		});
	}
}
