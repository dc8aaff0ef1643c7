/*
 * User profile fields plus a list of nested Subject holders, each of which exposes its single name
 * through a getter.
 */
package com.obdera.acc.classroom.sdk.gson;

import java.util.List;

public class GsonUserInfo {

    public String iconUrl;
    public String userName;
    public String sex;
    public String area;
    public String sign;
    public String province;

    public static class Subject {
        public String eduSubjectName;

        public String getEduSubjectName() {
            return eduSubjectName;
        }
    }

    public List<Subject> eduSubjectNameList;

}
