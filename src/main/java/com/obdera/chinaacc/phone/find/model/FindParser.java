/*
 * Turns server JSON replies into model objects for the prize, question and answer-submit flows.
 * Each public parse method builds its object from a JSONObject and catches JSONException, printing
 * the trace instead of throwing. parsePrize passes prizes with shakeCode 3 or 4 to
 * fillPrizeDetail, which reads the nested JSON held in value. parseQuestion runs fillOptions
 * before fillQuestionInfo on the same paper.
 */
package com.obdera.chinaacc.phone.find.model;

import com.obdera.chinaacc.phone.app.model.PrizeInfo;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindParser {

    /**
     * Returns null only when json does not parse as an object. Otherwise code and msg are always
     * set, and the shake fields only when code is 1. Example: {"code":1} with no shakeCode gives
     * shakeCode 6 and value "", so no detail is filled.
     */
    public static PrizeInfo parsePrize(String json) {
        PrizeInfo prize = null;
        try {
            JSONObject jObject = new JSONObject(json);
            prize = new PrizeInfo();
            prize.code = jObject.optInt("code", 0);
            prize.msg = jObject.optString("msg", "");
            if (prize.code == 1) {
                prize.shakeCode = jObject.optInt("shakeCode", 6);
                prize.value = jObject.optString("value", "");
                if (3 == prize.shakeCode || 4 == prize.shakeCode) {
                    fillPrizeDetail(prize);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prize;
    }

    /**
     * value is itself a JSON object string. If it is empty or malformed, the JSONException is
     * caught here, the detail fields keep their defaults, and parsePrize still returns the prize.
     */
    private static void fillPrizeDetail(PrizeInfo prize) {
        String value = prize.value;

        try {
            JSONObject jObject = new JSONObject(value);
            switch (prize.shakeCode) {
                // 同城机遇
                case 3:
                    prize.createTime = jObject.optString("createtime", "");
                    prize.userName = jObject.optString("username", "");
                    prize.iconUrl = jObject.optString("iconUrl", "");
                    // A missing enable key defaults to 1, so enable is true unless the server
                    // sends another number.
                    prize.enable = jObject.optInt("enable", 1) == 1 ? true : false;
                    prize.userId = jObject.optString("userid", "");
                    prize.longitude = jObject.optString("longitude", "");
                    prize.latitude = jObject.optString("latitude", "");
                    prize.fullName = jObject.optString("fullname", "");
                    prize.sex = jObject.optString("sex", "");
                    prize.location = jObject.optString("location", "");
                    break;
                // 老师的悄悄话
                case 4:
                    prize.author = jObject.optString("author", "");
                    prize.teacherWord = jObject.optString("teacherWord", "");
                    prize.country = jObject.optString("country", "");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when code is not 1 or json does not parse. The paper is created before the fill
     * methods run, so a required key missing for getString or getInt leaves a partly filled paper
     * that is still returned.
     */
    public static ExamPaper parseQuestion(String json) {
        ExamPaper paper = null;

        try {
            JSONObject jObject = new JSONObject(json);
            if (1 == jObject.optInt("code", 0)) {
                paper = new ExamPaper();
                fillOptions(paper, jObject);
                fillQuestionInfo(paper, jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paper;
    }

    /**
     * Keys read with getString or getInt must be present or this throws. Keys read with opt fall
     * back instead, and analysis falls back to "无".
     */
    private static void fillQuestionInfo(ExamPaper paper, JSONObject jObject) throws JSONException {
        JSONObject detail = jObject.getJSONObject("questionInfo");
        paper.setSubjectCode(detail.optString("content", ""));
        paper.setTimeLimit(detail.optString("quesViewType", ""));
        paper.setPaperId(detail.getString("questionID"));
        paper.setTotalCount(detail.getInt("quesType"));
        paper.setPaperName(detail.getString("subjectID"));
        paper.setSectionName(detail.optString("answer", ""));
        paper.setSectionName2(detail.optString("analysis", "无"));
    }

    /**
     * Builds the options in array order. An empty questionOptionList gives an empty list, while a
     * missing one throws before any question info is read.
     */
    private static void fillOptions(ExamPaper paper, JSONObject jObject) throws JSONException {
        JSONArray options = jObject.getJSONArray("questionOptionList");
        List<AnswerItem> items = new ArrayList<AnswerItem>();
        for (int i = 0, size = options.length(); i < size; i++) {
            AnswerItem item = new AnswerItem();
            JSONObject option = options.getJSONObject(i);
            item.setQuestionId(option.getInt("questionID"));
            item.setOption(option.getString("quesOption"));// 选项ABCD等
            item.setValue(option.getString("quesValue"));// 选项对应值
            items.add(item);
        }
        paper.setAnswerItems(items);
    }

    /**
     * Returns null only when json does not parse; missing fields default to 0 or an empty msg.
     */
    public static SubmitResult parseSubmitResult(String json) {
        SubmitResult result = null;

        try {
            JSONObject jObject = new JSONObject(json);
            result = new SubmitResult();
            result.code = jObject.optInt("code", 0);
            result.gold = jObject.optInt("gold", 0);
            result.msg = jObject.optString("msg", "");
            result.isRight = jObject.optInt("isRight", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
