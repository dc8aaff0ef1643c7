/*
 * A base PagerAdapter whose page count comes from a ListRequest created for the given request
 * type. The adapter registers itself as that request's observer, so both data arrival and errors
 * trigger notifyDataSetChanged. Subclasses read items through the protected loader.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.frame.request.DataObserver;

/**
 * 支持分页的数据适配器
 */
public abstract class DataPagerAdapter<D> extends PagerAdapter implements DataObserver {
	protected ListRequest<D> loader;

	public DataPagerAdapter(RequestType requestType) {
		this.loader = new ListRequest<D>(requestType);
		loader.registerObserver(this);
	}

	@Override
	public void onDataChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onError(Throwable tr) {
		notifyDataSetChanged();
	}

	public int getDataCount() {
		// Reports zero while there is no loader.
		return loader == null ? 0 : loader.getItemCount();
	}

	public void reload() {
		loader.reload();
	}

	/**
	 * 只有在数据加载完成后(onDataChanged)调用返回数据
	 */
	public Object getData() {
		return loader.getData();
	}

	@Override
	public int getCount() {
		return getDataCount();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are identified by their view, so instantiateItem must return the same view it adds
		// to the container.
		return arg0 == arg1;
	}
}
