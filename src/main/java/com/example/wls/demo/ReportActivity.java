/*
 * Lets the user report a thread by ticking any of nine reason check boxes and sending them to the
 * server. init reads the thread id from the launching intent and binds the views, DownLoadData
 * fills the title bar, and btnClick routes the back and send buttons. The send path first checks
 * that at least one box is ticked. submitReport then joins the labels of the ticked boxes with "|"
 * and posts them with the thread id. ReportCallback clears the shared reasonText on both outcomes
 * and closes the screen only on success.
 */
package com.example.wls.demo;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.model.HttpParams;

import httputils.callback.ActivityCallback;
import httputils.request.HttpRequests;

import util.ApiConfig;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ReportActivity extends BaseActivity {
    private TextView titleView;
    private TextView rightTextView;
    private CheckBox item1CheckBox;
    private CheckBox item2CheckBox;
    private CheckBox item3CheckBox;
    private CheckBox item4CheckBox;
    private CheckBox item5CheckBox;
    private CheckBox item6CheckBox;
    private CheckBox item7CheckBox;
    private CheckBox item8CheckBox;
    private CheckBox item9CheckBox;
    /**
     * Overwritten in init by the "thread_id" intent extra, so it holds null when the intent lacks
     * that extra, despite the "" initial value.
     */
    private String threadId = "";
    /**
     * Built up in submitReport and set back to null by both callback paths, so each new submission
     * starts from null instead of appending to earlier reasons.
     */
    private String reasonText;

    @Override
    protected int getViewResid() {
        return R.layout.activity_report_layout;
    }

    @Override
    protected void init() {
        threadId = getIntent().getStringExtra("thread_id");
        titleView = (TextView) findViewById(R.id.title_view);
        rightTextView = (TextView) findViewById(R.id.bt_right_tv);
        item1CheckBox = (CheckBox) findViewById(R.id.report_item1);
        item2CheckBox = (CheckBox) findViewById(R.id.report_item2);
        item3CheckBox = (CheckBox) findViewById(R.id.report_item3);
        item4CheckBox = (CheckBox) findViewById(R.id.report_item4);
        item5CheckBox = (CheckBox) findViewById(R.id.report_item5);
        item6CheckBox = (CheckBox) findViewById(R.id.report_item6);
        item7CheckBox = (CheckBox) findViewById(R.id.report_item7);
        item8CheckBox = (CheckBox) findViewById(R.id.report_item8);
        item9CheckBox = (CheckBox) findViewById(R.id.report_item9);
    }

    @Override
    protected void DownLoadData() {
        // Only sets the title bar: text size 18, the title text and the right button's label, all
        // from resources.
        titleView.setTextSize(18);
        titleView.setText(com.bds.gzs.app.R.string.report_cause);
        rightTextView.setText(com.bds.gzs.app.R.string.send);
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case com.bds.gzs.app.R.id.bt_left_back:
                finish();
                break;
            case com.bds.gzs.app.R.id.bt_right_to:
                // Send is refused with a toast when all nine boxes are unchecked, so submitReport
                // always appends at least one label.
                if (!item1CheckBox.isChecked() && !item2CheckBox.isChecked() && !item3CheckBox.isChecked()
                        && !item4CheckBox.isChecked() && !item5CheckBox.isChecked() && !item6CheckBox.isChecked()
                        && !item7CheckBox.isChecked() && !item8CheckBox.isChecked() && !item9CheckBox.isChecked()) {
                    Toast.makeText(AppContext.getInstance(), "请选择举报内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitReport();
                break;
        }
    }

    /**
     * Labels are appended in box order 1 to 9, each preceded by "|". Example: with boxes 2 and 5
     * ticked and reasonText null, the result is "null|B|E", which the cleanup below turns into
     * "B|E". With boxes 1 and 3 ticked, box 1 sets the start directly and gives "A|C".
     */
    public void submitReport() {
        if (item1CheckBox.isChecked()) {
            // Assignment rather than append, so box 1, when ticked, always starts the string
            // without a leading separator.
            reasonText = item1CheckBox.getText().toString();
        }
        if (item2CheckBox.isChecked()) {
            reasonText = reasonText + "|" + item2CheckBox.getText().toString();
        }
        if (item3CheckBox.isChecked()) {
            reasonText = reasonText + "|" + item3CheckBox.getText().toString();
        }
        if (item4CheckBox.isChecked()) {
            reasonText = reasonText + "|" + item4CheckBox.getText().toString();
        }
        if (item5CheckBox.isChecked()) {
            reasonText = reasonText + "|" + item5CheckBox.getText().toString();
        }
        if (item6CheckBox.isChecked()) {
            reasonText = reasonText + "|" + item6CheckBox.getText().toString();
        }
        if (item7CheckBox.isChecked()) {
            reasonText = reasonText + "|" + item7CheckBox.getText().toString();
        }
        if (item8CheckBox.isChecked()) {
            reasonText = reasonText + "|" + item8CheckBox.getText().toString();
        }
        if (item9CheckBox.isChecked()) {
            reasonText = reasonText + "|" + item9CheckBox.getText().toString();
        }
        // When the first item is unchecked the concatenation starts with "null|"
        if (reasonText.contains("null|")) {
            reasonText = reasonText.replace("null|", "");
        }
        // Both values go out as form parameters, and the full parameter set is also written to the
        // error log.
        HttpParams params = new HttpParams();
        params.put("reason", reasonText);
        params.put("thread_id", threadId);
        Log.e("params", params.toString());
        new HttpRequests(ApiConfig.Urls.reportThreadUrl).postParams(params, new ReportCallback(this, String.class), false);
    }

    /**
     * Bound to this activity through ActivityCallback. Its handlers write to the outer reasonText
     * and call the outer finish().
     */
    private class ReportCallback<T> extends ActivityCallback<T> {

        public ReportCallback(Activity activity, Class<T> clazz) {
            super(activity, clazz);
        }

        @Override
        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            super.onError(isFromCache, call, response, e);
            // Runs the base error handling, then shows its message. reasonText is cleared so a
            // retry rebuilds the string from the boxes, and the screen stays open.
            Toast.makeText(AppContext.getInstance(), getMessage(), Toast.LENGTH_SHORT).show();
            reasonText = null;
        }

        @Override
        public void onResponse(boolean isFromCache, T src, Request request, @Nullable Response response) {
            // On success it shows a toast, clears the reason and closes the report screen.
            Toast.makeText(AppContext.getInstance(), "举报成功", Toast.LENGTH_SHORT).show();
            reasonText = null;
            finish();
        }
    }
}
