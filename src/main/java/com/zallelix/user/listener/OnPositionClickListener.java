/*
 * Callback that receives only the index of a clicked item.
 */
package com.zallelix.user.listener;

public interface OnPositionClickListener {

	public void onPosition(int position);
	
}
