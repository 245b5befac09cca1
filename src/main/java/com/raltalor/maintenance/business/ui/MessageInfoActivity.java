/*
 * Shows one message from the intent extras that MessageFragment fills in, and reports it as read
 * on each resume. onCreate fills the title, date and content from the bundle, and readMsg posts
 * the staff id and message id to the msg.read endpoint and ignores the result.
 */
package com.raltalor.maintenance.business.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.result.MessageInfoResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.zongyou.library.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class MessageInfoActivity extends BaseActivity implements BaseActivity.TitleListener {

    private Bundle bundle;
    private TextView mTitle;
    private TextView mDate;
    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_message_info);
        setTitleListener(this);
        bundle = getIntent().getExtras();
        mTitle = (TextView) findViewById(R.id.tv_title);
        mDate = (TextView) findViewById(R.id.tv_date);
        mContent = (TextView) findViewById(R.id.tv_content);

        // "date" holds seconds, which are multiplied by 1000 to get milliseconds before
        // formatting; for example, 60 becomes 60000 ms.
        mDate.setText(DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", bundle.getLong("date") * 1000));
        // The content is inserted into the textview_first format string.
        mContent.setText(getString(R.string.textview_first, bundle.getString("content")));
        mTitle.setText(bundle.getString("title"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, not only on the first display, so returning to this screen reports
        // the message as read again.
        readMsg();
    }

    /**
     * @see com.raltalor.maintenance.business.ui.BaseActivity.TitleListener#setTitle(android.widget.TextView,
     *         android.widget.ImageButton, android.view.View)
     */
    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText("消息");
    }

    public void readMsg(){
        Map<String, Integer> data = new HashMap<String, Integer>();
        // Bundle.getInt returns 0 for a missing key, so absent extras are sent as 0.
        data.put("staffId", bundle.getInt("staffid"));
        data.put("id", bundle.getInt("id"));

        // Both listeners are empty, so neither the response nor a failure affects this screen.
        ApiUtils.post(this, "https://api.repairapp.example/staff/v1/msg.read", data , MessageInfoResult.class, new Response.Listener<MessageInfoResult>() {
            @Override
            public void onResponse(MessageInfoResult response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

    }
}
