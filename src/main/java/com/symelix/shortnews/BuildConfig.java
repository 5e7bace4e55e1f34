package com.symelix.shortnews;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
