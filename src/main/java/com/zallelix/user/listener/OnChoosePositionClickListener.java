/*
 * Callback giving a clicked position, its order master entry and the current string-keyed map of
 * chosen products.
 */
package com.zallelix.user.listener;

import com.zallelix.user.model.OrderMesterResponse;
import com.zallelix.user.model.ShopResponse;

import java.util.Map;

public interface OnChoosePositionClickListener {

	public void onPosition(int position, OrderMesterResponse master, Map<String, ShopResponse> chooseProductMap);
	
}
