/*
 * Shows the about screen. It sets the about layout, binds the action-bar views by annotation and
 * sets the title. It closes itself when the home icon is tapped, or when the base class handler
 * reports a successful request.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemapnew.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends BaseActivity {

    @ViewInject(id = R.id.actionbar_title)
    TextView mBarTitle;

    @ViewInject(id = R.id.actionbar_home, click = "onClickHome")
    ImageView mBarHome;

    @ViewInject(id = R.id.actionbar_action, click = "onClickAction")
    TextView mBarAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        // View injection must follow setContentView, because the annotated ids are looked up in
        // the layout that was just set.
        FinalActivity.initInjectedView(this);
        mBarTitle.setText(R.string.about_us);
    }

    public void onClickHome(View v) {
        finish();
    }

    public void onClickExperience(View v) {

    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        finish();
    }

    @Override
    public void onAbnormal() {
        super.onAbnormal();
    }
}
