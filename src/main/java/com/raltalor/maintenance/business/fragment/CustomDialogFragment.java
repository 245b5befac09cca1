/*
 * Shows a progress dialog with a message taken from a string resource, keeping the latest dialog
 * in a static field. show first dismisses any earlier dialog, so at most one is tracked, and
 * dismissDialog can close it from any screen.
 */
package com.raltalor.maintenance.business.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 加载中对话框, 同一时间只显示一个
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Static, so it is shared across all screens and refers only to the most recently shown
     * dialog.
     */
    private static CustomDialogFragment sDialog;

    public static void show(FragmentManager fm, int messageRes, String tag) {
        dismissDialog();
        CustomDialogFragment dialog = new CustomDialogFragment();
        Bundle args = new Bundle();
        // The message id goes in the arguments so that onCreateDialog can read it again when the
        // fragment is recreated.
        args.putInt("message", messageRes);
        dialog.setArguments(args);
        dialog.show(fm, tag);
        sDialog = dialog;
    }

    public static void dismissDialog() {
        if (sDialog != null) {
            try {
                sDialog.dismissAllowingStateLoss();
            } catch (IllegalStateException e) {
                // 所在页面已销毁, 对话框随之关闭
            }
            // Cleared even when dismissing throws, so the same dialog is not dismissed a second
            // time.
            sDialog = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(getArguments().getInt("message")));
        return dialog;
    }
}
