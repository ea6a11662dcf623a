/*
 * Lists today's tasks in a ListView and routes a tapped task to the screen where it can be done.
 * initView posts to the task list endpoint. The response fills DailyTaskAdapter and writes the
 * completion rate and points text into IntegralActivity.instance. A tap is matched by task name
 * and done flag, and whenever a screen is opened the points screen is closed.
 */
package fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import app.adapter.DailyTaskAdapter;

import base.BaseFragment;
import base.EventLogger;

import bean.MyTaskBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.ArticalDetailActivity;
import com.example.wls.demo.ChannelDetailActivity;
import com.example.wls.demo.IntegralActivity;
import com.example.wls.demo.MyInformationActivity;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.JsonCallback;
import httputils.request.HttpRequests;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import util.ApiConfig;
import util.ToastUtils;

/**
 * Serves as the adapter's task click listener.
 */
public class DayTaskFragment extends BaseFragment implements DailyTaskAdapter.OnTaskClickListener {
    private ListView listView;
    private DailyTaskAdapter adapter;
    /**
     * Replaced by the server's list once the response arrives.
     */
    private List<MyTaskBean.TaskList> tasks;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exchange;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        tasks = new ArrayList<>();
        // The request goes out before the adapter exists, and the callback uses adapter, so the
        // response has to be handled after initView returns.
        new HttpRequests(ApiConfig.Urls.myTaskListUrl).postParams(new HttpParams(), new TaskCallback(MyTaskBean.class), false);
        listView = (ListView) parentView.findViewById(R.id.listview);
        // Starts empty; setTasks later gives it the server's list.
        adapter = new DailyTaskAdapter(tasks);
        listView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void onTaskClick(MyTaskBean.TaskList task) {
        // Tasks are routed by their display name, so a name the server returns differently opens
        // nothing and leaves the points screen open.
        if (task.getName().equals("完成个人资料")) {
            // The profile task opens its screen whatever its done flag.
            startActivity(new Intent(getActivity(), MyInformationActivity.class));
        } else if (task.getName().equals("每日分享") || task.getName().equals("每日评论")) {
            // "0" means not done; any other value shows the already-done toast and returns without
            // closing.
            if (task.getIs_done().equals("0")) {
                // The task's value is passed as the thread id to open.
                startActivity(new Intent(getActivity(), ArticalDetailActivity.class).putExtra("thread_id", task.getValue()));
                // The share and comment tasks log different event names.
                if (task.getName().equals("每日分享")) {
                    EventLogger.logEvent(getActivity(), "TaskShare");
                } else {
                    EventLogger.logEvent(getActivity(), "TaskComment");

                }
            } else {
                ToastUtils.showToast(AppContext.getInstance(), "你已经完成该任务了");
                return;
            }

        } else if (task.getName().equals("发布帖子")) {
            // Same done check; here the value is passed as the group id of the channel to post in.
            if (task.getIs_done().equals("0")) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChannelDetailActivity.class);
                intent.putExtra("group_id", task.getValue());
                startActivity(intent);
                EventLogger.logEvent(getActivity(), "TaskWrite");
            } else {
                ToastUtils.showToast(AppContext.getInstance(), "你已经完成该任务了");
                return;
            }
        } else {
            // Any other name does nothing.
            return;
        }
        // Runs only once a task's screen has been opened, and needs IntegralActivity.instance to
        // be non-null.
        IntegralActivity.instance.close();
    }

    /**
     * Parses the body into the class it is given, MyTaskBean here.
     */
    private class TaskCallback<T> extends JsonCallback<T> {

        public TaskCallback(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // Adds nothing to the base error handling.
            super.onError(isFromCache, call, response, e);
        }

        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {
            MyTaskBean myTaskBean = (MyTaskBean) t;
            // The list field now points at the server's list, which the adapter is then given.
            tasks = myTaskBean.getList();
            adapter.setTasks(tasks);
            // Needs IntegralActivity.instance to be non-null; the top section supplies the done
            // rate and the claimed and still-claimable points shown in the header.
            IntegralActivity.instance.setTaskText(myTaskBean.getTop().getDone_rate(), "今日已领取" + myTaskBean.getTop().getIntegral_true() + "积分，还可以领取" + myTaskBean.getTop().getIntegral_false() + "积分");
        }
    }
}
