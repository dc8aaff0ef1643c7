/*
 * User record with id, name, type and hashKey; a userType of "3" marks a teacher.
 */
package com.obdera.webcast.vo;

public class UserVO{
    public static final String TYPE_TEACHER = "3";
    public String userId;
    public String userName;
    public String userType;
    public String hashKey;
}
