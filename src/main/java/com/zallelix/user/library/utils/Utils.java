/*
 * Static helpers for null-or-empty checks on collections, strings, maps and arrays, a digits-only
 * test, and a long toast built from a string resource.
 */
package com.zallelix.user.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/** 检测集合是否为空 */
	public static boolean isCollectionEmpty(Collection<?> c) {
		return c == null || c.size() == 0;
	}

	/** 判断字符串是否为空 */
	public static boolean isStringEmpty(String s) {
		return s == null || "".equals(s);
	}
	
	/** 判断Map是否为空 */  
	public static boolean isMapEmpty(Map<?, ?> m) {  
	    return m == null || m.isEmpty();  
	} 
	
	/** 判断字符串是否为数字 */
	public static boolean isNumeric(String string) {
		if (TextUtils.isEmpty(string)) {
			return false;
		}
		// matches() needs the whole string to be ASCII digits, so "123" passes while "-1", "3.5"
		// and " 12" fail; an empty string would match "*", which is why the check above returns
		// false first.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(string);
		return isNum.matches() ;
	}  

	/** 检测数组是否为空 */
	public static boolean isArrayEmpty(Object[] o) {
		return o == null || o.length == 0;
	} 
	
	/** 长时间显示Toast */
	public static void showToast(Context mContext, int resId) {
		Toast toast = Toast.makeText(mContext, resId, Toast.LENGTH_LONG);
		toast.show();
	}  
	
}
