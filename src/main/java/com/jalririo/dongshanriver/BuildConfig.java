package com.jalririo.dongshanriver;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.jalririo.dongshanriver";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String VERSION_NAME = "1.83a";
    public static final int VERSION_CODE = 82;
}
