/*
 * Adapter base that also requires subclasses to report a waterfall column count.
 */
package com.zallelix.user.library.widget.pulltorefresh;

import android.widget.BaseAdapter;

public abstract class AbsWaterAdapter extends BaseAdapter {

	/**
	 * 获取瀑布流的列数
	 */
	public abstract int getColumns();

}
