package com.obdera.chinaacc.phone.jpush;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.frame.jpush.core.BasePushCommand;

/**
 * Push command that ignores its payload and, when a user is logged in, opens the FAQ screen with
 * the boolean extra "update" set to true.
 */
public class UpdateAskCommand extends BasePushCommand {

	@Override
	protected void parseData(String payload) {
		
	}

	@Override
	protected void doAction(Context ctx) {
		if (UserSession.isLoggedIn()) {
			Intent i = new Intent(ctx, FaqMainActivity.class);
			i.putExtra("update", true);
			ctx.startActivity(i);
		}
	}

}
