/*
 * Callback that receives the current string-keyed map of chosen products.
 */
package com.zallelix.user.listener;

import com.zallelix.user.model.ShopResponse;

import java.util.Map;

public interface OnChooseProductListener {

	public void onChoose(Map<String, ShopResponse> chooseMap);
	
}
