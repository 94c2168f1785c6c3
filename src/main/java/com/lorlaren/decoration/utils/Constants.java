/*
 * Collects shared constants: key names for passed or stored values, server result codes, codes for
 * where a free-design request came from, a Sina scope string, relative request paths in PATH, and
 * construction-stage codes in PROJECT_STAGE. Nearly all are strings, numeric codes included, so
 * callers compare them with string equality. Only a few are ints. Fields declared in the nested
 * interfaces are implicitly public static final and are read as, for example,
 * Constants.PATH.SUBJECT_GET.
 */
package com.lorlaren.decoration.utils;

/**
 * 常量类
 *
 */
public class Constants {

    /**
     * Key names only. Some are camelCase (storeId, sellerID, cityName, storeName) and the rest
     * snake case, so a lookup must use the exact spelling.
     */
    public static final String COMPANY_OBJ = "company_obj";
    public static final String STORE_OBJ = "store_obj";
    public static final String STOREID = "storeId";
    public static final String SELLERID = "sellerID";
    public static final String ORDERID = "orderId";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String WJ_UID = "wj_uid";
    /**
     * The key text is "versioncode", not "version".
     */
    public static final String VERSION = "versioncode";
    public static final String SHARE_COVER_IMAGE_URL = "share_cover_image_url";
    public static final String SHARE_CONTENT = "share_content";
    public static final String SHARE_URL = "share_url";
    /**
     * COMPANY_ID, PROVINCE_ID and CITY_ID repeat the strings of the same-named fields in
     * AppEventsUtil.
     */
    public static final String COMPANY_ID = "company_id";
    public static final String DESIGNER_ID = "designer_id";
    public static final String PROVINCE_NAME = "province_name";
    public static final String PROVINCE_ID = "province_id";
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "cityName";
    public static final String STORENAME = "storeName";
    public static final String FLAG_NAME = "flag_name";
    public static final String FLAG_ID = "flag_id";
    public static final String STORE_LONG = "store_long";
    public static final String STORE_LAT = "store_lat";
    public static final String STORE_ADDRESS = "store_address";
    /**
     * A four-digit string code like RESPONE_SUCCESS below, so it matches only a string response
     * code, not an int.
     */
    public static final String RESPONSE_LIKED = "1022";
    public static final String SHARE_TYPE = "share_type";
    /**
     * These two are ints, while SHARE_TYPE above is a key name string.
     */
    public static final int SHARE_TYPE_SESSION = 4;
    public static final int SHARE_TYPE_TIMELINE = 3;
    public static final String SHARE_PHOTO = "share_photo";
    public interface ACTION {
        /**
         * Implicitly public static final, being declared in an interface.
         */
        String USER_UPDATE_IMG = "user_update_img";
    }
    /**
     * The + joins fold at compile time into one constant of seven comma-separated scope names,
     * with no spaces and no trailing comma. A new entry needs a comma added to the line before it.
     */
    public static final String SINA_SCOPE =
            "email,"
                    + "direct_messages_read,"
                    + "direct_messages_write,"
                    + "friendships_groups_read,"
                    + "friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog";

    /**
     * A string "24", not an int, so arithmetic with it needs parsing first.
     */
    public static final String PAGE_SIZE = "24";
    /**
     * These three keys repeat strings defined in AppEventsUtil.
     */
    public static final String REF_TYPE = "ref_type";
    public static final String ORIGIN_ITEM_ID = "origin_item_id";
    public static final String ORIGIN_ITEM_TYPE = "origin_item_type";

    /**
     * Int flags equal to 1. IS_NEED_RELOGIN is not the string code RESPONSE_NEED_RELOGIN ("1004").
     */
    public static final int IS_NEED_RELOGIN = 1;
    public static final int COMPANY_AUTHED = 1;
    /**
     * The string "0", so it matches only string filter values.
     */
    public static final String FILTER_TYPE_SELECTALL = "0";

    /**
     * Same string as AppEventsUtil.ALGORITHMIC.
     */
    public static final String ALGORITHMIC = "algorithmic";

    /**
     * 案例免费申请来源
     */

    //案例图
    public static final String APP_FREE_DESIGN_FROM_PIC = "1";
    //案例
    public static final String APP_FREE_DESIGN_FROM_CASE = "2";
    //设计师
    public static final String APP_FREE_DESIGN_FROM_DESIGNER = "3";
    //首页
    public static final String APP_FREE_DESIGN_FROM_HOME = "4";
    //模块列表
    public static final String APP_FREE_DESIGN_FROM_MODULAR = "5";
    //攻略主页和攻略列表
    public static final String APP_FREE_DESIGN_FROM_GUIDES = "6";
    //百科
    public static final String APP_FREE_DESIGN_FROM_BAIKE = "7";
    //提醒层
    public static final String APP_FREE_DESIGN_FROM_REMIND_LAYER = "8";

    /**
     * 帖子已删除
     */
    public static final String POST_DELETED = "9";

    /**
     * Response codes are four-digit strings and must be compared as strings.
     */
    public static final String RESPONE_SUCCESS = "1000"; // 请求成功
    public static final String RESPONSE_NEED_RELOGIN = "1004"; // 用于说需要重新登陆

    public static final String SAVE_CITY = "save_city";

    public interface PATH {
        /**
         * Every path is relative, with no leading slash, and shares the same first segment.
         */
        String FETCH_CITY_LIST = "raltetor/app/lorlaren/city/list";
        String FETCH_APP_INFO = "raltetor/app/common/app/get";
        String FETCH_CONTACT_US = "raltetor/app/common/about/contactus";

        String REGSTER = "raltetor/user/app/register";
        String LOGOUT = "raltetor/user/app/login_out";
        String NORMAL_LOGIN = "raltetor/user/app/login";
        /**
         * {login_type} is a template segment that has to be replaced before the path can be
         * requested.
         */
        String LOGIN_THIRD = "raltetor/user/app/login/{login_type}";
        String FAST_LOGIN = "raltetor/user/app/fast_login";
        String FIND_PWD = "raltetor/user/app/find_pwd";
        String GET_TEL_CODE = "raltetor/app/common/get_tel_code";
        String UPDATE_PWD = "raltetor/user/app/home/update_pwd";
        String UPDATE_PHONE = "raltetor/user/app/home/update_phone";
        String ADD_USER_PUSH = "raltetor/user/app/home/add_user_push";
        String GET_RESERVATION_LIST = "raltetor/user/app/home/reservation/list";
        String GET_USER_FAVORITE_LIST = "raltetor/user/app/home/collect/list";
        String OPERATE_USER_COLLECT = "raltetor/user/app/home/collect";
        String GET_USER_INFO = "raltetor/user/app/home/get_user_info";
        String UPDATE_USER_INFO = "raltetor/user/app/home/updateinfo";
        String GET_MINE_BBS_ITEM_LIST = "raltetor/user/app/home/thread/list";
        String GET_MINE_BBS_MINE_REPLY_ITEM_LIST = "raltetor/user/app/home/post/list";
        String GET_MINE_BBS_MINE_REVIEVE_REPLY_ITEM_LIST = "raltetor/user/app/home/reply/list";
        String GET_ENGINNER_LIST = "raltetor/user/app/home/engineer/list";
        String GET_MINE_ORDER_LIST = "raltetor/user/home/order/list";
        String MINE_ORDER_CONVERT = "raltetor/user/app/home/trans_contract";
        String MINE_ORDER_DELETE = "raltetor/user/home/order/del";
        String GET_ORDER_DETAIL = "raltetor/user/app/home/order/get";
        String UPDATE_USER_IMG = "raltetor/user/app/home/uploadimgfile";
        String COMMENT_ORDER = "raltetor/user/app/home/comment/create";

        String LORLAREN_INDEX = "raltetor/app/lorlaren/index";


        String GET_CITY_ID_BY_BAIDU_CODE = "raltetor/app/common/city/locate";
        String FETCH_CAL_RESULT = "raltetor/app/common/apply/calculator";
        String SUBJECT_FAVORITE = "raltetor/app/lorlaren/subject/favorite";
        String SUBJECT_FAVORITE_USERLIST = "raltetor/app/lorlaren/subject/favorite/userlist";
        String STARTUP_AD = "raltetor/app/common/advertisement/list";

        /**
         * Split over two lines, but still a single compile-time constant.
         */
        String GET_PHOTO_PRODUCT_SIMILARLY_LIST =
                "raltetor/app/lorlaren/photo/productsimilarlylist";
        String GET_PHOTO_SIMILARLY_LIST = "raltetor/app/lorlaren/photo/similarly";
        String GET_SUBJECT_SIMILARLYLIST = "raltetor/app/lorlaren/subject/similarlylist";

        String GET_LEFT_NUM = "raltetor/app/common/get_left_num";

        String STORY_INDEX = "raltetor/app/lorlaren/story/index";
        String STORY_ICON_LIST = "raltetor/app/lorlaren/story/icon/list";
        String STORY_LIST = "raltetor/app/lorlaren/story/list";

        //全部公司列表
        String GET_COMPANY_LIST = "raltetor/app/lorlaren/company/list";
        // 公司详情
        String COMPANY_DETAIL = "raltetor/app/lorlaren/company/get";

        //美图
        String GET_PHOTO_LIST = "raltetor/app/lorlaren/photo/list";
        //相似商品列表
        String GET_PRODUCT_LIST = "raltetor/app/lorlaren/photo/productlist";
        //案例
        String GET_SUBJECT_LIST = "raltetor/app/lorlaren/subject/list";

        String SUBJECT_GET = "raltetor/app/lorlaren/subject/get";

        // 意见反馈
        String FEED_BACK = "raltetor/app/common/feedback/store";
        // 设计师
        String GET_DESIGNER_LIST = "raltetor/app/lorlaren/designer/list";
        String DESIGNER_DETAIL = "raltetor/app/lorlaren/designer/get";
        // 上传文件token
        String UPLOAD_TOKEN = "raltetor/app/common/firstaccess/store";
        String UPLOAD_IMAGE = "raltetor/app/common/upload";
        //关于我们
        String FETCH_ABOUT_US = "raltetor/app/common/about/company";
        //申请订单
        String CREATE_APPLY = "raltetor/app/common/apply/create";
        String BAIKE_INDEX = "raltetor/app/lorlaren/baike/index";
        String BAIKE_LIST = "raltetor/app/lorlaren/baike/list";
        String FETCH_APP_URL = "raltetor/app/common/app/url";

        //客服电话
        String SERVICE_NUM = "raltetor/app/common/service/num";

        // 申请免费设计融合预约公司
        String APPLY_CREATE_COMPANY = "raltetor/app/lorlaren/company/appoint";

        // 装修攻略
        String GUIDEPAGE_DICT = "raltetor/app/lorlaren/guidepage/dict/get";
        String GUIDELOG_SAVE = "raltetor/app/lorlaren/guidelog/save";
        /**
         * Holds the same path as CREATE_APPLY above.
         */
        String APPLY_CREATE = "raltetor/app/common/apply/create";

        // 百科栏目
        String BAIKE_COLUMN = "raltetor/app/lorlaren/baike/column";
        // 案例属性
        String CASE_ATTR = "raltetor/app/lorlaren/subject/attr";

        //百科图标列表
        String BAIKE_ICON = "raltetor/app/lorlaren/baike/icon/list";
        // 获取栏目列表
        String COLUMN_LIST = "raltetor/app/lorlaren/column/list";
        // 小区
        String BUILDING_LIST = "raltetor/app/lorlaren/building/list";
        String BUILDING_GET = "raltetor/app/lorlaren/building/get";
        // 通用模板接口
        String COMMON_MODULAR_LIST = "raltetor/app/common/modular/list/v2";
        // 门店
        String COMPANY_STORE_LIST = "raltetor/app/lorlaren/company/store/list";
        // 美图属性
        String PHOTO_ATTR = "raltetor/app/lorlaren/photo/attr";
        /**
         * Same path as GET_PHOTO_LIST.
         */
        String PHOTO_LIST = "raltetor/app/lorlaren/photo/list";
    }

    // 项目施工阶段
    public interface PROJECT_STAGE {
        /**
         * Stage codes rise numerically: 1, then 10 to 60 in steps of 10, then 2000. As strings
         * "2000" sorts before "30", so ordering stages needs the parsed int, not String.compareTo.
         */
        String NOT_START = "1";
        String START = "10";
        String DISMANTLES = "20";
        String WATER_ELECTRIC = "30";
        String MUD_WOOD = "40";
        String PAINT = "50";
        String PRODUCT_INSTALLATION = "60";
        String COMPLETED = "2000";
    }
}
