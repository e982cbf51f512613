package com.bellebex.bkhelper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
