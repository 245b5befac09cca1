/*
 * Signs a staff member in, or skips the form when a LocalUserInfo is already stored in
 * preferences. A click on the login button checks that both fields are filled, shows a loading
 * dialog and posts them through ApiUtils. A successful response that passes checkResponse and
 * carries data stores the staff record and a LocalUserInfo wrapping it, then opens MainActivity
 * and finishes. Both the success and the error callback dismiss the dialog first, so it does not
 * outlive the request.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.LocalUserInfo;
import com.raltalor.maintenance.business.model.StaffInfoResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.HashMap;

/**
 * 登录, 已登录时直接进入首页
 */
public class LoginActivity extends BaseActivity implements BaseActivity.TitleListener, View.OnClickListener {

    private EditText mMobileET;
    private EditText mPasswordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved LocalUserInfo counts as logged in. Returning before setContentView means the
        // login layout is never inflated and the field references stay null, which does no harm
        // because this instance finishes at once.
        if (PreferenceUtils.getObject(this, LocalUserInfo.class) != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        setTitleListener(this);
        mMobileET = mViewFinder.find(R.id.et_mobile);
        mPasswordET = mViewFinder.find(R.id.et_password);
        setViewClickListener(R.id.btn_login, this);
    }

    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText(R.string.login);
        // INVISIBLE keeps the button's space in the title bar but gives the login screen no back
        // control.
        left.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the mobile number is trimmed, so " 138 " becomes "138". The password is sent
        // exactly as typed, spaces included.
        String mobile = mMobileET.getText().toString().trim();
        String password = mPasswordET.getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            ToastUtils.show(this, R.string.msg_login_empty);
            return;
        }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mobile", mobile);
        data.put("password", password);
        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, LoginActivity.class.getName());
        ApiUtils.post(this, "https://api.repairshop.example/staff/v1/user.login", data, StaffInfoResult.class,
                new Response.Listener<StaffInfoResult>() {
                    @Override
                    public void onResponse(StaffInfoResult response) {
                        CustomDialogFragment.dismissDialog();
                        // checkResponse already shows a toast for a null result or a non-zero
                        // code. A success whose data is null leaves the user on this screen with
                        // no message.
                        if (O2OUtils.checkResponse(LoginActivity.this, response) && response.data != null) {
                            LocalUserInfo user = new LocalUserInfo();
                            user.staff = response.data;
                            // Both the staff record and its wrapper are saved. The wrapper is what
                            // onCreate looks for on the next launch.
                            PreferenceUtils.setObject(LoginActivity.this, response.data);
                            PreferenceUtils.setObject(LoginActivity.this, user);
                            openMain();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomDialogFragment.dismissDialog();
                        ToastUtils.show(LoginActivity.this, R.string.msg_error);
                    }
                });
    }

    /**
     * finish removes the login screen from the back stack, so Back from the main screen does not
     * return here.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
