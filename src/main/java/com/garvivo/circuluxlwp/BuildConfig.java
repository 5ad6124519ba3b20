package com.garvivo.circuluxlwp;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
