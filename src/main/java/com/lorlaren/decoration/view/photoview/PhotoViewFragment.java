/*
 * Shows one gallery photo that fills the screen and can be zoomed. An upward scroll shrinks the
 * photo to its aspect-ratio height and slides in a footer with a linked case card and a two-column
 * grid of similar photos, loaded page by page. The photo JSON and an optional parent photo id come
 * from the fragment arguments. `getBundleData` must run before `initParams` and `initViews`,
 * because both read `photoData`. The shared flag `isScrollTop` decides which analytics page is
 * ended and whether a swipe-up event is sent, and `upTime` stamps when the lower section was
 * entered. A pull from the top, or a downward fling at scroll 0, finishes the activity, while a
 * pull from the bottom loads the next page.
 */
package com.lorlaren.decoration.view.photoview;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.raltetor.base.common.widget.AlertDialogUtil;
import com.raltetor.base.common.widget.MyNestedScrollView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.OrientationEvent;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.pages.tagImage.TagImageActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.ImageFileUtil;
import com.lorlaren.decoration.utils.ImageLoaderManager;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class PhotoViewFragment extends AppBaseFragment {
    public static final String IMAGE_DATA = "image_data";
    public static final String PARENTS_PHOTO_ID = "PARENTS_PHOTO_ID";
    /**
     * Action code for `fetchGalleryLibraryPhotos` that resets the page to "1" and replaces the
     * list. It is triggered by `footerAnim`, not by a swipe, because a top pull closes the
     * activity.
     */
    private static final int PULL_DOWN_REFRESH = 17; // 下拉刷新
    /**
     * Action code that increments the stored page and appends the results to the list.
     */
    private static final int PULL_UP_LOAD_MORE = 18; // 上拉加载更多
    private ImageModel photoData;
    /**
     * Holds only the most recent page received. It is set to null at the start of every fetch.
     */
    private List<ImageModel> pagingPhotoList = new ArrayList<>();
    /**
     * The adapter receives this same list, so it is always mutated in place (clear, addAll) and
     * then announced with `notifyDataSetChanged`. Assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<ImageModel> galleryPhotoList = new ArrayList<>(); //当前详情页获取到的图库列表
    private RecyclerView gridview_library_photo;
    private GalleryLibraryRecyclerAdpter adapter;
    private LinearLayout layout2;
    private LinearLayout ll_case;
    private String parentsPhotoId;

    private MyNestedScrollView nestedScrollView;
    private PhotoView mGestureImageView;
    private SwipyRefreshLayout swipeToLoadLayout;
    private PhotoViewAdapter mAdapter;
    private String mSubjectImg;
    private String mSubjectName;
    private String mSubjectLabel;
    /**
     * The photo height used once the page leaves full screen: screen width times height/width, or
     * 200dp when the ratio is not finite.
     */
    private int imageHeigh;
    /**
     * Sent as open_time in the photo_swipe_up event. It is reset when the lower section is
     * entered, and whenever the page becomes visible or pauses while scrolled down.
     */
    private Long upTime = System.currentTimeMillis();
    /**
     * True while the photo fills the screen. It selects the page id used for analytics and guards
     * the one-shot upward-scroll transition.
     */
    boolean isScrollTop = true;
    int sreenOrientation = Configuration.ORIENTATION_PORTRAIT;

    LinearLayout loading;
    /**
     * One request map reused for every page fetch. Its "page" entry is rewritten in place, so it
     * always holds the last page requested, which `sendPhotoSwipeUp` reports.
     */
    private Map<String,String> params;

    private Bitmap mBitmap;

    /**
     * Scrolls back to the top, marks the top state and sizes the photo to screen width by screen
     * height minus 20dp, the same full-screen size used in `initHeader` and `bigImageUI`.
     */
    public void changSreen(int sreenOrientation) {
        nestedScrollView.scrollTo(0, 0);
        isScrollTop = true;
        ViewGroup.LayoutParams layoutParams = mGestureImageView.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
        layoutParams.height = ActivityUtil.getScreenHeight(mContext) - DensityUtil.dp2px(mContext, 20);
        mGestureImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            if (isScrollTop) {
                AnalyzeAgent.getInstance().onPageStart();
            } else {
                upTime = System.currentTimeMillis();
                AnalyzeAgent.getInstance().onPageStart();
            }
        } else {
            sendFinishPageAnalyzeAgent();
        }
    }

    /**
     * Request code matched again in `onRequestPermissionsResult` to resume a pending image save.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_CODE = 0x33;//文件读写权限

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_view_show;
    }


    @Override
    protected void initView(View view) {
        // Order matters: `initParams` and `initViews` both dereference the `photoData` parsed
        // here.
        getBundleData();
        initParams();
        initViews(view);
    }

    private void initViews(View view) {
        initHeader(view);
        loading = (LinearLayout)view.findViewById(R.id.loading);
        ll_case = ((LinearLayout) view.findViewById(R.id.ll_case));
        layout2 = ((LinearLayout) view.findViewById(R.id.layout2));
        ImageView ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        gridview_library_photo = (RecyclerView) view.findViewById(R.id.gridview_library_photo);
        swipeToLoadLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeToLoadLayout.setColorSchemeColors(ContextCompat.getColor(getContext(),R.color.color_theme));
        swipeToLoadLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull at the top acts as a close gesture. Only a pull from the bottom loads the
                // next page of similar photos.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    getActivity().finish();
                } else {
                    fetchGalleryLibraryPhotos(PULL_UP_LOAD_MORE);
                }
            }
        });
        adapter = new GalleryLibraryRecyclerAdpter(getContext(), galleryPhotoList);

        // Two-column vertical staggered grid. Nested scrolling is off so the outer scroll view
        // moves the grid together with the photo above it.
        MyStaggeredGridLayoutManager mLayoutManager = new
                MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setAutoMeasureEnabled(true);
        gridview_library_photo.setLayoutManager(mLayoutManager);
        gridview_library_photo.setHasFixedSize(true);
        gridview_library_photo.setNestedScrollingEnabled(false);
        gridview_library_photo.setAdapter(adapter);
        adapter.setOnItemClickListener(new GalleryLibraryRecyclerAdpter.OnItemClickListener() {
            @Override
            public void onClick(int position, View v) {
                // A tap on the favourite container needs a logged-in user (otherwise the login
                // screen opens). Any other tap opens the photo pager at that position, with the
                // current photo as the parent.
                if (v.getId() == R.id.ll_container) {
                    if (!LoginUtil.isUserLogin(getActivity())){
                        LoginActivity.start(getActivity());
                    } else {
                        UserLoveModuleUtil.operatePhotoFav(mContext, v, adapter, position, getPageId());
                    }
                } else {
                    PhotoPageActivity.startWithParent(getContext(), galleryPhotoList, position, photoData.getId()); // 相似图库
                }
            }

            @Override
            public void onLongClick(int position, View view) {

            }
        });

        // An empty subject id, "-1" or "0" all mean no linked case, so the case card is hidden.
        // For example, a subject id of "0" hides it, and "123" shows the name, the label and the
        // cover.
        if(TextUtils.isEmpty(photoData.getSubject_id()) || "-1".equals(photoData.getSubject_id()) || "0".equals(photoData.getSubject_id())){ //隐藏
            ll_case.setVisibility(View.GONE);
        }else{//显示
            ll_case.setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
            tvTitle.setText(mSubjectName);
            tvLabel.setText(mSubjectLabel);
            new ImageLoaderManager().show(mSubjectImg, ivCover);
        }
        ll_case.setOnClickListener(new View.OnClickListener() {//进入案例详情
            @Override
            public void onClick(View v) {
                // This guard checks only for an empty id. The card's visibility above decides
                // whether it can be tapped at all.
                if (!TextUtils.isEmpty(photoData.getSubject_id())) {
                    AnalyzeAgent.getInstance().onCustomPageAction("page_details_gallery","to_case");//点击底部‘应用案例’tab个数
                    CaseDetailActivity2.start(mContext, photoData.getSubject_id(),photoData.getIs_recommended(),photoData.getRecommend_algorithm());
                }
            }
        });
    }

    private void initHeader(final View headerView) {//初始化图片和底部layout
        mGestureImageView = (PhotoView) headerView.findViewById(R.id.image_turn_show_gestureImageView);
        nestedScrollView = (MyNestedScrollView) headerView.findViewById(R.id.scroll_container);
        //设置scrollview的滑动监听接口
        nestedScrollView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the scroll view goes through `gestureDetector`, so a downward
                // fling while at scroll 0 can close the page.
                return gestureDetector.onTouchEvent(event);
            }
        });

        nestedScrollView.setOnScrollChanged(new MyNestedScrollView.OnScrollChanged(){
            @Override
            public void onScroll(int x, int scrollY, int oldx, int oldy) {
                // Fires once per visit to the top, when a single scroll step rises by more than
                // 10px (oldy 0 to scrollY 15 gives 15 > 10). The top page is ended before
                // `isScrollTop` turns false, so that end event still carries page_details_gallery.
                if(isScrollTop && scrollY - oldy > 10){//上滑大于10则回调处理，不是最小滑动距离
                    sendFinishPageAnalyzeAgent();
                    isScrollTop = false;
                    // Scrolling is frozen here and released 1 second later by `setCanScroll`, so
                    // the smooth scroll below is not interrupted.
                    nestedScrollView.setStopMove(true);
                    // When the photo id is "-1", the shrink, footer load and timing restart are
                    // skipped, but `isScrollTop` has already become false.
                    if(!photoData.getId().equals("-1")){//图片不为空，展示图片详情布局
                        ViewGroup.LayoutParams layoutParams = mGestureImageView.getLayoutParams();
                        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
                        layoutParams.height = imageHeigh;
                        mGestureImageView.setLayoutParams(layoutParams);
                        // Leaves the bottom 150dp of the photo visible. For example, with
                        // `imageHeigh` 1620px and 150dp at density 3 (450px), the target scroll is
                        // 1170.
                        nestedScrollView.smoothScrollTo(0,imageHeigh-DensityUtil.dp2px(mContext, 150));
                        setCanScroll();//1秒后恢复滑动
                        mAdapter.exitFullScreen();
                        footerAnim();
                        upTime = System.currentTimeMillis();
                        AnalyzeAgent.getInstance().onPageStart();
                    }
                }else if(scrollY == 0 && oldy != 0){//返回顶部
                    sendFinishPageAnalyzeAgent();
                    AnalyzeAgent.getInstance().onPageStart();
                    bigImageUI();
                }
            }
        });

        // Starting size: full screen width by screen height minus 20dp.
        ViewGroup.LayoutParams layoutParams = mGestureImageView.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
        layoutParams.height = ActivityUtil.getScreenHeight(mContext) - DensityUtil.dp2px(mContext, 20);
        mGestureImageView.setLayoutParams(layoutParams);

        // A tap on the photo or the view toggles the footer through the adapter supplied by
        // `setAdapter`, which may still be null.
        mGestureImageView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (mAdapter != null) {
                    mAdapter.switchFooter();
                }
            }
        });

        mGestureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    mAdapter.switchFooter();
                }
            }
        });

        // The long-press menu is attached only when the big image URL has at least one
        // non-whitespace character.
        if (!TextUtils.isEmpty(photoData.getImgurl_big()) && TextUtils.getTrimmedLength(photoData.getImgurl_big()) > 0) {
            final ArrayList<String> list = new ArrayList<>();
            // Only photos marked "1" get the tag entry, which is placed first, so menu positions
            // shift between photos.
            if ("1".equals(photoData.getIs_jiatu_processed())) {//已加标
                list.add(getString(R.string.tag_image));//标注图片
            }
            list.add(getString(R.string.save_image));//保存图片
            list.add(getString(R.string.cancel));//取消
            mGestureImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AnalyzeAgent.getInstance().onCustomPageAction("page_details_gallery","long_press");//长按图片个数
                    AlertDialogUtil.showMultiItemDialog(getActivity(), null, null, list, new AlertDialogUtil.OnItemClickListener() {
                        @Override
                        public void onItemClick(final int which) {
                            // Items are matched by their text, not by index, because the index of
                            // "save" depends on whether the tag entry was added.
                            if (getString(R.string.save_image).equals(list.get(which))) {
                                //保存到本地相册
                                if (!LoginUtil.isUserLogin(mContext.getApplicationContext())) {
                                    LoginActivity.start(mContext);
                                } else {
                                    AnalyEventMap analyEventMap = new AnalyEventMap();
                                    analyEventMap.put("id", photoData.getId());
                                    analyEventMap.put("title", photoData.getLabel());
                                    analyEventMap.put("ref_type", photoData.getIs_recommended());
                                    analyEventMap.put("isfrom", "long_press");
                                    // With no parent photo id, the photo itself is reported as the
                                    // origin. Otherwise the parent photo is reported.
                                    if(TextUtils.isEmpty(parentsPhotoId)) {//无有关联，则是以photo进入
                                        analyEventMap.put("origin_item_id", photoData.getId());
                                    }else{//有则以case_detail的原始photo进入
                                        analyEventMap.put("origin_item_id", parentsPhotoId);
                                    }

                                    analyEventMap.put("origin_item_type", "1");
                                    analyEventMap.put("algorithmic", photoData.getRecommend_algorithm());

                                    AnalyzeAgent.getInstance().onCustomEvent("save_photo", getPageId(), analyEventMap);
                                    // On API 23 and above, a missing write permission triggers a
                                    // request for both storage permissions and returns. The save
                                    // then continues in `onRequestPermissionsResult`.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        int storagePermission = getActivity().getPackageManager().
                                                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName());
                                        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                    REQUEST_EXTERNAL_STORAGE_CODE);

                                            return;
                                        }
                                    }
                                    ImageFileUtil.saveImage(getActivity(), photoData.getImgurl_big());
                                }
                            } else if (getString(R.string.tag_image).equals(list.get(which))) {//标注图片
                                //跳转到标注页面
                                AnalyEventMap analyEventMap = new AnalyEventMap();
                                analyEventMap.put("photo_id", photoData.getId());
                                AnalyzeAgent.getInstance().onCustomEvent("event_click_image_ai", getPageId(), analyEventMap);
                                TagImageActivity.start(mContext, photoData);//跳转标注图片页面
                                ((Activity) mContext).overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_none);//从屏幕底部往上出现动画

                            }
                            // Runs for every item, including cancel and the login redirect.
                            AlertDialogUtil.dismissDialog();
                        }
                    });
                    return true;
                }
            });


            if (!TextUtils.isEmpty(photoData.getImgurl_big())) {
                // The photo is fit-centred, with a placeholder while loading and a failure image,
                // and is cached in memory and on disk.
                mGestureImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                DisplayImageOptions options = new DisplayImageOptions.Builder()//builder中设置图片缓存，加载失败等
                        .showImageOnLoading(R.mipmap.image_load_square_placeholder)//设置图片下载期间显示的图片
                        .showImageOnFail(R.mipmap.image_load_failure_square)//设置图片Uri为空或是错误的时候显示的图片
                        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                        .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                        .build();                                   //构建完成
                ImageLoader.getInstance().displayImage(photoData.getImgurl_big(), mGestureImageView,options);//通过ImageLoader缓存图片
            }
        }

    }

    /**
     * Restores the top state and full-screen size without scrolling. It is called when the view is
     * already at scroll 0.
     */
    private void bigImageUI() {
        isScrollTop = true;
        ViewGroup.LayoutParams layoutParams = mGestureImageView.getLayoutParams();
        layoutParams.width = ActivityUtil.getScreenWidth(mContext);
        layoutParams.height = ActivityUtil.getScreenHeight(mContext) - DensityUtil.dp2px(mContext, 20);
        mGestureImageView.setLayoutParams(layoutParams);
    }

    /**
     * Picks the page id from `isScrollTop`, and in the lower section also sends photo_swipe_up
     * first. `origin_item_id` is the parent photo id when one was passed, otherwise the photo's
     * own id.
     */
    public void sendFinishPageAnalyzeAgent(){
        String pageId;
        if(isScrollTop){
            pageId = "page_details_gallery";
        }else{
            pageId = "details_gallery_similarly";
            sendPhotoSwipeUp();
        }

        AnalyEventMap analyEventMap = new AnalyEventMap();
        analyEventMap.put("id", photoData.getId());
        analyEventMap.put("title", photoData.getLabel());
        analyEventMap.put("ref_type", photoData.getIs_recommended());

        if(TextUtils.isEmpty(parentsPhotoId)){
            analyEventMap.put("origin_item_id", photoData.getId());
        }else{
            analyEventMap.put("origin_item_id", parentsPhotoId);
        }
        analyEventMap.put("origin_item_type", "1");
        analyEventMap.put("algorithmic", photoData.getRecommend_algorithm());

        AnalyzeAgent.getInstance().onPageEnd(pageId, photoData.getLabel(), analyEventMap);
    }

    /**
     * A positive velocityY means the finger moved down. Only at scrollY 0 does that fling finish
     * the activity. Other flings fall through to the default listener.
     */
    GestureDetector gestureDetector = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX,float velocityY) {
            if(velocityY > 0) {  //手势在y方向的速度(像素/秒)大于0则是向下滑动
                if(nestedScrollView.getScrollY() == 0) { //确保滚动距离为0，才响应滚动事件
                    getActivity().finish();
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    });

    private void sendPhotoSwipeUp(){
        // Any exception while building or sending the event is logged and swallowed, so analytics
        // cannot break scrolling.
        try{
            AnalyEventMap analyEventMap = new AnalyEventMap();
            analyEventMap.put("open_time", Long.toString(upTime));//浏览时间

            analyEventMap.put("id", photoData.getId());
            analyEventMap.put("title", photoData.getLabel());
            analyEventMap.put("ref_type", photoData.getIs_recommended());

            if(TextUtils.isEmpty(parentsPhotoId)){
                analyEventMap.put("origin_item_id", photoData.getId());
            }else{
                analyEventMap.put("origin_item_id", parentsPhotoId);
            }
            analyEventMap.put("origin_item_type", "1");
            analyEventMap.put("algorithmic", photoData.getRecommend_algorithm());

            // The page index is the last page requested through `params`, not necessarily the last
            // page that loaded successfully.
            analyEventMap.put("page_index", params.get("page"));//翻页页码
            analyEventMap.put("photo_ids", adapter.getIdsMap());
            analyEventMap.put("case_ids", photoData.getSubject_id());
            AnalyzeAgent.getInstance().onCustomEvent("photo_swipe_up", getPageId(), analyEventMap);
        }catch (Exception e){
            JLog.e("",e.toString());
        }
    }

    @Override
    public String getPageId() {
        // Returns null, so every event and favourite call in this fragment passes a null page id.
        return null;
    }

    private void footerAnim(){
        layout2.clearAnimation();
        // Slides the footer up from one full height below its place to its final place over 500ms,
        // and keeps it there afterwards.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,1f,
                Animation.RELATIVE_TO_SELF,0f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first page of similar photos is requested only after the slide ends. Each
                // new entry into the lower section reloads page 1.
                fetchGalleryLibraryPhotos(PULL_DOWN_REFRESH);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layout2.startAnimation(anim);
    }

    /**
     * 定时器，延迟1秒后恢复滑动
     */
    private void setCanScroll(){
        // Each call creates a new Timer, and the task runs on that timer's thread after 1000ms.
        TimerTask task = new TimerTask() {
            public void run() {
                nestedScrollView.setStopMove(false);
            }
        };
        new Timer().schedule(task, 1000);//设置延迟时间
    }

    /**
     * Supplied by the owner of this fragment. The tap listeners and the upward-scroll transition
     * call it.
     */
    public void setAdapter(PhotoViewAdapter bottomAdapter) {
        mAdapter = bottomAdapter;
    }

    /**
     * 获取Bundle中的数据
     */
    private void getBundleData() {
        // The arguments must contain the photo JSON under `IMAGE_DATA`. `PARENTS_PHOTO_ID` may be
        // absent, leaving `parentsPhotoId` null.
        Bundle bundle = getArguments();
        String imageJson = bundle.getString(IMAGE_DATA);
        parentsPhotoId = bundle.getString(PARENTS_PHOTO_ID);
        photoData = JsonConverter.parseObjectFromJsonString(imageJson, ImageModel.class);

        // Float division never throws: a width of "0" gives Infinity, or NaN for 0/0, and the
        // 200dp fallback is used. For example, height 1200 and width 800 give 1.5, which on a
        // 1080px screen becomes 1620px.
        float h = Float.valueOf(photoData.getHeight()) /
                Float.valueOf(photoData.getWidth());//height/width
        if(Float.isInfinite(h) || Float.isNaN(h)){//数据异常时使用默认高度
            imageHeigh =  DensityUtil.dp2px(mContext, 200);
        }else {
            imageHeigh = (int) (h * ActivityUtil.getScreenWidth(mContext));
        }

        // Builds the case label from the non-empty parts only, joined with " | ". For example, a
        // house type A and style B with no area or price give "A | B".
        if (photoData.subject_info != null) {
            mSubjectName = photoData.subject_info.getSubject_name();
            mSubjectImg = photoData.subject_info.getSubject_title_img_s();
            List list = new ArrayList<>();
            if (!TextUtils.isEmpty(photoData.subject_info.getHouse_type_name())) {
                list.add(photoData.subject_info.getHouse_type_name());
            }
            if (!TextUtils.isEmpty(photoData.subject_info.getStyle_name())) {
                list.add(photoData.subject_info.getStyle_name());
            }
            if (!TextUtils.isEmpty(photoData.subject_info.getArea())) {
                list.add(photoData.subject_info.getArea());
            }
            if (!TextUtils.isEmpty(photoData.subject_info.getPrice())) {
                list.add(photoData.subject_info.getPrice());
            }
            mSubjectLabel = TextUtils.join(" | ", list);
        }

    }


    public void resetGestureImageView(){
    }

    // 权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            // The save proceeds only when exactly two results come back and both are granted,
            // matching the two permissions requested. Anything else shows a toast.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ImageFileUtil.saveImage(getActivity(), photoData.getImgurl_big());
            } else {
                ToastView.showAutoDismiss(getContext(), getString(R.string.no_storage_permission_to_share));
            }
        }
    }

    @Override
    public void onResume() { //注册事件
        super.onResume();
        // Registration is paired with unregistering in `onPause`, so orientation events arrive
        // only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {//反注册事件
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Pausing while in the lower section restarts the browse timestamp.
        if(!isScrollTop){
            upTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void onOrientationEvent(OrientationEvent event) {
        changSreen(event.value);
    }

    private void initParams() {
        // The first-page request: page "1", the current photo id and the shared page size.
        params = new HashMap<>();
        params.put("page", "1");
        params.put("id", photoData.getId());
        params.put("page_size", Constants.PAGE_SIZE);
    }

    private void fetchGalleryLibraryPhotos(final int action) {
        // Cleared before each request, so it reflects only the response of this fetch.
        pagingPhotoList = null;
        // With an empty or "-1" photo id no request is made, and the pull spinner is just stopped.
        if(TextUtils.isEmpty(photoData.getId()) || photoData.getId().equals("-1")){//参数有问题请求不了数据，关闭刷新动画
            swipeToLoadLayout.setRefreshing(false);
        }else {

            // Because `params` is shared, a refresh must reset the page. A load more raises it
            // ("2" becomes "3"), and a page value that cannot be parsed becomes 1.
            if (action == PULL_DOWN_REFRESH) {//由于请求用同一个map，要改变page
                params.put("page", "1");
            } else {
                int page;
                try {
                    page = Integer.parseInt(params.get("page")) + 1;
                } catch (Exception e) {
                    page = 1;
                }
                params.put("page", Integer.toString(page));
            }
            DecorationBiz.getInstance(mContext.getApplicationContext()).getSimilarlyPhotoList(params, new Subscriber<BaseResponse<BaseListResponseData<ImageModel>>>() {
                @Override
                public void onCompleted() {
                    swipeToLoadLayout.setRefreshing(false);
                }

                @Override
                public void onError(Throwable e) {
                    swipeToLoadLayout.setRefreshing(false);
                    ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
                }

                @Override
                public void onNext(BaseResponse<BaseListResponseData<ImageModel>> response) {
                    if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                        loading.setVisibility(View.GONE);
                        // 缓存数据
                        pagingPhotoList = response.getData().getList();
                        // Compares the server total with the count held before this page is added.
                        // For example, a total of 40 with 40 already held shows "no more data",
                        // but any rows still returned are appended below.
                        if (action == PULL_UP_LOAD_MORE && response.getData().getTotal() == galleryPhotoList.size()) {  //数量一致
                            ToastView.showAutoDismiss(getContext(), getString(R.string.no_more_data));
                        }
                        if (pagingPhotoList != null) {
                            if (action == PULL_DOWN_REFRESH) {
                                // A refresh replaces the list, and a load more appends to it. The
                                // footer is hidden whenever the resulting list is empty.
                                galleryPhotoList.clear();
                            }
                            galleryPhotoList.addAll(pagingPhotoList);
                            adapter.notifyDataSetChanged();
                            if (galleryPhotoList.size() == 0) {
                                layout2.setVisibility(View.GONE);
                            } else {
                                layout2.setVisibility(View.VISIBLE);
                            }

                            if (action == PULL_DOWN_REFRESH && galleryPhotoList.size() > 0) {
                                //滑动到最上部
                                gridview_library_photo.scrollToPosition(0);
                            }
                        }
                    } else {
                        // A non-success code shows its description only when the list already has
                        // items. An empty list fails silently.
                        if(galleryPhotoList.size() != 0){ //列表为空时不提示
                            ToastView.showAutoDismiss(getContext(), response.getDescription());
                        }
                    }
                }
            });
        }
    }

    public void backTop() {
        // Smoothly scrolls the outer view back to the top.
        nestedScrollView.smoothScrollTo(0,0);
    }
}
