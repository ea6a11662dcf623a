/*
 * Shows the locally stored collected items as a list, opens the article detail screen when an item
 * is tapped, and can delete them all after a confirmation dialog. init reads all rows through
 * TuiCollectCacheHelper, reverses them and hands that same list object to CollectAdapter. Clearing
 * deletes the stored rows, empties the shared list in place and notifies the adapter. The
 * empty-content layout is shown whenever the list is or becomes empty.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.CollectAdapter;

import base.BaseActivity;

import com.bds.gzs.app.R;
import com.hyphenate.easeui.db.TuiCollectCache;
import com.hyphenate.easeui.db.TuiCollectCacheHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.recyclerUtils.MyRecyclerView;
import util.recyclerUtils.RecyclerDivider;
import util.recyclerUtils.RecyclerListeners;

public class CollectionMeActivity extends BaseActivity implements RecyclerListeners.ItemClickListener {

    private MyRecyclerView recyclerView;
    private TextView titleView;
    private TextView rightTextView;
    private CollectAdapter adapter;
    /**
     * The same list instance is held by CollectAdapter, so clearing it in place and calling
     * notifyDataSetChanged empties the screen; assigning a new list here would not reach the
     * adapter.
     */
    private List<TuiCollectCache> caches;
    private TuiCollectCacheHelper cacheHelper;
    private LinearLayout nullLayout;

    @Override
    protected int getViewResid() {
        return R.layout.activity_message_layout;
    }

    @Override
    public void init() {
        caches = new ArrayList<>();
        cacheHelper = new TuiCollectCacheHelper(getApplicationContext());
        caches = cacheHelper.queryList();
        // Display order is the reverse of what queryList returns; for example, rows A, B, C are
        // shown as C, B, A.
        Collections.reverse(caches);
        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText("收藏我的");
        rightTextView = (TextView) findViewById(R.id.bt_right_tv);
        rightTextView.setText(getString(R.string.clear));
        nullLayout = (LinearLayout) findViewById(R.id.content_null);
        // Hidden by default and made visible below only when nothing was loaded.
        nullLayout.setVisibility(View.GONE);
        recyclerView = (MyRecyclerView) findViewById(R.id.attention_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerDivider(this, LinearLayoutManager.HORIZONTAL));
        adapter = new CollectAdapter(this,caches);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        if (caches.size() == 0) {
            nullLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on the clicked view id: the left button closes the screen and the right button
     * asks before clearing; any other id does nothing.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.bt_right_to:
                // No dialog is offered when there is nothing to clear.
                if (caches.size() > 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("确定清空数据?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    nullLayout.setVisibility(View.VISIBLE);
                                    // Stored rows are deleted first, then the shared list is
                                    // emptied and the adapter redrawn, so the screen and storage
                                    // both end up empty.
                                    cacheHelper.deleteAllPush();
                                    caches.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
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
    public void onItemClick(View view, int position, Object object) {
        final TuiCollectCache cache = (TuiCollectCache) object;
        // intent is a field from the base class and is reused on every click, so its thread_id
        // extra is overwritten each time before starting the detail screen.
        intent.setClass(this, ArticalDetailActivity.class);
        intent.putExtra("thread_id", cache.getThread_id());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, Object object) {

    }
}
