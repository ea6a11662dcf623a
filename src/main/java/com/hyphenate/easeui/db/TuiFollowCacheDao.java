/*
 * Adds one TuiFollowCache row using the follow DAO from the shared DBHelper, fetched on every
 * call; any SQLException is caught and ignored silently.
 */
package com.hyphenate.easeui.db;

import android.content.Context;

import java.sql.SQLException;

public class TuiFollowCacheDao {
    private Context context;

    public TuiFollowCacheDao(Context context) {
        this.context = context;
    }

    public void add(TuiFollowCache tuiFollowCache) {
        try {
            DBHelper.getHelper(context).getTuiFollowDao().create(tuiFollowCache);
        } catch (SQLException e) {
            // TODO: handle exception
        }
    }
}
