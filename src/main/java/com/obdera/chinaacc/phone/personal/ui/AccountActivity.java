/*
 * Opens the user account web page in the X5 web activity: webUrl builds the User_Account URL and
 * keeps it in currentUrl, setTitle returns null and the other hooks do nothing.
 */
package com.obdera.chinaacc.phone.personal.ui;

import com.obdera.chinaacc.phone.app.request.CourseApi;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.web.X5WebActivity;

public class AccountActivity extends X5WebActivity {

    String currentUrl = "";

    @Override
    protected void onSetView() {

    }

    @Override
    protected String webUrl() {
        CourseApi api = CourseApi.getInstance();
        currentUrl = api.buildUrl(RequestType.User_Account);
        return currentUrl;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected void imageLongClick() {

    }


}
