/*
 * Makes this fragment the click listener for the three notice entries, each of which starts its
 * own activity, and shows the unread comment count from SettingsStore. The count is read again on
 * every onResume, so returning from CommentMeActivity shows the current value. The static instance
 * is set when the view is built.
 */
package fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import base.BaseFragment;

import com.bds.gzs.app.R;
import com.example.wls.demo.AttentionMeActivity;
import com.example.wls.demo.CollectionMeActivity;
import com.example.wls.demo.CommentMeActivity;

import util.SettingsStore;

/**
 * The notices tab: entries to who followed me, who collected my posts and who commented on
 * them; the comment entry shows the number of unread comments.
 */
public class InformationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the fragment whose view was built most recently.
     */
    public static InformationFragment instance = null;
    private TextView unreadCommentView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        instance = this;
        ((TextView) parentView.findViewById(R.id.title_view)).setText(R.string.information_title);
        parentView.findViewById(R.id.info_attention).setOnClickListener(this);
        parentView.findViewById(R.id.info_collection).setOnClickListener(this);
        parentView.findViewById(R.id.info_comment).setOnClickListener(this);
        unreadCommentView = (TextView) parentView.findViewById(R.id.info_comment_unread);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the update while no view is bound, as after onDestroyView has cleared the field.
        if (unreadCommentView == null) {
            return;
        }
        int unread = SettingsStore.getInstance().getUnreadComment();
        unreadCommentView.setText(String.valueOf(unread));
        // Zero or less hides the badge; otherwise the badge shows the number, for example 3.
        unreadCommentView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each id opens one activity, and clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.info_attention:
                startActivity(new Intent(getActivity(), AttentionMeActivity.class));
                break;
            case R.id.info_collection:
                startActivity(new Intent(getActivity(), CollectionMeActivity.class));
                break;
            case R.id.info_comment:
                startActivity(new Intent(getActivity(), CommentMeActivity.class));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the destroyed view hierarchy be collected while the fragment
        // itself lives on.
        unreadCommentView = null;
    }
}
