package com.alpha.fullscreencallerid;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
