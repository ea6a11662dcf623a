/*
 * Lists the current user's drafts, which are stored locally and loaded through PushCacheHelper by
 * the user's phone number, and lets the user delete one or reopen it for editing. onDelete and
 * onEdit record the row in selectedPosition, and onActivityResult uses that row after the editing
 * screen returns. An isPush result removes the draft from the database and the list, and an
 * isUpdate result reloads the whole list. The empty layout replaces the list whenever the drafts
 * are null or none are left.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DraftBoxAdapter;

import base.BaseActivity;

import com.bds.gzs.app.R;
import com.hyphenate.easeui.db.PushCache;
import com.hyphenate.easeui.db.PushCacheHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.SettingsStore;

public class DraftBoxActivity extends BaseActivity implements DraftBoxAdapter.OnDraftActionListener {

    private ListView draftList;
    private LinearLayout emptyLayout;
    private DraftBoxAdapter draftAdapter;
    /**
     * The same list is given to the adapter, and setData is called again after each change.
     */
    private List<PushCache> drafts;
    /**
     * Row being deleted or edited, -1 when none; it is reset after a published draft is removed.
     */
    private int selectedPosition = -1;
    private PushCacheHelper pushCacheHelper;

    public static final int EDIT_REQUEST_CODE = 12;
    private static final String PRINT_TAG = "print";

    @Override
    protected int getViewResid() {
        return R.layout.activity_draft_box;
    }

    @Override
    protected void init() {
        super.init();
        pushCacheHelper = new PushCacheHelper(this);
        drafts = new ArrayList<>();
        // The helper's result replaces the list created just above.
        drafts = pushCacheHelper.searchAllPush(SettingsStore.getInstance().getUserPhone());
        draftList = (ListView) findViewById(R.id.draft_listview);
        draftAdapter = new DraftBoxAdapter(drafts);
        draftList.setAdapter(draftAdapter);
        draftAdapter.notifyDataSetChanged();
        draftAdapter.setOnDraftActionListener(this);

        ((TextView) findViewById(R.id.title_view)).setText(getString(R.string.draft));
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        emptyLayout = (LinearLayout) findViewById(R.id.content_null);
        ((ImageView) findViewById(R.id.no_neirong)).setImageResource(R.drawable.img_bra);

        // A null result and an empty list both show the empty layout.
        if (drafts == null) {
            draftList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (drafts.size() > 0) {
            draftList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            draftList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
        }
    }

    /**
     * Asks for confirmation and deletes the draft at position, first from the database keyed by
     * its current_time, then from the list.
     */
    @Override
    public void onDelete(final int position) {
        selectedPosition = position;
        new AlertDialog.Builder(this)
                .setTitle("您确定删除 《" + drafts.get(position).getTitle() + "》 这条文章？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is found by the draft's current_time, and the list
                        // entry is removed afterwards.
                        pushCacheHelper.deletePush(drafts.get(position).getCurrent_time());
                        drafts.remove(position);
                        draftAdapter.setData(drafts);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The modify button: it opens the draft again in its publishing screen (a draft with a cover
     * is a video), which reports back isPush or isUpdate.
     */
    @Override
    public void onEdit(int position) {
        selectedPosition = position;
        PushCache draft = drafts.get(position);
        Intent edit;
        // No head image means a picture draft: message_content holds comma-separated paths, so
        // "a.jpg,b.jpg" becomes the list [a.jpg, b.jpg]; otherwise message_content is the video
        // URL and head_img its cover.
        if (TextUtils.isEmpty(draft.getHead_img())) {
            edit = new Intent(this, PushPicturesActivity.class).putExtra("intent_selected_picture",
                    new ArrayList<>(Arrays.asList(TextUtils.split(draft.getMessage_content(), ","))));
        } else {
            edit = new Intent(this, PushVideoActivity.class).putExtra("videoUrl", draft.getMessage_content()).putExtra("pngUrl", draft.getHead_img());
        }
        // current_time goes to either screen so the draft it belongs to can be found again.
        startActivityForResult(edit.putExtra("classify_id", draft.getHead_account()).putExtra("title", draft.getTitle())
                .putExtra("current_time", draft.getCurrent_time()), EDIT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == EDIT_REQUEST_CODE || requestCode == EDIT_REQUEST_CODE) {
                boolean isPush = data.getBooleanExtra("isPush", false);
                boolean isUpdate = data.getBooleanExtra("isUpdate", false);
                // Relies on selectedPosition from onEdit to find the draft that was just
                // published.
                if (isPush) {
                    pushCacheHelper.deletePush(drafts.get(selectedPosition).getCurrent_time());
                    drafts.remove(selectedPosition);
                    draftAdapter.setData(drafts);
                    if (drafts == null) {
                        draftList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else if (drafts.size() > 0) {
                        draftList.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        draftList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    selectedPosition = -1;
                } else if (isUpdate) {
                    drafts.clear();
                    drafts = pushCacheHelper.searchAllPush(SettingsStore.getInstance().getUserPhone());
                    draftAdapter.setData(drafts);
                }
            }
        }
    }

}
