package com.zallelix.user.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over mDataSource; update(...) appends, clear() empties without notifying.
 */
public abstract class BaseAbsAdapter<T> extends BaseAdapter {

	protected List<T> mDataSource = new ArrayList<T>();
	protected LayoutInflater mInflater;
	protected Context mContext;

	public BaseAbsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void update(List<T> list) {
		// Appends to the rows; callers clear first to replace them.
		mDataSource.addAll(list);
		notifyDataSetChanged();
	}

	public void update(T item) {
		mDataSource.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Removes item: MeAddressActivity calls update(0, t, 0) after deleting t on the server, and
	 * that is the only form in use.
	 */
	public void update(int position, T item, int mode) {
		// position and mode are unused. The first equal item is removed, and nothing changes when
		// no item is equal.
		mDataSource.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Empties the rows and notifies the view.
	 */
	public void clear() {
		mDataSource.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public T getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as id, so ids are not stable when rows change.
		return position;
	}
}
