/*
 * Reuses the date picker's wheel layout as a province and city chooser: the year wheel lists
 * provinces, the day wheel lists the cities of the chosen province, and the month wheel is hidden.
 * Province data comes from the list cached in AreaInfoLoader or from a load through
 * AreaInfoLoader, and the wheels are filled only once a non-empty list exists. Each selection
 * rebuilds the affected wheel's adapter so the chosen row is highlighted, and writes the chosen
 * names and indices into one AddressResult. Picking a province always resets the city wheel to
 * that province's first city.
 */
package com.obdera.chinaacc.phone.personal.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.model.Chapter;
import com.obdera.chinaacc.phone.app.model.Note;
import com.obdera.chinaacc.phone.app.util.AreaInfoLoader;
import com.obdera.chinaacc.phone.personal.widget.wheel.ListWheelAdapter;
import com.obdera.chinaacc.phone.personal.widget.wheel.WheelChangedListener;
import com.obdera.chinaacc.phone.personal.widget.wheel.WheelScrollListener;
import com.obdera.chinaacc.phone.personal.widget.wheel.WheelView;
import com.obdera.frame.callback.ResultCallback;

import java.util.List;

/**
 * 地区选择器
 * 
 */
public class AddressPicker extends DatePicker
{
	/**
	 * Static, so every picker instance shares and overwrites the same province list.
	 */
	private static List<Chapter> provinces;
	/**
	 * Stays null until updateProvince runs with a non-empty province list, so getAddressResult
	 * returns null if loading failed or returned nothing.
	 */
	AddressResult result;
	/**
	 * The cities of the province currently shown. The city wheel listeners read this field, so
	 * updateCity must have set it before they fire.
	 */
	List<Note> cities;
	public AddressPicker(Context context)
	{
		// The superclass constructor already calls setupWheels, which is overridden here, so the
		// wheels may be filled before the two lines below run.
		super(context);
		monthWheel.setVisibility(View.GONE);//省市选择不需要中间的月份滚轮
		dayWheel.setCyclic(false);//城市滚轮不循环
	}
	
	/** 更新省份wheel */
	private void updateProvince(int index)
	{
		if (provinces != null && !provinces.isEmpty())
		{
			try
			{
				// A new adapter is built on each call because the selected index is fixed in its
				// constructor, and that index decides which row is drawn in black.
				SelectableListAdapter adapter = new SelectableListAdapter<Chapter>(context, provinces, index);
				yearWheel.setViewAdapter(adapter);
				yearWheel.setCurrentItem(index, true);
				
				if (result == null)
				{
					result = new AddressResult();
				}
				result.province = adapter.getItemText(index).toString();
				// provinceIndex takes the province's getPosition value, not the wheel index.
				result.provinceIndex = provinces.get(index).getPosition();
			}
			catch (Exception e)
			{
				// An index outside the list ends up here, after the steps before the failing call
				// have already taken effect.
				e.printStackTrace();
			}
		}
	}
	
	/** 更新城市wheel */
	private void updateCity(List<Note> notes, int index)
	{
		if (notes != null && !notes.isEmpty())
		{
			try
			{
				cities = notes;
				SelectableListAdapter adapter = new SelectableListAdapter<Note>(context, notes, index);
				dayWheel.setViewAdapter(adapter);
				dayWheel.setCurrentItem(index, true);
				
				if (result == null)
				{
					result = new AddressResult();
				}
				result.city = adapter.getItemText(index).toString();
				// cityIndex takes the city's getCount value, not the wheel index.
				result.cityIndex = notes.get(index).getCount();
				result.toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void initWheels()
	{
		// Province 0 is selected before any listener is attached.
		updateProvince(0);
				
		// 省份拖动
		yearWheel.addChangedListener(new WheelChangedListener()
		{
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				updateProvince(yearWheel.getCurrentItem());
				// Both the drag path and the scroll path reload the city list from the newly
				// selected province and start again at its first city.
				updateCity(provinces.get(yearWheel.getCurrentItem()).getNotes(), 0);
			}
		});
		
		// 省份滚动
		yearWheel.addScrollListener(new WheelScrollListener()
		{
			@Override
			public void onItemSelected(WheelView wheel, int index)
			{
				updateProvince(index);
				updateCity(provinces.get(index).getNotes(), 0);
			}
		});

		// 默认显示第0个省份的城市
		updateCity(provinces.get(0).getNotes(), 0);
		// 添加城市监听
		dayWheel.addChangedListener(new WheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Uses the cities field, so the choice is made within the province that updateCity
				// loaded last.
				updateCity(cities, dayWheel.getCurrentItem());
			}
		});
		
		// 城市滚动
		dayWheel.addScrollListener(new WheelScrollListener()
		{
			@Override
			public void onItemSelected(WheelView wheel, int index)
			{
				updateCity(cities, index);
			}
		});
	}
	/** 初始化省市wheel */
	@Override
	protected void setupWheels(final Context context)
	{
		// A non-empty cached list skips the load entirely.
		provinces = AreaInfoLoader.areaInfoList;
		if (provinces == null || provinces.isEmpty())
		{
			AreaInfoLoader.loadAreaInfo(context, new ResultCallback<List<Chapter>>(){
				
				@Override
				public void onSuccess(final List<Chapter> result)
				{
					// The parameter named result shadows the field of the same name. On a null or
					// empty list, and in onError, nothing is initialized, so the wheels stay
					// empty.
					if(result == null || result.isEmpty()){
						return;
					}else{
						provinces = result;
						AddressPicker.this.initWheels();
					}
				}
				
				@Override
				public void onStart()
				{
				}

				@Override
				public void onError(String message)
				{
				}
			});
		}else{
			AddressPicker.this.initWheels();
		}
	}
	public AddressResult getAddressResult()
	{
		return result;
	}
	
	/** 省市结果 */
	public static class AddressResult
	{
		/** 注意:   这个的provinceIndex是位置  */
		public int provinceIndex;
		public int cityIndex;
		public String province = "";
		public String city = "";
		
		@Override
		public String toString()
		{
			// Joins the province and city names with no separator.
			return province + city;
		}
	}
	
	/** 可选中项适配器 */
	class SelectableListAdapter<T> extends ListWheelAdapter<T>
	{
		/**选中项*/
		int selected;
		/**当前项*/
		int position;
		@Override
		protected void configureTextView(TextView view)
		{
			super.configureTextView(view);
			// getItem sets position just before it delegates to the superclass, so a
			// configureTextView call made while that row is built compares the row's own index
			// with selected.
			if (position == selected)
			{
				view.setTextColor(Color.BLACK);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}
		public SelectableListAdapter(Context context, List<T> list, int selected)
		{
			super(context, list);
			this.selected = selected;
			setTextColor(0xFFACACAC);
			setTextGravity(android.view.Gravity.CENTER);
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			this.position = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
