/*
 * Shows a placeholder leave screen: it loads the blank layout and, through the title callback
 * registered in onCreate, sets the title bar to the leave string.
 */
package com.raltalor.maintenance.business.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;

/**
 * 请假
 */
public class LeaveTimeActivity extends BaseActivity implements BaseActivity.TitleListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        setTitleListener(this);
    }

    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText(R.string.screens_title_leave);
    }
}
