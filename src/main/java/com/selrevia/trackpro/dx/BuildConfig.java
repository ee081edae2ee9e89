package com.selrevia.trackpro.dx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
