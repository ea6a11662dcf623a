/*
 * Offers insert, update, lookup and delete operations on the PushCache table, all keyed by the
 * current_time column except searchAllPush, which filters by avatar_account. intsertPush calls
 * searchPush to decide between creating a row and calling UpdatePush, so the pair acts as an
 * upsert. Every method catches SQLException and prints it, returning 0, null or nothing instead of
 * throwing.
 */
package com.hyphenate.easeui.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class PushCacheHelper  {
    private static final String TAG = "print";
    private Context context;
    private DBHelper helper;

    public PushCacheHelper(Context context) {
        helper = DBHelper.getHelper(context);
        this.context = context;
    }

    //插入数据
    public void intsertPush(String avatar_account,String nick_name, String message_content, String head_img, String head_account, long current_time) {
        // Upsert by timestamp: intsertPush(..., 1000) on an empty table creates a row; a second
        // call with 1000 finds one match and rewrites that row's columns instead of adding
        // another.
        if (searchPush(current_time) == 0) {
            PushCache pushCache = new PushCache(avatar_account,nick_name,message_content,head_img,head_account,current_time);
            try {
                helper.getPushCacheDao().create(pushCache);
                Log.e("TAG", "插入成功");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            UpdatePush(avatar_account,nick_name,message_content,head_img,head_account,current_time);
            Log.e("TAG", "插入失败:" + "更新成功");
        }
    }

    //查询所有
    public List<PushCache> queryList() {
        List<PushCache> accountList = null;
        try {
            // Returns null, not an empty list, when the query fails, so callers must check for
            // null.
            accountList = helper.getPushCacheDao().queryForAll();
            Log.e("TAG", accountList.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return accountList;
    }

    //更新
    public void UpdatePush(String avatar_account,String nick_name, String message_content, String head_img, String head_account, long current_time) {
        try {
            // Only the first row with this current_time is updated; if none matches, the call does
            // nothing.
            List<PushCache> pushCache = helper.getPushCacheDao().queryBuilder().where().eq("current_time", current_time).query();
            if (pushCache.size() > 0) {
                // A new object carries all the given values; copying the stored id onto it makes
                // update overwrite every column of that existing row.
                PushCache push = new PushCache(avatar_account,nick_name,message_content,head_img,head_account,current_time);
                push.setId(pushCache.get(0).getId());
                helper.getPushCacheDao().update(push);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //条件查询
    public int searchPush(long current_time) {
        try {
            List<PushCache> pushCache = helper.getPushCacheDao().queryBuilder().where().eq("current_time", current_time).query();
            Log.e("TAG", pushCache.toString());
            // Returns the number of rows sharing this current_time, or 0 when there are none or
            // the query fails.
            if (pushCache.size() > 0) {
                return pushCache.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
    //查询单条
    public PushCache searchPushs(long current_time) {
        try {
            List<PushCache> pushCache = helper.getPushCacheDao().queryBuilder().where().eq("current_time", current_time).query();
            Log.e("TAG", pushCache.toString());
            // Returns the first match only, or null when there is none or the query throws.
            if (pushCache.size() > 0) {
                return pushCache.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //查询所有
    public List<PushCache> searchAllPush(String avatar_account) {
        try {
            List<PushCache> pushCache = helper.getPushCacheDao().queryBuilder().where().eq("avatar_account", avatar_account).query();
            Log.e("TAG", pushCache.toString());
            // An empty result is returned as null rather than an empty list.
            if (pushCache.size() > 0) {
                return pushCache;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //删除当个
    public void deletePush(long current_time) {
        try {
            List<PushCache> pushCache = helper.getPushCacheDao().queryBuilder().where().eq("current_time", current_time).query();
            // Deletes at most one row, the first found for this timestamp, by its generated id.
            if (pushCache.size() > 0) {
                int id = pushCache.get(0).getId();
                helper.getPushCacheDao().deleteById(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //删除所有
    public void deleteAllPush() {
        try {
            // A DeleteBuilder with no where clause removes every row in the table.
            DeleteBuilder<PushCache, Integer> deleteBuilder = helper.getPushCacheDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
