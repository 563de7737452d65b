package com.brataro.safecampus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
