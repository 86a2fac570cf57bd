package com.lorsatro.file.activity;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
