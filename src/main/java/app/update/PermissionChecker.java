package app.update;

import android.content.Context;

import com.hyphenate.easeui.utils.PermissionManager;

/**
 * The app's permission requests under the names the screens use; each one is PermissionManager's
 * request for that group: true when the permission is already held, otherwise it asks for it and
 * returns false (the answer comes to the activity's result callback). context must be an Activity.
 */
public class PermissionChecker extends PermissionManager {

    public boolean requestStoragePermission(Context context) {
        return setWritePermission(context);
    }

    public boolean requestCameraPermission(Context context) {
        return setCameraPermission(context);
    }

    public boolean requestLocationPermission(Context context) {
        return setLocationPermission(context);
    }

    public boolean requestAudioPermission(Context context) {
        return setAudioPermission(context);
    }
}
