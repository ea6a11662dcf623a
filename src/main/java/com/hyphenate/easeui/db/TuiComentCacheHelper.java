/*
 * Provides create, read, update and delete calls for the tb_tuicoment table through the comment
 * DAO of the shared DBHelper. Rows are inserted without a duplicate check. Update, single and list
 * lookups and single deletion match on user_id, while searchPush counts rows by thread_id. Each
 * method prints an SQLException and falls back to 0, null or doing nothing.
 */
package com.hyphenate.easeui.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class TuiComentCacheHelper {

    private static final String TAG = "print";
    private Context context;
    private DBHelper helper;

    public TuiComentCacheHelper(Context context) {
        helper = DBHelper.getHelper(context);
        this.context = context;
    }

    //插入数据
    public void intsertPush(String user_id, String username, String avatar, String sex, String create_time, String thread_id, String sketch, String type, String video_url, String image_url, String coment_conent, String coment_image_url) {
        // Always adds a new row: two comments by one user on one thread become two rows, each with
        // its own generated id.
        TuiComentCache tuiComentCache = new TuiComentCache( user_id,  username,  avatar,  sex,  create_time,  thread_id,  sketch, type, video_url,  image_url,  coment_conent,  coment_image_url);
        try {
            helper.getComentDao().create(tuiComentCache);
            Log.e("TAG", "插入成功");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //查询所有
    public List<TuiComentCache> queryList() {
        List<TuiComentCache> accountList = null;
        try {
            // Null is returned when the query throws, so callers cannot rely on getting a list.
            accountList = helper.getComentDao().queryForAll();
            Log.e("TAG", accountList.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return accountList;
    }

    //更新
    public void UpdatePush(  String user_id, String username, String avatar, String sex, String create_time, String thread_id, String sketch, String type, String video_url, String image_url, String coment_conent, String coment_image_url) {
        try {
            // When a user has several comment rows, only the first one returned is overwritten,
            // with every column replaced by the new values while its id is kept.
            List<TuiComentCache>  comentCache = helper.getComentDao().queryBuilder().where().eq("user_id", user_id).query();
            if (comentCache.size() > 0) {
                TuiComentCache push = new TuiComentCache( user_id,  username,  avatar,  sex,  create_time,  thread_id,  sketch, type, video_url,  image_url,  coment_conent,  coment_image_url);
                push.setId(comentCache.get(0).getId());
                helper.getComentDao().update(push);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //条件查询
    public int searchPush( String thread_id) {
        try {
            // With three comment rows for a thread this returns 3; it returns 0 both for none and
            // for a query failure.
            List<TuiComentCache> comentCache = helper.getComentDao().queryBuilder().where().eq("thread_id", thread_id).query();
            Log.e("TAG", comentCache.toString());
            if (comentCache.size() > 0) {
                return comentCache.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //查询单条
    public TuiComentCache searchPushs (String user_id) {
        try {
            // Gives the first comment row for the user, or null when there is none or the query
            // fails.
            List<TuiComentCache> comentCaches = helper.getComentDao().queryBuilder().where().eq("user_id", user_id).query();
            Log.e("TAG", comentCaches.toString());
            if (comentCaches.size() > 0) {
                return comentCaches.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //查询所有
    public List<TuiComentCache> searchAllPush(String user_id) {
        try {
            List<TuiComentCache> comentCaches = helper.getComentDao().queryBuilder().where().eq("user_id", user_id).query();
            Log.e("TAG", comentCaches.toString());
            // A user with no rows gets null, not an empty list.
            if (comentCaches.size() > 0) {
                return comentCaches;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //删除当个
    public void deletePush(long user_id) {
        try {
            // Removes only the first row found for this user_id value, by its generated id,
            // leaving any others.
            List<TuiComentCache>  comentCaches = helper.getComentDao().queryBuilder().where().eq("user_id", user_id).query();
            if (comentCaches.size() > 0) {
                int id = comentCaches.get(0).getId();
                helper.getComentDao().deleteById(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //删除所有
    public void deleteAllPush() {
        try {
            // A delete builder with no conditions clears the whole comment table.
            DeleteBuilder<TuiComentCache, Integer> deleteBuilder = helper.getComentDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
