package com.baidu.location;

/** Stand-in for the Baidu location SDK (not served): receives a fix on the main thread. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
