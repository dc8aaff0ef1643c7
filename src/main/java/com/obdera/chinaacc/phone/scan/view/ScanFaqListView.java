/*
 * Shows the FAQ list for one scanned question or knowledge point and routes the user's ask
 * actions. setScanData picks the subject and calls loadFaqList, which sends a ScanFaqListRequest;
 * loadHandler merges the returned entries into faqList, takes faqType from msg.arg1, and inflates
 * either the no-data stub or the list stub on first use. faqType decides what taps do: 2 opens a
 * purchase dialog, and other values lead to the ask screen, sometimes after a
 * CheckIsSupportAskRequest whose askHandler may update faqType and askBoardId. faqListLoader acts
 * as a send guard, so every new page request must first clear it.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.ui.FaqAskPortraitActivity;
import com.obdera.chinaacc.phone.scan.adapter.FaqListAdapter;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanFaq;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.chinaacc.phone.scan.request.CheckIsSupportAskRequest;
import com.obdera.chinaacc.phone.scan.request.ScanFaqListRequest;
import com.obdera.chinaacc.phone.scan.view.dialog.DialogAnimation;
import com.obdera.chinaacc.phone.scan.view.dialog.DialogBuilder;
import com.obdera.chinaacc.phone.scan.view.dialog.LoadingDialog2;
import com.obdera.chinaacc.phone.shopping.ui.ChooseMajorActivity;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class ScanFaqListView implements FaqListAdapter.FaqAdapterListener, XListView.LoadListener {
    private Context context;
    private View rootView;
    /**
     * Set from msg.arg1 of a list result and from the ask-check result; it stays 0 until the first
     * of these arrives, and 0 goes through the ask check in onAskClicked.
     */
    private int faqType;
    private String askBoardId;
    LoadingDialog2 loadingHelper;

    /**
     * Leaves context, loadingHelper and rootView null, so getView returns null for an instance
     * built this way.
     */
    public ScanFaqListView() {
    }

    /**
     * Inflates the root view at once, so a caller can add getView() to its layout before any data
     * has loaded.
     */
    public ScanFaqListView(Context context) {
        this.context = context;
        loadingHelper = new LoadingDialog2(context);
        inflateView();
    }

    /**
     * loadFaqList only builds and sends a request while this is null, so onRefresh and onLoadMore
     * clear it before each new page.
     */
    ScanFaqListRequest faqListLoader;
    CheckIsSupportAskRequest askCheckRequest;

    /**
     * A question takes priority over a point. askBoardId holds the question's right count or the
     * point's board id, and "0" later means the board id must be fetched before asking.
     */
    public void setScanData(ScanQuestionAnalysis scanQuestion, ScanPoint point, ScanPaper scanResult) {
        this.scanResult = scanResult;
        // If both arguments are null, neither the subject nor askBoardId changes, and loadFaqList
        // sends nothing unless a subject was set earlier.
        if (scanQuestion != null) {
            this.scanQuestion = scanQuestion;
            this.askBoardId = "" + scanQuestion.getRightCount();
        } else if (point != null) {
            this.scanPoint = point;
            this.askBoardId = "" + point.getBoardId();
        }
        loadFaqList();
    }

    /**
     * Inflating with a null parent returns the layout's own root view, which the caller attaches
     * later.
     */
    private void inflateView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_faq_list, null);
    }

    public View getView() {
        return rootView;
    }

    /**
     * The first request argument is "0" for a question and "1" for a point. The last two are the
     * start index and start plus pageSize: with pageIndex 1 and pageSize 10 it sends "1" and "11".
     * When offline it only shows a toast and stops any refresh or load-more animation that is
     * running.
     */
    private void loadFaqList() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (faqListLoader == null) {
                loadingHelper.show(R.string.data_loading);
                if (scanQuestion != null) {
                    faqListLoader = new ScanFaqListRequest(context, "0", scanQuestion, null, String.valueOf(pageIndex),
                                    String.valueOf(pageIndex + pageSize), loadHandler);
                } else if (scanPoint != null) {
                    faqListLoader = new ScanFaqListRequest(context, "1", null, scanPoint, String.valueOf(pageIndex),
                                    String.valueOf(pageIndex + pageSize), loadHandler);
                }
                if (faqListLoader != null) {
                    faqListLoader.sendRequest();
                }
            }
        } else {
            ToastUtil.showToast(context, R.string.please_online_fault);
            if (faqListView != null) {
                faqListView.stopRefresh();
                faqListView.stopLoadMore();
            }
        }
    }

    /**
     * Clearing measured lets checkLoadMore measure the rows again once the reloaded data is laid
     * out.
     */
    public void refresh() {
        measured = false;
        onRefresh();
    }

    /**
     * A null stub field means that stub has not been inflated yet; showNoData and showList rely on
     * this so each stub is inflated at most once.
     */
    private ViewStub noDataStub;
    private Button noFaqAskButton;
    private ViewStub listStub;
    private XListView faqListView;
    private LinearLayout addFaqLayout;
    private TextView loadMoreText;
    private LinearLayout loadMoreLayout;
    private RelativeLayout listRootLayout;

    /**
     * Only the first call inflates the no-data layout and wires its ask button; later calls do
     * nothing.
     */
    private void showNoData() {
        if (rootView != null && noDataStub == null) {
            rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
            noDataStub = (ViewStub) rootView.findViewById(R.id.scan_faq_list_nodata);
            noDataStub.inflate();
            noFaqAskButton = (Button) rootView.findViewById(R.id.no_faq_ask);
            noFaqAskButton.setOnClickListener(clickListener);
        }
    }

    /**
     * The first call inflates the list and wires its listeners, with pull-to-load turned off.
     * Every call then updates the adapter, and updateAdapter or checkLoadMore may turn
     * pull-to-load back on.
     */
    private void showList() {
        if (rootView != null && faqListView == null) {
            rootView.setBackgroundColor(context.getResources().getColor(R.color.scan_public_bg_color));
            listStub = (ViewStub) rootView.findViewById(R.id.scan_faq_list);
            listStub.inflate();
            faqListView = (XListView) rootView.findViewById(R.id.scan_faq_list);
            listRootLayout = (RelativeLayout) rootView.findViewById(R.id.list_scan_list_root);
            loadMoreText = (TextView) rootView.findViewById(R.id.click_loadmore);
            loadMoreLayout = (LinearLayout) rootView.findViewById(R.id.click_ll);
            loadMoreText.setOnClickListener(clickListener);
            addFaqLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_faq);
            addFaqLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (faqType == 2) {
                        showBuyDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
                    } else {
                        onAskClicked();
                    }
                }
            });
            faqListView.setOnRefreshListener(this);
            faqListView.setPullRefreshEnable(true);
            faqListView.setPullLoadEnable(false);

        }
        updateAdapter();
    }

    /**
     * Adds up the heights of every adapter row, each measured with no size limit, and compares the
     * sum with listRootLayout's height. Example: three rows of 120px give 360, which is less than
     * a 800px root, so the tap-to-load row is shown and pull-to-load stays off. measured limits
     * this to one pass until refresh() clears it.
     */
    public void checkLoadMore(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null && !measured) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                                0, View.MeasureSpec.UNSPECIFIED));

                totalHeight += listItem.getMeasuredHeight();
                Log.w("HEIGHT" + i, String.valueOf(totalHeight));
            }
            if (totalHeight < listRootLayout.getHeight()) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                faqListView.setPullLoadEnable(false);
            } else {
                faqListView.setPullLoadEnable(true);
            }
            measured = true;
        }
    }

    /**
     * More than 10 entries turns pull-to-load on, so exactly 10 does not. If listRootLayout has
     * not been laid out yet (height 0), the faqType 2 height check is put off to a global layout
     * listener. That listener stays registered and fires on every layout pass, but measured stops
     * the check from repeating.
     */
    private void updateAdapter() {
        if (faqList.size() > 10) {
            faqListView.setPullLoadEnable(true);
        }
        // The adapter is created once and given this object as its listener; later results only
        // pass it the merged list.
        if (faqAdapter == null) {
            faqAdapter = new FaqListAdapter(context, faqList);
            faqListView.setAdapter(faqAdapter);
            faqAdapter.setListener(this);
        } else {
            faqAdapter.setData(faqList);
        }
        if (listRootLayout.getHeight() == 0) {
            listRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    if (faqType == 2) {
                                        checkLoadMore(faqListView);
                                    }
                                }
                            });
        } else {
            if (faqType == 2) {
                checkLoadMore(faqListView);
            }
        }
    }

    /**
     * Type 1 with a known board id opens the ask screen at once; a board id of "0" must first be
     * resolved by the server check. Type 2 shows the purchase dialog, and any other type,
     * including 0 before any result, goes through checkAskSupport.
     */
    public void onAskClicked() {
        if (faqType == 1) {
            if ("0".equals(askBoardId)) {
                checkAskSupport(askBoardId);
            } else {
                openAsk();
            }
        } else if (faqType == 2) {
            showBuyDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
        } else {
            checkAskSupport(askBoardId);
        }
    }

    /**
     * Tapping an entry opens the ask screen with that entry attached, except for type 2, which
     * shows the purchase dialog.
     */
    @Override
    public void onFaqClick(ScanFaq faq) {
        if (faqType == 2) {
            showBuyDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
        } else {
            openAskWithFaq(faq);
        }
    }

    /**
     * 打开新的问题，参照此问题
     * 
     * @param faq
     */
    private void openAskWithFaq(ScanFaq faq) {
        // Marks the ask as a follow-up ("continu_ask") and includes the tapped entry. "type" is
        // "3" for a question and "4" for a point, and nothing opens when neither subject is set.
        Bundle bundle = new Bundle();
        if (scanQuestion != null) {
            bundle.putSerializable("scanQuestion", scanQuestion);
            bundle.putString("askOrAgainAsk", "continu_ask");
            bundle.putSerializable("scanResult", this.scanResult);
            bundle.putString("type", "3");
            bundle.putSerializable("scanFaq", faq);
            startAskActivity(bundle);
        } else if (scanPoint != null) {
            bundle.putSerializable("scanPoint", scanPoint);
            bundle.putString("askOrAgainAsk", "continu_ask");
            bundle.putSerializable("scanResult", this.scanResult);
            bundle.putSerializable("scanFaq", faq);
            bundle.putString("type", "4");
            startAskActivity(bundle);
        }
    }

    /**
     * 强制打开提问页面
     */
    private void openAsk() {
        // Builds the same bundle as openAskWithFaq, but marks it "ask" and attaches no FAQ entry.
        Bundle bundle = new Bundle();
        if (scanQuestion != null) {
            bundle.putSerializable("scanQuestion", scanQuestion);
            bundle.putString("askOrAgainAsk", "ask");
            bundle.putSerializable("scanResult", this.scanResult);
            bundle.putString("type", "3");
            startAskActivity(bundle);
        } else if (scanPoint != null) {
            bundle.putSerializable("scanPoint", scanPoint);
            bundle.putString("askOrAgainAsk", "ask");
            bundle.putSerializable("scanResult", this.scanResult);
            bundle.putString("type", "4");
            startAskActivity(bundle);
        }
    }

    /**
     * The subject bundle travels nested under the "value" extra. The zoom animation is only
     * applied when context is an Activity, because overridePendingTransition exists only on
     * Activity.
     */
    private void startAskActivity(Bundle bundle) {
        Intent intent = new Intent(context, FaqAskPortraitActivity.class);
        intent.putExtra("faqtype", "ebook");
        intent.putExtra("value", bundle);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.zoom_enter, 0);
        }
    }

    @Override
    public void onRefresh() {
        // 从第一条开始
        pageIndex = 1;
        // faqList is not cleared here; page 1 is fetched again and addFaqs drops entries that are
        // already present, so a refresh adds new items without duplicating old ones.
        faqListLoader = null;
        loadFaqList();
    }

    /**
     * The next range starts at pageIndex, which loadHandler set to the list size plus one. For
     * type 2 the load-more animation is stopped at once, because no request is sent.
     */
    @Override
    public void onLoadMore() {
        if (faqType == 2) {
            showBuyDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
            faqListView.stopLoadMore();
        } else {
            faqListLoader = null;
            loadFaqList();
        }
    }

    /**
     * Both buttons dismiss the shared DialogBuilder instance for this context; the positive button
     * also opens ChooseMajorActivity.
     */
    private void showBuyDialog(String message) {
        // setNegativeText is called twice, so the negative button ends up labelled with the last text set.
        DialogBuilder.getInstance(context).setBackgroundRes(R.drawable.dialog_bg).setTitle("购买课程").setTitleColor("#000000").setMessage(message)
                        .setMessageColor("#000000").setIcon(context.getResources().getDrawable(R.drawable.ic_launcher)).setCancelable(true)
                        .setDuration(500).setAnimation(DialogAnimation.SlideBottom).setNegativeText("免费看课").setPositiveText("立即购买")
                        .setNegativeText("取消").setNegativeListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogBuilder.getInstance(context).dismiss();
                            }
                        }).setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogBuilder.getInstance(context).dismiss();
                                Intent intent = new Intent(context, ChooseMajorActivity.class);
                                context.startActivity(intent);
                            }
                        }).show();
    }

    /**
     * The point id is sent only when the subject is a point, and the result is handled by
     * askHandler. When offline it only shows a toast and sends no request.
     */
    private void checkAskSupport(String boardId) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            loadingHelper.show(R.string.data_loading);
            if (scanPoint != null) {
                askCheckRequest = new CheckIsSupportAskRequest(context, boardId, scanPoint.getPointId(), askHandler);
            } else {
                askCheckRequest = new CheckIsSupportAskRequest(context, boardId, null, askHandler);
            }
            askCheckRequest.send();
        } else {
            ToastUtil.showToast(context, R.string.please_online_fault);
        }
    }

    /**
     * Appends each entry that is not already present, as judged by equals through contains, so
     * earlier entries keep their order and a refreshed page adds nothing twice.
     */
    private void addFaqs(List<ScanFaq> list) {
        if (faqList == null) {
            faqList = new ArrayList<ScanFaq>();
        }
        for (ScanFaq faq : list) {
            if (!faqList.contains(faq)) {
                faqList.add(faq);
            }
        }
    }

    private ScanQuestionAnalysis scanQuestion;
    private ScanPoint scanPoint;
    private ScanPaper scanResult;
    /**
     * Stops the list animations on every result. -1 and -2 show the no-data view. For 0, a
     * non-empty list is merged and shown, and an empty or null list shows the no-data view.
     */
    private ScanCallback loadHandler = new ScanCallback() {

        @Override
        public void handleResult(Message msg) {
            if (faqListView != null) {
                faqListView.stopRefresh();
                faqListView.stopLoadMore();
            }
            switch (msg.what) {
            case -1:
            case -2:
                showNoData();
                loadingHelper.dismiss();
                break;
            case 0:
                List<ScanFaq> list = (List<ScanFaq>) msg.obj;
                // The result's arg1 carries the FAQ type that later decides every tap action.
                faqType = msg.arg1;
                if (list != null && list.size() > 0) {
                    addFaqs(list);
                    // The next page starts just after the last entry held: 10 entries give
                    // pageIndex 11, so the next request asks for "11" to "21".
                    pageIndex = faqList.size() + 1;
                    showList();
                } else {
                    showNoData();
                }
                loadingHelper.dismiss();
                break;
            default:
                break;
            }
        }
    };

    private List<ScanFaq> faqList;
    private FaqListAdapter faqAdapter;
    private int pageIndex = 1;
    private int pageSize = 10;
    private boolean measured = false;

    /**
     * Shared by the no-data ask button and the tap-to-load text. The tap-to-load row only appears
     * through checkLoadMore, which runs only for type 2, so that text always opens the purchase
     * dialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.no_faq_ask:
                onAskClicked();
                break;
            case R.id.click_loadmore:
                showBuyDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Dismisses the loading dialog first. For result 0, msg.obj must be a decimal integer string,
     * since Integer.parseInt throws otherwise: "1" opens the ask screen and "2" shows the purchase
     * dialog. Failures -1 and -2 also show the purchase dialog.
     */
    private ScanCallback askHandler = new ScanCallback() {

        @Override
        public void handleResult(Message msg) {
            loadingHelper.dismiss();
            switch (msg.what) {
            case 0: {
                String data = (String) msg.obj;
                faqType = Integer.parseInt(data);
                if (String.valueOf(1).equals(data)) {
                    // Stores the board id returned by the server so later asks skip this check. Only
                    // a point has a board id to store.
                    if ("0".equals(askBoardId) && scanPoint != null) {
                        // The resolved board id arrives in msg.arg1.
                        String boardId = msg.arg1 + "";
                        scanPoint.setBoardId(boardId);
                        askBoardId = boardId;
                    }
                    openAsk();
                } else if (String.valueOf(2).equals(data)) {
                    showBuyDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
                }
            }
                break;
            case -1:
            case -2:
                showBuyDialog("用户您好，购买课程后将可以免费获得高质量答疑服务");
                break;
            }
        }
    };

}
