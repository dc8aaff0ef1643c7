/*
 * List adapter that reads its count and items from a BaseRequest data source and redraws whenever
 * that source reports a change or a failure. The constructor registers the adapter as an observer
 * of the source, and refresh starts a load. getView reuses an ExpandableItem holder kept in the
 * row tag before handing it to bindView.
 */
package com.obdera.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.data.BaseRequest;
import com.obdera.frame.request.DataObserver;

/**
 * <strong>Adapter基类2 </strong> <br/>
 * 该类关联到一个数据源, 可以是数据库数据管理器, 也可以是网络数据加载器.
 * 
 * @param <D>
 *            Item数据类型
 */
public abstract class DataListAdapter<D> extends BaseAdapter implements DataObserver {

	protected Context context;
	protected BaseRequest<D> dataSource;

	/**
	 * Constructor
	 * 
	 * @param dataSource
	 *            数据源
	 */
	public DataListAdapter(Context context, BaseRequest dataSource) {
		this.dataSource = dataSource;
		this.context = context;
		// Registering here means a null data source throws in the constructor, and each adapter
		// instance is added as a separate observer.
		addObserver(this);
	}

	/**
	 * 增加数据源改变监听
	 */
	public void addObserver(DataObserver observer) {
		dataSource.addObserver(observer);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpandableItem holder;
		// 复用convertView中保存的holder
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ExpandableItem) {
			holder = (ExpandableItem) convertView.getTag();
		} else {
			holder = createHolder();
		}
		// Position and data are reset on every call, because a reused holder still carries the
		// previous row's values.
		holder.setPosition(position, 0);
		Object item = getItem(position);
		holder.setData(item, null);
		bindView(holder, (D) item);
		return holder.getRootView();
	}

	@Override
	public int getCount() {
		return dataSource.getCount();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when items shift.
		return position;
	}

	@Override
	public void onDataChanged() {
		// 数据改变时通知数据集改变
		notifyDataSetChanged();
	}

	@Override
	public void onDataFailed(Throwable e) {
		// 数据失败时通知数据集改变
		notifyDataSetChanged();
	}

	/**
	 * 异步加载数据
	 */
	public void refresh() {
		dataSource.load();
	}

	/**
	 * 绑定数据到视图, 提取getView内重复部分
	 */
	protected abstract void bindView(ExpandableItem holder, D data);

	/**
	 * 创建一个holder
	 */
	protected abstract ExpandableItem createHolder();

}
