package com.prirorel.alabbaslivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
