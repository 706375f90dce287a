package com.aldatix.MythWar.uc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
