package cn.melvirio.homecustomer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
