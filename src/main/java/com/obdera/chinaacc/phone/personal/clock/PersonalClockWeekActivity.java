/*
 * Lets the user pick the repeat days for a clock. The current repeat text arrives under
 * "clockTime". It is handed to RepeatFragment through the static RepeatFragment.repeatText before
 * the fragment is added. Saving turns the fragment's selected days into a repeat text. Cancel and
 * the back key return the original text unchanged. Every exit sets RESULT_OK with tag "1" and a
 * "result" extra, which is what the setting page's onActivityResult reads.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.personal.clock.fragment.RepeatFragment;
import com.obdera.chinaacc.phone.personal.clock.pages.DayItem;

import java.util.ArrayList;
import java.util.List;

public class PersonalClockWeekActivity extends BaseTitleActivity {

	private List<DayItem> selectedDays;

	private String originalRepeat = "";

	RepeatFragment repeatFragment;

	/**
	 * setBackground, called below, needs API level 16.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("\u91cd\u590d");
		getRightView().setBackground(null);
		getRightView().setText("\u4fdd\u5b58");
		getRightView().setOnClickListener(saveClickListener);
		getLeftView().setOnClickListener(cancelClickListener);

		originalRepeat = this.getIntent().getExtras().getString("clockTime");

		repeatFragment = new RepeatFragment();
		// The static field is assigned before addFragment, so the value is in place before the
		// fragment is attached.
		RepeatFragment.repeatText = originalRepeat;
		addFragment(repeatFragment);

	}

	private String buildRepeatText() {
		String repeatText = "";
		selectedDays = new ArrayList<DayItem>();
		// The freshly created list is replaced at once by the fragment's own list.
		selectedDays = repeatFragment.getSelectedDays();
		if (selectedDays != null) {

			// Selecting all seven days gives a single fixed text. Otherwise each day name that
			// matches a branch appends a label. Labels follow the list order, and every label
			// except the first branch's carries a leading space. Days matching the first and then
			// the third branch give "周一 周三". A name matching no branch adds nothing, so the result
			// can be "".
			if (selectedDays.size() == 7) {
				repeatText = "\u6bcf\u5929";
			} else {
				for (int i = 0; i < selectedDays.size(); i++) {
					String day = selectedDays.get(i).getDayName();
					if (("\u6bcf\u5468\u4e00").equals(day))
						repeatText = repeatText + "周一";
					else if (("\u6bcf\u5468\u4e8c").equals(day))
						repeatText = repeatText + " 周二";
					else if (("\u6bcf\u5468\u4e09").equals(day))
						repeatText = repeatText + " 周三";
					else if (("\u6bcf\u5468\u56db").equals(day))
						repeatText = repeatText + " 周四";
					else if (("\u6bcf\u5468\u4e94").equals(day))
						repeatText = repeatText + " 周五";
					else if (("\u6bcf\u5468\u516d").equals(day))
						repeatText = repeatText + " 周六";
					else if (("\u6bcf\u5468\u65e5").equals(day))
						repeatText = repeatText + " 周日";

				}
			}
		} else {
			// A null list gives the same literal that the setting page uses as its default repeat
			// text.
			repeatText = "\u4ec5\u4e00\u6b21";
		}

		return repeatText;
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String repeatText = buildRepeatText();
			// An empty text shows a hint and keeps this page open, with no result set.
			if (repeatText.equals("")) {
				ClockHintDialog.showHint(
						getApplicationContext(),
						R.drawable.course_labelzy,
						R.string.repeat_input);
			} else {
				Intent intent = new Intent();
				intent.putExtra("tag", "1");
				intent.putExtra("result", repeatText);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Returns the unchanged original text so the caller, which always reads data, gets a
			// result intent.
			Intent intent = new Intent();
			intent.putExtra("tag", "1");
			intent.putExtra("result", originalRepeat);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// The back key behaves like cancel and is consumed; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("tag", "1");
			intent.putExtra("result", originalRepeat);
			setResult(RESULT_OK, intent);
			finish();
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
}
