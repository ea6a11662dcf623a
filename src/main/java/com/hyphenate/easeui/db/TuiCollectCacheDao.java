/*
 * Adds one TuiCollectCache row through the shared DBHelper's collect DAO, fetching the helper on
 * each call; an SQLException is swallowed without any logging.
 */
package com.hyphenate.easeui.db;

import android.content.Context;

import java.sql.SQLException;

public class TuiCollectCacheDao {
    private Context context;

    public TuiCollectCacheDao(Context context) {
        this.context = context;
    }

    public void add(TuiCollectCache tuiCollectCache) {
        try {
            DBHelper.getHelper(context).getCollectDao().create(tuiCollectCache);
        } catch (SQLException e) {
            // TODO: handle exception
        }
    }

}
