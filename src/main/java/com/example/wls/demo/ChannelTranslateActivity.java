/*
 * Screen for applying for a group-creation card. init reads the current user's PersonBeen from
 * AppContext and, if the user has an id, shows a checked or unchecked icon and the unused-card
 * count. On channel_null, btnClick reads the count again. A user with zero cards is offered a
 * dialog that leads to IntegralActivity, and a user with a positive count goes straight to
 * CreateChannelActivity; either way this screen is closed.
 */
package com.example.wls.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import bean.PersonBeen;

import com.bds.gzs.app.R;

public class ChannelTranslateActivity extends BaseActivity {

    private ImageView integralView;
    private TextView integralText;
    private ImageView certificationView;

    @Override
    protected int getViewResid() {
        return R.layout.activity_channel_translate;
    }

    @Override
    protected void init() {
        super.init();

        certificationView= (ImageView) findViewById(R.id.img_renzheng);
        integralView = (ImageView) findViewById(R.id.img_jifen);
        integralText = (TextView) findViewById(R.id.tv_jifen);

        PersonBeen personBeen = AppContext.getInstance().getPersonBeen();
        // Only a user bean with an id shows the count; otherwise the views keep their layout
        // defaults.
        if(personBeen.getId()!=null){
            // getUnused_num is a numeric string, e.g. "2" gives channel_check and "0" gives
            // channel_uncheck; a non-numeric value throws NumberFormatException.
            integralView.setBackgroundResource(Integer.parseInt(personBeen.getUnused_num())>0 ?R.drawable.channel_check:R.drawable.channel_uncheck);
            integralText.setText("社群卡X"+personBeen.getUnused_num()+"（用积分换）");
        }
        findViewById(R.id.bt_right_to).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText("申请社群创建卡");
    }

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left_back:
                finish();
                break;
            case R.id.channel_null:

                final PersonBeen personBeen = AppContext.getInstance().getPersonBeen();
                // The count is read again at click time; zero opens the dialog, a positive count
                // opens the create screen, and a negative count does nothing.
                if(Integer.parseInt(personBeen.getUnused_num()) ==0){
                    new AlertDialog.Builder(this).setMessage("您还没有社群创建卡，快去赚取积分领取吧！")
                            .setPositiveButton("立即去", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Passes "currentId" "1" and isOpen false to IntegralActivity,
                                    // then closes this screen so Back does not return to it.
                                    startActivity(new Intent(ChannelTranslateActivity.this,IntegralActivity.class).putExtra("currentId","1").putExtra("isOpen",false));
                                    finish();
                                }
                            }).setNegativeButton("再说吧",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }else {
                    if(Integer.parseInt(personBeen.getUnused_num())>0 ){
                        // Closing after starting the create screen takes this screen out of the
                        // back stack.
                        startActivity(new Intent(this, CreateChannelActivity.class));
                        finish();
                    }
                }
                break;
        }
    }

}
