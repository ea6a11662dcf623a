/*
 * Wraps the TuiCollectCache table with insert, update, query and delete calls built on the collect
 * DAO from the shared DBHelper. Inserts are unconditional. Update, single lookup, list lookup and
 * deletion match on user_id, while searchPush counts rows by thread_id. SQLException is printed
 * and turned into 0, null or no action.
 */
package com.hyphenate.easeui.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class TuiCollectCacheHelper {
    private static final String TAG = "print";
    private Context context;
    private DBHelper helper;

    public TuiCollectCacheHelper(Context context) {
        helper = DBHelper.getHelper(context);
        this.context = context;
    }

    //插入数据
    public void intsertPush(String user_id, String username, String avatar, String sex, String create_time, String thread_id, String sketch, String type, String video_url, String image_url) {
        // No duplicate check is made here, so calling this twice with the same thread_id stores
        // two rows, and searchPush for that thread_id then returns 2.
        TuiCollectCache tuiCollectCache = new TuiCollectCache( user_id,  username,  avatar,  sex,  create_time,  thread_id,  sketch, type, video_url,  image_url);
        try {
            helper.getCollectDao().create(tuiCollectCache);
            Log.e("TAG", "插入成功");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //查询所有
    public List<TuiCollectCache> queryList() {
        List<TuiCollectCache> accountList = null;
        try {
            // Null is returned if the query throws.
            accountList = helper.getCollectDao().queryForAll();
            Log.e("TAG", accountList.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return accountList;
    }

    //更新
    public void UpdatePush(String user_id, String username, String avatar, String sex, String create_time, String thread_id, String sketch, String type, String video_url, String image_url ) {
        try {
            // Matches on user_id, so only the first stored row for that user is overwritten,
            // keeping its generated id; with no match nothing changes.
            List<TuiCollectCache> collectCache = helper.getCollectDao().queryBuilder().where().eq("user_id", user_id).query();
            if (collectCache.size() > 0) {
                TuiCollectCache push = new TuiCollectCache( user_id,  username,  avatar,  sex,  create_time,  thread_id,  sketch, type, video_url,  image_url);
                push.setId(collectCache.get(0).getId());
                helper.getCollectDao().update(push);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //条件查询
    public int searchPush(String thread_id) {
        try {
            // Counts rows for this thread_id; 0 covers both no rows and a failed query.
            List<TuiCollectCache>  collectCache = helper.getCollectDao().queryBuilder().where().eq("thread_id", thread_id).query();
            Log.e("TAG", collectCache.toString());
            if (collectCache.size() > 0) {
                return collectCache.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //查询单条
    public TuiCollectCache searchPushs(String user_id) {
        try {
            // First row for this user_id, or null when none exists or the query fails.
            List<TuiCollectCache> collectCache= helper.getCollectDao().queryBuilder().where().eq("user_id", user_id).query();
            Log.e("TAG", collectCache.toString());
            if (collectCache.size() > 0) {
                return collectCache.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //查询所有
    public List<TuiCollectCache> searchAllPush(String user_id) {
        try {
            List<TuiCollectCache> collectCache = helper.getCollectDao().queryBuilder().where().eq("user_id", user_id).query();
            Log.e("TAG", collectCache.toString());
            // Empty results come back as null, not an empty list.
            if (collectCache.size() > 0) {
                return collectCache;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //删除当个
    public void deletePush(long user_id) {
        try {
            // Deletes only the first row whose user_id equals the given value, using its generated
            // id.
            List<TuiCollectCache> collectCache = helper.getCollectDao().queryBuilder().where().eq("user_id", user_id).query();
            if (collectCache.size() > 0) {
                int id = collectCache.get(0).getId();
                helper.getCollectDao().deleteById(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //删除所有
    public void deleteAllPush() {
        try {
            // Without a where clause the builder deletes all rows of the table.
            DeleteBuilder<TuiCollectCache, Integer> deleteBuilder = helper.getCollectDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
