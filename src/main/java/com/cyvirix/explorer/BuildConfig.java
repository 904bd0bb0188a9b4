package com.cyvirix.explorer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
