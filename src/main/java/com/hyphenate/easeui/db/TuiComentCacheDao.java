/*
 * Adds one TuiComentCache row via the shared DBHelper's comment DAO, looking the helper up per
 * call; an SQLException is caught and silently discarded.
 */
package com.hyphenate.easeui.db;

import android.content.Context;

import java.sql.SQLException;

public class  TuiComentCacheDao {
    private Context context;

    public TuiComentCacheDao(Context context) {
        this.context = context;
    }

    public void add(TuiComentCache tuiComentCache) {
        try {
            DBHelper.getHelper(context).getComentDao().create(tuiComentCache);
        } catch (SQLException e) {
            // TODO: handle exception
        }
    }
}
