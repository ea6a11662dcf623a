/*
 * Pops up a centered list of channels, writes the picked channel's name into a caller's TextView,
 * reports the channel's id and then closes. The constructor sizes the window and shows it at once,
 * and showing makes Dialog run onCreate, where the list is built from the given channels. A
 * listener set with setCallback after construction still receives the pick, because it is read
 * only at click time. Closing goes through the handler, which dismisses once and clears the dialog
 * field so that later messages do nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bean.ChannelBean;

import com.bds.gzs.app.R;

import java.util.List;

import util.DensityUtils;

public class ChannelChooserDialog extends Dialog {
    private Dialog dialog;
    private Context context;
    private TextView targetView,titleView;
    private ListView listView;
    private String title;
    private List<ChannelBean> channels;
    private ChannelAdapter adapter;
    /**
     * Optional; when it is null, a pick still fills the target view and closes the dialog.
     */
    public ChannelSelectListener callback;

    public void setCallback(ChannelSelectListener callback) {
        this.callback = callback;
    }

    public ChannelChooserDialog(Context context, int theme, TextView target, String title, List<ChannelBean> channels) {
        super(context, theme);
        this.context = context;
        targetView = target;
        this.title = title;
        this.channels = channels;
        dialog = this;
        initWindow();
    }

    /**
     * Created on the constructing thread, so it uses that thread's Looper and the dismissal runs
     * after the current click callback returns; nulling dialog turns any repeated message into a
     * no-op.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_channel);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(title);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ChannelAdapter(channels);
        // Caps the list at seven rows: with 10 channels and dipToPx returning 80 for 40, the
        // height becomes 560 and the remaining rows scroll; seven or fewer channels keep the
        // layout's own height.
        if (channels.size() > 7) {
            listView.getLayoutParams().height = DensityUtils.dipToPx(context, 40.0F) * 7;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The shown name is read back from the row view, while the id comes from the bean
                // at the same position, so both rely on the adapter listing channels in the given
                // order.
                TextView text = (TextView) view.findViewById(R.id.item_tv);
                targetView.setText(text.getText().toString());
                if (callback != null) {
                    callback.onChannelSelected(String.valueOf(channels.get(i).getId()));
                }
                handler.sendMessage(new Message());
            }
        });
    }

    /**
     * Holds the caller's list reference; getItem and getItemId both return the position itself,
     * not the bean.
     */
    private class ChannelAdapter extends BaseAdapter {
        private List<ChannelBean> channelList;

        public ChannelAdapter(List<ChannelBean> entities) {
            channelList = entities;
        }

        @Override
        public int getCount() {
            return channelList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so item_tv is looked up once per
            // inflated row.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.dialog_tv, null);
                holder.label = (TextView) view.findViewById(R.id.item_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.label.setText(channelList.get(i).getName());
            return view;
        }

        class ViewHolder {
            TextView label;
        }
    }

    private void initWindow() {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public interface ChannelSelectListener {
        void onChannelSelected(final String id);
    }
}
