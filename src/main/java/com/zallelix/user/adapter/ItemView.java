/*
 * Holds the title, info, selection image and layout views of a row.
 */
package com.zallelix.user.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemView {

	TextView title;

	TextView info;

	ImageView selectImg;

	LinearLayout layout;
}
