package com.selritix;

public final class BuildConfig {
    public static final boolean DIAGNOSTIC_BUILD = false;
    public static final boolean DISCORD_INTEGRATION_ENABLED = true;
    public static final String VERSION_NAME = "release-20260925";
    public static final int VERSION_CODE = 90327200;
    public static final boolean IN_APP_UPDATER = true;
    public static final String APPLICATION_ID = "com.example.armsx";
    public static final String FLAVOR = "github";
    public static final boolean STORAGE_ALL_FILES = true;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
