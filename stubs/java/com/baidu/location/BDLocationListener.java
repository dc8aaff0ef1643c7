package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocationListener (com.baidu.location): receives a fix.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
