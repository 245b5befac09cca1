// Stand-in for the zongyou library's BaseFragment: inflates through inflateView, then initView.
package com.zongyou.library.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mFragmentActivity;
    protected ViewFinder mViewFinder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentActivity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        mViewFinder = new ViewFinder(view);
        initView();
        return view;
    }

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView();
}
