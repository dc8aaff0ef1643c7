/*
 * Shows three wheels for year, month and day inside an inflated date layout, and keeps the chosen
 * values as suffixed display strings in a DateResult. Each wheel has both a changed listener and a
 * scroll listener. A change rebuilds that wheel's adapter so the selected row is highlighted, and
 * rebuilds the day wheel so its range fits the chosen month, with the day index clamped to that
 * range. When the chosen year is the current calendar year, the month list ends at the current
 * month, and in the current month the day list ends at today. Subclasses can replace the whole
 * setup by overriding setupWheels, which the constructor calls after it has found the wheels.
 */
package com.obdera.chinaacc.phone.personal.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.widget.wheel.ArrayWheelAdapter;
import com.obdera.chinaacc.phone.personal.widget.wheel.NumericWheelAdapter;
import com.obdera.chinaacc.phone.personal.widget.wheel.WheelChangedListener;
import com.obdera.chinaacc.phone.personal.widget.wheel.WheelScrollListener;
import com.obdera.chinaacc.phone.personal.widget.wheel.WheelView;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.Calendar;

public class DatePicker extends ExpandableItem<Object, Object>
{
	/**
	 * Starts with empty strings, so DateResult's parsing methods throw until setupWheels has
	 * filled all three fields.
	 */
	DateResult dateValue = new DateResult();
	
	/**
	 * Each name must keep exactly one trailing character after the number, because DateResult
	 * strips the last character before parsing.
	 */
	String[] monthNames = {"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
	private String tag = "DatePickerHolder";

	/**
	 * Assigned before setupWheels is called, so an override of setupWheels can use it.
	 */
	protected Context context;
	protected WheelView monthWheel;
	protected WheelView yearWheel; // 省
	protected WheelView dayWheel; // 市
	protected TextView cancelView;
	protected TextView okView;
	
	public DatePicker(Context context)
	{
    	super(View.inflate(context, R.layout.date_layout, null));
    	this.context = context;
    	
        monthWheel = (WheelView)view.findViewById(R.id.month);
        yearWheel = (WheelView)view.findViewById(R.id.year);
        dayWheel = (WheelView)view.findViewById(R.id.day);
        
        cancelView = (TextView)view.findViewById(R.id.tv_cancel);
        okView = (TextView)view.findViewById(R.id.tv_ok);
        //对所有轮子做初始化
        monthWheel.setDrawShadows(false);// 去掉阴影
        yearWheel.setDrawShadows(false);
        dayWheel.setDrawShadows(false);
		monthWheel.setCyclic(true);// 设置是否循环
		dayWheel.setCyclic(true);
		
    	adjustWheelHeights();
    	// Called from the constructor, so a subclass override runs before that subclass's own
    	// constructor body and field initializers. The listener fields of this class are
    	// initialized before this body runs, so they already exist.
    	setupWheels(context);
    }

	public DateResult getDateValue(){
		return dateValue;
	}
	
	/** 获取某个月份的天数 */
	private int getDaysInMonth()
	{
		Calendar calendar = Calendar.getInstance();
		// The year is set to the current year plus the year wheel's index, and the month to the
		// month wheel's index, where 0 is the first month. getActualMaximum then gives that
		// month's length, for example 28 or 29 for the second month.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());//在currentYEAR的基础上设置年份的偏移量
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());//设置选中的月份
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
   	 * 初始化年月日
   	 */
    protected void setupWheels(final Context context) {
    	Calendar calendar = Calendar.getInstance();
    	
    	
        int current_month = calendar.get(Calendar.MONTH);
        // The current month's index both selects that row and highlights it.
        MonthAdapter monthAdapter = new MonthAdapter(context, monthNames, current_month);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(current_month);
        monthWheel.addChangedListener(monthListener);
        monthWheel.addScrollListener(new WheelScrollListener(){
			@Override
			public void onItemSelected(WheelView wheel, int index)
			{
				updateMonthWheel(index);
				int daysInMonth = getDaysInMonth();
    			// The clamp keeps the same day when it exists in the new month. For example, day
    			// index 30 (the 31st) in a 30-day month gives min(30, 31) - 1 = 29, the 30th.
    			updateDayWheel(Math.min(daysInMonth, dayWheel.getCurrentItem() + 1) - 1);//磨平当前天数和最大天数
			}
        	
        });
        dateValue.month = monthNames[current_month];
        
        // year
        int current_year = calendar.get(Calendar.YEAR);
        // The year range holds 121 values, from 120 years ago up to the current year. Index 100 is
        // the year 20 years before the current one, and it is the default.
        NumericAdapter yearAdapter = new NumericAdapter(context, current_year - 120, current_year, 100)
        {
			@Override
			public CharSequence getSuffix()
			{
				return "年";
			}
        };
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(100);
        yearWheel.addChangedListener(yearListener);
        yearWheel.addScrollListener(new WheelScrollListener()
        {
			
			@Override
			public void onItemSelected(WheelView wheel, int index)
			{
				DatePicker.this.updateYearWheel(index);
				
				int daysInMonth = getDaysInMonth();
    			updateDayWheel(Math.min(daysInMonth, dayWheel.getCurrentItem() + 1) - 1);//磨平当前天数和最大天数
			}
		});
        // The text is read through getItemText, so the stored year carries the 年 suffix that
        // getYear later strips.
        dateValue.year = yearAdapter.getItemText(100).toString();
        
        //查看设置年月份后的最大天数
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
    	calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
    	int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    			
    	// day
    	int current_day = calendar.get(Calendar.DAY_OF_MONTH);
    	// Days run from 1 to daysInMonth, so index current_day - 1 is the day number current_day.
    	NumericAdapter dayAdapter = new NumericAdapter(context, 1, daysInMonth, current_day - 1)
    	{
			@Override
			public CharSequence getSuffix()
			{
				return "日";
			}
    	};
    	dayWheel.setViewAdapter(dayAdapter);
    	dayWheel.setCurrentItem(current_day - 1);
    	dayWheel.addChangedListener(dayListener);
    	dayWheel.addScrollListener(new WheelScrollListener(){
			@Override
			public void onItemSelected(WheelView wheel, int index)
			{
				updateDayWheel(index);
			}
    	});
    	dateValue.day = dayAdapter.getItemText(current_day - 1).toString();
    	
    	dateValue.toString();
    }
    
    /**
     * Rebuilds the day wheel over the full month length. The index must lie within 0 to
     * daysInMonth - 1, which the clamp in the callers keeps.
     */
    void updateDayWheel(int index)
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
    	calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
    	int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	
    	NumericAdapter dayAdapter = new NumericAdapter(context, 1, daysInMonth, index){
			@Override
			public CharSequence getSuffix()
			{
				return "日";
			}
    	};
    	
    	dayWheel.setViewAdapter(dayAdapter);
    	dayWheel.setCurrentItem(index, true);//动画拖动
    	dateValue.day = dayAdapter.getItemText(index).toString();
    	dateValue.toString();
    }
    
    /**
     * Works like updateDayWheel, but the upper bound is the caller's daysInMonth. The listeners
     * pass today's day number here so that later days are left out of the list.
     */
    void updateDayWheelRange(int index,int daysInMonth)
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
    	calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
    	
    	NumericAdapter dayAdapter = new NumericAdapter(context, 1, daysInMonth, index){
			@Override
			public CharSequence getSuffix()
			{
				return "日";
			}
    	};
    	
    	dayWheel.setViewAdapter(dayAdapter);
    	dayWheel.setCurrentItem(index, true);//动画拖动
    	dateValue.day = dayAdapter.getItemText(index).toString();
    	dateValue.toString();
    }
    
    void updateMonthWheel(int index)
    {
    	MonthAdapter monthAdapter = new MonthAdapter(context, monthNames, index);
    	monthWheel.setViewAdapter(monthAdapter);
    	monthWheel.setCurrentItem(index, true);//动画拖动
    	dateValue.month = monthNames[index];
    }
    
    /**
     * Keeps only the first count month names. For count 5 the wheel shows months 1 to 5, and index
     * must be below 5 or the last array access throws.
     */
    void updateMonthWheelCount(int index, int count)
    {
    	String[] monthNames_temp = new String[count];
    	for(int i=0;i<count;i++)
    	{
    		monthNames_temp[i] = monthNames[i];
    	}
    	
    	MonthAdapter monthAdapter = new MonthAdapter(context, monthNames_temp, index);
    	monthWheel.setViewAdapter(monthAdapter);
    	monthWheel.setCurrentItem(index, true);//动画拖动
    	dateValue.month = monthNames_temp[index];
    }
    
    void updateYearWheel(int index)
    {
    	int current_year = Calendar.getInstance().get(Calendar.YEAR);
    	// Rebuilt over the same 121-year range; only the highlighted index changes.
    	NumericAdapter yearAdapter = new NumericAdapter(context, current_year - 120, current_year, index)
    	{
			@Override
			public CharSequence getSuffix()
			{
				return "年";
			}
        };
    	yearWheel.setViewAdapter(yearAdapter);
    	yearWheel.setCurrentItem(index, true);//动画拖动
    	dateValue.year = yearAdapter.getItemText(index).toString();
    	
    }
    
    
    /**
     * 月份改变事件
     */
    WheelChangedListener monthListener = new WheelChangedListener(){
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			// getYear parses the stored year string, so this compares the chosen year with the
			// current calendar year.
			if(dateValue.getYear() == Calendar.getInstance().get(Calendar.YEAR))
			{
				try
				{
					// Calendar months start at 0, so adding 1 gives the number of months begun so
					// far this year, for example 3 during the third month.
					int current_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
	    			int current_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	    			
	    			// A newValue at or past current_month makes this call throw; the catch below
	    			// logs the error and the day update is skipped.
	    			updateMonthWheelCount(newValue, current_month);
	    			if(dateValue.getMonth() == current_month)
	    			{
	    				// Passes today's index, which is current_day minus 1, the last index of
	    				// the 1..current_day range.
	    				updateDayWheelRange(current_day-1,current_day);
	    			}
	    			else
	    			{
	    				int daysInMonth = getDaysInMonth();
	    				updateDayWheel(Math.min(daysInMonth, dayWheel.getCurrentItem() + 1) - 1);//磨平当前天数和最大天数
	    			}

				}
				catch(Exception e)
				{
					LogUtil.error(tag,e.toString());
				}
			}
			else
			{
				// Outside the current year the full twelve-month list is restored.
				updateMonthWheel(monthWheel.getCurrentItem());
				
				int daysInMonth = getDaysInMonth();
    			updateDayWheel(Math.min(daysInMonth, dayWheel.getCurrentItem() + 1) - 1);//磨平当前天数和最大天数
			}
		}
    };
    
    
    WheelChangedListener dayListener = new WheelChangedListener(){
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			// The year and month are taken from the stored strings, not from the wheels.
			int current_year = dateValue.getYear();
			int current_month = dateValue.getMonth();
			
			if(current_year == Calendar.getInstance().get(Calendar.YEAR) && current_month == (Calendar.getInstance().get(Calendar.MONTH)+1))
			{
				// In the current month the day range is capped at today's day number.
				updateDayWheelRange(newValue, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			}
			else
			{
				updateDayWheel(dayWheel.getCurrentItem());
			}
		}
    };
    
    WheelChangedListener yearListener = new WheelChangedListener(){
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			// The year wheel is rebuilt first so that dateValue.year already holds the new year
			// when the checks below parse it.
			updateYearWheel(yearWheel.getCurrentItem());
			
			Calendar c = Calendar.getInstance();//获取当前系统时间
			c.set(Calendar.YEAR, c.get(Calendar.YEAR)+yearWheel.getCurrentItem());//在currentYEAR的基础上设置年份的偏移量
			c.set(Calendar.MONTH, monthWheel.getCurrentItem());//设置选中的月份
			int num = c.getActualMaximum(Calendar.DATE);
			updateDayWheel(Math.min(num, dayWheel.getCurrentItem() + 1) - 1);//磨平当前天数和最大天数
			try{
				if(dateValue.getYear() == Calendar.getInstance().get(Calendar.YEAR))
				{
					int current_month = Calendar.getInstance().get(Calendar.MONTH) + 1;
	    			int current_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					// Moving into the current year always selects the current month, so the check
					// below then caps the day range at today.
					updateMonthWheelCount(current_month- 1,current_month);
					if(dateValue.getMonth() == Calendar.getInstance().get(Calendar.MONTH) + 1)
					{
						updateDayWheelRange(current_day-1,current_day);
					}
				}
				else
				{
					// Other years keep the chosen month. getMonth counts from 1 and the wheel
					// index from 0, hence the minus 1.
					updateMonthWheel(dateValue.getMonth()-1);
				}
			}catch(Exception e)
			{
				
			}
		}
    };
    
    
    private class MonthAdapter extends ArrayWheelAdapter<String> {
    	/**
    	 * selected is the highlighted index, fixed when the adapter is built; position is the
    	 * index of the row that getItem is currently building.
    	 */
    	int selected;
		int position;
        public MonthAdapter(Context context, String[] items, int select) {
            super(context, items);
            selected = select;
            setTextColor(0xFFACACAC);
            setTextGravity(android.view.Gravity.CENTER);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if(position == selected){
                view.setTextColor(Color.BLACK);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Recording the index before the superclass builds the row lets configureTextView
            // compare it with selected.
            position = index;
            return super.getItem(index, cachedView, parent);
        }

    }
    
    /**
     * 数字适配器
     *
     */
    private class NumericAdapter extends NumericWheelAdapter
    {
        int selected;
        int position;
    	
    	/**
         * Constructor
         */
        public NumericAdapter(Context context, int minValue, int maxValue,int select) {
            super(context, minValue, maxValue);
            this.selected = select;
            setTextColor(0xFFACACAC);
            setTextGravity(android.view.Gravity.CENTER);
        }

        @Override
        public CharSequence getItemText(int index) {
            CharSequence item = super.getItemText(index);
            CharSequence suffix = getSuffix();
            // Every displayed value, and every value copied into DateResult, ends with this
            // suffix.
            return new StringBuilder().append(item).append(suffix).toString();
        }
        
        /**
         * The anonymous subclasses return 年 or 日. DateResult strips one trailing character, so an
         * adapter whose text is stored there needs a one-character suffix.
         */
        public CharSequence getSuffix(){
        	return "";
        }
        
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if(position == selected)
            { 
                view.setTextColor(Color.BLACK);
            }
            view.setTypeface(Typeface.SANS_SERIF);
            
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            position = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
	/**
   	 * 调整滚轮的高度
   	 */
    private void adjustWheelHeights(){
    	ViewTreeObserver vto = yearWheel.getViewTreeObserver();
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewGroup.LayoutParams yearParam = yearWheel.getLayoutParams();
				ViewGroup.LayoutParams monthParam = monthWheel.getLayoutParams();
				ViewGroup.LayoutParams dayParam = dayWheel.getLayoutParams();
				// Each wheel's height becomes a third of the screen height held in ViewUtil.
				int windowHeight = ViewUtil.screenHeight / 3;
				dayParam.height = windowHeight;
				monthParam.height = windowHeight;
				yearParam.height = windowHeight;
				ViewTreeObserver obs = yearWheel.getViewTreeObserver();
				// Removing the listener after the first layout pass makes the resize happen only
				// once.
				obs.removeGlobalOnLayoutListener(this);
				
				
			}
		});
    }

	public TextView getCancelView()
    {
		return cancelView;
    }
	
	public TextView getOkView()
    {
		return okView;
    }
	
	/**
	 * 年,月,日 DateResult
	 * 
	 */
	public static class DateResult
	{
		public String year = "";
		public String month = "";
		public String day = "";
		
		
		public int getYear()
		{
			// Drops the last character, the suffix, before parsing; an empty string throws here.
			return Integer.valueOf(year.substring(0,year.length() - 1));
		}
		
		public int getMonth(){
			return Integer.valueOf(month.substring(0,month.length() - 1));
		}
		
		/**年-月-日   格式*/
		@Override
		public String toString()
		{
			
			// Produces year-MM-DD. For example, month "3月" and day "7日" become "03" and "07".
			return year.substring(0,year.length() - 1) + "-" + padTwoDigits(month.substring(0,month.length() - 1)) + "-" + padTwoDigits(day.substring(0,day.length() - 1));
		}
		
		/** 月和日补0 */
		private String padTwoDigits(String value)
		{
			// Prefixing two zeros and keeping the last two characters pads a one-digit value, so
			// "7" becomes "07" and "12" stays "12".
			String padded = "00" + value;
			return padded.substring(padded.length() - 2);
		}
	}
}
