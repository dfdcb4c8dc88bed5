package com.samsung.tectiles2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
