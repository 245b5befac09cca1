// Stand-in for the zongyou library's ViewFinder: typed findViewById on a root view or an activity.
package com.zongyou.library.app;

import android.app.Activity;
import android.view.View;

public class ViewFinder {

    private final View mRoot;
    private final Activity mActivity;

    public ViewFinder(View root) {
        mRoot = root;
        mActivity = null;
    }

    public ViewFinder(Activity activity) {
        mRoot = null;
        mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        View view = mActivity != null ? mActivity.findViewById(id) : mRoot.findViewById(id);
        return (T) view;
    }
}
