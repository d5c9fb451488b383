/*
 * Shows a new-version prompt in a custom-styled Dialog, filled from a VersionResponse, and reports
 * the user's choice through OnUpgradeListener. The constructor inflates the layout and sets its
 * minimum width. showDialog creates the Dialog and binds the text and buttons only on its first
 * call, then shows it if it is not already visible. Button clicks only report STATUS_YES or
 * STATUS_CANCEL; closing the dialog is left to the caller through dismiss.
 */
package com.zallelix.user.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallelix.user.R;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.model.VersionResponse;

public class VersionUpdateDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	public interface OnUpgradeListener {
		public void onUpgradel(int status);
	}

	public final static int STATUS_CANCEL = 0;
	public final static int STATUS_YES = 1;

	private Context mContext;
	private Dialog dialog;
	private LayoutInflater mLayoutInflater;
	private View convertView;

	private TextView mContentTv;
	private TextView mNameTv;
	private TextView mDateTv;
	private TextView mSizeTv;

	private OnUpgradeListener listener;
	private VersionResponse resp;

	public VersionUpdateDialog(Context context, VersionResponse resp, OnUpgradeListener listener) {
		super();
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		convertView = mLayoutInflater.inflate(R.layout.verion_update_dialog, null);
		fillWidth(convertView);
		this.resp = resp;
		this.listener = listener;
	}

	/**
	 * 显示对话框
	 */
	public void showDialog() {
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.CustomProgressDialog);
			dialog.setContentView(convertView);
			init();
		}

		if (!dialog.isShowing())
			dialog.show();
	}

	/**
	 * Sets the minimum width to 70% of the width from DbConfig, truncated; a stored width of 1080
	 * gives 756.
	 */
	public void fillWidth(View view) {
		DbConfig dbConfig = new DbConfig(mContext);
		view.setMinimumWidth((int) (dbConfig.getWidth() * 0.7));
	}

	/**
	 * Needs convertView and resp from the constructor; calling it again looks up the same views
	 * and reapplies the response texts.
	 */
	public void init() {
		mDateTv = (TextView) convertView.findViewById(R.id.versionDate_tv);
		mSizeTv = (TextView) convertView.findViewById(R.id.versionSize_tv);
		mContentTv = (TextView) convertView.findViewById(R.id.content_tv);
		mNameTv = (TextView) convertView.findViewById(R.id.versionNmae_tv);
		convertView.findViewById(R.id.btnCancel).setOnClickListener(this);
		convertView.findViewById(R.id.btnSave).setOnClickListener(this);

		mDateTv.setText(resp.getDate());
		mNameTv.setText(resp.getVersion_name());
		mContentTv.setText(resp.getContent());
		// The size gets an M suffix, so a size of 12 shows as "12M".
		mSizeTv.setText(resp.getSize() + "M");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			if (listener != null) {
				listener.onUpgradel(STATUS_YES);
			}
			break;
		case R.id.btnCancel:
			if (listener != null) {
				listener.onUpgradel(STATUS_CANCEL);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing if showDialog has never created the dialog.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
