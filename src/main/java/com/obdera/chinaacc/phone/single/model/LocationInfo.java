package com.obdera.chinaacc.phone.single.model;

/**
 * The nearby-people prize of a shake, handed to NearbyUserActivity as its first user.
 */
public class LocationInfo extends Topic {
}
