package util;

public class Constants {

    public static class Api {
        /** Phone login (SMS code or password); the same call as third-party login. */
        public static final String LOGIN = ApiConfig.Urls.loginUrl;
    }
}
