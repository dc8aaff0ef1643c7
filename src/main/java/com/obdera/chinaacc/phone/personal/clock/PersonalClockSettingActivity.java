/*
 * Lets the user add or edit one clock entry. loadClock reads the "clockPosition" extra. An empty
 * value starts a new clock, with the wheels at the current time and default name and repeat texts.
 * Any other value loads the stored entry and sets the wheels from its time. Both wheels feed
 * updateSelectedTime, which keeps selectedTime current. The name and repeat rows open sub-pages
 * for a result, and onActivityResult writes the returned text back according to its "tag". Saving
 * asks for confirmation, then updates or inserts through ClockDao and starts PersonalClockService.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.personal.clock.adapter.SimpleNumberRange;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.clock.db.ClockItem;
import com.obdera.chinaacc.phone.personal.clock.pages.OnWheelChangedListener;
import com.obdera.chinaacc.phone.personal.clock.pages.TimeWheelView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

import java.util.Calendar;

/**
 * 设置闹钟页面
 * */
public class PersonalClockSettingActivity extends BaseActivity {

	/**
	 * nameText and periodText are the source of the name and repeat values written by saveNewClock
	 * and updateClock.
	 */
	private TextView nameText, periodText,

	rightButton, leftButton, barTitle;

	private RelativeLayout nameLayout, periodLayout;

	private View titleBar;

	/**
	 * Zero-padded "HH:mm" text, set from the wheels when the page opens and whenever a wheel
	 * changes.
	 */
	private String selectedTime;

	private ClockItem clockEntity;

	/**
	 * Lookup and update key taken from the launching intent; the empty string marks a new clock.
	 */
	private String clockPosition;

	TimeWheelView hourWheel;
	TimeWheelView minuteWheel;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.phone_layout_clock);

	}

	@Override
	protected void initData() {

		titleBar = findViewById(R.id.clock_setting_title);

		rightButton = (TextView) titleBar.findViewById(R.id.bar_right);
		rightButton.setText("\u4fdd\u5b58");

		barTitle = (TextView) titleBar.findViewById(R.id.bar_title);
		barTitle.setText("\u8bbe\u7f6e\u95f9\u949f");

		leftButton = (TextView) titleBar.findViewById(R.id.bar_left);

		nameText = (TextView) findViewById(R.id.personal_clock_title);
		periodText = (TextView) findViewById(R.id.personal_clock_prider);

		nameLayout = (RelativeLayout) findViewById(R.id.personal_clock_relative);
		periodLayout = (RelativeLayout) findViewById(R.id.period_layout);

		hourWheel = (TimeWheelView) findViewById(R.id.hour);
		hourWheel.setBackgroundStyle(1);
		// updateSelectedTime uses the wheel's current item index as the hour, which holds because
		// this range starts at 0.
		hourWheel.setAdapter(new SimpleNumberRange(0, 23));
		hourWheel.setCyclic(true);

		minuteWheel = (TimeWheelView) findViewById(R.id.mins);
		// The minute range also starts at 0, so the item index equals the minute; "%02d" only
		// affects how the wheel displays it.
		minuteWheel.setAdapter(new SimpleNumberRange(00, 59, "%02d"));
		minuteWheel.setBackgroundStyle(2);
		minuteWheel.setCyclic(true);

		// One shared listener rebuilds selectedTime from both wheels whichever one moved.
		hourWheel.addChangingListener(wheelListener);
		minuteWheel.addChangingListener(wheelListener);

		// Runs last, because it positions the wheels and fills the text views found above.
		loadClock();

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void bindListeners() {
		// 绑定监听器
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		periodLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {

	}

	private void openSubPage(Class targetClass, String passdata) {
		Intent intent = new Intent(this, targetClass);
		// Both sub-pages receive their current text under the same key and share request code 0,
		// so onActivityResult tells their replies apart by the "tag" extra instead.
		intent.putExtra("clockTime", passdata);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.bar_left:
			finish();
			break;
		case R.id.bar_right:

			// A non-empty key means editing, and the confirmed save overwrites the entry through
			// updateClock.
			if (!"".equals(clockPosition)) {
				final ExitDialog dialog = new ExitDialog(this);
				dialog.show();
				ExitDialog.ExitDialogView dialogView = dialog.getContentView();
				dialogView.messageView.setText("\u5c0f\u7c73\u7cfb\u7edf\u4f1a\u6709\u5ef6\u65f6\uff0c\u786e\u5b9a\u4fdd\u5b58\u5417\uff1f");
				dialogView.exitView.setText("\u786e\u5b9a");
				dialog.setConfirmListener(new View.OnClickListener() {
					// 点击确认
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The dialog is dismissed before the write, and the activity closes only
						// after updateClock has run.
						updateClock();
						finish();

					}
				});
				// Applied after show; it stops the back key from closing the dialog.
				dialog.setCancelable(false);
			} else if (hasClock(selectedTime) && "".equals(clockPosition)) {
				ClockHintDialog.showHint(this,
						R.drawable.course_labelzy,
						R.string.personal_has_clock);
			} else {

				final ExitDialog dialog = new ExitDialog(this);
				dialog.show();
				ExitDialog.ExitDialogView dialogView = dialog.getContentView();
				dialogView.messageView.setText("\u5c0f\u7c73\u7cfb\u7edf\u4f1a\u6709\u5ef6\u65f6\uff0c\u786e\u5b9a\u4fdd\u5b58\u5417\uff1f");
				dialogView.exitView.setText("\u786e\u5b9a");
				dialog.setConfirmListener(new View.OnClickListener() {
					// 点击确认
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						saveNewClock();
						finish();

					}
				});
				dialog.setCancelable(false);
			}
			break;
		case R.id.personal_clock_relative:
			// The current trimmed name is handed over so the sub-page can start from it.
			openSubPage(PersonalClockNameActivity.class, nameText.getText()
					.toString().trim());
			break;
		case R.id.period_layout:
			openSubPage(PersonalClockWeekActivity.class, periodText.getText()
					.toString().trim());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// After the base teardown, any requests this activity registered with the application's
		// cache manager are cancelled.
		super.onDestroy();
		((BaseApplication) getApplication()).getCacheManager().cancelRequests(
				this);
	}

	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onWheelChanged(TimeWheelView wheel, int oldValue,
				int newValue) {
			updateSelectedTime(hourWheel, minuteWheel);
		}
	};

	// builds the "HH:mm" time from the two wheels
	private void updateSelectedTime(final TimeWheelView hourView,
			TimeWheelView minuteView) {
		int hour = hourView.getCurrentItem();
		int minute = minuteView.getCurrentItem();

		// Zero-pads both parts: hour 7 and minute 5 give "07:05", while 13 and 30 give "13:30".
		// loadClock later reads this exact layout back with fixed substrings.
		StringBuffer sb = new StringBuffer();
		if (hour < 10)
			sb.append("0");
		sb.append(hour + ":");

		if (minute < 10)
			sb.append("0");
		sb.append(minute);

		selectedTime = sb.toString();

	}

	private void saveNewClock() {
		// The new entry is kept in the field, unlike updateClock, which builds a local one.
		// Visible, open and tag are all the string "1".
		clockEntity = new ClockItem();
		clockEntity.setName(nameText.getText().toString().trim());
		clockEntity.setVisible(String.valueOf(1));
		clockEntity.setOpen(String.valueOf(1));
		clockEntity.setTime(selectedTime);
		clockEntity.setTag(String.valueOf(1));
		clockEntity.setRepeat(periodText.getText().toString().trim());
		ClockDao.insert(clockEntity);
		startService(new Intent(getApplicationContext(),
				PersonalClockService.class));
	}

	private void updateClock() {
		ClockItem clockEntity = new ClockItem();
		clockEntity.setName(nameText.getText().toString().trim());
		clockEntity.setVisible(String.valueOf(1));
		clockEntity.setOpen(String.valueOf(1));
		clockEntity.setTime(selectedTime);
		clockEntity.setTag(String.valueOf(1));
		clockEntity.setRepeat(periodText.getText().toString().trim());

		// The key passed is clockPosition from the launching intent, not the newly chosen
		// selectedTime.
		ClockDao.update(clockEntity, clockPosition);
		startService(new Intent(getApplicationContext(),
				PersonalClockService.class));
	}

	public void loadClock() {

		// The launching intent must carry extras. Only an exact empty string takes the new-clock
		// branch; any other value, including null for a missing key, takes the edit branch.
		clockPosition = this.getIntent().getExtras().getString("clockPosition");

		if (!"".equals(clockPosition)) {
			ClockItem clockEntity = ClockDao.queryByTime(clockPosition);
			String storedTime = clockEntity.getTime();
			// Expects the "HH:mm" form that updateSelectedTime writes. For "07:05", "07" parses to
			// 7 and "05" to 5.
			String hourText = storedTime.substring(0, 2);
			String minuteText = storedTime.substring(3, 5);

			Integer storedHour = Integer.parseInt(hourText);
			Integer storedMinute = Integer.parseInt(minuteText);

			hourWheel.setCurrentItem(storedHour);
			minuteWheel.setCurrentItem(storedMinute);
			nameText.setText(clockEntity.getName());
			periodText.setText(clockEntity.getRepeat());
		} else {
			// A new clock opens at the device's current hour and minute.
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			hourWheel.setCurrentItem(hour);
			minuteWheel.setCurrentItem(minute);
			nameText.setText("\u95f9\u949f");
			periodText.setText("\u4ec5\u4e00\u6b21");
		}
		// Sets selectedTime once explicitly, so a save without touching either wheel still has a
		// time.
		updateSelectedTime(hourWheel, minuteWheel);
	}

	// a clock exists at this time when a stored entry has a repeat value
	private boolean hasClock(String time) {
		boolean exists = false;
		ClockItem clockEntity = new ClockItem();
		String repeatStr = "";
		// Any exception from the lookup or from reading the repeat leaves repeatStr as "" and the
		// result false. A stored entry whose repeat is null or empty also counts as no clock.
		try {
			clockEntity = ClockDao.queryByTime(time);
			repeatStr = clockEntity.getRepeat();
		} catch (Exception e) {
		}
		if (repeatStr != null && !"".equals(repeatStr))
			exists = true;

		return exists;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is dereferenced without a check, and requestCode and resultCode are ignored. Tag
		// "0" updates the name, and tag "1" updates the repeat text. PersonalClockWeekActivity
		// sends tag "1" on save, cancel and back.
		String tag = data.getExtras().getString("tag");
		String result = data.getExtras().getString("result");
		if (tag.equals("0")) {
			nameText.setText(result);
		} else if (tag.equals("1")) {
			periodText.setText(result);
		}
	}
}
