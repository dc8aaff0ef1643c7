/*
 * A BaseDialog holding a DatePicker, shown across the full display width at the bottom of the
 * screen. Cancel closes it, and OK closes it and hands the picked date to an EmptyCallback set
 * through setOnItemSelectedListener.
 */
package com.obdera.chinaacc.phone.personal.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.obdera.chinaacc.phone.personal.widget.dialog.DatePicker;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.widget.BaseDialog;

public class ItemSelectDialog extends BaseDialog {
	DatePicker selectView;

	public ItemSelectDialog(Context context) {
		super(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// selectView exists only from this point on, so setOnItemSelectedListener must not be
		// called before onCreate.
		selectView = new DatePicker(getContext());

		setContentView(selectView.getView());

		selectView.getCancelView().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ItemSelectDialog.this.dismiss();
			}
		});
		// resize content width
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		setWidthAndGravity(width, Gravity.BOTTOM);
	}

	public void setOnItemSelectedListener(
			final EmptyCallback<DatePicker.DateResult> listener) {
		selectView.getOkView().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only onSuccess is called here; this dialog never calls the callback's onStart or
				// onFailure.
				ItemSelectDialog.this.dismiss();
				if (listener != null)
					listener.onSuccess(selectView.getDateValue());
			}
		});
	}

	/**
	 * A ResultCallback with empty methods, so a caller overrides only the ones it needs.
	 */
	public static class EmptyCallback<T> implements
			ResultCallback<T> {

		@Override
		public void onFailure(String errorMsg) {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(T t) {
		}
	}
}
