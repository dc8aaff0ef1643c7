/*
 * Builds a shared root view for fragments: a vertical LinearLayout holding a loading layout and
 * then an error layout, both hidden at first. Subclasses call super.onCreateView, cast the result
 * to LinearLayout and append their own content after these two children. They then switch the two
 * layouts on and off through showLoading, hideLoading and getErrLayout.
 */
package com.obdera.chinaacc.phone.app.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;

public class BaseFragment extends Fragment {

    private LoadErrLayout errLayout;
    private LoadingLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LinearLayout parent = new LinearLayout(getActivity());
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        errLayout = new LoadErrLayout(getActivity());
        errLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        loadingLayout = new LoadingLayout(getActivity());
        loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Both layouts start hidden so the content a subclass adds below them is what shows until
        // it asks for loading or an error.
        loadingLayout.hide();
        errLayout.setErrVisible(false);

        parent.addView(loadingLayout);
        parent.addView(errLayout);
        return parent;
    }

    public void showLoading() {
        // The field is null until onCreateView has run, so calls made before the view exists do
        // nothing.
        if (loadingLayout != null) {
            loadingLayout.show();
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
    }

    public LoadErrLayout getErrLayout() {
        return errLayout;
    }

}
