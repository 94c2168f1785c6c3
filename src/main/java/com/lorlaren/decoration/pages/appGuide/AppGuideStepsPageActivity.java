/*
 * Runs the guide's question pages in a pager and gathers the answers. Each fragment reads its
 * options from guiList through getGuiList and writes the user's pick into the shared userChoice
 * through getUserChoice. It then calls goToNextStep, which after 500 ms either opens the next page
 * or, from the last page, marks the guide finished and calls exitGuide. exitGuide, also reached
 * from skip, sends the collected choices to analytics and the server, then opens MainActivity.
 * onTouch handles swipes and never lets the user move forward past the furthest page reached
 * through goToNextStep.
 */
package com.lorlaren.decoration.pages.appGuide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.AppGuiListBean;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.UserChooseGuiBean;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.adapter.FragmentListAdapter;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;
import com.lorlaren.decoration.view.MyViewPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import rx.Subscriber;

/**
 * 引导页面
 */
public class AppGuideStepsPageActivity extends BaseDecorationActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    /**
     * X of the last ACTION_DOWN; onTouch compares it with the ACTION_UP X to pick the direction.
     */
    private float touchDownX = 0;
    private float touchDownY =0;
    private int currentPage = 0;
    private FragmentListAdapter pagerAdapter;
    private MyViewPage viewPager;
    private List<Fragment> fragments;
    CircleIndicator indicator;
    /**
     * Highest page index a forward swipe may reach. It starts at 0, so no forward swipe works
     * until a choice has been made on the first page; goToNextStep raises it to the page it opens.
     */
    private int maxPage = 0;
    /**
     * Options for every step. Set once in initView and read by the fragments when their views are
     * built.
     */
    private AppGuiListBean guiList;
    private TextView skipView;
    /**
     * One choice object for the whole guide: the fragments fill its fields, and recordGuideChoice
     * reads them when the guide ends.
     */
    private UserChooseGuiBean userChoice = new UserChooseGuiBean();
    private String selectPos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            selectPos = data.getString("selectPos");
        }
        // An empty or missing selectPos leaves decoration_stage unset, so it is omitted from the
        // saved choice.
        if(!TextUtils.isEmpty(selectPos)){
            userChoice.setDecoration_stage(selectPos);
        }
        // initView needs selectPos already read, since selectPos decides which fragments the pager
        // holds.
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        skipView = (TextView) findViewById(R.id.tv_skip);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping from any page still calls exitGuide, so choices made on earlier pages
                // are sent along with is_skipped "1".
                AppGuiSPUtil.saveSkipTime(AppGuideStepsPageActivity.this);
                exitGuide("1");
            }
        });
        viewPager = (MyViewPage)findViewById(R.id.guide_pager);
        fragments = new ArrayList<Fragment>();
        // Stage "2" gives three pages (indices 0 to 2); any other value gives two (0 to 1). The
        // last index is where goToNextStep ends the guide.
        if("2".equals(selectPos)){
            fragments.add(new AppGuideFragment2());
        }
        fragments.add(new AppGuideFragment3());
        fragments.add(new AppGuideFragment4());
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // The pager's touches go to onTouch below, which decides page changes itself.
        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(this);
        // A stored copy wins over the built-in JSON. fetchGuideData below only passes its result
        // to AppGuiSPUtil.saveData and never assigns guiList, so the pages built now keep the data
        // chosen here.
        if(AppGuiSPUtil.getData(this) != null){
            guiList = AppGuiSPUtil.getData(this);
        }else{
            guiList = JsonConverter.parseObjectFromJsonString(getDefaultGuideJson(), AppGuiListBean.class);
        }
        // Runs after guiList is set, so the pages have options even when this request fails or is
        // slow.
        fetchGuideData();
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true at the end consumes each event this listener receives. The pager's own
        // onTouchEvent drag handling then does not run for it, and pages change only by the
        // ACTION_UP rule below.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getX();
                touchDownY =  motionEvent.getY();
                JLog.e("TOUCH", "downY==" + touchDownY);
                break;
            case MotionEvent.ACTION_UP:
                JLog.e("TOUCH", "ACTION_UP==" + motionEvent.getY());
                // If the finger is lifted to the right of where it went down, the pager goes back
                // one page. Otherwise, including a tap with no sideways move, it goes forward one
                // page, but only while below maxPage. Example: after the first pick maxPage is 1,
                // so from page 0 a left swipe reaches page 1. At page 1 it stays put until the
                // next pick raises maxPage to 2.
                if(touchDownX < motionEvent.getX()){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
                }else {
                    if(viewPager.getCurrentItem() < maxPage){
                        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return true;
    }

    /**
     * 退出引导页
     */
    public void exitGuide(String isSkip) {
        // isSkip is "1" from the skip label and "0" from goToNextStep at the last page. The
        // analytics event and the save request are issued here, before the activity closes.
        recordGuideChoice(isSkip);
        startActivity(new Intent(this, MainActivity.class));
        // Called right after startActivity so these enter and exit animations apply to this
        // switch.
        overridePendingTransition(R.anim.guide_animin, R.anim.guide_animexit);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the live object rather than a copy, so fragment writes land directly in what
     * recordGuideChoice sends.
     */
    public UserChooseGuiBean getUserChoice() {
        return userChoice;
    }

    /**
     * Fragments call this from their initView, which needs guiList already set by this activity's
     * initView.
     */
    public AppGuiListBean getGuiList(){
        return guiList;
    }

    public void goToNextStep() {
        // new Handler() binds to the calling thread's looper. Fragments call this from click
        // listeners on the main thread, so the step runs there 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks the pager's page when the delay ends, not when the call was made.
                if(viewPager != null){
                    // When not yet on the last page, this allows forward swipes up to the page
                    // being opened, then opens it. Example with three pages: a pick on page 1 sets
                    // maxPage to 2 and shows page 2. A submit on page 2 takes the else branch,
                    // because 2 is not below 2.
                    if(viewPager.getCurrentItem() < fragments.size()-1){
                        maxPage = viewPager.getCurrentItem()+1;
                        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                    }else{
                        // The finished flag is saved before exitGuide, so recordGuideChoice's
                        // response handler sees it set and stores the params if the save is
                        // rejected.
                        AppGuiSPUtil.saveFinishGuide(AppGuideStepsPageActivity.this, true);
                        exitGuide("0");
                    }
                }
            }
        }, 500);
    }

    /**
     * 获取数据
     */
    private void fetchGuideData() {
        // Sends an empty parameter map. Errors and completion are ignored, which leaves guiList
        // and any stored copy unchanged.
        Map requestParams = new HashMap();
        DecorationBiz.getInstance(getApplicationContext()).getAppGuide(requestParams, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // Only the data part of the response is stored; guiList for this screen is not
                // updated.
                saveResponse((BaseResponse<AppGuiListBean>)o);
            }

            public void saveResponse(BaseResponse<AppGuiListBean> response) {
                AppGuiSPUtil.saveData(AppGuideStepsPageActivity.this,response.getData());
            }
        });
    }

    private void recordGuideChoice(String isSkip) {
        // Final because the callback below stores this map when the save fails. This map goes to
        // the server and includes is_skipped. eventParams goes to analytics without it. Empty
        // fields are left out of both.
        final Map params = new HashMap();
        AnalyEventMap eventParams = new AnalyEventMap();
        // is_skipped is always present, even when every choice field is empty.
        params.put("is_skipped",isSkip);
        if(!TextUtils.isEmpty(userChoice.getArea())){
            params.put("area", userChoice.getArea());
            eventParams.put("area", userChoice.getArea());
        }
        if(!TextUtils.isEmpty(userChoice.getStyle_id())){
            params.put("style_id", userChoice.getStyle_id());
            eventParams.put("style_id", userChoice.getStyle_id());
        }
        if(!TextUtils.isEmpty(userChoice.getHouse_type_id())){
            params.put("house_type_id", userChoice.getHouse_type_id());
            eventParams.put("house_type_id", userChoice.getHouse_type_id());
        }
        if(!TextUtils.isEmpty(userChoice.getDecoration_stage())){
            params.put("decoration_stage", userChoice.getDecoration_stage());
            eventParams.put("decoration_stage", userChoice.getDecoration_stage());
        }
        if(!TextUtils.isEmpty(userChoice.getDecoration_substage())){
            params.put("decoration_substage", userChoice.getDecoration_substage());
            eventParams.put("decoration_substage", userChoice.getDecoration_substage());
        }
        // The analytics event is sent before the server save and does not depend on it; it is not
        // repeated when the save fails.
        AnalyzeAgent.getInstance().onCustomEvent("app_guide_data",getPageId(),eventParams);
        DecorationBiz.getInstance(getApplicationContext()).saveAppGuide(params, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request is only logged; unlike a rejected response, its params are not
                // stored.
                JLog.e(TAG, e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleSaveResult((BaseResponse) o);
            }

            public void handleSaveResult(BaseResponse response) {
                // A success code clears any fail params held by AppGuiSPUtil.
                if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                    AppGuiSPUtil.removeFailParams(AppGuideStepsPageActivity.this);
                } else {
                    // A rejected save is kept only when the finished flag is set, which
                    // goToNextStep does before a completed guide exits. After a skip, the params
                    // are kept only if that flag was already stored.
                    if (AppGuiSPUtil.getFinishGuide(AppGuideStepsPageActivity.this)) {
                        AppGuiSPUtil.saveFailParams(AppGuideStepsPageActivity.this,params);
                    }
                }
            }
        });
    }

    /**
     * Launcher used by AppGuideActivity; pos becomes the selectPos extra that onCreate reads.
     */
    public static void start(Context context, String pos) {
        Intent starter = new Intent();
        starter.setClass(context, AppGuideStepsPageActivity.class);
        starter.putExtra("selectPos", pos);
        context.startActivity(starter);
    }

    /**
     * 默认配置文件
     */
    private String getDefaultGuideJson(){
        // Built-in fallback for guiList, holding the three lists the pages use: styles,
        // engineer_stage and house_types. Each entry has an id, a name and an icon, and house
        // types also carry a sort value. It is parsed only when AppGuiSPUtil has no stored data.
        return "{\n" +
                "\t\t\"styles\": [{\n" +
                "\t\t\t\"id\": 27,\n" +
                "\t\t\t\"name\": \"现代\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/xiandaijy.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 34,\n" +
                "\t\t\t\"name\": \"简约\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/jianyue@3x.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 2,\n" +
                "\t\t\t\"name\": \"欧式\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/oushi.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 16,\n" +
                "\t\t\t\"name\": \"田园\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/tianyuan.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 19,\n" +
                "\t\t\t\"name\": \"混搭\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/hunda.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 1,\n" +
                "\t\t\t\"name\": \"中式\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/zhongshi.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 9,\n" +
                "\t\t\t\"name\": \"地中海\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/dizhonghai.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 28,\n" +
                "\t\t\t\"name\": \"新古典\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/xingudian.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 30,\n" +
                "\t\t\t\"name\": \"美式\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/meishi.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 31,\n" +
                "\t\t\t\"name\": \"东南亚\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/hanshi.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 32,\n" +
                "\t\t\t\"name\": \"日式\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/rishi.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 33,\n" +
                "\t\t\t\"name\": \"北欧\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/photo\\/style\\/beiou.jpg!c\"\n" +
                "\t\t}],\n" +
                "\t\t\"engineer_stage\": [{\n" +
                "\t\t\t\"id\": 20,\n" +
                "\t\t\t\"name\": \"拆改\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/chaigai@2x.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 30,\n" +
                "\t\t\t\"name\": \"水电\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/shuidian@2x.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 40,\n" +
                "\t\t\t\"name\": \"泥木\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/nimu@2x.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 50,\n" +
                "\t\t\t\"name\": \"油漆\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/youqi@2x.jpg!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 60,\n" +
                "\t\t\t\"name\": \"软装\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/ruanzhuang@2x.png!c\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 2000,\n" +
                "\t\t\t\"name\": \"竣工\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/jungong@2x.jpg!c\"\n" +
                "\t\t}],\n" +
                "\t\t\"house_types\": [{\n" +
                "\t\t\t\"id\": 12,\n" +
                "\t\t\t\"name\": \"小户型\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/xiaohuxing@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": 2\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 2,\n" +
                "\t\t\t\"name\": \"一居室\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/yijushi@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": 1\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 4,\n" +
                "\t\t\t\"name\": \"二居室\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/erjushi@3x.png!c\",\n" +
                "\t\t\t\"sort\": 1\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 7,\n" +
                "\t\t\t\"name\": \"三居室\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/sanjushi@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": 1\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 9,\n" +
                "\t\t\t\"name\": \"四居室\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/sihuxing@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": 1\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 10,\n" +
                "\t\t\t\"name\": \"跃层\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/yueceng@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": 0\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 11,\n" +
                "\t\t\t\"name\": \"公寓\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/gongyu@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": 0\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 15,\n" +
                "\t\t\t\"name\": \"复式\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/fushi@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": 0\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 16,\n" +
                "\t\t\t\"name\": \"别墅\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/bieshu@3x.jpg!c\",\n" +
                "\t\t\t\"sort\": 0\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\": 51,\n" +
                "\t\t\t\"name\": \"LOFT\",\n" +
                "\t\t\t\"icon\": \"http:\\/\\/icon.images.example\\/appicon\\/start\\/loft@3x.png!c\",\n" +
                "\t\t\t\"sort\": 0\n" +
                "\t\t}]\n" +
                "\t}";
    }
}
