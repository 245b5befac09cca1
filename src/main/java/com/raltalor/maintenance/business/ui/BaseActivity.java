/*
 * Base for the app's screens, providing a custom title bar. onCreate requests the custom title
 * window feature and creates the ViewFinder. A subclass then calls setContentView and after that
 * setTitleListener, which installs the title layout, wires the left button to finishActivity and
 * hands the title, left and right views to the listener. The remaining helpers look up views by id
 * through mViewFinder.
 */
package com.raltalor.maintenance.business.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.zongyou.library.app.ViewFinder;

/**
 * 所有页面的基类: 自定义标题栏
 */
public class BaseActivity extends FragmentActivity {

    protected ViewFinder mViewFinder;

    /**
     * 设置标题栏内容
     */
    public interface TitleListener {
        void setTitle(TextView title, ImageButton left, View right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, which is why this runs in
        // onCreate ahead of the subclass's setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        mViewFinder = new ViewFinder(this);
    }

    protected void setCustomTitle(int layout) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout);
    }

    protected void setTitleListener(TitleListener listener) {
        setTitleListener(listener, R.layout.titlebar);
    }

    protected void setTitleListener(TitleListener listener, int layout) {
        // Called after setContentView, as AddressSearchActivity does, so the title views exist for
        // the lookups that follow.
        setCustomTitle(layout);
        ImageButton left = mViewFinder.find(R.id.title_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes through finishActivity, so a subclass override also handles
                // the title bar's back action.
                finishActivity();
            }
        });
        listener.setTitle((TextView) mViewFinder.find(R.id.title), left, mViewFinder.find(R.id.title_right));
    }

    protected void setViewClickListener(int id, View.OnClickListener listener) {
        mViewFinder.find(id).setOnClickListener(listener);
    }

    protected void setViewText(int id, int res) {
        ((TextView) mViewFinder.find(id)).setText(res);
    }

    protected void setViewVisible(int id, int visibility) {
        mViewFinder.find(id).setVisibility(visibility);
    }

    /**
     * Shared exit used by the title bar's back button and by subclasses; overriding it changes
     * both.
     */
    public void finishActivity() {
        finish();
    }
}
