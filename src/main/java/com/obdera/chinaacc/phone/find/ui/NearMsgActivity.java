/*
 * Lists interaction messages stored for the current user, newest first, and lets the user swipe a
 * row to send a like, an encouragement or a dislike back. onRefresh reads the rows from
 * NearMsgContentProvider for the user's uid and records the newest message time in the "nearmsg"
 * preferences. The adapter's action callbacks lead to sendInteract, which runs a ClassroomSdk call
 * on an AsyncTask and shows a toast for the outcome. clearAll deletes this user's stored rows and
 * empties the list.
 */
package com.obdera.chinaacc.phone.find.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.acc.classroom.sdk.ClassroomSdk;
import com.obdera.acc.classroom.sdk.gson.GsonInteractItem;
import com.obdera.acc.classroom.sdk.util.DateFormatter;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.single.adapter.InteractMsgAdapter;
import com.obdera.chinaacc.phone.single.service.NearMsgContentProvider;
import com.obdera.chinaacc.phone.single.view.swipelistview.SwipeListView;
import com.obdera.frame.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearMsgActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeListView swipeListView;
    private List<GsonInteractItem> items;
    private InteractMsgAdapter adapter;
    private AsyncTask<String, Void, Integer> praiseTask;
    /**
     * Each swipe action sends only while this is false. onResult sets it back to false when a
     * request finishes.
     */
    protected boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_msg);
        initTitleBar();
        initList();
        onRefresh();
    }

    private void initList() {
        swipeListView = (SwipeListView) findViewById(R.id.id_swipelistview);
        items = new ArrayList<GsonInteractItem>();
        adapter = new InteractMsgAdapter(this, items);
        adapter.setOnActionListener(new InteractMsgAdapter.OnActionListener() {

            @Override
            public void onZan(long id) {
                if (!isSending) {
                    sendInteract(1, id);
                }
                swipeListView.closeOpenedItems();
            }

            @Override
            public void onGuLi(long id) {
                if (!isSending) {
                    sendInteract(2, id);
                }
                swipeListView.closeOpenedItems();
            }

            @Override
            public void onCai(long id) {
                if (!isSending) {
                    sendInteract(3, id);
                }
                swipeListView.closeOpenedItems();
            }
        });
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The right offset leaves room for three 60dp buttons. On a 1080px screen at 480dpi that
        // is 1080 − 3×180 = 540.
        swipeListView.setOffsetRight(width - dpToPx(this, 60) * 3);
        swipeListView.setAdapter(adapter);

    }

    private void initTitleBar() {
        TextView txtTitle = (TextView) findViewById(R.id.bar_title);
        txtTitle.setText("消息");

        View left = findViewById(R.id.bar_left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NearMsgActivity.this.finish();
            }
        });
        TextView tvClear = (TextView) findViewById(R.id.bar_right);
        tvClear.setText("清空");
        tvClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
    }

    protected void clearAll() {
        // Deletes only the rows whose my_uid is the current user's, then empties the in-memory
        // list to match.
        getContentResolver().delete(NearMsgContentProvider.contentUri, "my_uid=?",
                new String[] {UserSession.getUid()});
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public static int dpToPx(Context context, float dp) {
        // Converts dp to pixels as densityDpi/160 × dp. At 480dpi, 60dp gives 3 × 60 = 180.
        return (int) ((float) context.getResources().getDisplayMetrics().densityDpi / 160 * dp);
    }

    @Override
    public void onRefresh() {
        // Called directly from onCreate as well as a refresh listener. Each call rebuilds the list
        // from the provider instead of appending to it.
        items.clear();
        Cursor cursor = null;
        cursor = getContentResolver().query(NearMsgContentProvider.contentUri, null,
                "my_uid=?", new String[] {UserSession.getUid()}, "date DESC");
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop does not
            // run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GsonInteractItem msg = new GsonInteractItem();
                msg.actiontype = cursor.getInt(cursor.getColumnIndex("type"));
                msg.iconurl = cursor.getString(cursor.getColumnIndex("her_icon"));
                msg.praiseUserID = cursor.getLong(cursor.getColumnIndex("her_uid"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                msg.updatetime = calendar.getTime();
                msg.username = cursor.getString(cursor.getColumnIndex("her_name"));
                msg.userID = cursor.getLong(cursor.getColumnIndex("_id"));
                items.add(msg);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Sorts by updatetime, newest first, which repeats the provider's "date DESC" order, so
        // items.get(0) is the newest message.
        Collections.sort(items, new Comparator() {
            public int compareItems(GsonInteractItem msg1, GsonInteractItem msg2) {
                return msg2.updatetime.compareTo(msg1.updatetime);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((GsonInteractItem) o1, (GsonInteractItem) o2);
            }
        });
        adapter.notifyDataSetChanged();
        // Saves the newest message time under "lasttime", and only when at least one message
        // exists.
        if (items != null && !items.isEmpty()) {
            SharedPreferences preferences = getSharedPreferences("nearmsg",
                    Context.MODE_PRIVATE);
            preferences
                    .edit()
                    .putString("lasttime",
                            DateFormatter.format(items.get(0).updatetime)).commit();
        }
    }

    protected void sendInteract(final int type, long id) {
        // A request still running is cancelled, so only the newest request reaches onPostExecute.
        // Its toast and the isSending reset come from that request alone.
        if (praiseTask != null) {
            praiseTask.cancel(true);
        }
        praiseTask = null;
        praiseTask = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return sendRequest(params);
            }

            protected void onPostExecute(Integer result) {
                onResult(result);
            }

            // Unpacks the seven execute() arguments by position. params[4] is parsed back into the
            // integer interaction type.
            protected Integer sendRequest(String... params) {
                int isPraised = 0;
                ClassroomSdk sdk = ClassroomSdk.getInstance();
                try {
                    isPraised = sdk.sendInteract(params[0], params[1], params[2],
                            params[3], Integer.valueOf(params[4]),
                            params[5], params[6]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("zan", e.toString());
                }

                return isPraised;
            }

            protected void onResult(Integer result) {
                super.onPostExecute(result);
                isSending = false;
                // Result 1 means sent. Result 2 means already done, with a message chosen by type:
                // 1 is already liked, 2 already encouraged, anything else already disliked. Any
                // other value means failure.
                if (result == 1) {
                    Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                } else if (2 == result) {
                    if (type == 1) {
                        Toast.makeText(getApplicationContext(), "已赞过", Toast.LENGTH_SHORT)
                                .show();
                    } else if (type == 2) {
                        Toast.makeText(getApplicationContext(), "已鼓励", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(getApplicationContext(), "已踩过", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        AppPreferences appPreferences = AppPreferences.getInstance();
        String imageUrl = appPreferences.getImageUrl(UserSession.getUid());
        // The argument order must match sendRequest: uid, cookie, image URL, target id, type,
        // device id and the literal "1".
        praiseTask.execute(new String[] {
                UserSession.getUid(),
                UserSession.getCookie(),
                imageUrl,
                String.valueOf(id),
                String.valueOf(type),
                DeviceInfo.getDeviceId(getApplicationContext()),
                "1"
        });

    }

}
