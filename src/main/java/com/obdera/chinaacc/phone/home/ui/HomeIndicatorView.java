/*
 * Builds the home tab pager: a ViewPager fed by HomePagerAdapter with the given CategoryItem list,
 * bound to a PagerSlidingTabStrip and, when a header is given, to a second strip and edit button
 * inside that header. The constructor order matters: subjects are stored first, initView inflates
 * and sizes the pager, then setupListeners builds the adapter from those subjects. Pager height
 * comes from a dimen chosen by the bought flag and the check state of the first two subscribed
 * topics. Either edit button opens SubjectSelectActivity for a result with request code 1.
 */
package com.obdera.chinaacc.phone.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.view2.PagerSlidingTabStrip;
import com.obdera.chinaacc.phone.home.adapter.HomePagerAdapter;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;
import com.obdera.frame.util.ViewUtil;

import java.util.List;

/**
 * ViewPager Indicator
 *
 */
public class HomeIndicatorView implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Activity activity;
    private View root;
    private View header;
    private List<CategoryItem> subjects;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private ImageView editButton;
    private ImageView headerEditButton;
    private PagerSlidingTabStrip headerTabStrip;
    private HomePagerAdapter pagerAdapter;

    public HomeIndicatorView(Activity activity, List<CategoryItem> subjects, View header) {
        this.activity = activity;
        this.header = header;
        setSubjects(subjects);
        initView();
        setupListeners();
    }

    /**
     * Only stores the list; the adapter is built from it once in setupListeners, and nothing here
     * notifies it of a new list.
     */
    public void setSubjects(List<CategoryItem> subjects) {
        this.subjects = subjects;
    }

    /**
     * Registered on both tab strips, but all three page callbacks do nothing.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {

    }

    private void initView() {
        root = View.inflate(activity, R.layout.home_page_indicator_layout, null);
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.indicator);
        pager = (ViewPager) root.findViewById(R.id.pager);
        editButton = (ImageView) root.findViewById(R.id.iv_edit_cate);
        ViewUtil.expandTouchArea(editButton, 20, 20, 20, 20);
        // Overscroll mode exists from API 9 onward, so only versions after FROYO set it.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)) {
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Subscribed topics of the current user, used below only to choose the pager height.
        List<Topic> subscribed = SubscribeStore.loadSubscribed(UserSession.getUid());// 专业

        // Bought users get no_cause_height; otherwise an unchecked first topic gives
        // no_cause_height, an unchecked second gives column_viewpager_height, and anything else
        // gives viewpager_height. With a null list and not bought, the layout height is kept.
        if (UserSession.isBought()) {
            setPagerHeightRes(R.dimen.no_cause_height);
        } else if(subscribed != null) {
            if (subscribed.size() > 0 && !(subscribed.get(0)).getChecked()) {
                setPagerHeightRes(R.dimen.no_cause_height);
            } else if (subscribed.size() > 1 && !(subscribed.get(1)).getChecked()) {
                setPagerHeightRes(R.dimen.column_viewpager_height);
            } else {
                setPagerHeightRes(R.dimen.viewpager_height);
            }
        }
    }

    // 根据dp获取到px
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void setPagerHeight(float pagerHeight){
        if(pager!=null){
            ViewGroup.LayoutParams params=pager.getLayoutParams();
            int height=dpToPx(activity,pagerHeight);
            params.height=height;
            pager.setLayoutParams(params);
        }
    }

    /**
     * Reads the raw dimen without converting it, so complexToFloat returns the number in its
     * declared unit (200 for 200dp), which setPagerHeight then scales by density.
     */
    private void setPagerHeightRes(int dimenRes){
        TypedValue value = new TypedValue();
        activity.getResources().getValue(dimenRes,value,true);
        float pagerHeight=TypedValue.complexToFloat(value.data);
        setPagerHeight(pagerHeight);
    }

    private void setupListeners() {
        pagerAdapter = new HomePagerAdapter(activity, subjects);
        pager.setAdapter(pagerAdapter);
        // Both strips are bound to the same pager, so a page change shows in either one.
        tabStrip.setViewPager(pager);
        editButton.setOnClickListener(this);
        tabStrip.setOnPageChangeListener(this);
        // The header is optional; when given, it must contain views with the iv_edit_cate and
        // indicator ids.
        if (header != null) {
            headerEditButton = (ImageView) header.findViewById(R.id.iv_edit_cate);
            headerEditButton.setOnClickListener(this);
            headerTabStrip = (PagerSlidingTabStrip) header.findViewById(R.id.indicator);
            headerTabStrip.setViewPager(pager);
            headerTabStrip.setOnPageChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are dropped so the selection screen opens only once.
        if(RapidClickGuard.isRapidClick()) {
            return;
        }
        // Both edit buttons share the iv_edit_cate id, so this single case handles either one.
        switch (v.getId()) {
            case R.id.iv_edit_cate: {
                // 编辑分类，跳转到订阅页面
                Intent intent = new Intent(activity, SubjectSelectActivity.class);
                intent.putExtra("flag", "1");
                intent.putExtra("category", "1");
                // The result comes back to the host activity's onActivityResult under request code
                // 1.
                activity.startActivityForResult(intent, 1);
            }
            break;
        }
    }

    public View getView() {
        return root;
    }

    public void setCurrentPage(int index) {
        if (pager != null) {
            pager.setCurrentItem(index);
        }
    }

    public void release() {
    }

}
