/*
 * Lists daily tasks. Each MyTaskBean.TaskList row shows its name, description, logo and completion
 * rate, plus a button whose background and label depend on whether the task is done. Views are
 * inflated from fragment_day_task with the application context and reused through a holder kept in
 * the view's tag. Taps on the button go to the OnTaskClickListener set through setListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.MyTaskBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import imagelib.ImageLoader;

import java.util.List;

public class DailyTaskAdapter extends BaseAdapter {

    private List<MyTaskBean.TaskList> tasks;
    private LayoutInflater inflater;
    public OnTaskClickListener listener;

    public interface OnTaskClickListener {
        void onTaskClick(MyTaskBean.TaskList task);
    }

    public void setListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    public DailyTaskAdapter(List<MyTaskBean.TaskList> beans) {
        this.tasks = beans;
        inflater = LayoutInflater.from(AppContext.getInstance());
    }

    public void setTasks(List<MyTaskBean.TaskList> beans) {
        // A null list is ignored, and the current rows stay.
        if (beans != null) {
            this.tasks = beans;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyTaskBean.TaskList task = tasks.get(position);

        TaskViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_day_task, null);

            holder = new TaskViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }
        holder.readText.setText(task.getName());
        holder.descText.setText(task.getDesc());
        ImageLoader.loadThumbnail(AppContext.getInstance(), task.getLogo(), holder.iconImage, R.drawable.img_small);
        // is_done must be non-null. Only the exact string "1" counts as done and shows the
        // to_complete background with "已完成". Any other value shows has_been_complete with "去完成".
        if (task.getIs_done().equals("1")) {
            holder.gotoButton.setBackgroundResource(R.drawable.to_complete);
            holder.gotoButton.setText("已完成");
        } else {
            holder.gotoButton.setBackgroundResource(R.drawable.has_been_complete);
            holder.gotoButton.setText("去完成");
        }

        // The rate string is appended unchanged after the "完成" prefix.
        holder.okNumText.setText("完成" + task.getDone_rate());


        // A new listener is set on each bind, so a recycled button always reports the task now in
        // its row. The listener field is read at tap time, so setListener may be called after the
        // list is shown.
        holder.gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskClick(task);
                }
            }
        });

        return convertView;
    }


    class TaskViewHolder {
        public TaskViewHolder(View itemView) {
            gotoButton = (Button) itemView.findViewById(R.id.task_goto);
            iconImage = (ImageView) itemView.findViewById(R.id.task_icon);
            readText = (TextView) itemView.findViewById(R.id.daily_read);
            descText = (TextView) itemView.findViewById(R.id.daily_text);
            okNumText = (TextView) itemView.findViewById(R.id.daily_ok_num);
            container = itemView.findViewById(R.id.task_linear2_lin1);
        }

        Button gotoButton;
        ImageView iconImage;
        TextView readText, descText, okNumText;
        View container;
    }
}
