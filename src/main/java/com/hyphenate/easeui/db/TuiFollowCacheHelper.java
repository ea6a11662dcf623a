/*
 * Manages the TuiFollowCache table through the shared DBHelper's follow DAO, with every lookup,
 * update and delete keyed by user_id. intsertPush first counts rows via searchPush and either
 * creates a row or hands off to UpdatePush, keeping one row per user when only this method writes.
 * SQLException is printed and replaced by 0, null or no action.
 */
package com.hyphenate.easeui.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class TuiFollowCacheHelper {
    private static final String TAG = "print";
    private Context context;
    private DBHelper helper;

    public TuiFollowCacheHelper(Context context) {
        helper = DBHelper.getHelper(context);
        this.context = context;
    }

    //插入数据
    public void intsertPush(String user_id, String username, String avatar, String sex, String create_time) {
        // For a user_id with no row a new one is created; on a second call with the same user_id
        // searchPush returns 1 and the stored row is updated instead.
        if (searchPush(user_id) == 0) {
            TuiFollowCache tuiFollowCache = new TuiFollowCache( user_id,  username,  avatar,  sex,  create_time);
            try {
                helper.getTuiFollowDao().create(tuiFollowCache);
                Log.e("TAG", "插入成功");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            UpdatePush(user_id, username, avatar, sex, create_time);
            Log.e("TAG", "插入失败:" + "更新成功");
        }
    }

    //查询所有
    public List<TuiFollowCache> queryList() {
        List<TuiFollowCache> accountList = null;
        try {
            // Returns null if the query throws.
            accountList = helper.getTuiFollowDao().queryForAll();
            Log.e("TAG", accountList.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return accountList;
    }

    //更新
    public void UpdatePush(String user_id, String username, String avatar, String sex, String create_time ) {
        try {
            // Only the first row for this user_id is replaced, keeping its id; no row means no
            // change.
            List<TuiFollowCache> pushFollow = helper.getTuiFollowDao().queryBuilder().where().eq("user_id", user_id).query();
            if (pushFollow.size() > 0) {
                TuiFollowCache push = new TuiFollowCache( user_id,  username,  avatar,  sex,  create_time);
                push.setId(pushFollow.get(0).getId());
                helper.getTuiFollowDao().update(push);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //条件查询
    public int searchPush(String user_id) {
        try {
            List<TuiFollowCache> pushFollow = helper.getTuiFollowDao().queryBuilder().where().eq("user_id", user_id).query();
            Log.e("TAG", pushFollow.toString());
            // The result is the number of rows for this user_id, or 0 for none or on failure;
            // intsertPush treats any non-zero count as an existing row.
            if (pushFollow.size() > 0) {
                return pushFollow.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //查询单条
    public TuiFollowCache searchPushs(String user_id) {
        try {
            // First follow row for the user, or null if missing or on failure.
            List<TuiFollowCache> pushFollow = helper.getTuiFollowDao().queryBuilder().where().eq("user_id", user_id).query();
            Log.e("TAG", pushFollow.toString());
            if (pushFollow.size() > 0) {
                return pushFollow.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //查询所有
    public List<TuiFollowCache> searchAllPush(String user_id) {
        try {
            List<TuiFollowCache> pushFollow = helper.getTuiFollowDao().queryBuilder().where().eq("user_id", user_id).query();
            Log.e("TAG", pushFollow.toString());
            // No matches yields null rather than an empty list.
            if (pushFollow.size() > 0) {
                return pushFollow;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //删除当个
    public void deletePush(long user_id) {
        try {
            // Only the first match is deleted, by its generated id.
            List<TuiFollowCache> pushFollow = helper.getTuiFollowDao().queryBuilder().where().eq("user_id", user_id).query();
            if (pushFollow.size() > 0) {
                int id = pushFollow.get(0).getId();
                helper.getTuiFollowDao().deleteById(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //删除所有
    public void deleteAllPush() {
        try {
            // With no where clause this empties the follow table.
            DeleteBuilder<TuiFollowCache, Integer> deleteBuilder = helper.getTuiFollowDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
