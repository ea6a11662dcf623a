/*
 * Shows a bottom-anchored two-level picker: the left list holds the channels, the right list the
 * second-level entries of the channel last tapped on the left. Tapping a right entry writes its
 * name into the given TextView and, when a callback is set, reports its name and id and closes.
 * The two list listeners share selectedIndex: the left one sets it, the right one reads it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ChannelSecondAdapter;
import app.adapter.ChoiceListAdapter;

import bean.ChannelBean;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;

import java.util.List;

public class ChannelSelectDialog extends Dialog {

	private Dialog dialog;

	private Context context;

	private ListView leftList;
	private ListView rightList;
	private ChoiceListAdapter leftAdapter;
	private ChannelSecondAdapter rightAdapter;

	private ChannelCallback callback;
	private List<ChannelBean> channels;
	private TextView selectedView;
	/**
	 * Starts at 0 because the right list is first filled from channel 0, so a right tap before any
	 * left tap resolves against that channel.
	 */
	private int selectedIndex  = 0;

	public ChannelSelectDialog(Context context, int theme, List<ChannelBean> channels, TextView selectedView) {
		super(context, theme);
		this.context = context;
		this.dialog = this;
		this.channels = channels;
		this.selectedView = selectedView;
		setWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choice);

		leftList = (ListView) findViewById(R.id.left_listview);
		rightList = (ListView) findViewById(R.id.right_listview);
		leftAdapter = new ChoiceListAdapter(channels);
		// channels.get(0) means an empty channel list fails here, while the dialog is first being
		// shown.
		rightAdapter = new ChannelSecondAdapter(channels.get(0).getSecond());
		leftList.setAdapter(leftAdapter);
		rightList.setAdapter(rightAdapter);
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
		leftList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping left row 2 sets selectedIndex to 2 and swaps the right list
				// to channel 2's entries, so a following tap on right row 1 resolves to
				// channels.get(2).getSecond().get(1).
				selectedIndex = position;
				leftAdapter.setSelectedPosition(position);
				rightAdapter.setSeconds(channels.get(position).getSecond());
			}
		});

		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name is written even with no callback set, and in that case the dialog stays
				// open until back or an outside tap.
				selectedView.setText(channels.get(selectedIndex).getSecond().get(position).getName());
				if (callback != null) {
					callback.onChannelPicked(channels.get(selectedIndex).getSecond().get(position).getName(), channels.get(selectedIndex).getSecond().get(position).getId());
					handler.sendMessage(new Message());
				}
			}
		});

		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						handler.sendMessage(new Message());
					}
				});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	};

	private void setWindow() {
		Window dialogWindow = dialog.getWindow();
		View decorView = dialogWindow.getDecorView();
		decorView.setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Integer math: a screenHeight of 1920 gives 1920 * 2 / 3 = 1280 pixels.
		lp.height = AppContext.screenHeight * 2 / 3;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.choice_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void setCallback(ChannelCallback callback) {
		this.callback = callback;
	}

	public interface ChannelCallback {
		public void onChannelPicked(String name, String id);
	}
}
