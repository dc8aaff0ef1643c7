/*
 * Shows a free-text (subjective) question where the student types an answer and submits it to the
 * hosting MainScene. onCreateView copies the question from the arguments, shows its text, and puts
 * the reference answer from answer[0] into a view that stays hidden until submit. A text watcher
 * shows how many of the 200 characters are left. On submit, non-blank text replaces answer[0] in
 * the local copy, the reference answer is revealed and editing is locked. Blank input only shows
 * the warning.
 */
package com.obdera.webcast.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.activity.MainScene;
import com.obdera.webcast.vo.QuestionVO;

public class SubjectFragment extends Fragment {
    
    private LayoutInflater inflate;
    private View view;
    private TextView subjectContent;
    private EditText anserEdit;
    private Button submitbtn;
    private ImageView warnImage;
    private TextView warnTxt; // 警告文字提示
    private Button closeBtn;
    private TextView titleType;
    private TextView wordCountWarn;
    private TextView anserTitle;
    private TextView anserContent;
    /**
     * The character budget shown in the counter. The shown code displays it but does not cap input
     * length.
     */
    private final int WORDCOUNT = 200;
    private QuestionVO questionVo = new QuestionVO();
    private LinearLayout questionBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflate = inflater;
        view = this.inflate.inflate(R.layout.subject_list, container, false);
        questionBack = (LinearLayout) view.findViewById(R.id.questionBack);
        titleType = (TextView) view.findViewById(R.id.titleType);
        subjectContent = (TextView) view.findViewById(R.id.subjectContent1);
        wordCountWarn = (TextView) view.findViewById(R.id.wordCountWarn);
        warnImage = (ImageView) view.findViewById(R.id.warnImage);
        warnTxt = (TextView) view.findViewById(R.id.warnTxt);
        anserEdit = (EditText) view.findViewById(R.id.anserEdit);
        submitbtn = (Button) view.findViewById(R.id.submitBtn);
        closeBtn = (Button) view.findViewById(R.id.closeBtn);
        anserTitle = (TextView) view.findViewById(R.id.anserTitle);
        anserContent = (TextView) view.findViewById(R.id.anserContent);

        subjectContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        anserEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        anserContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        titleType.setText("主观题");

        // submit事件
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            QuestionVO vo = (QuestionVO) (bundle.getSerializable("studentVo"));
            // The answer array is cloned because submit overwrites answer[0], and the argument's
            // array must keep the reference answer.
            questionVo.answer = vo.answer.clone();
            questionVo.questionContent = vo.questionContent;
            questionVo.courseCode = vo.courseCode;
            questionVo.courseName = vo.courseName;
            questionVo.questionId = vo.questionId;
            questionVo.label = vo.label;
            questionVo.option = vo.option;
            questionVo.teacherName = vo.teacherName;
            questionVo.questionType = vo.questionType;

            subjectContent.setText(questionVo.questionContent);
            // The reference answer is loaded now but stays hidden until a successful submit makes
            // it visible.
            anserContent.setText(questionVo.answer[0]);

            // The screen height is only logged.
            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            int screenH = outMetrics.heightPixels;
            Log.d("screenH", String.valueOf(screenH));

            anserEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Remaining characters are recomputed after every edit. For example, 15 typed
                    // characters show 185.
                    wordCountWarn.setText("(剩余" + (WORDCOUNT - anserEdit.length()) + "个字符)");
                }
            });
        }
        return view;
    }

    /**
     * Applies the same line limit to the question, the reference answer and the input box.
     */
    private void setMaxLines(int maxLine) {
        subjectContent.setMaxLines(maxLine);
        anserContent.setMaxLines(maxLine);
        anserEdit.setMaxLines(maxLine);
    }

    /**
     * Description: 点击提交按钮
     */
    private void submitClickHandler() {
        Log.d("viewH", String.valueOf(questionBack.getHeight()));

        // Whitespace-only input counts as empty.
        if (anserEdit.getText().toString().trim().length() != 0) {
            anserTitle.setVisibility(View.VISIBLE);
            anserContent.setVisibility(View.VISIBLE);

            submitbtn.setEnabled(false);
            submitbtn.setSelected(false);
            anserEdit.setEnabled(false);
            anserEdit.setSelected(false);

            // The untrimmed text is stored. It overwrites only this fragment's copy, so the
            // reference answer already displayed is unchanged.
            questionVo.answer[0] = anserEdit.getText().toString();
            // 提交答案
            ((MainScene) getActivity()).submitAnswerToAll(questionVo);
        } else {
            // On blank input, only the warning views are shown, and the question stays open for
            // another try.
            warnImage.setVisibility(View.VISIBLE);
            warnTxt.setVisibility(View.VISIBLE);
        }
    }
}
