/*
 * Holds only string constants: server endpoint paths and the names of AndroidManifest meta-data
 * entries. The paths carry no host. Those with %s are format templates whose placeholders must be
 * filled before use. ApiAppConfigTask posts to URL_APP_CONFIG, ApiGlobalLoginTask to URL_EVENT and
 * ApiLoginOtherServiceTask to URL_REGISTER_EXTERNAL, each through Token.postResource.
 */
package com.valreren.app.api;

public class ApiConst {
    // URLs
    public static final String URL_APP_CONFIG = "/api/sync/app-config";
    public static final String URL_REGISTER = "/api/attendee/create";
    /**
     * Receives the external_data and type values that ApiLoginOtherServiceTask adds to the basic
     * data.
     */
    public static final String URL_REGISTER_EXTERNAL = "/api/attendee/create-external";
    public static final String URL_DEVICE_REGISTER = "/api/device/register";
    /**
     * Each %s template takes exactly one value, except the two-placeholder paths further down.
     */
    public static final String URL_DEVICE_REGISTER_APP_EVENT = "/api/device/register-app-event/%s";
    public static final String URL_DEVICE_UNREGISTER_APP_EVENT = "/api/device/unregister-app-event/%s";
    /**
     * Ends with a slash and has no placeholder, unlike the other event paths. ApiGlobalLoginTask
     * posts to it as is.
     */
    public static final String URL_EVENT = "/api/event/";
    public static final String URL_EVENT_INFO = "/api/event/info/%s";
    public static final String URL_EVENT_REDEEM_CODE = "/api/event/redeem-code/%s";
    public static final String URL_EVENT_ATTEND = "/api/event/attend/%s";
    public static final String URL_EVENT_UNATTEND = "/api/event/unattend/%s";
    public static final String URL_ATTENDEE_PROFILE = "/api/attendee/profile";
    public static final String URL_UPDATE_PROFILE = "/api/attendee/profile/update";
    public static final String URL_RESEND_ACTIVATION = "/api/attendee/resend-registration-email";
    public static final String URL_ATTENDEE_LIST = "/api/attendee/%s/list";
    public static final String URL_ATTENDEE_PROFILE_MATCHES_ITEMS_OFFER_PUT = "/api/attendee/profile/match-items/offer/put";
    public static final String URL_ATTENDEE_PROFILE_MATCHES_ITEMS_OFFER_DELETE = "/api/attendee/profile/match-items/offer/delete";
    public static final String URL_ATTENDEE_PROFILE_MATCHES_ITEMS_SEARCH_PUT = "/api/attendee/profile/match-items/search/put";
    public static final String URL_ATTENDEE_PROFILE_MATCHES_ITEMS_SEARCH_DELETE = "/api/attendee/profile/match-items/search/delete";
    public static final String URL_COMMENT_LIST = "/api/comment/%s/list";
    /**
     * Two placeholders; values are substituted in the order given, so the first and second
     * arguments must match the path positions. The other "_AGENDA" variants follow the same
     * pattern.
     */
    public static final String URL_COMMENT_LIST_AGENDA = "/api/comment/%s/list/%s";
    public static final String URL_COMMENT_CREATE = "/api/comment/%s/create";
    public static final String URL_COMMENT_CREATE_AGENDA = "/api/comment/%s/create/%s";
    public static final String URL_COMMENT_IMAGE = "/api/comment/%s/images";
    public static final String URL_COMMENT_IMAGE_AGENDA = "/api/comment/%s/images/%s";
    public static final String URL_COMMENT_CHANNELS = "/api/comment/%s/threads";
    public static final String URL_COMMENT_NEW_COMMENTS = "/api/comment/%s/new_comments";
    public static final String URL_COMMENT_NB_UNREAD = "/api/comment/%s/nb-unread";
    public static final String URL_MESSAGE_CREATE = "/api/message/create";
    public static final String URL_MESSAGE_THREADS = "/api/message/threads";
    public static final String URL_MESSAGE_REPLY = "/api/message/reply/%s";
    public static final String URL_MESSAGE_MARK_READ = "/api/message/mark-read/%s";
    /**
     * The only path outside the /api prefix.
     */
    public static final String URL_RESET_PASSWORD = "/reset-password";
    public static final String URL_SYNC_EVENT = "/api/sync/sync/%s";
    public static final String URL_SYNC_CHECK_EVENT = "/api/sync/check/%s";
    public static final String URL_SURVEY_SYNC = "/api/survey/%s/list";
    public static final String URL_SURVEY_FILL = "/api/survey/fill";
    public static final String URL_RATING_CREATE = "/api/rating/%s/create";
    /**
     * Two placeholders and a trailing slash; the question-create path below shares the same two
     * placeholders.
     */
    public static final String URL_GET_AGENDA_QUESTIONS = "/api/%s/agenda/%s/questions/";
    public static final String URL_SEND_AGENDA_QUESTION = "/api/%s/agenda/%s/question/create";
    public static final String URL_NOTIFICATION_CHECK = "/api/notification/check/%s";
    public static final String URL_GLOBAL_NOTIFICATION_CHECK = "/api/notification/check";
    public static final String URL_GALLERY_IMAGES = "/api/%s/gallery/%s/images";

    // Keys de (Meta) Data del AndroidManifest
    public static final String APP_CONTAINER_ID = "com.valreren.app.APP_CONTAINER_ID";
    public static final String APP_SPLASH_BACKGROUND = "com.valreren.app.APP_SPLASH_BACKGROUND";
    public static final String APP_SPLASH_ALTERNATE = "com.valreren.app.APP_SPLASH_ALTERNATE";
    public static final String APP_BUTTON_COLOR = "com.valreren.app.APP_BUTTON_COLOR";
    public static final String EDIT_USER_PROFILE = "com.valreren.app.EDIT_USER_PROFILE";
    public static final String LINKEDIN_URL_REDIRECT = "com.valreren.app.LINKEDIN_URL_REDIRECT";
    public static final String CONFIG_API_URL = "com.valreren.app.CONFIG_API_URL";
    public static final String IS_CONTAINER_PRIVATE = "com.valreren.app.IS_CONTAINER_PRIVATE";
    public static final String CONFIG_DEBUG = "com.valreren.app.CONFIG_DEBUG";
    public static final String FLURRY_KEY = "com.valreren.app.FLURRY_KEY";
    public static final String LOAD_APP_NAME = "com.valreren.app.LOAD_APP_NAME";
    public static final String FIREBASE_APP_ID = "com.valreren.app.FIREBASE_APP_ID";
    public static final String FIREBASE_APP_KEY = "com.valreren.app.FIREBASE_APP_KEY";
    public static final String MENU_ICON_COLORED = "com.valreren.app.MENU_ICON_COLORED";
    /**
     * The three CNF_ keys share their names with the my_agenda_enabled,
     * ask_for_event_code_on_launch and type_login values that ApiAppConfigTask copies into
     * PublicAppConfig.
     */
    public static final String CNF_MY_AGENDA_ENABLED = "com.valreren.app.CNF_MY_AGENDA_ENABLED";
    public static final String CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH = "com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH";
    public static final String CNF_TYPE_LOGIN = "com.valreren.app.CNF_TYPE_LOGIN";
}
