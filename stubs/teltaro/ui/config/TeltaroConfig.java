// Stand-in for the short-video SDK's TeltaroConfig: the names of the authorisation spaces the app
// passes to TeltaroAuth.
package teltaro.ui.config;

public class TeltaroConfig {
    public static final String DEFAULT_SPACE = "default";
    public static final String authSpace = "auth";
}
