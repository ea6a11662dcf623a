/*
 * Filter settings screen. Three RangeSeekbars pick a time limit, a distance limit and an age
 * range, and three radio buttons pick "1", "0" or "不限". initViews reads the stored choices from
 * SettingsStore and saves "无限" and "15-50+" when they are empty. It places each cursor by matching
 * the stored text against the string arrays loaded in init. Dragging a cursor or clicking a radio
 * only changes the TextViews and the minAge, maxAge and sex fields. Nothing is saved until
 * the confirm button, which writes the displayed texts back, asks RefreshPageFragment to refresh
 * if an instance exists, and closes the screen.
 */
package com.example.wls.demo;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import base.BaseActivity;

import custem.RangeSeekbar;

import fragment.RefreshPageFragment;

import util.DensityUtils;
import util.SettingsStore;

public class SaiXuanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Labels from resource arrays; seekbar index i corresponds to options[i], which is how the
     * stored texts are turned back into cursor positions.
     */
    private String[] timeOptions;
    private String[] distanceOptions;
    private String[] ageOptions;
    private TextView timeTextView;
    private TextView distanceTextView;
    private TextView ageTextView;
    private RadioButton radioFemale;
    private RadioButton radioMale;
    private RadioButton radioUnlimited;
    /**
     * Default age bounds, replaced from the stored "min-max" string in initViews and by cursor
     * drags afterwards.
     */
    private String minAge = "15";
    private String maxAge = "50+";
    /**
     * Holds the radio choice as the exact string later saved with setXuanSex: "1", "0" or "不限".
     */
    private String sex = "不限";

    @Override
    protected int getViewResid() {
        return com.bds.gzs.app.R.layout.sai_xuan;
    }

    @Override
    protected void init() {
        // The three arrays are loaded before initViews runs, because initViews scans them to place
        // the cursors.
        super.init();
        TextView titleView = (TextView) findViewById(com.bds.gzs.app.R.id.title_view);
        titleView.setText("筛选设置");
        TextView btnRight = (TextView) findViewById(com.bds.gzs.app.R.id.bt_right_tv);
        btnRight.setText("确定");
        btnRight.setTextColor(getResources().getColor(com.bds.gzs.app.R.color.title_green_color));
        Resources res = getResources();
        timeOptions = res.getStringArray(com.bds.gzs.app.R.array.markArrayTime);
        distanceOptions = res.getStringArray(com.bds.gzs.app.R.array.markArrayDistance);
        ageOptions = res.getStringArray(com.bds.gzs.app.R.array.markArrayAge);
        radioFemale = (RadioButton) findViewById(com.bds.gzs.app.R.id.radio1);
        radioMale = (RadioButton) findViewById(com.bds.gzs.app.R.id.radio2);
        radioUnlimited = (RadioButton) findViewById(com.bds.gzs.app.R.id.radio3);
        radioFemale.setOnClickListener(this);
        radioMale.setOnClickListener(this);
        radioUnlimited.setOnClickListener(this);
        initViews();
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    public void btnClick(View v) {
        switch (v.getId()) {
            case com.bds.gzs.app.R.id.bt_left_back:
                finish();
                break;
            case com.bds.gzs.app.R.id.bt_right_to:
                // What gets stored is the visible text, not an index, so a value restores a cursor
                // next time only if it exactly equals an array entry.
                SettingsStore.getInstance().setXuanTime(timeTextView.getText().toString());
                SettingsStore.getInstance().setXuanDistance(distanceTextView.getText().toString());
                SettingsStore.getInstance().setXuanAge(ageTextView.getText().toString());
                SettingsStore.getInstance().setXuanSex(sex);
                // The static instance may be null when that fragment does not exist; the check
                // skips the refresh in that case.
                if (RefreshPageFragment.instance != null) {
                    RefreshPageFragment.instance.refresh();
                }
                finish();
                break;
        }
    }

    private void initViews() {
        timeTextView = (TextView) findViewById(com.bds.gzs.app.R.id.time_tv);
        distanceTextView = (TextView) findViewById(com.bds.gzs.app.R.id.distance_tv);
        ageTextView = (TextView) findViewById(com.bds.gzs.app.R.id.age_tv);
        // First run, or cleared settings: the default is shown and saved at once, so the store is
        // never left empty for this key.
        if (TextUtils.isEmpty(SettingsStore.getInstance().getXuanTime())) {
            timeTextView.setText("无限");
            SettingsStore.getInstance().setXuanTime("无限");
        } else {
            timeTextView.setText(SettingsStore.getInstance().getXuanTime());
        }
        if (TextUtils.isEmpty(SettingsStore.getInstance().getXuanDistance())) {
            distanceTextView.setText("无限");
            SettingsStore.getInstance().setXuanDistance("无限");
        } else {
            distanceTextView.setText(SettingsStore.getInstance().getXuanDistance());
        }
        if (TextUtils.isEmpty(SettingsStore.getInstance().getXuanAge())) {
            ageTextView.setText("15-50+");
            SettingsStore.getInstance().setXuanAge("15-50+");
        } else {
            // Parsing splits on "-" and keeps the open-ended "+", so each bound matches its array
            // entry: "20-35" gives min "20" and max "35"; "15-50+" gives "15" and "50+". A stored
            // value without "-" leaves temp with one element, and temp[1] then throws.
            String age = SettingsStore.getInstance().getXuanAge();
            ageTextView.setText(age);
            String[] temp = age.split("-");
            minAge = temp[0];
            maxAge = temp[1];
        }
        RangeSeekbar sb_time = (RangeSeekbar) findViewById(com.bds.gzs.app.R.id.at_dragView_time);
        // One-way bar: the left cursor is pinned at index 0 and only the right cursor moves, so
        // the time label always comes from the right side.
        sb_time.setTwoWay(false);
        sb_time.setLeftSelection(0);
        // If the stored text matches no entry, setRightSelection is never called and the bar keeps
        // whatever position RangeSeekbar defaults to.
        for (int i = 0; i < timeOptions.length; i++) {
            if (timeTextView.getText().toString().equals(timeOptions[i])) {
                sb_time.setRightSelection(i);
                break;
            }
        }
        // 20 dp of horizontal padding, converted to pixels for the current screen density; the
        // same padding is used on all three bars.
        sb_time.setPadding(DensityUtils.dipToPx(AppContext.getInstance(), 20.0F), 0,
                DensityUtils.dipToPx(AppContext.getInstance(), 20.0F), 0);
        sb_time.setOnCursorChangeListener(new RangeSeekbar.OnCursorChangeListener() {
            @Override
            public void onLeftCursorChanged(int select_index, String message) {

            }

            @Override
            public void onRightCursorChanged(int select_index, String message) {
                // message is the label at the new index and is shown as-is; it is saved only when
                // the user confirms.
                timeTextView.setText(message);
            }
        });
        RangeSeekbar sb_distance = (RangeSeekbar) findViewById(com.bds.gzs.app.R.id.at_dragView_distance);
        sb_distance.setTwoWay(false);
        sb_distance.setLeftSelection(0);
        for (int i = 0; i < distanceOptions.length; i++) {
            if (distanceTextView.getText().toString().equals(distanceOptions[i])) {
                sb_distance.setRightSelection(i);
                break;
            }
        }
        sb_distance.setPadding(DensityUtils.dipToPx(AppContext.getInstance(), 20.0F), 0,
                DensityUtils.dipToPx(AppContext.getInstance(), 20.0F), 0);
        sb_distance.setOnCursorChangeListener(new RangeSeekbar.OnCursorChangeListener() {
            @Override
            public void onLeftCursorChanged(int select_index, String message) {

            }

            @Override
            public void onRightCursorChanged(int select_index, String message) {
                distanceTextView.setText(message);
            }
        });
        RangeSeekbar sb_age = (RangeSeekbar) findViewById(com.bds.gzs.app.R.id.at_dragView_age);
        // Two-way bar: both cursors move, giving the lower and upper age.
        sb_age.setTwoWay(true);
        // Min and max are looked up in separate scans, so each cursor is placed only if its own
        // value matches an entry.
        for (int i = 0; i < ageOptions.length; i++) {
            if (minAge.equals(ageOptions[i])) {
                sb_age.setLeftSelection(i);
                break;
            }
        }
        for (int i = 0; i < ageOptions.length; i++) {
            if (maxAge.equals(ageOptions[i])) {
                sb_age.setRightSelection(i);
                break;
            }
        }
        sb_age.setPadding(DensityUtils.dipToPx(AppContext.getInstance(), 20.0F), 0,
                DensityUtils.dipToPx(AppContext.getInstance(), 20.0F), 0);
        sb_age.setOnCursorChangeListener(new RangeSeekbar.OnCursorChangeListener() {
            @Override
            public void onLeftCursorChanged(int select_index, String message) {
                // Each side updates only its own field and then rebuilds the whole label. After
                // any drag the text is therefore "min-max", for example "18-40".
                minAge = message;
                ageTextView.setText(minAge + "-" + maxAge);
            }

            @Override
            public void onRightCursorChanged(int select_index, String message) {
                maxAge = message;
                ageTextView.setText(minAge + "-" + maxAge);
            }
        });
        // The stored value checks exactly one radio and sets sex to match. A non-empty value
        // other than "0", "1" or "不限" matches no branch, so the radios keep their layout state and
        // sex stays "不限".
        if (SettingsStore.getInstance().getXuanSex().equals("0")) {
            radioFemale.setChecked(false);
            radioMale.setChecked(true);
            radioUnlimited.setChecked(false);
            sex = "0";
        } else if (SettingsStore.getInstance().getXuanSex().equals("1")) {
            radioFemale.setChecked(true);
            radioMale.setChecked(false);
            radioUnlimited.setChecked(false);
            sex = "1";
        } else if (SettingsStore.getInstance().getXuanSex().equals("不限") || TextUtils.isEmpty(SettingsStore.getInstance().getXuanSex())) {
            radioFemale.setChecked(false);
            radioMale.setChecked(false);
            radioUnlimited.setChecked(true);
            sex = "不限";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.bds.gzs.app.R.id.radio1:
                radioFemale.setChecked(true);
                radioMale.setChecked(false);
                radioUnlimited.setChecked(false);
                sex = "1";
                break;
            case com.bds.gzs.app.R.id.radio2:
                radioFemale.setChecked(false);
                radioMale.setChecked(true);
                radioUnlimited.setChecked(false);
                sex = "0";
                break;
            case com.bds.gzs.app.R.id.radio3:
                radioFemale.setChecked(false);
                radioMale.setChecked(false);
                radioUnlimited.setChecked(true);
                sex = "不限";
                break;
        }
    }
}
