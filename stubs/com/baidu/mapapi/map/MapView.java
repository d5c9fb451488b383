// Stand-in for the Baidu map SDK's MapView: a map renderer is not rebuilt here. It draws a plain
// placeholder (one fill colour) with the markers, the info window and the own-location dot at
// their places; dragging pans the map and a tap reaches the info window or marker under it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		dotPaint.setColor(0xFF2F7FE0);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(0xFF2F7FE0);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The placeholder has no zoom controls to show. */
	public void showZoomControls(boolean show) {
	}

	/**
	 * These lifecycle calls do nothing in this stub. The SDK's MapView pauses, resumes and
	 * releases its map engine on them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE6E2D6);
		Projection projection = map.getProjection();
		for (Marker m : map.markers) {
			if (m.icon != null && m.icon.bitmap != null) {
				Point p = projection.toScreenLocation(m.position);
				canvas.drawBitmap(m.icon.bitmap, p.x - m.icon.bitmap.getWidth() / 2, p.y - m.icon.bitmap.getHeight(), null);
			}
		}
		if (map.myLocationEnabled && map.myLocationData != null) {
			Point p = projection.toScreenLocation(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
			canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, dotPaint);
		}
		InfoWindow w = map.infoWindow;
		if (w != null && w.view.bitmap != null) {
			Bitmap b = w.view.bitmap;
			Point p = projection.toScreenLocation(w.position);
			canvas.drawBitmap(b, p.x - b.getWidth() / 2, p.y + w.yOffset - b.getHeight(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
				map.statusStart();
			}
			if (dragging) {
				map.drag(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				if (dragging)
					map.statusFinish();
				else
					map.tap(x, y);
			}
			break;
		}
		map.touched(event);
		return true;
	}
}
