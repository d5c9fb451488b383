/*
 * Shows map search results as selectable rows, where a tap records the tapped item and its
 * position in the public fields and then redraws the list. Only the row at selectedPosition shows
 * the tick, so one row at most is marked. The optional listener is then told the tapped position.
 */
package com.zallelix.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zallelix.user.R;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.listener.OnPositionClickListener;

public class SelectAddressAdapter extends BaseAbsAdapter<PoiInfo> {

	/**
	 * -1 means nothing is picked yet, so no row shows the tick at first.
	 */
	public int selectedPosition = -1;
	public PoiInfo info;
	
	
	private OnPositionClickListener listener;	

	public SelectAddressAdapter(Context context) {
		super(context);
	}

	public void setListener(OnPositionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ItemView viewholder = null;
		if (view == null) {
			viewholder = new ItemView();
			view = mInflater.inflate(R.layout.date_map_arounditem, null);

			viewholder.title = ((TextView) view
					.findViewById(R.id.title));
			viewholder.info = ((TextView) view
					.findViewById(R.id.info));
			viewholder.layout = ((LinearLayout) view
					.findViewById(R.id.map_arounditem_ly));
			viewholder.selectImg = (ImageView) view
					.findViewById(R.id.map_select_img);
			view.setTag(viewholder);
		} else {
			viewholder = (ItemView) view.getTag();
		}
		final PoiInfo p = mDataSource.get(position);
		// The first row always shows "[位置]" instead of its own name.
		if (position==0) {
			viewholder.title.setText("[位置]");
		} else {
			viewholder.title.setText(""+p.name);	
		}
		
		viewholder.info.setText(""+ p.address);
		viewholder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				info = p;
				selectedPosition = position;
				// All rows are rebound so that the tick moves from the old row to the new one.
				notifyDataSetChanged();
				if(listener!=null){
					listener.onPosition(position);
				}
			}
		});
		
		if (selectedPosition==position) {
			viewholder.selectImg.setVisibility(View.VISIBLE);
		}else {
			viewholder.selectImg.setVisibility(View.GONE);
		}
		return view;
	}
}
