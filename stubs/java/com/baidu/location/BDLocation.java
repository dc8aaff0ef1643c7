package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocation (com.baidu.location): one fix. A failed fix holds
 * 4.9E-324 (Double.MIN_VALUE) as latitude and longitude, as Baidu's does.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String time;
    private final String city;

    BDLocation(double latitude, double longitude, String time, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    /** Null when the address is not known. */
    public String getCity() {
        return city;
    }
}
