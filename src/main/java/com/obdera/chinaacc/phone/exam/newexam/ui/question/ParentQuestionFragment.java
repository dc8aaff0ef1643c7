/*
 * Overlay that shows a composite question's type, content and sub-question count, all read from
 * its arguments, with a close button. Views are looked up in onCreateView and filled in
 * onActivityCreated. Closing by the button or the back key detaches the fragment with a slide-out
 * animation and clears the back stack.
 */
package com.obdera.chinaacc.phone.exam.newexam.ui.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.view.CommonContentView;

public class ParentQuestionFragment extends Fragment {

    private ImageView closeButton;
    private CommonContentView contentView;
    private TextView subCountView;
    private TextView typeView;

    public ParentQuestionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_parent_all_content, container, false);
        closeButton = (ImageView) root.findViewById(R.id.iv_close);
        typeView = (TextView) root.findViewById(R.id.tv_parent_ques_type);
        contentView = (CommonContentView) root.findViewById(R.id.parent_ques_content);
        subCountView = (TextView) root.findViewById(R.id.tv_parent_sub_count);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void bindData() {
        String typeStr = getArguments().getString("type");
        String contentStr = getArguments().getString("content");
        // Missing keys give null strings and 0 here; with subCount 3 the hint says the question
        // has 3 sub-questions.
        int subCount = getArguments().getInt("subQuesCount");

        subCountView.setText("提示：该题目共有" + subCount + "问");

        typeView.setText(typeStr);
        contentView.setTextColorValue(R.color.do_ques_black_1);
        contentView.setTextTagValue("skin:do_ques_black_1:textColor");
        contentView.setContent(contentStr);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void dismiss() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        transaction.detach(this);
        // Allows state loss so dismissing after onSaveInstanceState does not throw
        // IllegalStateException; this commit and the pop that follows are both asynchronous, and a
        // null name with POP_BACK_STACK_INCLUSIVE removes every back-stack entry, not only this
        // one.
        transaction.commitAllowingStateLoss();
        // 1: pop the back stack inclusively
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused so the listener below receives key events,
        // including BACK.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-up of BACK so dismiss runs once per press; other keys and the
                // BACK key-down return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

}
