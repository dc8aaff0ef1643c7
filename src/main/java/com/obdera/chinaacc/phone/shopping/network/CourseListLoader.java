/*
 * Downloads the subjects and courses for one major and passes the raw JSON to ShoppingSyncHelper
 * for storage, reporting the outcome to a TaskRunner handler. Which constructor is used decides
 * whether userId is set. execute builds the URL from majorId and userId and queues it on the
 * shared Volley queue. A non-empty reply goes to importCourses or importPurchases before
 * postSuccess, while an empty reply or a network error ends in postFailure(null).
 */
package com.obdera.chinaacc.phone.shopping.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.db.ShoppingSyncHelper;
import com.obdera.chinaacc.phone.shopping.task.TaskRunner;
import com.obdera.frame.activity.BaseApplication;

/**
 * @ClassName: CourseListLoader
 */
public class CourseListLoader implements TaskRunner.TaskBody {

  private ShoppingSyncHelper saver;
  private int majorId;
  /**
   * Stays null when the three-argument constructor is used, which later routes the reply to
   * importCourses.
   */
  private String userId;
  private Context context;

  /**
   * 构造函数
   * 
   * @param saver
   * @param majorId
   * @param context
   */
  public CourseListLoader(ShoppingSyncHelper saver, int majorId, Context context) {
    this.saver = saver;
    this.majorId = majorId;
    this.context = context;
  }

  public CourseListLoader(ShoppingSyncHelper saver, int majorId, String userId, Context context) {
    this.saver = saver;
    this.majorId = majorId;
    this.userId = userId;
    this.context = context;
  }

  @Override
  public void execute(final TaskRunner.ResultHandler handler) {
    // userId may be null here and is passed to the URL builder unchanged.
    String url = ShoppingApi.getSubjectAndCourseByMajor(majorId, userId, context);
    Log.v("shop", url);
    StringRequest request =
        new StringRequest(url, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            if (!TextUtils.isEmpty(response)) {
              Log.v("shop", response);
              // Which save is used depends on userId. Null or empty means the subject-only save.
              if (TextUtils.isEmpty(userId)) {
                saver.importCourses(response, majorId);
              } else {
                saver.importPurchases(response, majorId, userId);
              }
              // Success is posted only after the import call has returned, and no payload is sent.
              handler.postSuccess(null);
            } else {
              handler.postFailure(null);
            }
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            Log.e("shop", error.toString());
            handler.postFailure(null);
          }
        });
    BaseApplication.getInstance().getRequestQueue().add(request);
  }

}
