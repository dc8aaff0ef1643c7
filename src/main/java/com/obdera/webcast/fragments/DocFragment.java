/*
 * Shows a lecture document as a ViewPager of page images, each page overlaid with a DrawPan that
 * replays the teacher's strokes and text notes. Websocket messages arrive as broadcasts and are
 * sent by command: draw, drawtext, cleardraw or flip. Notes are stored per document id in docsPath
 * and docsTextPath, keyed by zero-based page index. currentDrawPathList and currentDrawTextList
 * point into those maps and are set by docChange, so docChange must run before any draw message is
 * handled. The first page bitmap that loads fixes the on-screen size and the scale factors used to
 * map teacher coordinates to pixels.
 */
package com.obdera.webcast.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.webcast.PritarenApp;
import com.obdera.webcast.R;
import com.obdera.webcast.activity.DrawPan;
import com.obdera.webcast.activity.MainScene;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.domain.DrawInfo;
import com.obdera.webcast.domain.DrawText;
import com.obdera.webcast.domain.LectureInfo;
import com.obdera.webcast.vo.BitmapData;
import com.obdera.webcast.vo.CourseVO;
import com.obdera.webcast.vo.DrawPathVO;
import com.obdera.webcast.vo.DrawTextVO;
import com.obdera.webcast.websocket.WebSocketBroadType;
import com.pritaren.websocketclient.util.BeanUtil;
import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.pritaren.websocketclient.websocket.enums.UserRole;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DocFragment extends Fragment {
    /**
     * Root inflated view; onPageSelected also searches it for page items by the ids set in
     * instantiateItem.
     */
    private View view;
    private RelativeLayout pagerContainer;
    private RelativeLayout courseInfoC;
    private ViewPager viewPager;
    private View currentImgItem;
    TextView teacherStateTxt;
    private TextView courseDesc;
    /**
     * Canvas of the page now on screen; incoming strokes and text are drawn live only when their
     * page id equals currentPage.
     */
    private DrawPan currentDrawPan;
    private View imageLayout;
    /**
     * Ratios of displayed size to source bitmap size, for x and y. They stay 0 until the first
     * page loads, so points converted before then become 0.
     */
    private float scaleWidth = 0;
    private float scaleHeight = 0;

    String docUrl = "";
    String[] imageUrls;
    String docPageNum;

    /**
     * currentPage is the 1-based page the student sees, oldPage is the teacher's previous page,
     * and teacherPage is the teacher's current page.
     */
    int currentPage;
    int oldPage;
    int teacherPage;
    int docId;
    /**
     * Set only from flip messages; docChange builds one image URL per page from it.
     */
    int totalPage;
    private ScrollView scrollView;
    DisplayImageOptions options;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, DrawPan> drawPanList = new HashMap<Integer, DrawPan>();
    ArrayList<String> pagesList = new ArrayList<String>();

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, ArrayList<DrawPathVO>> currentDrawPathList;
    private HashMap<Integer, ArrayList<DrawTextVO>> currentDrawTextList;

    /**
     * Document id to (zero-based page index to strokes); docsTextPath does the same for text
     * notes.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<DrawPathVO>>> docsPath = new HashMap<Integer, HashMap<Integer, ArrayList<DrawPathVO>>>();
    private HashMap<Integer, HashMap<Integer, ArrayList<DrawTextVO>>> docsTextPath = new HashMap<Integer, HashMap<Integer, ArrayList<DrawTextVO>>>();

    /**
     * Bounding box for page images, taken from the screen size in onCreateView.
     */
    private int imgMaxW = 0;
    private int imgMaxH = 0;

    /**
     * Last aspect ratio sent to MainScene; a new size is reported only when the ratio differs from
     * it.
     */
    private float docScaleNum = 0;
    /**
     * True once currentDrawPan has been found among the instantiated pages; docChange resets it.
     */
    private boolean docInited = false;
    /**
     * True after the first loaded bitmap of a document has fixed the target size and scale; later
     * pages reuse those values.
     */
    private boolean docFirstPage = false;

    /**
     * Runs the delayed offline check queued by teacherPreOffline.
     */
    private Handler handler;

    Button goTeacherPageBtn;
    private final int UPDATEDATA = 0x01;

    /**
     * Puts the bitmap carried in a BitmapData parcel onto that parcel's ImageView, on the main
     * thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATEDATA:
                    Bundle data = msg.getData();
                    BitmapData bitmapData = (BitmapData) data.getParcelable("bitmap");
                    bitmapData.imageView.setImageBitmap(bitmapData.bitmap);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.doc_layout, container, false);

        // The whole screen is the area a page image may fill.
        imgMaxW = Global.screenW;
        imgMaxH = Global.screenH;

        initView();
        initEvent();

        docUrl = Global.docUrl;
        // Page numbers are 1-based, and a zero or negative global page falls back to 1.
        // teacherPage starts equal to it, so no off-page tip shows at first.
        currentPage = Global.docPage <= 0 ? 1 : Global.docPage;
        teacherPage = currentPage;

        // ImageScaleType.NONE decodes without scaling, so the bitmap size equals the source image
        // and can drive the scale factors. RGB_565 uses two bytes per pixel.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.default_thead).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

        // If the teacher is online, show the document or a waiting text; otherwise show the course
        // card and report a full-width layout.
        if (Global.teacher_online) {
            checkHasDocHandler();
        } else {
            showCourseInfo();
            docScaleChange(Global.screenW, imgMaxH, true);
        }

        // This handler is created only here, so teacherPreOffline must not be called before
        // onCreateView.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 1:
                            // Global.teacher_online is checked again when the message fires, so a
                            // teacher who reconnects within the delay is not shown as offline.
                            if (!Global.teacher_online) {
                                teacherOffline();
                            }
                            break;
                        default:
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        return view;
    }

    /**
     * Queues the offline check 15000 ms from now; see the handler in onCreateView.
     */
    public void teacherPreOffline() {
        handler.sendEmptyMessageDelayed(1, 15000);
    }

    /**
     * A null docUrl leaves the view unchanged. An empty one means the teacher has not chosen a
     * document, so a status text replaces the pager.
     */
    private void checkHasDocHandler() {
        if (docUrl != null) {
            if (!docUrl.equals("")) {
                // Builds the adapter and selects the page before the pager is made visible.
                docChange();
                teacherStateTxt.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            } else {
                if (viewPager != null) {
                    viewPager.setVisibility(View.GONE);
                }
                teacherStateTxt.setVisibility(View.VISIBLE);
                teacherStateTxt.setText("老师已经进入教室，正在进行课前设置，请耐心等待！");
                // Reports screen width and full height as a full-width layout, since no image size
                // is known yet.
                docScaleChange(Global.screenW, imgMaxH, true);
            }
        }
    }

    /**
     * Hides the pager, shows a status text and tells MainScene, if the fragment is still attached.
     */
    private void teacherOffline() {

        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
        teacherStateTxt.setVisibility(View.VISIBLE);
        teacherStateTxt.setText("老师已经下线");
        docScaleChange(Global.screenW, imgMaxH, true);
        // getActivity returns null once the fragment is detached, so the MainScene call is skipped
        // then.
        if (getActivity() != null)
            ((MainScene) getActivity()).teacherOffline();
    }

    /**
     * Hides the course card and shows either the document or the waiting text.
     */
    public void teacherOnline() {
        if (courseInfoC != null) {
            courseInfoC.setVisibility(View.GONE);
        }
        checkHasDocHandler();
    }

    /**
     * Reads course data from the app singleton. When it is null, only the empty container is
     * shown.
     */
    private void showCourseInfo() {
        courseInfoC.setVisibility(View.VISIBLE);

        CourseVO courseVO = PritarenApp.getInstance().getCourseInfo();
        TextView courseNameText = (TextView) view.findViewById(R.id.courseName_txt);
        if (courseVO != null) {
            courseNameText.setText(courseVO.roomName);
            courseNameText.setMovementMethod(ScrollingMovementMethod.getInstance());

            TextView teacher_text = (TextView) view.findViewById(R.id.teacher_txt);
            teacher_text.setText("主讲:" + courseVO.teacherName);

            courseDesc = (TextView) view.findViewById(R.id.courseDesc_txt);
            // The description is HTML, rendered as styled text that scrolls inside its TextView.
            courseDesc.setText(Html.fromHtml(courseVO.desc));
            courseDesc.setMovementMethod(ScrollingMovementMethod.getInstance());

            final ProgressBar headProgress = (ProgressBar) view.findViewById(R.id.tHead_loading);
            headProgress.setVisibility(View.VISIBLE);
            final ImageView teacherHead = (ImageView) view.findViewById(R.id.id_tHead_img);

            // Any exception from starting the avatar load is swallowed, and the spinner then stays
            // visible.
            try {
                // With no avatar URL there is nothing to load, so the spinner is hidden at once.
                if (courseVO.teacherImgUrl != null && !courseVO.teacherImgUrl.equals("")) {
                    ImageLoader.getInstance().displayImage(courseVO.teacherImgUrl, teacherHead, options, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageuri, View view, Bitmap backgBitmap) {
                            ((ImageView) view).setImageBitmap(backgBitmap);
                            headProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageuri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageuri, view, failReason);
                            headProgress.setVisibility(View.GONE);
                        }

                    });
                } else {
                    headProgress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

        }
    }

    private void initEvent() {

    }

    /**
     * Must run before anything that touches viewPager, teacherStateTxt or the containers; it also
     * installs the page-change listener.
     */
    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.id_viewPager);
        viewPager.setOnPageChangeListener(new DocPageChangeLisenter());

        teacherStateTxt = (TextView) view.findViewById(R.id.teacher_state_txt);

        courseInfoC = (RelativeLayout) view.findViewById(R.id.courseInfo_container);
        pagerContainer = (RelativeLayout) view.findViewById(R.id.id_pager_container);
    }

    /**
     * Receiver and filter are created once and reused on each resume; onPause unregisters the same
     * receiver object.
     */
    private DocReceiveBroadcase receive = null;
    private IntentFilter filter = null;

    /**
     * The permission argument means only broadcasters holding WebSocketBroadType.PERMISSION reach
     * this receiver.
     */
    private void initBroadcastListener() {
        if (receive == null) {
            receive = new DocReceiveBroadcase();
        }
        if (filter == null) {
            filter = new IntentFilter("com.app.websocketReceive");
        }
        // 注册
        getActivity().registerReceiver(receive, filter, WebSocketBroadType.PERMISSION, null);
    }

    /**
     * The student follows the teacher only if they were on the teacher's previous page. Example:
     * teacher goes from 3 to 4 while the student views 3, so the pager moves to 4. If the student
     * views 5, it stays there and the tip is shown.
     */
    private void teacherPageChange() {
        if (oldPage == currentPage) {
            docTurnPage();
            ((MainScene) getActivity()).showCommonTip(false);
        } else {
            ((MainScene) getActivity()).showCommonTip(true);
        }
    }

    /**
     * Converts 1-based teacherPage to a pager index, clamping values below 1 to index 0, then
     * syncs both page fields.
     */
    public void docTurnPage() {
        if (teacherPage >= 1) {
            viewPager.setCurrentItem(teacherPage - 1);
        } else {
            viewPager.setCurrentItem(0);
        }
        currentPage = teacherPage;
        oldPage = teacherPage;

    }

    /**
     * Adding 0.5 rounds to nearest when the caller truncates to int.
     */
    private float calculateDpToPx(int dp) {
        return getResources().getDisplayMetrics().density * dp + 0.5f;
    }

    /**
     * Defaults used until the first bitmap overwrites them in loadImgComplete.
     */
    private int originalWidht = 960;
    private int originalHeight = 720;

    /**
     * Image width divided by height; 0.75 until a page loads.
     */
    private float tempScale = 0.75f;

    // True when the image aspect ratio is wider than the available area
    private Boolean isH(float scalef) {
        // Example: a 1280x720 screen gives 1.78; a 4:3 image (1.33) is not wider, so it is bounded
        // by height.
        float screenScale = (float) imgMaxW / imgMaxH;
        if (screenScale < scalef) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Display size of every page image and DrawPan, computed once per document in loadImgComplete.
     */
    private int targetWidht = imgMaxW;
    private int targetHeight = imgMaxH;

    /**
     * Clears a page's strokes and text, and the live canvas if that page is on screen. Lists are
     * emptied in place, so the page key remains with an empty list.
     */
    private void cleanDrawPath(int pageId) {

        if (pageId == currentPage && currentDrawPan != null) {
            currentDrawPan.clearScreen();
        }

        if (currentDrawPathList.containsKey(pageId - 1)) {
            ArrayList<DrawPathVO> pathVO = currentDrawPathList.get(pageId - 1);
            pathVO.clear();
        }

        if (currentDrawTextList.containsKey(pageId - 1)) {
            ArrayList<DrawTextVO> textVO = currentDrawTextList.get(pageId - 1);
            textVO.clear();
        }

    }

    /**
     * Appends the note to its page's list and draws it at once when that page is showing.
     */
    private void setDrawText(int pageId, DrawTextVO vo) {

        if (!currentDrawTextList.containsKey(pageId - 1)) {
            ArrayList<DrawTextVO> textVO = new ArrayList<DrawTextVO>();
            textVO.add(vo);
            currentDrawTextList.put(pageId - 1, textVO);
        } else {
            ArrayList<DrawTextVO> textVO = currentDrawTextList.get(pageId - 1);
            textVO.add(vo);
        }

        if (pageId == currentPage && currentDrawPan != null) {
            currentDrawPan.setDrawText(vo);
        }

    }

    /**
     * Points are scaled at arrival with the current factors and stored already scaled, so later
     * scale changes do not rescale them.
     */
    public void setDrawPath(int pageId, String paintType, int color, int lineSize, float[] pathPoints) {

        DrawPathVO drawVO = new DrawPathVO();

        drawVO.color = color;
        drawVO.lineSize = lineSize;
        drawVO.path = convertArr(pathPoints);
        drawVO.paintType = paintType;

        if (!currentDrawPathList.containsKey(pageId - 1)) {
            ArrayList<DrawPathVO> pathVO = new ArrayList<DrawPathVO>();
            pathVO.add(drawVO);
            currentDrawPathList.put(pageId - 1, pathVO);
        } else {
            ArrayList<DrawPathVO> pathVO = currentDrawPathList.get(pageId - 1);
            pathVO.add(drawVO);
        }

        if (pageId == currentPage && currentDrawPan != null) {
            currentDrawPan.setDrawVO(drawVO);
        }

    }

    /**
     * Even indexes are x and are multiplied by scaleWidth; odd indexes are y and are multiplied by
     * scaleHeight. Example: [480, 360] with both factors 1.333 becomes [640, 480]. With an odd
     * length, the last x is still scaled.
     */
    private float[] convertArr(float[] pathPoints) {
        float[] targetArr = new float[pathPoints.length];
        for (int i = 0; i < pathPoints.length; i = i + 2) {
            targetArr[i] = pathPoints[i] * scaleWidth;
            if (i + 1 < pathPoints.length) {
                targetArr[i + 1] = pathPoints[i + 1] * scaleHeight;
            }
        }
        return targetArr;
    }

    /**
     * Supplies one inflated page layout per image URL, each holding an ImageView, a spinner and a
     * DrawPan.
     */
    public class DocAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        /**
         * Needs an attached activity for its inflater.
         */
        DocAdapter(String[] images) {
            this.images = images;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return images.length;
        }

        /**
         * Titles come from pagesList, which docChange fills with the 1-based page numbers.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return pagesList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Detaches the page view from the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ImageView docImageView = (ImageView) ((FrameLayout) object).findViewById(R.id.docImage);
            try {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) docImageView.getDrawable();
            } catch (Exception e) {

            }
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            // The view id is set to the position so onPageSelected can find the page with
            // view.findViewById(position).
            imageLayout = inflater.inflate(R.layout.doc_img_pager1, view, false);
            imageLayout.setId(position);
            assert imageLayout != null;
            final ImageView docImageView = (ImageView) imageLayout.findViewById(R.id.docImage);
            final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.docImgloading);

            DrawPan currentDrawPan = (DrawPan) imageLayout.findViewById(R.id.draw_pan);
            // Placeholder size until loadImgComplete applies the real target size.
            currentDrawPan.setWH(200, 200);
            // During the first layout of a document, each page's pan is recorded until
            // getCurrentDrawPan finds the one for currentPage.
            if (!docInited) {

                if (!drawPanList.containsKey(position)) {
                    drawPanList.put(position, currentDrawPan);
                }

                getCurrentDrawPan();
            }

            ImageLoader.getInstance().displayImage(images[position], docImageView, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            // On an I/O error, one retry replaces "mobile" with "upload" in the
                            // URL; reloadImg does not retry again.
                            String newUrl = imageUri.replace("mobile", "upload");
                            reloadImg(newUrl, (ImageView) view, loading);
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Log.d("docPageloadFail", message);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap backgBitmap) {
                    loadImgComplete(imageUri, view, backgBitmap);
                    loading.setVisibility(View.GONE);
                }
            });

            // Inserted at index 0 of the pager's children.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

    }

    /**
     * Loads the same page from an alternate URL with the same completion path but no further
     * retry.
     */
    private void reloadImg(final String url, final ImageView docImageView, final ProgressBar loading) {
        ImageLoader.getInstance().displayImage(url, docImageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }
                Log.d("docPageloadFail", message);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap backgBitmap) {
                loadImgComplete(imageUri, view, backgBitmap);
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sizes the page image and its DrawPan and draws the stored notes when this is the current
     * page.
     */
    private void loadImgComplete(String imageUri, View view, Bitmap backgBitmap) {

        if (!docFirstPage) {
            originalWidht = backgBitmap.getWidth();
            originalHeight = backgBitmap.getHeight();
            tempScale = (float) backgBitmap.getWidth() / backgBitmap.getHeight();
            Boolean isFullWidth = true;

            // Example: 960x720 (1.333) on a 1280x720 screen is height-bound: 720 high and 960
            // wide, scale 1.0. On a 720x1280 screen it is width-bound: 720 wide and 540 high,
            // scale 0.75.
            if (isH(tempScale)) {
                isFullWidth = true;
                targetWidht = imgMaxW;
                targetHeight = (int) (targetWidht / tempScale);
            } else {
                isFullWidth = false;
                targetHeight = imgMaxH;
                targetWidht = (int) (targetHeight * tempScale);

            }

            // MainScene is told only when the aspect ratio differs from the last one reported, so
            // documents of the same shape do not trigger a relayout.
            if (tempScale != docScaleNum) {
                docScaleNum = tempScale;
                docScaleChange(targetWidht, targetHeight, isFullWidth);
            }
            // Both factors come from the first page, and all later points and text positions are
            // multiplied by them.
            scaleWidth = (float) targetWidht / originalWidht;
            scaleHeight = (float) targetHeight / originalHeight;
            docFirstPage = true;
        }

        // The DrawPan is a sibling of the image in the page layout and gets exactly the image's
        // display size.
        DrawPan drawPan = (DrawPan) ((View) view.getParent()).findViewById(R.id.draw_pan);
        FrameLayout.LayoutParams drawParams = (FrameLayout.LayoutParams) drawPan.getLayoutParams();
        drawParams.width = targetWidht;
        drawParams.height = targetHeight;
        drawPan.setWH(targetWidht, targetHeight);

        // The page number is the file name between the last "/" and the last ".", matching
        // docChange's "<n>.jpg" URLs; for example ".../7.jpg" gives 7. A non-numeric name throws
        // NumberFormatException.
        String pageNumStr = imageUri.substring(imageUri.lastIndexOf("/") + 1, imageUri.lastIndexOf("."));
        int picPageNum = Integer.parseInt(pageNumStr);

        // If the loaded page is the one on screen, its stored notes are replayed now that sizes
        // are set.
        if (picPageNum == currentPage) {
            drawPath();
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = targetWidht;
        params.height = targetHeight;
        ((ImageView) view).setImageBitmap(backgBitmap);

        // Tapping a page image calls MainScene to handle the chat input bar and hide the chat
        // panel.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainScene) getActivity()).chatInputBarHandler();
                ((MainScene) getActivity()).hideChatPannel();
            }
        });

    }

    /**
     * Shifts the pager container by the given margins while it keeps filling its parent.
     */
    public void updateImgPos(int left, int top, int right, int bottom) {
        if (pagerContainer != null) {
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(pagerContainer.getLayoutParams());
            margin.setMargins(left, top, right, bottom);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            pagerContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Drops any margins set by updateImgPos and keeps the container filling its parent.
     */
    public void resetImgPos() {
        if (pagerContainer != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            pagerContainer.setLayoutParams(layoutParams);
        }
    }

    public class DocPageChangeLisenter implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * position is zero-based, and currentPage is its 1-based form.
         */
        public void onPageSelected(int position) {
            String pageNum = String.valueOf(position + 1);
            currentPage = Integer.parseInt(pageNum);
            ((MainScene) getActivity()).updatePage(currentPage, totalPage);
            ((MainScene) getActivity()).showChatInputBar();

            // The tip shows whenever the student is on a page other than the teacher's.
            if (teacherPage != currentPage) {
                ((MainScene) getActivity()).showCommonTip(true);
            } else {
                ((MainScene) getActivity()).showCommonTip(false);
            }
            // Finds the page by the id set in instantiateItem; it is null if that page is not
            // instantiated yet.
            currentImgItem = view.findViewById(position);
            // The previous page's pan is released before currentDrawPan is replaced.
            destoryDrawPan();
            if (currentImgItem != null) {
                currentDrawPan = (DrawPan) currentImgItem.findViewById(R.id.draw_pan);
                drawPath();
            }
        }
    }

    public void docChange() {

        // Resetting these flags makes the first page of the new document recompute the scaling and
        // find the current pan again.
        docInited = false;
        docFirstPage = false;

        destoryDrawPan();
        // Notes already stored for Global.docId are reused, so returning to a document restores
        // its drawings.
        if (docsPath.containsKey(Global.docId)) {
            currentDrawPathList = docsPath.get(Global.docId);
        } else {
            currentDrawPathList = new HashMap<Integer, ArrayList<DrawPathVO>>();
            docsPath.put(Global.docId, currentDrawPathList);
        }

        if (docsTextPath.containsKey(Global.docId)) {
            currentDrawTextList = docsTextPath.get(Global.docId);
        } else {
            currentDrawTextList = new HashMap<Integer, ArrayList<DrawTextVO>>();
            docsTextPath.put(Global.docId, currentDrawTextList);
        }

        String url;
        // URLs are docUrl plus "/1.jpg" up to "/<totalPage>.jpg"; pager position i holds page i +
        // 1.
        imageUrls = new String[totalPage];
        for (int i = 0; i < totalPage; i++) {
            url = docUrl + "/" + (i + 1) + ".jpg";
            imageUrls[i] = url;
            pagesList.add(String.valueOf(i + 1));
        }

        ((MainScene) getActivity()).updatePage(currentPage, totalPage);
        ((MainScene) getActivity()).docChange();
        try {
            viewPager.setAdapter(new DocAdapter(imageUrls));
            // Pager position is currentPage - 1.
            if (currentPage - 1 <= totalPage) {
                viewPager.setCurrentItem(currentPage - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(receive);
    }

    @Override
    public void onResume() {
        super.onResume();
        initBroadcastListener();
    }

    /**
     * Reads the GroupMsg from the "websocketMsg" bundle and calls the handler for its cmd; other
     * commands are ignored.
     */
    public class DocReceiveBroadcase extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.app.websocketReceive")) {
                Bundle bundle = intent.getBundleExtra("websocketMsg");
                if (bundle != null) {
                    String webscoketType = bundle.getString("webscoketType");
                    if ("websokcetReceiver".equals(webscoketType)) {
                        GroupMsg msg = (GroupMsg) bundle.getSerializable("websocketContent");
                        if (msg != null) {
                            String cmd = msg.getCmd();
                            if ("draw".equals(cmd)) {
                                DrawPen(msg);
                            } else if ("flip".equals(cmd)) {
                                LectureChange(msg);
                            } else if ("drawtext".equals(cmd)) {
                                DrawText(msg);
                            } else if ("cleardraw".equals(cmd)) {
                                DrawClean(msg);
                            }
                        }
                    }
                }
            }
        }

        private void DrawPen(GroupMsg msg) {
            String role = msg.getRole();
            // Only strokes sent with the teacher role are drawn.
            if (role.equals(UserRole.ROLE_TEACHER.getRole())) {
                String content = msg.getContent();
                if (content != null && content != "") {

                    // The content is JSON mapped onto DrawInfo; a null result skips the stroke.
                    DrawInfo drawInfo = BeanUtil.jsonToBean(content, DrawInfo.class);

                    if (drawInfo != null) {
                        int page_id = drawInfo.getPage_id();
                        String paintType  = String.valueOf(drawInfo.getType());
                        int color = drawInfo.getColor();
                        int lineWidth = drawInfo.getLinewidth();
                        float[] pathPoints = drawInfo.getPathPoints();
                        setDrawPath(page_id, paintType, color, lineWidth, pathPoints);
                    }
                }
            }
        }

        /**
         * Text position is scaled by the current factors; font size and width are passed through
         * unscaled.
         */
        private void DrawText(GroupMsg msg) {
            String content = msg.getContent();
            if (content != null && content != "") {

                DrawText drawText = BeanUtil.jsonToBean(content, DrawText.class);
                if (drawText != null) {
                    DrawTextVO textVO = new DrawTextVO();
                    textVO.fontSize = drawText.getFontsize().intValue();
                    textVO.color = drawText.getColor();
                    textVO.textWidth = drawText.getFontwidth();
                    textVO.posX = drawText.getLoc_x() * scaleWidth;
                    textVO.posY = drawText.getLoc_y() * scaleHeight;
                    textVO.text = drawText.getMessage();
                    setDrawText(drawText.getPage_id(), textVO);
                }
            }
        }

        /**
         * page_id is read as a string and parsed. JSON or parse errors are swallowed, so a
         * malformed clear message changes nothing.
         */
        private void DrawClean(GroupMsg msg) {
            String content = msg.getContent();
            try {
                JSONObject json = new JSONObject(content);
                String pageId = json.getString("page_id");
                if (pageId != null) {
                    int page_id = Integer.parseInt(pageId);
                    cleanDrawPath(page_id);
                }
            } catch (JSONException e) {

            } catch (Exception e) {

            }
        }

        /**
         * A URL that differs from docUrl switches document and jumps to its page; the same URL is
         * treated as a page flip.
         */
        private void LectureChange(GroupMsg msg) {
            String content = msg.getContent();
            if (content != null && content != "") {
                LectureInfo lectureInfo = BeanUtil.jsonToBean(content, LectureInfo.class);
                if (lectureInfo != null) {
                    String url = lectureInfo.getUrl();
                    // A null URL also falls to the flip branch.
                    if (url != null && !url.equals(docUrl)) {
                        docUrl = url;
                        Global.docName = lectureInfo.getName();
                        docPageNum = String.valueOf(lectureInfo.getPage_num());
                        currentPage = Integer.valueOf(docPageNum);
                        teacherPage = currentPage;
                        totalPage = lectureInfo.getPage_count();

                        docChange();
                        ((MainScene) getActivity()).showCommonTip(false);
                        viewPager.setVisibility(View.VISIBLE);
                        teacherStateTxt.setVisibility(View.GONE);
                    } else {
                        try {
                            int pageNum = lectureInfo.getPage_num();
                            // Records the teacher's previous page before the update, so
                            // teacherPageChange can tell whether the student was following.
                            oldPage = teacherPage;
                            teacherPage = pageNum;
                            teacherPageChange();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        }

    }

    /**
     * Once the pan for currentPage is found, the map is cleared and docInited is set, so later
     * instantiations are not recorded.
     */
    private void getCurrentDrawPan() {
        if (drawPanList.containsKey(currentPage - 1)) {
            currentDrawPan = drawPanList.get(currentPage - 1);
            drawPanList.clear();
            docInited = true;
        }
    }

    /**
     * Releases the current pan through its ondestroy method.
     */
    private void destoryDrawPan() {
        if (currentDrawPan != null) {
            currentDrawPan.ondestroy();
        }
    }

    /**
     * Clears the canvas, then replays the stored strokes and text for currentPage, so revisiting a
     * page restores its notes.
     */
    private void drawPath() {
        if (currentDrawPan != null) {
            currentDrawPan.clearScreen();

            if (currentDrawPathList.containsKey(currentPage - 1)) {
                ArrayList<DrawPathVO> pathVO = currentDrawPathList.get(currentPage - 1);
                currentDrawPan.setDrawInfo(pathVO);
            }

            if (currentDrawTextList.containsKey(currentPage - 1)) {
                ArrayList<DrawTextVO> textVO = currentDrawTextList.get(currentPage - 1);
                currentDrawPan.setDrawTextArr(textVO);
            }

        }
    }

    /**
     * Exceptions from the MainScene call, such as a null or different activity, are printed and
     * ignored.
     */
    private void docScaleChange(int width, int height, Boolean isFullWidth) {
        try {
            ((MainScene) getActivity()).docScaleChange(width, height, isFullWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
