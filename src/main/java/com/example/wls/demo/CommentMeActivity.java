/*
 * Shows the locally stored "comments on me" records from TuiComentCacheHelper, in the reverse of
 * the order queryList returns them. Opening the screen sets the unread-comment count in
 * SettingsStore to zero. The clear button wipes the in-memory list and the stored records after a
 * confirmation, and tapping an entry opens that thread's detail screen.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.CommentAdapter;

import base.BaseActivity;

import com.bds.gzs.app.R;
import com.hyphenate.easeui.db.TuiComentCache;
import com.hyphenate.easeui.db.TuiComentCacheHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.SettingsStore;
import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerDivider;
import util.recyclerUtils.RecyclerListeners;

public class CommentMeActivity extends BaseActivity implements RecyclerListeners.ItemClickListener {

    private CommentAdapter commentAdapter;
    private TextView titleView, clearTextView;
    /**
     * Set to the running screen in init and not cleared anywhere in this class.
     */
    public static CommentMeActivity instance = null;
    private MyRecyclerView recyclerView;
    /**
     * The same list is given to the adapter, so clearing it and notifying empties the view.
     */
    public List<TuiComentCache> comments;
    private LinearLayout emptyLayout;
    private TuiComentCacheHelper cacheHelper;

    @Override
    protected int getViewResid() {
        return R.layout.activity_message_layout;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void init() {
        instance = this;
        comments = new ArrayList<>();
        cacheHelper = new TuiComentCacheHelper(getApplicationContext());
        // The empty list above is replaced by the query result, which is then reversed in place.
        comments = cacheHelper.queryList();
        Collections.reverse(comments);
        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText("评论我的");
        clearTextView = (TextView) findViewById(R.id.bt_right_tv);
        clearTextView.setText(getString(R.string.clear));
        emptyLayout = (LinearLayout) findViewById(R.id.content_null);
        emptyLayout.setVisibility(View.GONE);
        // The empty view is shown only when the cache returned no records.
        if (comments.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerDivider(this,
                LinearLayoutManager.HORIZONTAL));
        commentAdapter = new CommentAdapter(this, comments);
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setOnItemClickListener(this);
        // Opening the screen counts every stored comment as read.
        SettingsStore.getInstance().setUnreadComment(0);
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // With no records the clear button does nothing; otherwise a yes/no dialog asks
                // before anything is deleted.
                if (comments.size() > 0) {
                    new AlertDialog.Builder(this).setTitle("确定清空所有数据?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both the in-memory list and the stored records are cleared,
                                    // then the empty view is shown.
                                    comments.clear();
                                    cacheHelper.deleteAllPush();
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        // The adapter's item data is taken to be the TuiComentCache record, whose thread id is
        // passed as "thread_id".
        TuiComentCache comment = (TuiComentCache) data;
        startActivity(new Intent(this, ArticalDetailActivity.class).putExtra("thread_id", comment.getThread_id()));
    }

    @Override
    public void onItemLongClick(View view, int position, Object data) {

    }

}
