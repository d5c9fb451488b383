// Stand-in for the Baidu map SDK's BaiduMap: the state behind a stand-in MapView (centre, zoom,
// markers, info window, own-location dot) and its listeners. Status changes are applied on the
// main thread after the call, as the SDK animates them, and then reported start/change/finish.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Projection projection = new Projection(this);
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = 12;
	final List<Marker> markers = new ArrayList<Marker>();
	InfoWindow infoWindow;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;
	private OnMapTouchListener touchListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	Point centre() {
		return new Point(view.getWidth() / 2, view.getHeight() / 2);
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom, centre());
	}

	public Projection getProjection() {
		return projection;
	}

	public void animateMapStatus(final MapStatusUpdate update) {
		// The new centre and zoom are set in one step, so a listener gets a single
		// onMapStatusChange between start and finish; the Baidu SDK animates the move and reports
		// onMapStatusChange repeatedly along the way.
		handler.post(() -> {
			statusStart();
			if (update.target != null)
				target = update.target;
			if (!Float.isNaN(update.zoom))
				zoom = update.zoom;
			statusChange();
			statusFinish();
		});
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		// Every overlay is cast to Marker and kept in the marker list, so only MarkerOptions can
		// be added in this stub; the Baidu SDK's addOverlay also takes other options, such as
		// polylines and circles, and returns their own overlay types.
		markers.add((Marker) overlay);
		overlay.map = this;
		view.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		markers.remove(overlay);
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		view.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	/** Hands a picture of the map view to the callback on the main thread. */
	public void snapshot(final SnapshotReadyCallback callback) {
		handler.post(() -> {
			Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(b));
			callback.onSnapshotReady(b);
		});
	}

	void statusStart() {
		if (statusListener != null)
			statusListener.onMapStatusChangeStart(getMapStatus());
	}

	void statusChange() {
		view.invalidate();
		if (statusListener != null)
			statusListener.onMapStatusChange(getMapStatus());
	}

	void statusFinish() {
		if (statusListener != null)
			statusListener.onMapStatusChangeFinish(getMapStatus());
	}

	/** Moves the centre by a drag of (dx, dy) pixels: the map follows the finger. */
	void drag(float dx, float dy) {
		Point c = centre();
		target = projection.fromScreenLocation(new Point(Math.round(c.x - dx), Math.round(c.y - dy)));
		statusChange();
	}

	void touched(MotionEvent event) {
		if (touchListener != null)
			touchListener.onTouch(event);
	}

	/** A tap goes to the info window if it is hit, else to the topmost marker under it. */
	void tap(float x, float y) {
		if (infoWindow != null && infoWindow.view.bitmap != null) {
			Point p = projection.toScreenLocation(infoWindow.position);
			Bitmap b = infoWindow.view.bitmap;
			if (hit(x, y, p.x - b.getWidth() / 2, p.y + infoWindow.yOffset - b.getHeight(), b)) {
				if (infoWindow.listener != null)
					infoWindow.listener.onInfoWindowClick();
				return;
			}
		}
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			if (m.icon == null || m.icon.bitmap == null)
				continue;
			Point p = projection.toScreenLocation(m.position);
			Bitmap b = m.icon.bitmap;
			if (hit(x, y, p.x - b.getWidth() / 2, p.y - b.getHeight(), b)) {
				if (markerListener != null)
					markerListener.onMarkerClick(m);
				return;
			}
		}
	}

	private static boolean hit(float x, float y, int left, int top, Bitmap b) {
		return x >= left && x < left + b.getWidth() && y >= top && y < top + b.getHeight();
	}
}
