package com.zallelix.user.library.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.zallelix.user.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture (request CAMERA), picks one from the gallery (GALLERY) or crops either (CROP). When
 * built with a fragment, the pickers are started from it, so the results come back to it.
 */
public class FileChooseUtil {

	/**
	 * Request codes also name the files: CAMERA writes 2449.jpg, GALLERY 2450.jpg, CROP 2453.jpg.
	 */
	public static final int CAMERA = 2449;
	public static final int GALLERY = 2450;
	public static final int CROP = 2453;

	private Activity mActivity;
	private Fragment mFragment;

	public FileChooseUtil(Activity activity) {
		mActivity = activity;
	}

	public FileChooseUtil(Fragment fragment) {
		mFragment = fragment;
	}

	private Context getContext() {
		return mFragment != null ? mFragment.getActivity() : mActivity;
	}

	/** The local file kept for each request code. */
	private File getFile(int requestCode) {
		// Each request code reuses one file, so a new result overwrites the last one.
		return new File(FileCache.getsdSaveFile(getContext()), requestCode + ".jpg");
	}

	private void start(Intent intent, int requestCode) {
		try {
			if (mFragment != null) {
				mFragment.startActivityForResult(intent, requestCode);
			} else {
				mActivity.startActivityForResult(intent, requestCode);
			}
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(getContext(), R.string.file_choose_faild_pormpt);
		}
	}

	/** CAMERA takes a picture into a local file, GALLERY picks an image. */
	public void chooseFile(int requestCode) {
		Intent intent;
		if (requestCode == CAMERA) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full picture to this file instead of returning it in the
			// result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile(CAMERA)));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		}
		start(intent, requestCode);
	}

	/** Crops the image of a successful CAMERA/GALLERY result to width x height; the result is CROP. */
	public void cropImage(int requestCode, int resultCode, Intent data, int width, int height) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// A CAMERA picture is read back from its file; a GALLERY pick comes from the result's data
		// Uri.
		Uri source = requestCode == CAMERA ? Uri.fromFile(getFile(CAMERA)) : data.getData();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		// Lets the cropper read a content Uri picked from the gallery.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// With return-data false, the cropper writes to EXTRA_OUTPUT instead of putting a bitmap
		// in the result.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile(CROP)));
		start(intent, CROP);
	}

	/**
	 * The local path of the result: the crop output (CROP), the taken picture (CAMERA) or a
	 * local copy of the picked image (GALLERY).
	 */
	public String resultFile(int requestCode, int resultCode, Intent data) {
		File file = getFile(requestCode);
		// Only a gallery pick is copied. CAMERA and CROP results are already in their files, so
		// only their path is returned.
		if (requestCode == GALLERY && data != null && data.getData() != null) {
			try {
				InputStream in = getContext().getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read returns no bytes.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				LogUtil.error(getClass(), e.getMessage());
			}
		}
		// The path is returned even when copying failed, so the file may be missing or hold an
		// earlier result.
		return file.getPath();
	}
}
