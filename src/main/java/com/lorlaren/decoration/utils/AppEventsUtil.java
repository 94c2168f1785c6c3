/*
 * Holds the string names of pages and events, and the short parameter keys used with them, grouped
 * by app area. The class has only public static final fields and no methods. Most values are the
 * field name in lower case, and page names carry a page_ prefix. Each value is a compile-time
 * constant, so other classes inline it when compiled, and changing a string here only reaches them
 * once they are recompiled.
 */
package com.lorlaren.decoration.utils;

public class AppEventsUtil{
    // 启动广告
    public static final String LAUNCH_AD = "";
    // 分享app
    public static final String SHARE_APP = "share_app";
    // 注销
    public static final String LOGIN_OUT = "login_out";
    // app 引导页面数据(服务端配置的)
    public static final String APP_GUIDE_DATA = "app_guide_data";

    /**
     * Id keys shared by several areas, unlike the area-specific page and event names that follow.
     */
    public static final String PAGE_ID = "page_id";
    public static final String CASE_IDS = "case_ids";
    public static final String PHOTO_IDS = "photo_ids";
    public static final String PHOTO_ID = "photo_id";
    public static final String PID = "pid";

    // 账户
    public static final String PAGE_ACCOUNT_LOGIN = "page_account_login";
    /**
     * Account screens each get one page_account_ name, and each value equals its field name in
     * lower case.
     */
    public static final String PAGE_ACCOUNT_REGISTER = "page_account_register";
    public static final String PAGE_ACCOUNT_RESET_PWD = "page_account_reset_pwd";
    public static final String PAGE_ACCOUNT_MODIFY_PWD = "page_account_modify_pwd";
    public static final String PAGE_ACCOUNT_USER_INFO = "page_account_user_info";

    // 百科
    public static final String PAGE_BAIKE_INDEX = "page_baike_index";
    public static final String PAGE_BAIKE_LIST = "page_baike_list";
    /**
     * FILTER_ names are separate from the page_ name of the same list. Guides, cases and photos
     * follow the same pattern further down.
     */
    public static final String FILTER_BAIKE_LIST = "filter_baike_list";

    // 计算器
    public static final String CALCULATOR = "calculator";
    // 算法
    public static final String ALGORITHMIC = "algorithmic";

    // 加入我们
    public static final String JOIN_US = "join_us";

    // 装修攻略
    public static final String PAGE_DECORATE_GUIDE_INDEX = "page_decorate_guide_index";
    public static final String PAGE_DECORATE_GUIDE_LIST = "page_decorate_guide_list";
    // 攻略过滤条件选择
    public static final String GUIDE = "guide";
    /**
     * FILTER_GUIDE_LIST sits beside the plain GUIDE name, and the two strings differ.
     */
    public static final String FILTER_GUIDE_LIST = "filter_guide_list";
    // 攻略相关过滤条件
    public static final String STYLE_ID = "style_id";
    /**
     * Plain filter field keys. PROVINCE_ID and CITY_ID hold the same strings as the fields of
     * those names in Constants, so either class yields the same key.
     */
    public static final String SPACE_ID = "space_id";
    public static final String HOUSE_AREA = "house_area";
    public static final String HOUSE_TYPE_ID = "house_type_id";
    public static final String PROVINCE_ID = "province_id";
    public static final String CITY_ID = "city_id";

    //案例
    public static final String PAGE_MAIN_TAB_CASE_LIST = "page_main_tab_case_list";
    public static final String PAGE_CASE_DETAIL = "page_case_detail";
    /**
     * Has no page_ prefix, unlike the two case page names above it.
     */
    public static final String COLLECTION_CASE = "collection_case";
    // 案例相关过滤条件
    public static final String SECTION = "section";
    public static final String FILTER_CASE_LIST = "filter_case_list";
    /**
     * These four keys belong to the case filter group. COMPANY is the bare word, while
     * Constants.COMPANY_ID and COMPANY_ID here are "company_id".
     */
    public static final String COMPANY = "company";
    public static final String PRICE_ID = "price_id";
    public static final String COLOR_ID = "color_id";
    public static final String KEYWORD = "keyword";
    //case_id 推荐列表
    public static final String PAGE_DETAILS_CASE_SIMILARLY = "details_case_similarly";
    //photo_id 推荐列表
    public static final String PAGE_DETAILS_GALLERY_SIMILARLY = "details_gallery_similarly";//美图推荐列表

    // 小区样板间
    public static final String PAGE_MAIN_TAB_BUILDING_CASE_LIST = "page_main_tab_building_case_list";
    /**
     * Building case pages mirror the case pages: one main-tab list name and one detail name.
     */
    public static final String PAGE_BUILDING_CASE_DETAIL= "page_building_case_detail";

    // 找设计
    public static final String PAGE_MAIN_TAB_APPLY_DESIGN = "page_main_tab_apply_design";
    // 申请免费设计
    public static final String PAGE_APPLY_DESIGN = "page_apply_design";
    /**
     * Differs from PAGE_APPLY_DESIGN only by the missing page_ prefix, so that prefix alone tells
     * the two names apart.
     */
    public static final String APPLY_DESIGN = "apply_design";

    // 找公司
    public static final String PAGE_MAIN_TAB_COMPANY_LIST = "page_main_tab_company_list";
    public static final String PAGE_COMPANY_DETAIL = "page_company_detail";
    // 预约公司
    public static final String PAGE_APPLY_PRICE_ORDER = "page_apply_price_order";
    // 公司详情里面的标签栏
    public static final String PAGE_COMPANY_DETAIL_CASE = "page_company_detail_case";
    /**
     * All company detail tabs share the page_company_detail_ stem. PAGE_COMPANY_DETAIL_UNAUTH
     * below uses the same stem.
     */
    public static final String PAGE_COMPANY_DETAIL_SHOP = "page_company_detail_shop";
    public static final String PAGE_COMPANY_DETAIL_DESIGNER = "page_company_detail_designer";
    public static final String PAGE_COMPANY_DETAIL_INTRODUCE = "page_company_detail_introduce";
    // 门店地图
    public static final String PAGE_COMPANY_SHOP_MAP = "page_company_shop_map";
    // 未认证公司
    public static final String PAGE_COMPANY_DETAIL_UNAUTH = "page_company_detail_unauth";
    // 公司相关过滤条件
    public static final String OPEN_TIME = "open_time";

    // 找设计师
    public static final String PAGE_MAIN_TAB_DESIGNER_LIST = "page_main_tab_designer_list";
    public static final String PAGE_DESIGNER_DETAIL = "page_designer_detail";


    // 美图
    public static final String PAGE_MAIN_TAB_PHOTO_LIST = "page_main_tab_photo_list";
    // 美图相关过滤条件
    public static final String FILTER_PHOTO_LIST = "filter_photo_list";
    /**
     * Generic keys with bare names ("id", "title"), so a collision with other keys of the same
     * text is possible.
     */
    public static final String SUB_ID = "sub_id";
    public static final String ID = "id";
    public static final String TITLE = "title";


    //相似商品
    public static final String PAGE_SIMILARLY_PRODUCT = "similarly_product";

    // 美图详情
    public static final String PAGE_DETAILS_GALLERY = "page_details_gallery";
    /**
     * Holds the same string as CUSTOM_COLLECTION_PHOTO further down, so the two cannot be told
     * apart by value.
     */
    public static final String COLLECTION_PHOTO = "collection_photo";

    //获取用户信息跳转
    public static final String GO_USER_CLUE = "go_user_clue";

    //获取用户信息事件
    public static final String GET_USER_CLUE = "get_user_clue";
    //自定义事件id

    //点击去装修
    public static final String CUSTOM_CLICK_TO_CASE = "to_case";
    //点击跳过
    public static final String CUSTOM_CLICK_SKIP = "skip";
    //页面跳转
    public static final String PAGE_JUMP = "page_jump";
    //启动页
    public static final String PAGE_LAUNCH_AD = "launch_ad";
    //案例前一页
    public static final String PRE_CASE = "pre_case";
    //案例后一页
    public static final String NEXT_CASE = "next_case";
    //用户列表
    public static final String USER_LIST = "user_list";

    // 精选页面
    public static final String PAGE_INDEX = "page_index";

    // 底部导航
    // 首页
    public static final String PAGE_MAIN_TAB_HOME = "page_main_tab_home";
    // 我的
    public static final String PAGE_MAIN_TAB_MINE = "page_main_tab_mine";

    // 我的
    // 案例
    public static final String PAGE_MINE_CASE_LIST = "page_mine_case_list";
    // 美图
    public static final String PAGE_MINE_PHOTO_LIST = "page_mine_photo_list";

    // 意见反馈
    public static final String PAGE_FEEDBACK = "page_feedback";

    // 点击帖子
    public static final String PAGE_WEBVIEW_DETAIL = "webview_detail";
    /**
     * Holds the same string as PAGE_WEBVIEW_DETAIL, so comparing by value matches either field.
     */
    public static final String WEBVIEW_DETAIL = "webview_detail";
    /**
     * Same rule as the other CUSTOM_ fields: "photo_swipe_up" has no custom_ part.
     */
    public static final String CUSTOM_PHOTO_SWIPE_UP ="photo_swipe_up";
    public static final String CUSTOM_SAVE_PHOTO = "save_photo";
    public static final String CUSTOM_COLLECTION_PHOTO = "collection_photo";
    /**
     * The value is "share_post", whatever the field name reads.
     */
    public static final String EVENTS_SUB_TYPE_SHARE_POSY = "share_post";
    /**
     * "shareLink" is the only camelCase value in this class. Every other value is snake case.
     */
    public static final String SHARELINK = "shareLink";
    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String SHARE_TYPE = "share_type";
    public static final String POST_ID = "post_id";
    public static final String COLUMN_ID = "column_id";
    public static final String COLUMN_NAME = "column_name";
    public static final String NAME = "name";
    /**
     * Same string as Constants.COMPANY_ID.
     */
    public static final String COMPANY_ID = "company_id";
    //引用类型
    public static final String REF_TYPE = "ref_type";
    public static final String LOCATION = "location";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String PHONE = "phone";
    public static final String SERVICE_CALL_PHONE = "service_call_phone";
    public static final String CUSTOM_CLICK_SAVE_LOCAL = "save_local";
    public static final String CUSTOM_CLICK_AD_DETAIL = "ad_detail";

    // 选择城市
    public static final String PAGE_SELECT_CITY = "page_select_city";
    // 攻略过滤中选择省份和城市
    public static final String SELECT_CITY = "select_city";
    /**
     * Neither name has the page_ prefix, unlike PAGE_SELECT_CITY just above.
     */
    public static final String SEARCH_FOR_CITY = "search_for_city";

    // 案例详情
    public static final String PAGE_CASE_USERS_LIST = "page_case_users_list";

    // 点击图片标签
    public static final String CUSTOM_IMAGE_TAG_CLICK = "image_tag_click";
    // 标注详情
    public static final String PAGE_IMAGE_TAG = "image_tag";

    // 点击图片AI
    public static final String CUSTOM_CLICK_EVENT_CLICK_IMAGE_AI = "event_click_image_ai";
    // 获取点击图的原始数据
    public static final String ORIGIN_ITEM_ID = "origin_item_id";
    /**
     * Same strings as Constants.ORIGIN_ITEM_ID and ORIGIN_ITEM_TYPE.
     */
    public static final String ORIGIN_ITEM_TYPE = "origin_item_type";
}
