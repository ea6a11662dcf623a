/*
 * Every endpoint address is built once, when the class loads, by joining a base address with a
 * path segment; all are static final strings, so a system property changed after loading has no
 * effect on them. API paths hang off BASE_URL plus "api/", web pages off their own base, and
 * callers read the constants in Urls directly.
 */
package util;

/**
 * Addresses of the app's API server. The base address comes from a setting: the system property
 * "api.base", else http://127.0.0.1:&lt;api.port&gt;/ (api.port defaults to 8866), the loopback
 * address the API stand-in (stubs/apistub) listens on.
 */
public class ApiConfig {

    /**
     * Used only when api.base is not set; once api.base is given, the port setting is ignored.
     */
    public static final String PORT = System.getProperty("api.port", "8866");

    /**
     * The base must end with a slash, because "api/" and "web/" are appended without one; a base
     * lacking it would glue them onto the host or port.
     */
    public static final String BASE_URL = System.getProperty("api.base", "http://127.0.0.1:" + PORT + "/");

    /** Base address of the app's web pages (about, help, agreement): setting "web.base". */
    public static final String WEB_BASE_URL = System.getProperty("web.base", BASE_URL + "web/");

    public static class Urls {
        /**
         * Private, so only the finished constants expose the prefix; it is resolved from BASE_URL
         * when Urls is first loaded.
         */
        private static final String API = BASE_URL + "api/";

        // account
        public static final String loginUrl = API + "login";
        /**
         * Each name is appended exactly as written, so its spelling and case form the request
         * path; renaming a constant leaves the path alone, while editing its string changes it.
         */
        public static final String logoutUrl = API + "logout";
        public static final String sendCodeUrl = API + "sendCode";
        public static final String setPasswordUrl = API + "setPassword";
        public static final String myHomeUrl = API + "myHome";
        public static final String hisHomeUrl = API + "hisHome";
        public static final String setUserInfoUrl = API + "setUserInfo";
        public static final String setUserAvatarUrl = API + "setUserAvatar";
        public static final String querySettingUrl = API + "querySetting";
        public static final String modifySettingUrl = API + "modifySetting";
        public static final String authUploadUrl = API + "authUpload";
        public static final String authSubmitUrl = API + "authSubmit";
        public static final String feedbackUrl = API + "feedback";
        public static final String checkUpdateUrl = API + "checkUpdate";
        public static final String coverAdvertUrl = API + "coverAdvert";

        // threads
        public static final String distanceThreadListUrl = API + "distanceThreadList";
        /**
         * None of these strings carries a query part, so any parameters must come from the request
         * that uses them.
         */
        public static final String newsListUrl = API + "newsList";
        public static final String userThreadListUrl = API + "userThreadList";
        public static final String userThreadCollectListUrl = API + "userThreadCollectList";
        public static final String groupThreadListUrl = API + "groupThreadList";
        public static final String threadDetailUrl = API + "threadDetail";
        public static final String pictureDetailUrl = API + "pictureDetail";
        public static final String postThreadUrl = API + "postThread";
        public static final String deleteThreadUrl = API + "deleteThread";
        public static final String topThreadUrl = API + "topThread";
        public static final String rejectThreadUrl = API + "rejectThread";
        public static final String praiseThreadUrl = API + "praiseThread";
        public static final String collectThreadUrl = API + "collectThread";
        public static final String shareThreadUrl = API + "shareThread";
        public static final String reportThreadUrl = API + "reportThread";
        public static final String imageUploadUrl = API + "imageUpload";

        // comments
        public static final String threadCommentListUrl = API + "threadCommentList";
        public static final String replyThreadUrl = API + "replyThread";
        public static final String commentDetailUrl = API + "commentDetail";
        public static final String replyCommentUrl = API + "replyComment";
        public static final String praiseCommentUrl = API + "praiseComment";

        // groups (channels)
        public static final String groupTypeListUrl = API + "groupTypeList";
        /**
         * The group headings are only for reading; every constant uses the single API prefix, and
         * no group has a base of its own.
         */
        public static final String createGroupUrl = API + "createGroup";
        public static final String setGroupUrl = API + "setGroup";
        public static final String setGroupImageUrl = API + "setGroupImage";
        public static final String groupDetailUrl = API + "groupDetail";
        public static final String followGroupUrl = API + "followGroup";
        public static final String userGroupFollowListUrl = API + "userGroupFollowList";
        public static final String userGroupListUrl = API + "userGroupList";
        public static final String groupUserListUrl = API + "groupUserList";
        public static final String distanceGroupListUrl = API + "distanceGroupList";
        public static final String hotGroupListUrl = API + "hotGroupList";
        public static final String disablePostUrl = API + "disablePost";
        public static final String cityListUrl = API + "cityList";
        public static final String hotCityListUrl = API + "hotCityList";

        // people
        public static final String doFollowUserUrl = API + "doFollowUser";
        public static final String userFollowListUrl = API + "userFollowList";
        public static final String userFansListUrl = API + "userFansList";

        // points and cards
        public static final String myTaskListUrl = API + "myTaskList";
        /**
         * Adding an endpoint means one more line of the same form; nothing else in this class
         * lists the endpoints.
         */
        public static final String myCardUrl = API + "myCard";
        public static final String cardListUrl = API + "cardList";
        public static final String exchangeCardUrl = API + "exchangeCard";
    }
}
