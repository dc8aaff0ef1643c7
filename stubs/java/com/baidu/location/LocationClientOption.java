package com.baidu.location;

/**
 * Stand-in for Baidu location's LocationClientOption (com.baidu.location): what a LocationClient
 * asks for.
 */
public class LocationClientOption {
    boolean openGps;
    String addrType = "";
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** "all" also asks for the address (the city). */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
