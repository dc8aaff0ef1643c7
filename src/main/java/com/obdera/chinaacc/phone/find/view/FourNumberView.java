/*
 * Shows four study figures, filled either directly through setStats or by loadData, which runs an
 * AsyncTask that queries the classroom SDK with cuid, puid and the device id. The task copies
 * TimeRange and PlayStat fields into a Stats holder, then on the UI thread passes it to setStats
 * and sends a message to an optional Handler. Only one task is kept: starting a load or calling
 * cancelLoad cancels the previous one.
 */
package com.obdera.chinaacc.phone.find.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.acc.classroom.sdk.ClassroomSdk;
import com.obdera.chinaacc.phone.R;
import com.obdera.classroom.listen.PlayStat;
import com.obdera.classroom.listen.TimeRange;
import com.obdera.frame.util.DeviceInfo;

import java.text.NumberFormat;

public class FourNumberView extends LinearLayout {
    public FourNumberView(Context context) {
        super(context);

        initViews();
    }

    public FourNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FourNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private TextView weekTimeView, weekPracticeView, totalTimeView, totalQuestionsView;

    private AsyncTask<String, Void, Stats> loadTask;

    private void initViews() {
        setOrientation(VERTICAL);
        View.inflate(getContext(), R.layout.view_four_number, this);
        weekTimeView = (TextView) findViewById(R.id.tv_week_learning_time);
        weekPracticeView = (TextView) findViewById(R.id.tv_week_practicing);
        totalTimeView = (TextView) findViewById(R.id.tv_total_learning_time);
        totalQuestionsView = (TextView) findViewById(R.id.tv_total_questions);
    }

    /**
     * Time values are divided by 60 and formatted in the default locale with at most two decimals,
     * e.g. 90 becomes "1.5小时" and 100 becomes "1.67小时"; counts are shown as plain integers
     * followed by "道".
     */
    public void setStats(float weekTime, int weekQuestion, float totalTime, int totalQuestions, float averageHours) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        String weekLearningHours = format.format(weekTime / 60F);
        weekTimeView.setText(weekLearningHours + "小时");
        weekPracticeView.setText(weekQuestion + "道");
        String totalLearningHours = format.format(totalTime / 60F);
        totalTimeView.setText(totalLearningHours + "小时");
        totalQuestionsView.setText(totalQuestions + "道");
    }
    /**
     * 加载数据并显示
     */
    public void loadData(String cuid, String puid, final Handler handler) {
        // Cancelling the earlier task keeps its late result from overwriting a newer one, because
        // a cancelled AsyncTask skips onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = null;

        loadTask = new AsyncTask<String, Void, Stats>() {
            @Override
            protected Stats doInBackground(String... params) {
                return query(params);
            }

            @Override
            protected void onPostExecute(Stats stats) {
                showStats(stats);
            }

            // Runs on the worker thread; params arrive in execute order as cuid, puid, device id.
            // A null TimeRange or PlayStat leaves the matching Stats fields at zero, so the view
            // then shows zeros.
            protected Stats query(String... params) {
                ClassroomSdk sdk = ClassroomSdk.getInstance();
                TimeRange timeRange = sdk.getTimeRange(params[0], params[1], params[2]);
                PlayStat playStat = sdk.getPlayStat(params[0], params[1], params[2]);
                Stats stats = new Stats();
                if (timeRange != null) {
                    stats.weekLearningHours = timeRange.startMillis;
                    stats.totalLearningHours = timeRange.endMillis;
                }
                if (playStat != null) {
                    stats.weekPracticeCount = playStat.listenedSeconds;
                    stats.totalQuestionCount = playStat.totalSeconds;
                    stats.averageHours = playStat.percent;
                }
                return stats;
            }

            // Runs on the UI thread once the query finishes; the optional handler receives empty
            // message 6 after the text views are updated.
            protected void showStats(Stats stats) {
                if (stats != null) {
                    setStats(stats.weekLearningHours, stats.weekPracticeCount, stats.totalLearningHours, stats.totalQuestionCount, stats.averageHours);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            }
        };

        loadTask.execute(cuid, puid, DeviceInfo.getDeviceId(getContext()));
    }

    /**
     * Once the task is cancelled its onPostExecute no longer runs, so neither the text views nor
     * the handler are touched afterwards.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
    }

    /**
     * Holder passed from the worker thread to the UI thread; each field stays zero when the SDK
     * returns nothing for it.
     */
    static class Stats {
        float weekLearningHours;
        int weekPracticeCount;
        float totalLearningHours;
        float averageHours;
        int totalQuestionCount;
    }
}
