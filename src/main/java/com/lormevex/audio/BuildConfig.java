package com.lormevex.audio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
