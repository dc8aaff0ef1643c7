/*
 * Shows live answer statistics for one question. onCreateView reads the teacher's question and the
 * student answers already received from the arguments, then tallies them into resultArr with
 * radioResult or checkResult. It turns the counts into percentage rows in optionArr, which is
 * bound to a MyResultAdapter. setData later adds one student answer at a time, updates the tally
 * and refreshes the same list. Single choice counts each option, while multiple choice and
 * true/false count only fully correct answers.
 */
package com.obdera.webcast.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.activity.MainScene;
import com.obdera.webcast.adapter.MyResultAdapter;
import com.obdera.webcast.vo.ProgressVO;
import com.obdera.webcast.vo.QuestionVO;

import java.util.ArrayList;

public class ResultFragment extends Fragment {
    
    private LayoutInflater inflate;
    private View view;
    private TextView resultWarn;
    private ListView optionList;
    private ArrayList<QuestionVO> studentVoList = new ArrayList<QuestionVO>();
    private QuestionVO questionVo;
    private Button closeBtn;
    /**
     * Question type copied from the teacher's question. It keeps the default 0 if the teacher's
     * question or its options are missing.
     */
    private int type = 0;
    private QuestionVO teacherVo;
    /**
     * Number of answers received. It divides every percentage.
     */
    private int totalNum;
    
    private MyResultAdapter myAdapter;
    private ArrayList<ProgressVO> optionArr = new ArrayList<ProgressVO>();
    /**
     * For single choice, slot i counts the students who picked option i. For multiple choice and
     * true/false, only slot 0 is used, and it counts the exact matches with the teacher's answer.
     */
    private int[] resultArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflate = inflater;
        view = inflate.inflate(R.layout.result_radio_show, container, false);
        resultWarn = (TextView) view.findViewById(R.id.resultWarn);
        optionList = (ListView) view.findViewById(R.id.resultOptionList);
        closeBtn = (Button) view.findViewById(R.id.closeBtn);
        // 关闭事件
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainScene) getActivity()).closeResultFrament();
            }
        });
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            studentVoList = (ArrayList<QuestionVO>) bundle.getSerializable("questionVoList");
            teacherVo = (QuestionVO) bundle.getSerializable("teacherQuestionVo");
            if (teacherVo != null) {
                if (teacherVo.option != null) {
                    // The tally has one slot per teacher option. It is only created when the
                    // teacher's question has options.
                    resultArr = new int[teacherVo.option.length];
                    for (int i = 0; i < teacherVo.option.length; i++) {
                        resultArr[i] = 0;
                    }
                    type = teacherVo.questionType;
                }
            }
            // A missing list reports zero answers and leaves optionArr empty.
            if (studentVoList == null) {
                setResultWarn("当前回答情况(共0人回答):");
            } else {
                totalNum = studentVoList.size();
                setResultWarn("当前回答情况(共" + totalNum + "人回答):");
                optionStatus();
            }
            // optionArr is bound here and later refilled in place by setData, so the adapter only
            // needs notifyDataSetChanged.
            myAdapter = new MyResultAdapter(getActivity(), optionArr);
            optionList.setAdapter(myAdapter);
        }
        ((MainScene) getActivity()).loadResultComplete();
        return view;
    }

    private void optionStatus() {
        switch (type) {
        case QuestionVO.TYPE_RADIO: // 单选
            for (int i = 0; i < studentVoList.size(); i++) {
                radioResult(studentVoList.get(i).answer);
            }
            // Rows are built only when there is at least one answer, so totalNum is never zero
            // inside addProgressVo.
            if (studentVoList.size() != 0) {
                if (teacherVo.option != null) {
                    for (int i = 0; i < teacherVo.option.length; i++) {
                        ProgressVO progressVo = addProgressVo(resultArr[i], QuestionVO.OPTIONTITLE[i]);
                        optionArr.add(progressVo);
                    }
                }
            }
            break;
        case QuestionVO.TYPE_CHECK: // 多选
        case QuestionVO.TYPE_BOOL: // 是非
            for (int i = 0; i < studentVoList.size(); i++) {
                checkResult(studentVoList.get(i).answer);
            }
            if (studentVoList.size() != 0) {
                ProgressVO progressVo = addProgressVo(resultArr[0], "正确");
                optionArr.add(progressVo);
            }
            break;
        }
    }

    /**
     * Counts one single-choice answer by parsing answerArr[0]. For example, "2" with four options
     * increments resultArr[2]. An index outside the options, or a null array, is not counted.
     */
    private void radioResult(String[] answerArr) {
        if (answerArr != null) {
            for (int i = 0; i < teacherVo.option.length; i++) {
                int index = Integer.parseInt(answerArr[0]); // 答案索引(0开始)
                if (index == i) {
                    resultArr[i] = resultArr[i] + 1;
                    break;
                }
            }
        }
    }

    /**
     * An answer counts as correct only when it has the same length as the teacher's answer and
     * matches it string by string in the same order. True/false answers are the one-element arrays
     * "1" or "0".
     */
    private void checkResult(String[] answerArr) {
        if (answerArr != null) {
            if (answerArr.length != teacherVo.answer.length) {
                return;
            } else {
                int i = 0;
                Boolean ret = true;
                for (i = 0; i < teacherVo.answer.length; i++) {
                    if (!(answerArr[i].equals(teacherVo.answer[i]))) {
                        ret = false;
                        break;
                    }
                }
                if (ret) {
                    resultArr[0] = resultArr[0] + 1;
                }
            }
        }
    }

    private ProgressVO addProgressVo(int num, String option) {
        ProgressVO progressVo = new ProgressVO();
        progressVo.setOptionName(option);
        // Integer percentage. For example, 1 of 3 answers gives 33, and a count of 0 is shown as
        // "0" with no percent sign.
        progressVo.setOptionValue(num * 100 / totalNum);
        progressVo.setOptionPecent((num == 0) ? "0" : ((num * 100 / totalNum) + "%"));
        return progressVo;
    }

    /**
     * Adds one newly received answer. It needs onCreateView to have run with arguments, so that
     * type, teacherVo, resultArr and myAdapter are set. totalNum is increased first, so it is at
     * least 1 when percentages are computed.
     */
    public void setData(QuestionVO questionVo) {
        totalNum = totalNum + 1;
        setResultWarn("当前回答情况(共" + totalNum + "人回答):");
        switch (type) {
        case QuestionVO.TYPE_RADIO: // 单选
            radioResult(questionVo.answer);
            if (teacherVo.option != null) {
                // Every row is rebuilt, because a new total changes every percentage, not just the
                // row that was chosen.
                optionArr.clear();
                for (int i = 0; i < teacherVo.option.length; i++) {
                    ProgressVO progressVo = addProgressVo(resultArr[i], QuestionVO.OPTIONTITLE[i]);
                    optionArr.add(progressVo);
                }
            }
            break;
        case QuestionVO.TYPE_CHECK: // 多选
        case QuestionVO.TYPE_BOOL: // 是非
            optionArr.clear();
            checkResult(questionVo.answer);
            ProgressVO progressVo = addProgressVo(resultArr[0], "正确");
            optionArr.add(progressVo);
            break;
        }
        myAdapter.notifyDataSetChanged();
    }

    private void setResultWarn(String str) {
        resultWarn.setText(str);
    }
}
