package com.caldelor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
