package com.dalnovex.flashlight;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
