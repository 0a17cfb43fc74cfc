/*
 * Holds shared constant values for the app: server base addresses and path fragments, HTTP header
 * names and values, keys for extras and arguments, numeric request, result and error codes, error
 * messages shown to users, image settings and post field type names. As interface fields they are
 * all implicitly public, static and final. The int and String ones set from literals or other
 * constants are compile-time constants inlined into the code that uses them, so changing a value
 * means recompiling those users.
 */
package org.obveria.util;

/**
 * @Class Constant This interface contain the constants used in the entire
 * application.
 */
public interface Constant {

    //    Debug switch
    Boolean DEBUG = false;
    /**
     * A plain string, separate from the DEBUG flag above; DEBUG is a boxed Boolean, so unlike the
     * int and String constants it is not inlined at compile time.
     */
    String IS_DEBUG_ON = "debug_value";
    /*Root URL of the server*/
    String ROOT_URL = "https://geoshare.example/";

    //V2 API base starting URL
    String BASE_URL = "https://geoshare.example//api/v2/";

    //V3 API base starting URL
    String BASE_URL_V3 = "https://geoshare.example//api/v3/";

    //V4 API base starting URL
    String BASE_URL_V4 = "https://geoshare.example//api/v4/";

    //Terms of use website URL
    String TERMS_URL = ROOT_URL + "terms";

    //API Header parameters
    String API_HEADER_USERNAME_KEY = "un";
    String API_HEADER_PASSWORD_KEY = "up";
    String API_HEADER_AUTHORIZATION_KEY = "Authorization";

    /**
     * Header constants come in key and value pairs, e.g. the Content-type key with
     * application/json and the Accept-Charset key with utf-8.
     */
    String API_HEADER_CONTENT_TYPE_KEY = "Content-type";
    String API_HEADER_CONTENT_TYPE_VALUE = "application/json";

    String API_HEADER_ACCEPT_CHARSET_KEY = "Accept-Charset";
    String API_HEADER_ACCEPT_CHARSET_VALUE = "utf-8";

    String API_HEADER_ACCEPT_LANGUAGE_KEY = "Accept-Language";
    String API_HEADER_ACCEPT_LANGUAGE_VALUE = "en";


    //API parameter keys
    String POST_ID = "post_id";
    String COMMUNITY_ID = "community_id";
    String TEMPLATE_ID = "template_id";
    String CONFIRM_PASSWORD = "password_confirmation";

    // community page parameter
    String COMMUNITY_NAME = "community_name";
    String COMMUNITY_TYPE = "community_type";
    String POST_TYPE = "post_type";
    String POST_LABEL = "post_label";
    String POST_ICON = "post_icon";
    String COMMENT_COUNT = "comment_count";
    String NO_OF_POSTS = "no_of_posts";


    //API keywords are used to concatenated for creating URL of api
    String TOKEN_KEYWORD = "token";
    String JSON_KEYWORD = ".json";
    String POST_KEYWORD = "/post.json";
    String TEMPLATE_KEYWORD = "/template.json";
    String USERNAME_KEYWORD = "name";
    String MEMBER_KEYWORD = "member_member";
    String GROUP_KEYWORD = "group_id";
    /**
     * Fragments carry their own slashes, so concatenating COMMUNITY_KEYWORD, 12 and EDIT_KEYWORD
     * gives community/12/edit.json with no separator needed in between.
     */
    String COMMUNITY_KEYWORD = "community/";
    String OWNER_KEYWORD = "owner_member";
    String EDIT_KEYWORD = "/edit.json";
    String COMMENT_POST_KEYWORD = "post/";
    String IS_CHECKED_KEYWORD = "is_remember";
    String LOGIN_PASSWORD_KEYWORD = "login_password";
    String LOGIN_USERNAME_KEYWORD = "login_username";


    //API Urls url will be created by appending the following with the root url.
    String SIGN_UP_URL = "users/create.json";
    /**
     * These paths have no leading slash, so they attach directly to a base address that ends in
     * one, e.g. BASE_URL plus LOGIN_URL ends in users/signin.json.
     */
    String LOGOUT_URL = "users/signout.json";
    String ALL_COMMUNITY_URL = "community/explore.json";
    String MY_COMMUNITY_URL = "users/communities.json";
    String POST_DATA_URL = "post/";
    /**
     * GET_TEMPLATE_URL, COMMENT_URL, VIEW_LAYER_POST and JOIN_URL start with a slash, so they must
     * follow a segment that doesn't end in one, such as an id.
     */
    String GET_TEMPLATE_URL = "/template_info";
    String LOGIN_URL = "users/signin.json";
    String COMMENT_URL = "/comment.json";
    String SEARCH_URL = "search.json";
    String VIEW_LAYER_POST = "/posts.json";
    String COMMUNITY_DETAIL_URL = "community/";
    String POST_DETAIL_URL = "post/";
    String JOIN_URL = "/join.json";
    /**
     * Ends with the equals sign so a page number is appended directly, e.g. VIEW_LAYER_POST, then
     * this, then 2 gives /posts.json?page=2.
     */
    String VIEW_LAYER_POST_PAGE = "?page=";
    String APP_VERSION_URL = "version.json";
    int APP_VERSION = 22;

    //screen Names
    String SCREEN_NAME = "screen_name";
    String FROM_SCREEN = "from_screen";

    //for extra
    String FIRST_PULL = "first_pull";
    String SELECTED_TEMPLATE_ID = "selected_template_id";
    String PREFILL_TEMPLATE_DATA = "prefill_template_data";
    String SELECTED_POST_ID = "selected_post_id";
    String PARENT_POST_ID = "parent_post_id";
    String CHILD_POST_ID = "child_post_id";
    String LATEST_CHILD_POST_ID = "latest_child_post_id";
    String USR_LAT = "user_lat";
    String USR_LONG = "user_lon";
    String PROFILE_ATTRIBUTES = "profile_attributes";
    String USR_ZOOM_LVL = "user_zoom_level";
    String POST_DATA = "post_data";
    String POST_INFO_DATA = "post_info_data";
    String POS = "pos";
    String PUBLIC = "closed";
    String PRIVATE = "private";
    String OPEN = "open";
    String FLOW_TYPE = "flow_type";
    String TERMS = "terms";
    String CAPTCHA = "captcha";
    String POST_MODERATION_REQUIRED = "post_moderation_required";
    String FUTURE_DATE_ALLOWED = "future_date_allowed";

    //fragment tags
    String TIME_PICKER = "datePicker";
    String DATE_PICKER = "timePicker";
    String TEMPLATE_LIST = "template_list";

    //showcase ids
    String SHOWCASE_ADDPOST_MAP_ID = "map_form_fragment_showcase";
    String SHOWCASE_SHOW_POST_ON_MAP_ID = "show_post_on_map_fragment_showcase";

    String POST_TITLE = "title";
    String POST_DESC = "description";
    String POST_TYPE_EMAIL = "post_type_email";
    String POST_TYPE_TEXT = "post_type_text";
    String POST_TYPE_DATE = "post_type_date";
    String POST_TYPE_IMAGE = "post_type_image";
    String POST_TYPE_PARAGRAPH = "post_type_paragraph";
    /**
     * LAT and LON hold lat and lon, distinct from USR_LAT and USR_LONG, which hold user_lat and
     * user_lon.
     */
    String LAT = "lat";
    String LON = "lon";
    String FIRST_NAME = "first_name";
    String last_name = "last_name";
    String TAG = "tag";

    int INTERNET_WIFI = 6;
    int INTERNET_DATA = 7;

    /**
     * Numbers are unique only within their own group: 1 is ONE_BUTTON, CANCEL_PRESSED,
     * ALL_COMMUNITY and TAB_TWO, and 5 is both RESULT_CODE_FOR_SIMPLE_BACK_PRESS and
     * SEARCH_RESPONSE, so a value only has meaning next to the group it was taken from.
     */
    int TWO_BUTTON = 2;
    int ONE_BUTTON = 1;
    int OK_PRESSED = 0;
    int CANCEL_PRESSED = 1;
    /**
     * Codes in the thousands are shared with the connection codes below: 1002 is also
     * CONNECTION_NOT_CONNECT and 1006 is also CONNECTION_CERTIFICATE_EXCEPTION.
     */
    int ADDING_CHILD_POST_SUCCESS_RESULT_CODE = 1010;
    int POST_EDIT_API = 18;
    int COMMENT_API = 17;
    int ADD_COMMENTS_SUCCESS_RESULT_CODE = 1006;
    int ALL_COMMUNITY = 1;
    int MY_COMMUNITY = 2;
    int TAB_ONE = 0;
    int TAB_TWO = 1;
    int FORMS_API = 9;
    int LOGIN_API = 8;
    int RESULT_CODE_FOR_SIMPLE_BACK_PRESS = 5;
    int ADD_MORE_POST_RESULT_CODE = 1002;

    int SEARCH_RESPONSE = 5;
    int POST_RESPONSE = 4;
    int COMMUNITY_RESPONSE = 3;
    int JOIN_API = 19;
    int ABOUT_RESPONSE = 20;
    int LOGOUT_API = 16;

    /**
     * With the ids above, the numbers 3 to 5, 8, 9, 16 to 21 and 23 to 25 are all taken, so a new
     * request id must avoid each of them.
     */
    int FORM_FOR_POST_TEMPLATEID = 24;
    int POST_OF_SELECTED_TEMPLATE = 23;
    int FORM_FOR_SELECTED_TEMPLATE = 25;

    int REGISTER_API = 21;

    //2 minutes in milliseconds
    int TWO_MINUTES = 120000;
    int ZOOM_ANIMATE = 10;
    int ZOOM_LEVEL = 11;
    /**
     * A long, while TWO_MINUTES above is an int, 2 × 60 × 1000 = 120000 milliseconds, which widens
     * to long where a long delay is taken.
     */
    long NO_DELAY = 0;

    //image fields
    int IMAGE_QUALITY_PICTURE = 70;
    int IMAGE_QUALITY_ICON = 80;
    int IMAGE_QUALITY_PICTURE_SMALL = 60;
    String IMAGE_FOLDER_NAME = "Geoshare";
    String DEFAULT_IMAGE_NAME = "default.jpg";
    String IMAGE_EXTENSION = ".png";

    String PASSWORD = "password";
    String EMAIL = "email";
    /**
     * A single space, not an empty string.
     */
    String BLANK_CHAR = " ";

    String ALL_TEMPLATES = "all_templates";
    String POST_TYPE_POINT = "point";
    String POST_TYPE_POLYLINE = "polyline";
    String POST_TYPE_POLYGON = "polygon";

    String TEMPLATE_NAME = "template_name";

    String POLYLINE_POINTS = "polyline_points";

    String POST_CREATED_BY = "post_created_by";

    String MODEL_ATTR_USER = "user";
    String IS_LOGIN_SUCCESS = "is_login_success";

    String SELECTED_TEMPLATE_LIST = "SelectedTemplateList";
    String CURRENT_PAGE = "currentPage";
    String TOTAL_PAGE = "totalPages";
    String TOTAL_ENTRIES = "totalEntries";
    String POST_COMMENTS = "comment";

    String POST_COMMENT_COUNT = "post_comment_count";
    String TEMPLATE_MODEL_DATA = "template_model_data";
    String GROUP_DETAILS = "group_details";

    /**
     * Each message pairs by name with the numeric code in the next block, e.g.
     * CONNECTION_IO_EXCEPTION_MESSAGE with CONNECTION_IO_EXCEPTION, 1004.
     */
    String CONNECTION_NOT_SUPPORT_MESSAGE = "This type of connection not supported in this version.";
    String CONNECTION_NOT_CONNECT_MESSAGE = "Not able to connect.";
    String CONNECTION_CLIENT_PROTOCOL_EXCEPTION_MESSAGE = "ClientProtocolException";
    String CONNECTION_IO_EXCEPTION_MESSAGE = "Failed connecting to Geoshare server! Please try again later!";
    String CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION_MESSAGE = "UnsupportedEncodingException";
    String CONNECTION_CERTIFICATE_EXCEPTION_MESSAGE = "SSL Certificate Exception";
    String CONNECTION_NETWORK_NOT_AVAILABLE_MESSAGE = "Please check your internet connectivity.";
    String CONNECTION_TIMEOUT_EXCEPTION_MESSAGE = "Some issue with network, please refresh!.";
    String DEFAULT_EXCEPTION_MESSAGE = "Unknown error occured, please try again!";

    /**
     * Codes run one after another from 1001 to 1009 in the same order as the messages above; the
     * next number, 1010, is already ADDING_CHILD_POST_SUCCESS_RESULT_CODE.
     */
    int CONNECTION_NOT_SUPPORT = 1001;
    int CONNECTION_NOT_CONNECT = 1002;
    int CONNECTION_CLIENT_PROTOCOL_EXCEPTION = 1003;
    int CONNECTION_IO_EXCEPTION = 1004;
    int CONNECTION_UNSUPPORTED_ENCODING_EXCEPTION = 1005;
    int CONNECTION_CERTIFICATE_EXCEPTION = 1006;
    int CONNECTION_NETWORK_NOT_AVAILABLE = 1007;
    int CONNECTION_TIMEOUT_EXCEPTION = 1008;
    int DEFAULT_EXCEPTION = 1009;

    String OFFLINE_DB_KEY = "offline_db_key";
    String DATABASE_NAME = "geoshare_database.db";
    String SELECTED_TEMPLATES = "selected_templates";
    String AFTER_POST_ADDED = "after_post_added";
    String IS_COMMENT_ADDED = "is_comment_added";

    String ADDING_CHILD_POST = "adding_child_post";

    String CANCEL_BTN_TXT = "CANCEL";
    String OK_BTN_TXT = "OK";

    //POST FIELDS
    String TYPE_NUMBER = "number";
    /**
     * Lowercase type names; TYPE_EMAIL has the same value as EMAIL above, while weblink and
     * website are two distinct strings.
     */
    String TYPE_TEXT = "text";
    String TYPE_DATE = "date";
    String TYPE_EMAIL = "email";
    String TYPE_IMAGE = "image";
    String TYPE_SELEC = "selection";
    String TYPE_MULTI_SELECTION = "multi_selection";
    String TYPE_PARA = "paragraph";
    String TYPE_MONEY = "money";
    String TYPE_WEB_LINK = "weblink";
    String TYPE_TIME = "time";
    String TYPE_WEB = "website";
}
