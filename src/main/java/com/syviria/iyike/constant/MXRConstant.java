/*
 * Holds the app's shared constants. Storage paths are built once from the external storage
 * directory when the class loads. String keys name config nodes, JSON fields, intent extras and
 * preferences. Integer codes cover messages, results, load states and request codes, and enums
 * list the kinds of actions, events, resources and screens. Apart from the Environment calls
 * during static initialization nothing here runs code, and the two non-final booleans are the only
 * mutable state, which any caller can read or overwrite.
 */
package com.syviria.iyike.constant;

import android.os.Environment;

import java.io.File;

public class MXRConstant {
    /**
     * Evaluated once, when the class is first loaded, by concatenating the File returned by
     * Environment with the separator; because it ends in the separator, a file name can be
     * appended directly. Since it comes from a runtime call it is not a compile-time constant, so
     * other classes read this field rather than an inlined copy.
     */
    public static final String ROOT_PATH = Environment
            .getExternalStorageDirectory() + File.separator;
    /**
     * Same root as ROOT_PATH plus the "Iyike" folder, again ending in the separator, so
     * COVER_IMAGE_PATH, PHOTO_TAKE_NAME and SHARED_PICTURE below are formed by plain
     * concatenation.
     */
    public static final String APP_ROOT_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "Iyike" + File.separator;

    public static final boolean CAN_SHOW_MODEL = false;

    /**
     * Must stay declared after APP_ROOT_PATH: static fields initialise in text order, and
     * referring to APP_ROOT_PATH by simple name before its declaration would not compile.
     */
    public static final String COVER_IMAGE_PATH = APP_ROOT_PATH
            + "coverImage.jpg";
    public static final String PHOTO_TAKE_NAME = APP_ROOT_PATH + "photoTake.jpg";

    /**
     * Mutable process-wide flag that starts false; any class can change it, and the change is seen
     * by every later reader in the same process.
     */
    public static boolean exist = false;

    /**
     * Mutable process-wide flag that starts true; like exist, it carries no synchronization, so a
     * write on one thread is not guaranteed to be seen at once on another.
     */
    public static boolean isFinish = true;

    public static final String AVATAR_PATH = APP_ROOT_PATH + File.separator + "avatar.png";
    /**
     * Unlike the APP_ROOT_PATH-based paths, this and MARKERS_NAME begin with the separator rather
     * than end with one, so whatever they are appended to decides whether the result has a single
     * separator.
     */
    public static final String PHOTOS_NAME = File.separator + "photos";

    public static final String MARKERS_NAME = File.separator + "markers2";

    public static final String SHARED_PICTURE = APP_ROOT_PATH + "sharePicture.jpg";

    /**
     * Key strings for config and JSON nodes; each is an independent literal, so renaming one
     * changes only the lookups that use that constant.
     */
    public static final String CONFIG_NODE = "config";
    public static final String ENVIRONMENT_NODE = "environment";
    public static final String LONG_NODE = "long";
    public static final String ACTIONS_NODE = "actions";
    public static final String EVENTS_NODE = "events";
    public static final String EVENT_NODE = "event";
    public static final String EVENT_TYPE_NODE = "event_type";
    public static final String ACTION_NODE = "action";
    public static final String SWITCH_TYPE_NODE = "switch_type";
    public static final String DELAY_TIME_NODE = "delay_time";
    public static final String SOURCE_JSON = "source";
    public static final String BOOK_MODE_NODE = "book_mode";
    public static final String MARK_ID_JSON = "markId";

    public static final String PREVIEW_PAGE_NODE = "preview_page";
    public static final String PREVIEW_PAGE_PICTURE_NAME = "previewpagepic.jpg";
    public static final String PATH_NODE = "path";
    public static final String ACTION_ID_NODE = "action_id";
    public static final String ACTION_TYPE_NODE = "action_type";
    public static final String NEXT_GROUP_NODE = "next_group";
    public static final String TRACK_MODE_NODE = "track_mode";
    public static final String MARKER_ID_NODE = "marker_id";
    public static final String ACTION_ID_JSON = "actionId";
    public static final String READ_THROUGH_NODE = "read_through";
    public static final String GUID_NODE = "guid";
    public static final String MARKER_NODE = "marker";
    public static final String TEMPLATE_ID_NODE = "template_id";
    public static final String GROUP_NODE = "group";
    public static final String LIGHT_TYPE_NODE = "light_type";
    public static final String GROUPS_NODE = "groups";
    public static final String MARKERS_NODE = "markers";
    public static final String MODEL_NODE = "model";
    public static final String MODELS_NODE = "models";
    public static final String IS_SHADOW_NODE = "is_shadow";
    public static final String ANIMATION_NODE = "animation";
    public static final String LOOP_NODE = "loop";
    public static final String AUDIO_NODE = "audio";
    public static final String VIDEO_NODE = "video";
    public static final String VIDEO_TYPE_NODE = "video_type";
    public static final String FULL_SCREEN_NODE = "full_screen";
    public static final String URL_JSON = "url";
    public static final String TYPE_JSON = "type";
    public static final String LINK_NODE = "link";
    public static final String IMAGE_NODE = "image";
    public static final String POSITION_NODE = "position";
    public static final String ROTATION_NODE = "rotation";
    public static final String SCALE_NODE = "scale";
    public static final String SIZE_NODE = "size";
    public static final String VOLUME_NODE = "volume";
    public static final String REGION_NODE = "region";
    public static final String PAGE_NODE = "page";
    public static final String PAGE_INDEX_NODE = "page_index";
    public static final String COURSES_NODE = "courses";
    public static final String COURSE_NODE = "course";
    public static final String BUTTONS_JSON = "btns";

    public enum TEMPLATE_TYPE {
        DREAM_BOOK, UN_KNOW
    }

    /**
     * A string literal, so javac inlines this value into every class that uses it; after changing
     * it, those classes must be recompiled too.
     */
    public static final String TAG = "Iyike";
    /**
     * Both config paths begin with "/", so they are joined to a base directory that does not
     * already end with a separator.
     */
    public static final String XML_PATH = "/others/config.xml";
    public static final String XML2_PATH = "/others/config2.xml";

    public enum RESOURCE_TYPE {
        MARKER, MODEL, VIDEO, AUDIO, IMAGE
    }

    public enum AD_TYPE {
        WEBSITE, APP, UN_KNOW
    }

    public static final String SHAREPICDATA = "sharePicData";

    public static final int MAX_HOTPOINTS = 10000;
    /**
     * At 100,000,000 this still fits in an int, whose maximum is 2,147,483,647, while
     * MAX_HOTPOINTS is 10,000.
     */
    public static final int MAX_ONLINE_OFFLINE_HOTPOINTS = 100000000;
    public static final int MAX_OFFLINE_LENGTH = 3;

    // 书籍简介信息
    public static final String BOOK_ID = "bookID";
    public static final String BOOK_GUID = "bookGUID";
    public static final String BOOK_NAME = "bookName";
    public static final String BOOK_ICON_PATH = "bookIconPath";
    public static final String BOOK_SIZE = "bookSize";
    public static final String BOOK_DESC = "bookDesc";
    public static final String STORE_BOOK = "storeBook";
    public static final String CUSTOM_BTN = "customBtn";
    public static final String HAS_PAY = "hasPay";
    public static final String SCROLL_NUM = "scroll_num";
    public static final String CREATE_TIME = "createTime";
    public static final String BOOK_ICON_NAME = "bookIcon.png";
    public static final String SHARECONTENT = "shareContent";
    public static final String SHAREURL = "shareUrl";

    public static final String NO_MEDIA_NAME = ".nomedia";
    public static final String JSON_POSTFIX = ".json";
    public static final String RECOGNITION_POSTFIX = "_Model3.mxr";
    /**
     * Concatenation of two literals is itself a compile-time constant, giving
     * "wordrecognition_Model3.mxr".
     */
    public static final String WORD_RECOGNITION = "wordrecognition"
            + RECOGNITION_POSTFIX;
    public static final String READ_NAME = "read_name";
    public static final int FLING_DISTANCE = 120;
    public static final int SHOW_WEBSITE = 1;
    public static final int SHOW_VIDEO = 2;
    public static final int SHOW_IMAGE = 3;
    public static final int ONE_SHARED = 10;

    public static final String GUID = "guid";
    public static final String UUID = "uuid";
    public static final String IMAGES_NODE = "images";
    public static final String VIDEOS_NODE = "videos";
    public static final String AUDIOS_NODE = "audios";
    public static final String FREE_SORT_FILE_TAG = "1";
    public static final String PAY_SORT_FILE_TAG = "2";
    public static final String POPULAR_SORT_FILE_TAG = "3";

    public static final String PATH = "path";
    public static final String NEED_COPY = "needCopyFile";
    public static final String SHARE_CONTENT_HTML = "http://web.vendor.example/iyike/page2.html";
    public static final String SHARE_CONTENT = "快来安装爱医课体验增强现实的惊喜吧！";

    /**
     * Codes 100 to 112 are distinct from each other and from the 1001 to 1009 block below, so they
     * can share one switch; SELECTALL is declared out of numeric order at 103.
     */
    public static final int SELECTALL = 103;
    public static final int GETSTUDENTLIST = 101;
    public static final int GETTEACHERLIST = 102;
    public static final int GETMESSAGES = 100;
    public static final int GET_TMP_CONTENT = 105;
    public static final int GET_MY_MESSAGES = 104;
    public static final int GET_NEW_MESSAGES = 106;
    public static final int NO_NEW_MSG = 108;
    public static final int LOAD_NEW_INFO = 107;
    public static final int DELETE_SUC = 109;
    public static final int LOADING_NEW_MSG = 110;
    public static final int LOADING_MSG_CONTENT = 111;
    public static final int NO_MSG = 112;

    /**
     * Its value 1001 is also the value of RSLT_CODE_NO_DATA, so a switch cannot carry both as
     * separate cases, and only context tells them apart.
     */
    public static final int DATA_CALL_BACK = 1001;
    public static final int OLD_DATA_REFRESH = 1002;
    public static final int NEWWORK_2G_3G = 1003;
    public static final int DOWNLOADING_CALL_BACK = 1007;
    public static final int DOWNLOADIN_OK = 1008;
    public static final int DETAIL_ALLOW_DOWNLOAD = 1009;

    /**
     * This RESULT_OK is 1, while Android's Activity.RESULT_OK is -1; the two are not
     * interchangeable when comparing activity result codes.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_NO = 2;
    public static final int RSLT_CODE_NO_DATA = 1001;

    // 分享文字
    public static final String SHARE_TITLE = "分享即送《考前押题试卷》，考试必备哟！";
    // 弹出推送通知后的一些行为
    public static final String MESSAGE_RECEIVED_ACTION = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGEURL = "MessageUrl";

    public static final String MXR_CORP_NAME = "示例公司";
    public static final String DEFAULT_PAGE_NUM = "..";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String SHAREDPREFERENCES_NAME = "ecnu";
    public static final String NONE = "NONE";
    public static final String ID_NODE = "id";
    public static final String PARAMETERS_NODE = "parameters";
    public static final String BOOK_TYPE = "bookType";
    public static final String BOOK_PUBLISHER = "bookPublisher";
    public static final String BOOK_PRICE = "bookPrice";
    public static final String RESOLUTION_NODE = "resolution";
    public static final String BTN_X_JSON = "btn_x";
    public static final String BTN_Y_JSON = "btn_y";
    public static final String RESOURCES_NODE = "resources";
    public static final String COLLIDER_NODE = "collider";
    public static final String VIDEO_ID_NODE = "video_id";
    public static final String PAGES_NODE = "pages";
    public static final String AUIDO_ID_NODE = "audio_id";
    public static final String IMAGE_ID_NODE = "image_id";
    public static final String MODEL_ID_NODE = "model_id";
    public static final String NICK_NAME_NODE = "nickname";
    public static final String APPEAR_TYPE_NODE = "appear_type";
    public static final String MOCK_EXAM_GUID = "BF85425EA16E494C951061B9057961E3";
    // 测试题
    public static final String MOCK_EXAM_TEST_GUID = "D1CCB95182FB490187159829CB96C352";
    // 护理题
    public static final String MOCK_EXAM_NURSE_GUID = "37E86B6382EB467891762515E8A84C94";
    public static final String HUMAN_ANATOMY_GUID = "D91D058295A74302BF5F8F8130EFABDA";
    public static final String BASIC_CARE_GUID = "948AF2663D1C49A8A0EE7F53217C9657";
    public static final String FILE_LIST_URL = "fileListURL";

    public enum HTTP_STATE_TYPE {
        GETTING, FAILURE, SUCCESS, UN_KNOW
    }

    public enum ACCOUNT_TYPE {
        MXR_ACCOUNT, ECNU_ACCOUNT, UN_KNOW
    }

    /**
     * These strings are lower case without an underscore before the digits, so they differ from
     * HELP_TYPE's constant names; HELP_TYPE.valueOf("help01") throws IllegalArgumentException
     * rather than returning HELP_01.
     */
    public static final String HELP_01 = "help01";
    public static final String HELP_02 = "help02";
    public static final String HELP_03 = "help03";
    public static final String HELP_04 = "help04";

    public enum HELP_TYPE {
        HELP_01, HELP_02, HELP_03, HELP_04
    }

    public enum EDIT_TYPE {
        EDIT, UN_EDIT
    }

    public enum SWITCH_TYPE {
        EVENT, TIMER
    }

    public enum TRACK_MODE_TYPE {
        NFT, TEXT, REGION
    }

    public enum EVENT_TYPE {
        DE_EVENT_TRACKED, DE_EVENT_TOUCH_BUTTON, DE_EVENT_TOUCH_MODEL
    }

    public enum VIDEO_TYPE {
        NO_TRANSPARENT, TRANSPARENT, WEB
    }

    /**
     * Enum order sets ordinal() and the order of values(), so inserting a constant shifts the
     * ordinals of those after it. Most of these names match the DE_ACTION_ string constants
     * further down.
     */
    public enum ACTION_TYPE {
        DE_ACTION_WEBSITE, DE_ACTION_AUDIO, DE_ACTION_2D_VIDEO, DE_ACTION_2D_IMAGE, DE_ACTION_3D_MODEL, DE_ACTION_3D_BUTTON, UN_KNOW
    }

    public enum APPEAR_TYPE {
        UP_DOWN, LEFT_RIGHT, FADE_IN_OUT, DIRECTLY
    }

    public enum BOOK_MODE_TYPE {
        NEW_BOOK, OLD_BOOK;
    }

    public enum AUDIO_TYPE {
        DEFAULT, CUSTOM, UN_KNOW
    }

    public enum BOOK_STATE_TYPE {
        DOWNLOADING, PAUSE, WAIT, DOWNLOADED, NO_DATA, UN_KNOW
    }

    /**
     * ARGB colour int: alpha 0xFF (opaque), red 0x7F = 127, green 0xC2 = 194, blue 0x44 = 68. The
     * hex literal exceeds Integer.MAX_VALUE, so as an int it is stored as a negative number.
     */
    public static final int GREEN_COLOR = 0xFF7FC244;

    public enum SHARE_TYPE {
        QZONE, WECHAT, QWEIBO, QMOMENTS, SINA, COPY, SHORT_MESSAGE, EMAIL
    }

    public static final int ISIMPORTANT = 1;
    public static final int HASREAD = 1;
    public static final String VIDEO_CAPTURE = "VIDEO_CAPTURE";
    public static final String IMAGE_CAPTURE = "IMAGE_CAPTURE";
    public static final String AUDIO_CAPTURE = "AUDIO_CAPTURE";
    public static final String WEBSITE_CAPTURE = "WEBSITE_CAPTURE";

    public enum BANNER_TYPE {
        WEB,
        BANNER,
        UN_KNOW
    }

    public enum READ_TYPE {
        ONLINE, OFFLINE, TEST_BANK
    }

    public enum FRAGMENT_TYPE {
        BOOKSHELF, BOOKSTORE, BOOKMY, SHARE, FREE_SORT, PAY_SORT, POPULAR_SORT, UN_KNOW,
        RECEIVED_MSG, SEND_MSG, TO_BE_CONTINUED, SEND_NO_MSG
    }

    public enum BOOK_TYPE {
        RECOMMEND_BOOK, LATEST_BOOK, POPULAR_BOOK
    }

    public static final String FILE_NAME = "name";
    /**
     * Download-state codes run from -1 to 3; WAIT is 0, the default value of an unassigned int
     * field, so such a field reads as WAIT rather than NEED_DOWNLOAD.
     */
    public static final int LOADSTATE_PAUSE = 1;
    public static final int LOADSTATE_LOADING = 2;
    public static final int LOADSTATE_DOWNLOADED = 3;
    public static final int LOADSTATE_WAIT = 0;
    public static final int LOADSTATE_NEED_DOWNLOAD = -1;
    /**
     * These type codes are Strings holding "0", "1" and "2", so they must be compared with equals;
     * comparing with == or with the ints 0 to 2 would not match.
     */
    public static final String UNKNOW_PRESS = "0";
    public static final String TECH_TYPE = "1";
    public static final String EXAM_TYPE = "2";

    public static final String SPLASH_IMAGE_NODE = "splash_image";
    public static final String PROJECT_NAME_NODE = "project_name";
    public static final String EXTERNAL_BOOK = "externalBook";

    public static final int REQUEST_CODE_FOR_IMAGE = 1;
    public static final int REQUEST_CODE_FOR_VIDEO = 2;

    // 书架文件夹路径
    public static final String BOOK_STORE_DATA_FOLDER = "bookstoreData";
    public static final int MODEL_SCALE = 70;
    public static final String EGG_NAME = "egg";
    public static final int EGG_UNLOCK = 80;
    public static final int UPDATE = 0;
    /**
     * Each string equals the name of an ACTION_TYPE or EVENT_TYPE constant, so
     * ACTION_TYPE.valueOf(DE_ACTION_AUDIO) returns DE_ACTION_AUDIO. ACTION_TYPE.UN_KNOW has no
     * matching string, and valueOf throws IllegalArgumentException for any string not among the
     * names.
     */
    public static final String DE_ACTION_2D_VIDEO = "DE_ACTION_2D_VIDEO";
    public static final String DE_ACTION_AUDIO = "DE_ACTION_AUDIO";
    public static final String DE_ACTION_2D_IMAGE = "DE_ACTION_2D_IMAGE";
    public static final String DE_ACTION_3D_MODEL = "DE_ACTION_3D_MODEL";
    public static final String DE_ACTION_3D_BUTTON = "DE_ACTION_3D_BUTTON";
    public static final String DE_EVENT_TRACKED = "DE_EVENT_TRACKED";
    public static final String DE_EVENT_TOUCH_BUTTON = "DE_EVENT_TOUCH_BUTTON";
    public static final String DE_ACTION_WEBSITE = "DE_ACTION_WEBSITE";
    public static final String DE_EVENT_TOUCH_MODEL = "DE_EVENT_TOUCH_MODEL";
    public static final String SP_BOOK_REGISTER = "SP_BOOK_REGISTER";
    public static final int LEVEL_COUNT = 10;
    public static final int MIN_HEAP_SIZE = 60;
    public static final int ANIM_DURATION = 300;
    public static final int DURATION_TIME = 400;
    public static final String MXR_WEBSITE = "http://www.vendor.example";
    public static final String DECLARE_WEBSITE = "http://www.vendor.example:2632/Pages/shengming.html";
    /**
     * Plain int account codes -1, 1 and 2, separate from the ACCOUNT_TYPE enum above; the enum's
     * ordinals are 0 to 2 and do not line up with these values.
     */
    public static final int ACCOUNT_TYPE_ANONYMITY = -1;
    public static final int ACCOUNT_TYPE_STUDENT = 1;
    public static final int ACCOUNT_TYPE_TEACHER = 2;
    public static final int CLASS_MODIFY_TYPE_CLASS_NAME = 1;
    public static final int CLASS_MODIFY_TYPE_CLASS_BOOK = 2;
    public static final int CLASS_MODIFY_TYPE_CLASS_INVITE_PSW = 3;

}
