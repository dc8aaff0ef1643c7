/*
 * Shows another user's profile page. It reads the target's id, name, location, avatar URL, source
 * page, city and sex from the launching Intent and fills the header, then loads that user's detail
 * in a background task and the four-stat view through a separate request. When the page belongs to
 * someone else, three praise buttons each send a background submission, and the isPraising flag
 * ignores further taps until the result arrives. onDestroy cancels both tasks and the stat load.
 */
package com.obdera.chinaacc.phone.find.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.acc.classroom.sdk.ClassroomSdk;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.find.view.FourNumberView;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.chinaacc.phone.single.view.ImageLoadListener;
import com.obdera.classroom.listen.DetailInfo;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

/**
 * 选中用户个人信息界面
 */
public class NearUserInfoActivity extends Activity {

    /**
     * Copied from Intent extras in onCreate and left null when there is no Intent. fromPage
     * decides whether avatar, city and sex come from these extras or from the loaded detail.
     */
    private String uid, location, iconUrl,  fromPage, city,sex;

    private ImageView avatarView,sexView;

    private FourNumberView fourNumberView;

    private ProgressBar progressBar;

    /**
     * Holds the current detail request so echoUserData and onDestroy can cancel it before
     * replacing or dropping it.
     */
    private AsyncTask<String, Void, DetailInfo> userInfoTask;
    private TextView positionView;
	private View positionLayout;
    private TextView testSubjectsView;
	private View subjectsLayout;
	private View dividingLine;
	private TextView mottoView;
	
    private AsyncTask<String, Void, Integer> praiseTask;
    /**
     * Set after a praise tap is dispatched and cleared in the task's onPostExecute, so taps made
     * while a submission is pending do nothing.
     */
    protected boolean isPraising = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_user_info2);

        // setupTitleBar
        View leftBar = findViewById(R.id.bar_left);
        ViewUtil.expandTouchArea(leftBar, 0, 0, 0, 100);
        leftBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.bar_title);
        // Starts as an empty string so the trim below has a value when the Intent is null.
        String userName = "";
        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
            userName = intent.getStringExtra("user_name");
            location = intent.getStringExtra("user_location");
            iconUrl = intent.getStringExtra("user_icon_url");
            fromPage = intent.getStringExtra("from");
            city = intent.getStringExtra("city");
            sex = intent.getStringExtra("sex");
        }
        titleView.setText("个人主页");

        avatarView = (ImageView) findViewById(R.id.iv);
        fourNumberView = (FourNumberView) findViewById(R.id.vFourNum);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);

        TextView nicknameView = (TextView) findViewById(R.id.tv_student_nickname);
        nicknameView.setText(userName.trim());
        positionView = (TextView) findViewById(R.id.tv_student_position);
		sexView = (ImageView) findViewById(R.id.iv_student_sex);
		
		testSubjectsView = (TextView) findViewById(R.id.tv_test_subjects);
		subjectsLayout = findViewById(R.id.ll_test_subjects);
		dividingLine = findViewById(R.id.dividing_line);
		mottoView = (TextView) findViewById(R.id.tv_personal_motto);
        
        positionLayout = findViewById(R.id.ll_user_position);

        // 初始化图片加载器
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration cfg = ImageLoaderConfiguration.createDefault(getApplicationContext());
            ImageLoader.getInstance().init(cfg);
        }
        // Shows zeros until fourNumberView.loadData in echoUserData supplies real counts.
        fourNumberView.setStats(0, 0, 0, 0, 0);

        // 区分是否查看自己的主页，自己的主页不显示点赞按钮
        String myuid = UserSession.getUid();
        // Praise buttons are wired when the target uid is empty or differs from the logged-in uid.
        // On one's own page the container is made INVISIBLE rather than GONE, so it still keeps
        // its layout space.
        if (StringUtil.isEmpty(uid) || !myuid.equals(uid)) {
        	this.setupPraiseButtons();
        }else{
        	findViewById(R.id.b).setVisibility(View.INVISIBLE);
        }

        echoUserData();
    }


	/**
	 * One listener serves all three buttons and maps the view id to a praise type: btnZan is 1,
	 * btnGuLi is 2 and btnCai is 3. The checks run in order: logged in, then network available,
	 * then no submission pending. For example, a logged-in, online tap on btnGuLi calls
	 * sendPraise(2) and sets isPraising, and a second tap before the reply is ignored.
	 */
	private void setupPraiseButtons() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isLoggedIn()) {
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        if (!isPraising) {
                            switch (v.getId()) {
                            case R.id.btnZan:
                                sendPraise(1);
                                break;
                            case R.id.btnGuLi:
                                sendPraise(2);
                                break;
                            case R.id.btnCai:
                                sendPraise(3);
                                break;
                            default:
                                break;
                            }
                            // Set after the switch. The task created in sendPraise is what clears
                            // it again, in onPostExecute.
                            isPraising = true;
                        }

                    } else {
                        ToastHelper.showWarn(getApplicationContext(), ToastHelper.WarnType.NET_WARN);
                    }
                } else {
                    ToastHelper.showWarn(getApplicationContext(), ToastHelper.WarnType.UNLOAD_WARN);
                }
            }
        };

        findViewById(R.id.btnZan).setOnClickListener(listener);
        findViewById(R.id.btnGuLi).setOnClickListener(listener);
        findViewById(R.id.btnCai).setOnClickListener(listener);

    }

    /**
     * Any earlier praise task is cancelled before a new one is built, so at most one submission is
     * tracked. The toast depends on the returned code and the requested type.
     */
    protected void sendPraise(final int type) {
        if (praiseTask != null) {
            praiseTask.cancel(true);
        }
        praiseTask = null;
        praiseTask = new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                ClassroomSdk sdk = ClassroomSdk.getInstance();
                int result = 0;
                try {
                    result = sdk.submitPraise(params[0], params[1], params[2], params[3], Integer
                            .valueOf(params[4]), params[5], params[6]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("zan", e.toString());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                isPraising = false;

                // 1 means success. 2 means this kind of praise was already given, with the message
                // chosen by type. Any other code, including the 0 returned after a
                // NumberFormatException, shows failure.
                if (result == 1) {
                    Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT)
                            .show();
                } else if (2 == result) {
                    if(type == 1){
                        Toast.makeText(getApplicationContext(), "已赞过",
                                Toast.LENGTH_SHORT).show();
                    }else if(type == 2){
                        Toast.makeText(getApplicationContext(), "已鼓励",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "已踩过",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        };
        // The seven execute arguments map by position to doInBackground's params[0..6]; params[4] is
        // the type as text and must parse as an integer, otherwise submitPraise is skipped and the
        // task returns 0.
        String myImageUrl = AppPreferences.getInstance().getImageUrl(
                UserSession.getUid());

        // Sends, in order: own uid, own user name, own avatar URL from preferences, target uid,
        // praise type, device id and the constant "1". String.valueOf turns a null target uid into
        // the text "null".
        praiseTask
                .execute(UserSession.getUid(), UserSession.getUserName(), myImageUrl,
                        String.valueOf(uid), String.valueOf(type),
                        DeviceInfo.getDeviceId(getApplicationContext()), "1");
    }

	/**
	 * Shows the spinner first. Without a uid it hides the spinner and returns, so neither the
	 * detail nor the stats are requested. Otherwise it cancels any earlier detail task before
	 * starting a new one.
	 */
	private void echoUserData() {
        progressBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(uid)) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (userInfoTask != null) {
            userInfoTask.cancel(true);
        }
        userInfoTask = null;
        userInfoTask = new AsyncTask<String, Void, DetailInfo>() {
            @Override
            protected DetailInfo doInBackground(String... params) {
                ClassroomSdk sdk = ClassroomSdk.getInstance();
                // Fetches the detail by target uid and device id. The result may be null, which
                // onPostExecute handles in its else branch.
                return sdk.getUserDetail(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(DetailInfo info) {
                progressBar.setVisibility(View.GONE);
                // Only a non-null, enabled detail reaches the full fill-in below. Otherwise only
                // the GoodStudent path can populate the avatar, city and sex.
                if (info != null && info.enabled) {
                    // When the caller's simple class name is GoodStudentActivity, the avatar, city
                    // and sex come from the Intent extras instead of the detail.
                    if (GoodStudentActivity.class.getSimpleName().equals(
                            fromPage)) {
                        // 从好学生传过来的，用圈子里的数据
                		if (!TextUtils.isEmpty(iconUrl)) {
                        	ImageLoader.getInstance().displayImage(iconUrl, avatarView,
                                    new ImageLoadListener());
                        }
                    	
                    	// Only the exact empty string hides the row. A null city passes this check
                    	// and the row is shown with that text.
                    	if (!"".equals(city)) {
                    		//显示城市
                    		positionView.setText(city);
                    		positionLayout.setVisibility(View.VISIBLE);
                    	}else {
							positionLayout.setVisibility(View.INVISIBLE);
						}
                    	
                		// Only "男" or "女" (after trimming) changes the icon. Any other non-empty
                		// value leaves the layout's default image visible.
                		if (!StringUtil.isEmpty(sex)) {
							
							if ("男".equals(sex.trim())) {
								sexView.setImageResource(R.drawable.find_icon_nan);
							}else if ("女".equals(sex.trim())) {
								sexView.setImageResource(R.drawable.find_icon_nv);
							}
						}else {
							sexView.setVisibility(View.INVISIBLE);
						}
                	}else {
                        // 从其他页面过来的，用其他页面传过来的数据
                		if (!TextUtils.isEmpty(info.subtitle)) {
                        	ImageLoader.getInstance().displayImage(info.subtitle, avatarView,
                                    new ImageLoadListener());
                        }
                        
                		if (!"".equals(location)) {
                    		//显示城市
                			positionView.setText(location);
                    		positionLayout.setVisibility(View.VISIBLE);
                    	}else {
							positionLayout.setVisibility(View.INVISIBLE);
						}
					}
                	//男或女
					if (!StringUtil.isEmpty(info.link)) {
						
						if ("男".equals(info.link.trim())) {
							sexView.setImageResource(R.drawable.find_icon_nan);
						}else if ("女".equals(info.link.trim())) {
							sexView.setImageResource(R.drawable.find_icon_nv);
						}
					}else {
						sexView.setVisibility(View.INVISIBLE);
					}
                    // Tags are joined with "、"; for example, ["会计","审计"] becomes "会计、审计". With no
                    // tags, the subjects row and its divider are removed with GONE.
                    if(null != info.tags && !info.tags.isEmpty()){
                    	String tags = "";
                    	for (int i = 0; i < info.tags.size(); i++) {
                            if(i == 0){
                            	tags += info.tags.get(i);
                            }else{
                            	tags += "、" + info.tags.get(i);
                            }
						}
                    	subjectsLayout.setVisibility(View.VISIBLE);
                    	dividingLine.setVisibility(View.VISIBLE);
                    	testSubjectsView.setText(tags);                    	
                    }else{
                    	subjectsLayout.setVisibility(View.GONE);
                    	dividingLine.setVisibility(View.GONE);
                    }
                    
                    // info.cover is shown as the motto, or the default motto string when it is
                    // empty.
                    if(!StringUtil.isEmpty(info.cover)){
                    	mottoView.setText(info.cover);//添加座右铭
                    }else{
                    	mottoView.setText(R.string.find_default_motto);
                    }

                } else {

                    // Reached for a null detail or a disabled one; the disabled case logs
                    // info.name. Callers other than GoodStudentActivity then keep the views as the
                    // layout and onCreate left them.
                    if (info != null && !info.enabled) {
                        Log.e("NearUserInfoActivity",
                                info.name == null ? "" : info.name);
                    }
                    if (GoodStudentActivity.class.getSimpleName().equals(
                            fromPage)) {
                        // 从好学生传过来的，用圈子里的数据
                		if (!TextUtils.isEmpty(iconUrl)) {
                        	ImageLoader.getInstance().displayImage(iconUrl, avatarView,
                                    new ImageLoadListener());
                        }
                    	
                    	if (!"".equals(city)) {
                    		//显示城市
                    		positionView.setText(city);
                    		positionLayout.setVisibility(View.VISIBLE);
                    	}else {
							positionLayout.setVisibility(View.INVISIBLE);
						}
                    	
                		if (!StringUtil.isEmpty(sex)) {
							
							if ("男".equals(sex.trim())) {
								sexView.setImageResource(R.drawable.find_icon_nan);
							}else if ("女".equals(sex.trim())) {
								sexView.setImageResource(R.drawable.find_icon_nv);
							}
						}else {
							sexView.setVisibility(View.INVISIBLE);
						}
                	}
                }

            }
        };

        // The detail request and the stats request run side by side, and the stats view manages
        // its own loading.
        userInfoTask.execute(uid, DeviceInfo.getDeviceId(getApplicationContext()));
        // 四维图单独请求
        fourNumberView.loadData(uid, "", null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userInfoTask != null) {
            userInfoTask.cancel(true);
        }
        userInfoTask = null;
        fourNumberView.cancelLoad();
        if (null != praiseTask) {
            praiseTask.cancel(true);
        }
        praiseTask = null;
    }
}
