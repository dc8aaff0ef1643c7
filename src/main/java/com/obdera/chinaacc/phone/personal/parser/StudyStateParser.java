/*
 * Parses the study-state response into a DefaultValues object. On code "1", title gets this week's
 * question count, and subtitle and duration get last week's and total study time divided by 60.
 * Any other code or bad JSON returns the object without these fields set.
 */
package com.obdera.chinaacc.phone.personal.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.model.DefaultValues;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 当前用户的学习状态：本周做题数、上周学习时长和总学习时长
 */
public class StudyStateParser implements Module {

    @Override
    public Object parse(Context context, RequestData request, String content) {
        return parseStudyState(context, request, content);
    }

    @Override
    public String getName() {
        return RequestType.User_Study_State.name();
    }

    /**
     * 时长字段除以60后保留两位小数
     */
    public DefaultValues parseStudyState(Context context, RequestData request, String content) {
        DefaultValues defaultValues = new DefaultValues();
        // US symbols keep the decimal separator a dot. Double.parseDouble needs the dot and would
        // reject a locale comma.
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        try {
            JSONObject object = new JSONObject(content);
            if (object.has("code") && "1".equals(object.getString("code"))) {
                defaultValues.title = object.optString("userWeekQuesCount", "");
                try {
                    // Multiplying by 100.0 and dividing by 100 cancel out, so the value is minutes
                    // divided by 60, rounded to two places. For example, "90" gives 1.5, formatted
                    // "1.50", parsed back and stored as "1.5". A non-integer such as "12.5" throws
                    // and stores "0". Surrounding spaces are trimmed here.
                    defaultValues.subtitle = ""	+ Double.parseDouble(format.format(Integer.valueOf(object.optString("userStudyTimeLastWeek", "0").trim()) * 100.0 / 60 / 100));
                } catch (Exception e) {
                    defaultValues.subtitle = "0";
                    e.printStackTrace();
                }

                try {
                    // Same conversion as above for the total time: "150" becomes 2.5 and is stored
                    // as "2.5".
                    defaultValues.duration = "" + Double.parseDouble(format.format(Integer.valueOf(object.optString("userTotalStudyTime", "0")) * 100.0 / 60 / 100));
                } catch (Exception e) {
                    defaultValues.duration = "0";
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValues;
    }
}
