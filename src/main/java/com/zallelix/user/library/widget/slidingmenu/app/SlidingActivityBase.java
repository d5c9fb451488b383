package com.zallelix.user.library.widget.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.zallelix.user.library.widget.slidingmenu.SlidingMenu;

/**
 * Contract a host activity implements so callers can drive its sliding menu without knowing the
 * concrete class.
 */
public interface SlidingActivityBase {

	/**
	 * 获取SlidingMenu对象
	 * 
	 * @return SlidingMenu
	 */
	public SlidingMenu getSlidingMenu();
	
	/**
	 * 切换菜单
	 */
	public void toggle();
	
	/**
	 * 显示菜单
	 */
	public void showMenu();

	/**
	 * 显示副菜单
	 */
	public void showSecondaryMenu();
	
	/**
	 * 显示主界面
	 */
	public void showContent();
	
	/**
	 * 
	 * 设置左侧菜单
	 * 
	 * @param view
	 */
	public void setBehindContentView(View view);
	
	/**
	 * 设置左侧菜单
	 * 
	 * @param view
	 * @param layoutParams
	 */
	public void setBehindContentView(View view,
			ViewGroup.LayoutParams layoutParams);
	
	/**
	 * 设置左侧菜单
	 * 
	 * @param id
	 */
	public void setBehindContentView(int id);
	
	/**
	 * 设置SlidingActionBarEnabled
	 * 
	 * @param enabled
	 */
	public void setSlidingActionBarEnabled(boolean enabled);
	
}
