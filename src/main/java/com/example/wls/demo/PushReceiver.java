package com.example.wls.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.db.TuiCollectCacheHelper;
import com.hyphenate.easeui.db.TuiComentCacheHelper;
import com.hyphenate.easeui.db.TuiFollowCacheHelper;

import java.util.Map;

import fragment.InformationFragment;
import util.SettingsStore;

/**
 * Receives the notices the push service delivers (extra "payload": a JSON object whose "push_type"
 * is follow, collect or comment, with the fields of the matching cache row) and stores each in its
 * cache, where the notice screens read them; a comment also counts as unread.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> notice = new Gson().fromJson(intent.getStringExtra("payload"), new TypeToken<Map<String, String>>() {}.getType());
        String type = notice.get("push_type");
        if ("follow".equals(type)) {
            new TuiFollowCacheHelper(context).intsertPush(notice.get("user_id"), notice.get("username"), notice.get("avatar"), notice.get("sex"), notice.get("create_time"));
        } else if ("collect".equals(type)) {
            new TuiCollectCacheHelper(context).intsertPush(notice.get("user_id"), notice.get("username"), notice.get("avatar"), notice.get("sex"), notice.get("create_time"),
                    notice.get("thread_id"), notice.get("sketch"), notice.get("type"), notice.get("video_url"), notice.get("image_url"));
        } else if ("comment".equals(type)) {
            new TuiComentCacheHelper(context).intsertPush(notice.get("user_id"), notice.get("username"), notice.get("avatar"), notice.get("sex"), notice.get("create_time"),
                    notice.get("thread_id"), notice.get("sketch"), notice.get("type"), notice.get("video_url"), notice.get("image_url"), notice.get("coment_conent"), notice.get("coment_image_url"));
            SettingsStore.getInstance().setUnreadComment(SettingsStore.getInstance().getUnreadComment() + 1);
            if (InformationFragment.instance != null) {
                InformationFragment.instance.onResume();
            }
        }
    }
}
