/*
 * A LinearLayout that shows the current time in a child TextView and an AM/PM label, both found by
 * id after inflation. While attached it listens for any change under system settings and, when
 * live, for time tick, time set and time zone broadcasts. Each of these events refreshes the
 * display through updateTime. onFinishInflate must run before attach, because updateTime uses the
 * display, amPm and calendar created there. The registered flag keeps registration and
 * unregistration paired across attach and detach.
 */
package com.obdera.chinaacc.phone.personal.clock.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class TimeViewer extends LinearLayout {

    /**
     * Guards against registering twice on repeated attach and against unregistering when nothing
     * was registered.
     */
    private boolean registered;
    /**
     * When false, no broadcasts are registered and updateTime leaves the calendar's time
     * unchanged. Set it before attaching, because detach reads the same flag to decide whether to
     * unregister the receiver.
     */
    private boolean live = true;

    private ContentObserver observer;
    private AmPmIndicator amPm;
    private Calendar calendar;
    private TextView display;
    private String format;

    // Used by the runnable that refreshes the time.
    private final Handler handler = new Handler();

    // Broadcast receiver to pick up time changes.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Calendar.getInstance uses the current default time zone, so the new calendar
            // reflects the changed zone.
            if (live && action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                calendar = Calendar.getInstance();
            }

            // The refresh is queued on the handler, which is bound to the looper of the thread
            // that created this view.
            handler.post(new Runnable() {
                public void run() {
                    updateTime();
                }
            });
        }
    };

    public TimeViewer(Context context) {
        super(context);
    }

    public TimeViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        display = (TextView) findViewById(R.id.timeDisplay);
        amPm = new AmPmIndicator(this);
        calendar = Calendar.getInstance();
        updateFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (registered)
            return;
        registered = true;

        if (live) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(receiver, filter);
        }

        // Observe changes to the system settings
        observer = new TimeChangeObserver();
        // With notifyForDescendants true, a change to any setting under Settings.System triggers
        // onChange.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, observer);

        updateTime();
    }

    // Clean up broadcast receiver and observer.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!registered)
            return;
        registered = false;
        if (live) {
            getContext().unregisterReceiver(receiver);
        }
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    private void updateTime() {
        if (live) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        final CharSequence date = DateFormat.format(format, calendar);
        display.setText(date);
        // Calendar.AM_PM is 0 for AM and 1 for PM, so true selects the AM text.
        amPm.setPeriod(calendar.get(Calendar.AM_PM) == 0);
    }

    private void updateFormat() {
        amPm.setIndicatorVisible(format == "h:mm");
    }


    public void setLive(final boolean live) {
        this.live = live;
    }

    public void setTypeface(final Typeface typeface) {
        display.setTypeface(typeface);
    }

    // Observes changes to the system settings.
    private class TimeChangeObserver extends ContentObserver {
        public TimeChangeObserver() {
            // onChange is delivered through this handler, on the looper of the thread that
            // attached the view.
            super(new Handler());
        }

        @Override
        public void onChange(final boolean selfChange) {
            updateFormat();
            updateTime();
        }
    }

    // Helper class to manage AM/PM indicator

    static class AmPmIndicator {

        private TextView indicator;
        private String amText;
        private String pmText;

        /**
         * The given view must contain a TextView with id am_pm.
         */
        AmPmIndicator(View view) {
            indicator = (TextView) view.findViewById(R.id.am_pm);

            // Uses the default locale's symbols; index 0 is the AM text and index 1 the PM text.
            String[] strings = new DateFormatSymbols().getAmPmStrings();
            amText = strings[0];
            pmText = strings[1];
        }

        void setIndicatorVisible(boolean visible) {
            final int state = visible ? View.VISIBLE : View.GONE;
            indicator.setVisibility(state);
        }

        void setPeriod(boolean am) {
            indicator.setText(am ? amText : pmText);
        }

    }
}
