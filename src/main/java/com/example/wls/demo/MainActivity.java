/*
 * Hosts five tab fragments in one container and switches among them with a radio group. onCreate
 * adds all five hidden in one transaction. Checking the first button then fires onCheckedChanged,
 * which maps the button id to its index and shows that tab while hiding the previous one. The
 * static instance lets other code reach the live activity until it is destroyed.
 */
package com.example.wls.demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.bds.gzs.app.R;

import bean.PersonBeen;
import fragment.CaegoryFragment;
import fragment.InformationFragment;
import fragment.MineFragment;
import fragment.RecommendFragment;
import fragment.RefreshPageFragment;

/**
 * 主界面：发现、推荐、社群、消息、我的 五个页签。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no main screen exists.
     */
    public static MainActivity instance;
    private final Fragment[] tabs = new Fragment[5];
    private final int[] tabIds = {R.id.tab_discover, R.id.tab_news, R.id.tab_channel, R.id.tab_info, R.id.tab_mine};
    /**
     * Index of the visible tab. It is -1 before the first tab is shown, so the first showTab has
     * nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        tabs[0] = new RefreshPageFragment();
        tabs[1] = new RecommendFragment();
        tabs[2] = new CaegoryFragment();
        tabs[3] = new InformationFragment();
        tabs[4] = new MineFragment();
        // Every tab lives from the start (hidden until chosen), so MineFragment keeps the user's
        // profile (AppContext's PersonBeen) current on each resume for the screens that read it.
        FragmentTransaction all = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) all.add(R.id.main_content, tab).hide(tab);
        // Runs synchronously, so all five fragments are already added before the check below
        // triggers showTab.
        all.commitNowAllowingStateLoss();
        RadioGroup group = (RadioGroup) findViewById(R.id.main_tabs);
        group.setOnCheckedChangeListener(this);
        group.check(R.id.tab_discover);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == checkedId) showTab(i);
        }
    }

    private void showTab(int index) {
        // Choosing the tab that is already visible does nothing, so no empty transaction is
        // committed.
        if (index == current) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) ft.hide(tabs[current]);
        ft.show(tabs[index]).commitAllowingStateLoss();
        current = index;
    }

    public PersonBeen getPerson() {
        return AppContext.getInstance().getPersonBeen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
