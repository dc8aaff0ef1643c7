/*
 * Shows one single-choice, multiple-choice or true/false question, lets the student pick an
 * answer, grades it and reports the result to the hosting MainScene. onCreateView copies the
 * question passed in the arguments and builds option rows with setOptionShow, which hands them to
 * a MyRadioAdapter that then tracks the selection. On submit, submitClickHandler reads the
 * selection back from that adapter and builds the correct-answer text with getShowTxt. It then
 * overwrites questionVo.answer with the student's choice and passes the object to
 * MainScene.submitAnswerToAll, so questionVo holds the teacher's answer before submit and the
 * student's answer after it.
 */
package com.obdera.webcast.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.activity.MainScene;
import com.obdera.webcast.adapter.MyRadioAdapter;
import com.obdera.webcast.vo.OptionVO;
import com.obdera.webcast.vo.QuestionVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioFragment extends Fragment {

    private TextView subjectContent;
    private ListView listView;
    private ImageView correntLogo;
    private Button submitBtn;
    private Button closeBtn;
    private TextView warnTxt;// 警告文字提示
    private TextView titleType;
    private View view;
    private QuestionVO questionVo = new QuestionVO();
    private LayoutInflater inflate;
    /**
     * -1 means no single choice; submit treats -1 together with an empty multi-choice list as
     * "nothing selected".
     */
    private int radioAnserIndex = -1;// 答案索引
    private ArrayList<Integer> checkAnserIndex = new ArrayList<Integer>();// 多选题答案索引
    private MyRadioAdapter adapter;
    private Boolean clickSubmit = false; // 是否提交了答案
    private CheckedTextView checktv;


    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        this.inflate = inflate;
        view = this.inflate.inflate(R.layout.radio_list, container, false);
        subjectContent = (TextView) view.findViewById(R.id.subjectContent);
        listView = (ListView) view.findViewById(R.id.radioOptions);
        correntLogo = (ImageView) view.findViewById(R.id.correntLogo);
        warnTxt = (TextView) view.findViewById(R.id.warnTxt);
        submitBtn = (Button) view.findViewById(R.id.submitBtn);
        titleType = (TextView) view.findViewById(R.id.titleType);
        closeBtn = (Button) view.findViewById(R.id.closeBtn);
        subjectContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 提交事件
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClickHandler();
            }
        });

        // 关闭事件
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainScene) getActivity()).closeQuestion();
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            QuestionVO vo  = (QuestionVO) (bundle.getSerializable("studentVo"));
            // The answer array is cloned, so this copy never shares the argument's array; submit
            // later swaps it for the student's answer. The option array is shared as is.
            questionVo.answer = vo.answer.clone();
            questionVo.questionContent = vo.questionContent;
            questionVo.courseCode = vo.courseCode;
            questionVo.courseName = vo.courseName;
            questionVo.questionId = vo.questionId;
            questionVo.label = vo.label;
            questionVo.option = vo.option;
            questionVo.teacherName = vo.teacherName;
            questionVo.questionType = vo.questionType;
            
            // A type outside the three known ones is titled as single choice here, but
            // setOptionShow builds true/false rows for it, because that method only tests for the
            // single and multiple types.
            switch (questionVo.questionType) {
            case QuestionVO.TYPE_RADIO:// 单选题
                titleType.setText("单选题");
                break;
            case QuestionVO.TYPE_CHECK:// 多选题
                titleType.setText("多选题");
                break;
            case QuestionVO.TYPE_BOOL:// 是非题
                titleType.setText("是非题");
                break;
            default:// 默认按单选题处理
                titleType.setText("单选题");
                break;
            }
            
            if (questionVo.questionContent != null) {
                subjectContent.setText(questionVo.questionContent);
            }
            // This must run after questionVo is filled, because it reads questionType and option.
            try {
                setOptionShow();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * 设置中间显示条目值
     * 
     * @throws JSONException
     */
    private void setOptionShow() throws JSONException {
        try {
            ArrayList<OptionVO> optionList = new ArrayList<OptionVO>();
            if (questionVo.option != null) {
                // 单选：1 ， 多选：2
                if (questionVo.questionType == QuestionVO.TYPE_RADIO || questionVo.questionType == QuestionVO.TYPE_CHECK) {
                    // Each option string is a JSON object whose key is a numeric position and
                    // whose value is the option text.
                    for (int i = 0; i < questionVo.option.length; i++) {
                        OptionVO optionVo = new OptionVO();
                        JSONObject optionJson = new JSONObject(questionVo.option[i]);
                        @SuppressWarnings("unchecked")
                        Iterator<String> keys = optionJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = optionJson.getString(key);
                            // The key picks the row label from OPTIONTITLE. If an object has
                            // several keys, the last one iterated sets both fields.
                            optionVo.optionName = QuestionVO.OPTIONTITLE[Integer.valueOf(key)];
                            optionVo.optionContent = value;
                        }
                        optionList.add(optionVo);
                    }
                } else {// 是非题
                    // For true/false, option[0] is an index into OPTIONLIST. That entry is split
                    // on "/" into two labels, which become rows 0 and 1 and carry no content.
                    int index = Integer.parseInt(questionVo.option[0]);
                    for (int i = 0; i < 2; i++) {
                        OptionVO optionVo = new OptionVO();
                        optionVo.optionName = QuestionVO.OPTIONLIST[index].split("/")[i];
                        optionList.add(optionVo);
                    }
                }
            }
            adapter = new MyRadioAdapter(getActivity(), optionList, questionVo.questionType);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            System.out.println("異常");
        }
    }

    /**
     * Description: 判断答案对错，序号从0开始 <br>
     */
    private void submitClickHandler() {
        try {
            correntLogo.setVisibility(View.VISIBLE);
            radioAnserIndex = adapter.getRadioSelePosition();
            checkAnserIndex = adapter.getCheckSelePosition();

            if ((radioAnserIndex == -1) && (checkAnserIndex.size() == 0)) { // 用户未选择
                correntLogo.setImageResource(R.drawable.warnlogo);
                warnTxt.setText("请选择之后再点提交！");
            } else {
                // The submit button and the adapter are locked before grading, so the answer
                // cannot be changed or sent again.
                submitBtn.setEnabled(false);
                submitBtn.setSelected(false);
                clickSubmit = true;
                adapter.submitClickBool();

                if (questionVo.answer != null) {
                    // This has to run before questionVo.answer is overwritten below, because
                    // getShowTxt reads the teacher's answer.
                    String showTxt = getShowTxt(); // 获取正确答案（解析文字）
                    if (questionVo.questionType != QuestionVO.TYPE_CHECK) { // 单选和是非题
                        int answerIndex = -1;
                        try {
                            // For true/false, the stored value is flipped to get the correct row:
                            // stored "1" means row 0 (the first label) and stored "0" means row 1.
                            // The student's row is then encoded the same way, so row 0 is sent as
                            // "1".
                            answerIndex = Integer.parseInt(questionVo.answer[0]);
                            if (questionVo.questionType == QuestionVO.TYPE_BOOL) {
                                if (answerIndex == 0) {
                                    answerIndex = 1;
                                } else {
                                    answerIndex = 0;
                                }
                                questionVo.answer = new String[1];
                                if (radioAnserIndex == 0) {
                                    questionVo.answer[0] = "1";
                                } else {
                                    questionVo.answer[0] = "0";
                                }
                            } else {
                                // For single choice, the answer becomes the selected row index.
                                // For example, picking the third row sends "2".
                                questionVo.answer = new String[1];
                                questionVo.answer[0] = String.valueOf(radioAnserIndex);
                            }
                            if (radioAnserIndex == answerIndex) {
                                correntLogo.setImageResource(R.drawable.correctlogo);
                                warnTxt.setText("您答对了！正确答案是" + showTxt);
                            } else {
                                correntLogo.setImageResource(R.drawable.errorlogo);
                                warnTxt.setText("您答错了！正确答案是" + showTxt);
                            }
                        } catch (Exception e) {
                            System.out.println("答案類型轉換異常！");
                        }
                    } else { // 多选
                              // 排序
                        Collections.sort(checkAnserIndex);
                        ArrayList<Integer> answerList = new ArrayList<Integer>();
                        Boolean ret = false;
                        for (int n = 0; n < questionVo.answer.length; n++) {
                            answerList.add(Integer.parseInt(questionVo.answer[n]));
                        }
                        Collections.sort(answerList); // 排序
                        // The answer is replaced by the student's sorted choices before the
                        // comparison; answerList still holds the teacher's values.
                        questionVo.answer = new String[checkAnserIndex.size()];
                        for (int o = 0; o < checkAnserIndex.size(); o++) {
                            questionVo.answer[o] = String.valueOf(checkAnserIndex.get(o));
                        }
                        // A count mismatch is wrong at once. Otherwise the first differing
                        // position marks the answer wrong, and "correct" is shown only when the
                        // last position also matches.
                        if (checkAnserIndex.size() == answerList.size()) {
                            for (int i = 0; i < answerList.size(); i++) {
                                ret = (checkAnserIndex.get(i) == answerList.get(i)) ? true : false;
                                if (ret) {
                                    if (i == answerList.size() - 1) {
                                        correntLogo.setImageResource(R.drawable.correctlogo);
                                        warnTxt.setText("您答对了！正确答案是" + showTxt);
                                    }
                                } else {
                                    correntLogo.setImageResource(R.drawable.errorlogo);
                                    warnTxt.setText("您答错了！正确答案是" + showTxt);
                                    break;
                                }
                            }
                        } else {
                            correntLogo.setImageResource(R.drawable.errorlogo);
                            warnTxt.setText("您答错了！正确答案是" + showTxt);
                        }
                    }
                    // 提交答案
                    ((MainScene) getActivity()).submitAnswerToAll(questionVo);
                }
            }
        } catch (Exception e) {
            System.out.println("異常");
        }
    }

    /**
     * Concatenates the display labels of the current questionVo.answer. For choice questions,
     * answer ["0","2"] yields OPTIONTITLE[0] followed by OPTIONTITLE[2].
     */
    private String getShowTxt() {
        String answerStr = "";
        for (int i = 0; i < questionVo.answer.length; i++) {
            try {
                // True/false reads only answer[0]: "1" gives the first label of the OPTIONLIST
                // pair, and any other number gives the second.
                if (questionVo.questionType == QuestionVO.TYPE_BOOL) {
                    int labelPairIndex = Integer.parseInt(questionVo.option[0]);
                    int index = Integer.parseInt(questionVo.answer[0]);
                    if (index == 1) {
                        answerStr += QuestionVO.OPTIONLIST[labelPairIndex].split("/")[0];
                    } else {
                        answerStr += QuestionVO.OPTIONLIST[labelPairIndex].split("/")[1];
                    }
                } else {
                    int index = Integer.parseInt(questionVo.answer[i]);
                    answerStr += QuestionVO.OPTIONTITLE[index];
                    System.out.println("index:" + index + "   answerStr:" + answerStr);
                }
            } catch (Exception e) {
                System.out.println("答案类型转换异常！");
            }
        }
        return answerStr;
    }

}
