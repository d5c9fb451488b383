/*
 * Supplies a row per MasterResponse item by inflating the evaluation_list_item layout when no
 * recycled view is passed, otherwise returning the recycled view unchanged.
 */
package com.zallelix.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zallelix.user.R;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.model.MasterResponse;

public class EvaluationAdapter extends BaseAbsAdapter<MasterResponse> {

	public EvaluationAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.evaluation_list_item, null);
		}
		return convertView;
	}

}
