/*
 * Permission name constants: one location permission and one scoped to this app's package name.
 */
package com.zallelix.user;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    public static final java.lang.String JPUSH_MESSAGE = "com.zallelix.user.permission.JPUSH_MESSAGE";
  }
}
