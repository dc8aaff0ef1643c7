/*
 * Holds one list row's name, info and spinner views for reuse by ActivationAdapter.
 */
package com.obdera.chinaacc.phone.course.activate;

import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {

    public TextView nameView;
    public TextView infoView;
    public ProgressBar progressBar;

}
