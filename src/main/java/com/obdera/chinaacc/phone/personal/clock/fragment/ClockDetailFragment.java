/*
 * Builds a gray vertical layout holding a ClockNameInputView whose edit field is prefilled from
 * the static nameText, and reads the trimmed text back through getNameText.
 */
package com.obdera.chinaacc.phone.personal.clock.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.personal.clock.ClockNameInputView;

/**
 * Shows an editable field prefilled from the static nameText and hands back what the user typed.
 */
public class ClockDetailFragment extends Fragment {

    LinearLayout rootLayout;
    ClockNameInputView nameInputView;
   /**
    * Static, so every instance shares it; callers set it before onCreateView runs, because the
    * value is copied into the field only when the view is built.
    */
   public static String nameText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createRootLayout();
        nameInputView = new ClockNameInputView(getActivity());
        // A null nameText leaves the field empty.
        nameInputView.getNameEdit().setText(nameText);
        rootLayout.addView(nameInputView.getRootView());
        return rootLayout;
    }

    private void createRootLayout() {
        rootLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundColor(Color.GRAY);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Must be called after onCreateView has created nameInputView; leading and trailing spaces are
     * dropped, so input of only spaces gives an empty string.
     */
    public String getNameText() {
        return nameInputView.getNameEdit().getText().toString().trim();
    }
}
