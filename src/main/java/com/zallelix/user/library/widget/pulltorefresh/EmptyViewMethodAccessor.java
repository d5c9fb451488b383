package com.zallelix.user.library.widget.pulltorefresh;

import android.view.View;

/**
 * 定义能访问空视图设置方法的接口类
 */
public interface EmptyViewMethodAccessor {
	/**
	 * 设置空视图
	 * 
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);

	/**
	 * 内部设置空视图
	 * 
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);
}
