package com.zallelix.user;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
