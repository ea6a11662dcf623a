/*
 * Wraps the user table's DAO, taken from the shared DBHelper, with insert-or-update, lookups by
 * user_id or mobile, and deletes. Every method catches SQLException itself, prints the stack trace
 * and falls back to a default: null, 0, an empty string or no change. Callers therefore never see
 * a checked exception. intsertUser depends on searchIdUser and UpdateUser to choose between
 * creating a row and updating one.
 */
package com.hyphenate.easeui.db;

import android.content.Context;
import android.util.Log;

import java.sql.SQLException;
import java.util.List;

/**
 * User表的增删改查工具类
 */

public class UserHelper {

    private Context context;

    private DBHelper helper;

    public UserHelper(Context context) {
        this.context = context;
        helper = DBHelper.getHelper(context);
    }

    // 插入User对象，已存在则更新
    public void intsertUser(String user_id, String mobile, String password, String avatar_url, String created_at, String updated_at) {
        // A count of 0 means no row has this user_id, so a new row is created; any other count
        // goes to UpdateUser instead. A failed count query also returns 0, so it falls through to
        // create.
        int count = searchIdUser(user_id);
        if (count == 0) {
            User user = new User(user_id,mobile,password,avatar_url,created_at,updated_at);
            try {
                helper.getUserDao().create(user);
                Log.e("TAG插入","插入成功");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            UpdateUser(user_id,mobile,password,avatar_url,created_at,updated_at);
            Log.e("TAG插入","插入失败:更新成功");
        }

    }

    // 查询User表中所有数据
    public List<User> queryList() {
        // Stays null if the query throws, so callers must expect null rather than an empty list.
        List<User> list = null;
        try {
            list = helper.getUserDao().queryForAll();
            Log.e("TAG查询", list.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 根据user_id更新User对象
    public void UpdateUser(String user_id, String mobile, String password, String avatar_url, String created_at, String updated_at) {
        try {
            List<User> users = helper.getUserDao().queryBuilder()
                    .where().eq("user_id", user_id).query();
            // When no row has this user_id, nothing is written and no row is inserted.
            if(users.size()>0){
                User user = new User(user_id,mobile,password,avatar_url,created_at,updated_at);
                // Reusing the stored id makes update() overwrite that row.
                user.setId(users.get(0).getId());// 获取id并设置给user对象
                helper.getUserDao().update(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 根据user_id查询User对象
    public User searchUserId(String user_id) {
        try {
            List<User> users = helper.getUserDao().queryBuilder()
                    .where().eq("user_id",user_id).query();
            // Only the first match is returned; null means either no match or a failed query.
            if(users.size()>0){
                return users.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 根据mobile查询User对象的数量
    public int searchUser(String mobile) {
        try {
            List<User> users = helper.getUserDao().queryBuilder()
                    .where().eq("mobile",mobile).query();
            // Returns how many rows share this mobile, for example 2 if it was stored twice; no
            // match and a failed query both give 0.
            if(users.size()>0){
                return users.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 根据user_id查询User对象的数量
    public int searchIdUser(String user_id) {
        try {
            List<User> users = helper.getUserDao().queryBuilder()
                    .where().eq("user_id",user_id).query();
            if(users.size()>0){
                return users.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 根据mobile查询User的头像地址
    public String searchUserHead(String mobile) {
        try {
            List<User> users = helper.getUserDao().queryBuilder()
                    .where().eq("mobile",mobile).query();
            // Returns an empty string, not null, when no row matches or the query fails.
            if(users.size()>0){
                return users.get(0).getAvatar_url();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 根据mobile查询User对象
    public User searchUserData(String mobile) {
        try {
            List<User> users = helper.getUserDao().queryBuilder()
                    .where().eq("mobile",mobile).query();
            if(users.size()>0){
                return users.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteUser(String mobile) {
        try {
            List<User> users = helper.getUserDao().queryBuilder()
                    .where().eq("mobile", mobile).query();
            // The caller must make sure a row with this mobile exists: with none, get(0) throws
            // IndexOutOfBoundsException, which is not caught here.
            int id = users.get(0).getId();
            helper.getUserDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllUser() {
        try {
            // A delete builder with no where clause removes every row of the table.
            helper.getUserDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
