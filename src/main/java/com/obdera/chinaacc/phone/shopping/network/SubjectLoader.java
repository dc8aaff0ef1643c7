/*
 * Adapts a subject ListRequest to the Fetcher.DataSource interface. load starts the request and
 * reports through the callback: onError passes the throwable's text to onFailure, and onComplete
 * calls onSuccess with null.
 */
package com.obdera.chinaacc.phone.shopping.network;

import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.shopping.task.Fetcher;
import com.obdera.frame.request.DataObserver;

public class SubjectLoader implements
    Fetcher.DataSource {

  private String courseId, userId, token;

  public SubjectLoader(String courseId, String userId, String token) {
    this.courseId = courseId;
    this.userId = userId;
    this.token = token;
  }

  @Override
  public void load(final Fetcher.ResultCallback callback) {
    ListRequest request = new ListRequest(RequestType.Subject);
    request.setDataObserver(new DataObserver() {

      @Override
      public void onError(Throwable e) {
        // With a null callback the request still runs, but its outcome is dropped.
        if (callback != null) {
          callback.onFailure(e.toString());
        }
      }

      @Override
      public void onComplete() {
        if (callback != null) {
          callback.onSuccess(null);
        }
      }
    });
    request.start();
  }

}
