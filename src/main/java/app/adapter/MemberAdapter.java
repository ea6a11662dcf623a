/*
 * Binds member rows for a group's management list, each with an avatar, a name or id-based label,
 * a description with a fallback text, and a button that toggles whether the member may post.
 * Confirming the dialog posts type, group_id and user_id to a server URL. The tapped position and
 * button are kept in adapter fields so MemberAllowPostCallback can flip allow_post and restyle
 * that button once the server replies. Row 0 never shows the toggle.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.ForumUsersBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;
import imagelib.ImageLoader;
import util.ApiConfig;
import util.ToastUtils;
import util.recyclerUtils.BaseViewHolder;
import util.recyclerUtils.RecyclerListeners;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @描述 管理：成员适配器
 */
public class MemberAdapter extends RecyclerListeners<ForumUsersBean> {

    /**
     * Sent as group_id with every toggle request.
     */
    private String groupId = "";
    /**
     * Row last confirmed in the dialog; the callback reads this field when the response arrives.
     */
    private int position;
    /**
     * Button restyled by the callback; it is assigned when tapped and again on confirmation.
     */
    private Button allowPostButton;

    public MemberAdapter(Context context, List<ForumUsersBean> dataList, String groupId) {
        super(context, dataList);
        this.groupId = groupId;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_control_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, final int position) {
        final MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        final ForumUsersBean user = dataList.get(position);
        ImageLoader.loadAvatar(AppContext.getInstance(), user.getAvatar(),
                memberViewHolder.headView);
        final String title;
        if (TextUtils.isEmpty(user.getUsername())) {
            // With no username the label is the prefix followed by the member's id, so the dialog
            // message always names someone.
            title = "用户" + user.getId();
        } else {
            title = user.getUsername();
        }
        memberViewHolder.nameView.setText(title);
        if (TextUtils.isEmpty(user.getDescribe())) {
            memberViewHolder.contentView.setText("这人很懒,什么也没留下");
        } else {
            memberViewHolder.contentView.setText(user.getDescribe());
        }
        // Row 0 hides the button and the time view entirely; other rows keep the time view's space
        // but leave it invisible.
        memberViewHolder.toTopButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        memberViewHolder.timeView.setVisibility(position == 0 ? View.GONE : View.INVISIBLE);
        // allow_post "1" means the member may post, so the button offers a ban; any other value
        // offers to lift it.
        memberViewHolder.toTopButton.setBackgroundResource(user.getAllow_post().equals("1") ? R.drawable.control_ban : R.drawable.has_been_complete);
        memberViewHolder.toTopButton.setText(user.getAllow_post().equals("1") ? "禁止发帖" : "取消禁止");
        memberViewHolder.toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read at tap time, so once a toggle succeeds the dialog wording
                // follows the new state without a rebind.
                String action = user.getAllow_post().equals("1") ? "确定禁止" : "取消禁止";
                allowPostButton = memberViewHolder.toTopButton;
                new AlertDialog.Builder(context).setMessage(action + " ‘" + title + "’ 发帖")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MemberAdapter.this.position = position;
                                MemberAdapter.this.allowPostButton = memberViewHolder.toTopButton;
                                HttpParams params = new HttpParams();
                                // Requests the opposite state: type "1" bans a member who may post,
                                // "0" lifts the ban.
                                if (user.getAllow_post().equals("1")) {
                                    params.put("type", "1");
                                } else {
                                    params.put("type", "0");
                                }
                                params.put("group_id", groupId);
                                params.put("user_id", user.getId());
                                // The button changes only when MemberAllowPostCallback.onResponse
                                // runs, not when the dialog closes.
                                new HttpRequests(ApiConfig.Urls.disablePostUrl).postParams(params, new MemberAllowPostCallback(String.class), false);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    class MemberViewHolder extends BaseViewHolder {

        TextView nameView;

        TextView contentView;

        TextView timeView;

        ImageView headView;

        Button toTopButton;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            headView = (ImageView) itemView.findViewById(R.id.head);
            toTopButton = (Button) itemView.findViewById(R.id.to_top);
        }
    }

    /**
     * Handles the toggle response; errors keep the base handling and then toast getMessage().
     */
    private class MemberAllowPostCallback<T> extends JsonCallback<T> {

        public MemberAllowPostCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            ToastUtils.showToast(AppContext.getInstance(), getMessage());
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            // Tests for "0": a member barred from posting becomes "1" with the ban label, and any
            // other value, including "1", becomes "0" with the lift label; only text and
            // background change, as in onBindHolder.
            if (dataList.get(position).getAllow_post().equals("0")) {
                allowPostButton.setText("禁止发帖");
                dataList.get(position).setAllow_post("1");
                allowPostButton.setBackgroundResource(R.drawable.control_ban);
            } else {
                allowPostButton.setText("取消禁止");
                dataList.get(position).setAllow_post("0");
                allowPostButton.setBackgroundResource(R.drawable.has_been_complete);
            }
        }
    }
}
