/*
 * Shows the given view as a full-screen, focusable popup and closes it on a press outside the
 * view's first child. The touch listener takes that child's hit rectangle, which is in the
 * content's own coordinates, and compares it with the position of each down event.
 */
package com.zallelix.user.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-screen focusable popup over a dimmed shadow; a touch outside the content's panel (its first
 * child) dismisses it.
 */
public class ShadowDismissPopupWindow extends PopupWindow {

	public ShadowDismissPopupWindow(Context context, final View content) {
		super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		setOutsideTouchable(true);
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				// A content view with no children is its own panel, so the test below dismisses on
				// any press.
				View panel = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
						? ((ViewGroup) content).getChildAt(0) : content;
				Rect r = new Rect();
				panel.getHitRect(r);
				if (panel == content || !r.contains((int) event.getX(), (int) event.getY())) {
					dismiss();
					return true;
				}
				// A press inside the panel is left unconsumed, and the popup stays open.
				return false;
			}
		});
	}
}
