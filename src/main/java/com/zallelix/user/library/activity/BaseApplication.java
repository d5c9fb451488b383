/*
 * Application base whose subclasses supply the start and stop work and answer two queries.
 */
package com.zallelix.user.library.activity;

import android.app.Application;

/**
 * Application base: onCreate runs init(), onTerminate runs onDestory().
 */
public abstract class BaseApplication extends Application {

	@Override
	public void onCreate() {
		// The platform's setup runs first, so init() sees a fully created Application.
		super.onCreate();
		init();
	}

	@Override
	public void onTerminate() {
		onDestory();
		super.onTerminate();
	}

	protected abstract void init();

	protected abstract void onDestory();

	protected abstract boolean isDebugModel();

	protected abstract String getCrashLogDir();
}
