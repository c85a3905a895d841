package com.selrefen.baw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
