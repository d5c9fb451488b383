/*
 * Application subclass that sets up process-wide services when BaseApplication calls init. It
 * records itself as the static instance, configures the Universal Image Loader singleton, starts
 * the Baidu map SDK and JPush, and sets the image cache path. It also answers the base class's
 * hooks for the debug flag and the crash log directory. That directory is built under external
 * storage when SDCardUtil reports it available, and under a fixed /sdcard path otherwise.
 */
package com.zallelix.user.app;

import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.zallelix.user.R;
import com.zallelix.user.constant.Constants;
import com.zallelix.user.library.activity.BaseApplication;
import com.zallelix.user.library.utils.SDCardUtil;
import com.zallelix.user.push.UserJpush;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainApplication extends BaseApplication {
	
	/**
	 * Null until init runs, so getInstance returns null to any caller that reaches it earlier.
	 */
	private static MainApplication mInstance = null;
	public static String IMGCACHE ;
	
	public static MainApplication getInstance() {
		return mInstance;
	}
	@Override
	protected void init() {

		// Assigned first, so getInstance already returns this object for anything the setup steps
		// below trigger.
		mInstance = this ;			
		initImageLoader(); 
		SDKInitializer.initialize(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		UserJpush.getJpush().setNotificationIcon(this);
		// Set last, so IMGCACHE stays null until every earlier step of init has finished.
		IMGCACHE = getExternalFilesDir(null)+"/imgCache" ;
	}
	
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.avatar_item_default_ic)
		.showImageOnFail(R.drawable.avatar_item_default_ic)
		.showImageOnLoading(R.drawable.avatar_item_default_ic)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(getApplicationContext())))
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(defaultOptions)
				.diskCacheFileCount(300).build();
		ImageLoader.getInstance().init(config);
	}
	@Override
	protected void onDestory() {
		
	}

	@Override
	protected boolean isDebugModel() {
		return Constants.DEBUG_MODEL;
	}

	@Override
	protected String getCrashLogDir() {
		StringBuffer sb = new StringBuffer();
		// getRootDir is evaluated twice. With storage available, the result is <external
		// storage>/<package>/log; otherwise it is /sdcard/<package>/log.
		if (getRootDir() != null) {
			sb.append(getRootDir());
			sb.append(File.separator);
		} else {
			sb.append(File.separator);
			sb.append("sdcard");
			sb.append(File.separator);
			sb.append(getPackageName());
			sb.append(File.separator);
		}
		sb.append("log");
		return sb.toString();
	}
	protected String getRootDir() {
		if (SDCardUtil.isSDCardAvaiable(getApplicationContext())) {
			StringBuffer sb = new StringBuffer();
			sb.append(Environment.getExternalStorageDirectory().getPath());
			sb.append(File.separator);
			sb.append(getPackageName());
			return sb.toString();
		}else{
			return null;
		}
	}
}
