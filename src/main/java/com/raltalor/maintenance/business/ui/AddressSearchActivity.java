/*
 * Lets the user type a place name, looks it up with the platform Geocoder, lists up to ten matches
 * and returns the tapped match as a PointInfo extra named point with RESULT_OK. A search starts
 * from the button or from the keyboard's search action. mAddresses and the adapter's strings are
 * filled in the same order, so a list position maps straight to its Address.
 */
package com.raltalor.maintenance.business.ui;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.model.PointInfo;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址: 选中的地址以 "point" 返回
 */
public class AddressSearchActivity extends BaseActivity implements BaseActivity.TitleListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText mSearchET;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Parallel to the adapter rows: entry i here is row i on screen.
     */
    private List<Address> mAddresses = new ArrayList<Address>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        setTitleListener(this);
        mSearchET = mViewFinder.find(R.id.search_et);
        mListView = mViewFinder.find(R.id.search_lv);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        setViewClickListener(R.id.search_btn, this);
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions fall through to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText(R.string.screens_title_address_search);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_btn:
            search();
            break;
        }
    }

    private void search() {
        String query = mSearchET.getText().toString().trim();
        // Blank or whitespace-only input is ignored and leaves the previous results on screen.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        AppUtils.hideSoftInput(this);
        List<Address> result;
        try {
            // The lookup runs on the calling thread, which here is the UI thread, and asks for at
            // most 10 matches.
            result = new Geocoder(this).getFromLocationName(query, 10);
        } catch (IOException e) {
            // On failure the earlier results stay in place, because clearing happens only after a
            // successful lookup.
            ToastUtils.show(this, R.string.screens_search_failed);
            return;
        }
        // Both lists are cleared together before refilling so that they stay aligned.
        mAddresses.clear();
        mAdapter.clear();
        if (result == null || result.isEmpty()) {
            // The refresh empties the visible list before the no-result message appears.
            mAdapter.notifyDataSetChanged();
            ToastUtils.show(this, R.string.screens_search_no_result);
            return;
        }
        mAddresses.addAll(result);
        for (Address address : mAddresses) {
            mAdapter.add(addressLine(address));
        }
        mAdapter.notifyDataSetChanged();
    }

    private static String addressLine(Address address) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        return line == null ? "" : line;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions that fall outside the current results.
        if (position < 0 || position >= mAddresses.size()) {
            return;
        }
        Address address = mAddresses.get(position);
        PointInfo point = new PointInfo();
        // Latitude goes into x and longitude into y, as in PointInfo.
        point.x = address.getLatitude();
        point.y = address.getLongitude();
        point.address = addressLine(address);
        Intent data = new Intent();
        data.putExtra("point", point);
        setResult(RESULT_OK, data);
        // Goes through finishActivity, so any subclass override of it also runs here.
        finishActivity();
    }
}
