/*
 * Collects photos from the camera. It starts from the list of paths passed in as "data", adds one
 * path for each successful capture and shows the photos as thumbnails in a grid. The list and the
 * path of the capture in progress go into the saved state, so they survive the activity being
 * recreated while the camera is open. The title's right button returns the current list as "data"
 * with RESULT_OK.
 */
package com.raltalor.maintenance.business.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;
import com.zongyou.library.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照: 传入并返回 "data" 图片路径
 */
public class TakePhotosActivity extends BaseActivity implements BaseActivity.TitleListener, View.OnClickListener {

    private static final int REQUEST_TAKE_PHOTO = 0x201;
    private static final String STATE_PATHS = "paths";
    private static final String STATE_PHOTO_PATH = "photoPath";

    private ArrayList<String> mPaths;
    /**
     * Path of the file handed to the camera. It is set just before the camera starts and cleared
     * when its result comes back, so it is non-null only while a capture is pending.
     */
    private String mPhotoPath;
    private GridView mGridView;
    private PhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored state wins over the intent, so photos taken before recreation are not lost by
        // re-reading the original extras.
        if (savedInstanceState != null) {
            mPaths = savedInstanceState.getStringArrayList(STATE_PATHS);
            mPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
        } else {
            mPaths = getIntent().getStringArrayListExtra("data");
        }
        // Either source may lack the list. Starting empty lets the adapter and onActivityResult
        // assume a non-null list.
        if (mPaths == null) {
            mPaths = new ArrayList<String>();
        }
        setContentView(R.layout.activity_take_photos);
        setTitleListener(this);
        mGridView = mViewFinder.find(R.id.gv_photos);
        mAdapter = new PhotoAdapter();
        mGridView.setAdapter(mAdapter);
        setViewClickListener(R.id.btn_take, this);
    }

    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText(R.string.screens_title_take_photos);
        // The text is set only when the right view is a Button. It is made visible and clickable
        // in every case.
        if (right instanceof Button) {
            ((Button) right).setText(R.string.screens_done);
        }
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_PATHS, mPaths);
        outState.putString(STATE_PHOTO_PATH, mPhotoPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right:
            Intent data = new Intent();
            data.putStringArrayListExtra("data", mPaths);
            setResult(RESULT_OK, data);
            finishActivity();
            break;
        case R.id.btn_take:
            takePhoto();
            break;
        }
    }

    private void takePhoto() {
        // This is the app-specific external pictures directory. It is null when external storage
        // is unavailable, and then no capture starts.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            ToastUtils.show(this, R.string.screens_camera_failed);
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp keeps file names distinct between captures, for example
        // photo_123456.jpg.
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file, so nothing is needed from the result
        // intent, which may be null.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            // The path is set before starting, so it is in place if onSaveInstanceState runs while
            // the camera is in front. It is cleared again if no camera app can handle the intent.
            mPhotoPath = file.getAbsolutePath();
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            mPhotoPath = null;
            ToastUtils.show(this, R.string.screens_camera_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // A cancelled capture adds nothing. Either way the pending path is cleared, so a later
            // result cannot add the same path twice.
            if (resultCode == RESULT_OK && mPhotoPath != null) {
                mPaths.add(mPhotoPath);
                mAdapter.notifyDataSetChanged();
            }
            mPhotoPath = null;
        }
    }

    /**
     * A non-static inner class, so it reads mPaths directly. Every change to that list must be
     * followed by notifyDataSetChanged.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public String getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(parent.getContext());
                // 100 dp converted to pixels, for example 300 px at density 3.0.
                int size = (int) (100 * parent.getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each dimension, so a 4000×3000 photo becomes 500×375, small
            // enough in memory for a thumbnail.
            options.inSampleSize = 8;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(getItem(position), options);
            } catch (Exception e) {
                // 无法解码
            }
            // A missing or undecodable file yields null and the cell turns gray. Because cells are
            // reused, a real image resets the background to transparent and a failure clears any
            // earlier bitmap.
            if (bitmap != null) {
                imageView.setBackgroundColor(0);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(null);
                imageView.setBackgroundColor(getResources().getColor(R.color.gray));
            }
            return imageView;
        }
    }
}
