package com.baidu.location;

/** Stand-in for the Baidu location SDK (not served): options; gps on/off and network-first pick the providers asked. */
public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;
    boolean openGps;
    int priority = GpsFirst;

    public void setOpenGps(boolean open) { openGps = open; }
    public void setPriority(int priority) { this.priority = priority; }
    /** Fixes are given in Android's own coordinates. */
    public void setCoorType(String type) { }
    /** One fix is delivered per start(), so there is no scan cycle. */
    public void setScanSpan(int millis) { }
}
