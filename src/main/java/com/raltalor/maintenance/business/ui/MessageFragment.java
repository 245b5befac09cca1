/*
 * Shows the staff member's messages as a paged list of 20 per page loaded from the msg.lists
 * endpoint. getData reloads page 1 on every resume and appends the next page when the list is
 * scrolled to the end of a full page; mLoadMore marks a request in flight so that only one runs at
 * a time. Tapping a row opens MessageInfoActivity with that message's fields in a Bundle. onAttach
 * binds the host MainActivity's title_right2 button to deleteMsg, which posts the ids of the
 * checked messages and then reloads the list. listData is the same list instance the adapter
 * displays, so changes appear after notifyDataSetChanged.
 */
package com.raltalor.maintenance.business.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.maintenance.business.R;
import com.raltalor.maintenance.business.adapter.MessageAdapter;
import com.raltalor.maintenance.business.fragment.CustomDialogFragment;
import com.raltalor.maintenance.business.model.LocalUserInfo;
import com.raltalor.maintenance.business.model.MessageInfo;
import com.raltalor.maintenance.business.model.result.BaseResult;
import com.raltalor.maintenance.business.model.result.MessageInfoResult;
import com.raltalor.maintenance.business.util.ApiUtils;
import com.raltalor.maintenance.business.util.O2OUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment implements BaseActivity.TitleListener {

    /**
     * Shared with messageAdapter as the same instance; only the getData response listener changes
     * it.
     */
    private List<MessageInfo> listData;
    private MessageAdapter messageAdapter;
    private ListView mListview;
    /**
     * True from just before a list request is posted until either of its listeners runs.
     */
    private boolean mLoadMore;
    private ImageButton imgRight;
    private ImageView img;


    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_message, container, false);
    }

    @Override
    protected void initView() {
        mListview = mViewFinder.find(R.id.message_lv);
        listData = new ArrayList<MessageInfo>();
        messageAdapter = new MessageAdapter(mFragmentActivity, listData);
        ViewStub emptyView = mViewFinder.find(android.R.id.empty);
        // The empty view is shown whenever the adapter holds no rows.
        mListview.setEmptyView(emptyView);
        mListview.setAdapter(messageAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the stored user on each tap to add the staff id that MessageInfoActivity
                // sends when marking the message read. sendTime is put under "date", and that
                // activity multiplies it by 1000, so it is in seconds.
                LocalUserInfo user = PreferenceUtils.getObject(mFragmentActivity, LocalUserInfo.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", listData.get(position).title);
                bundle.putLong("date", listData.get(position).sendTime);
                bundle.putString("content", listData.get(position).content);
                bundle.putInt("id", listData.get(position).id);
                bundle.putInt("staffid", user.staff.id);

                Intent intent = new Intent(mFragmentActivity, MessageInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动到底部且当前页已满时加载下一页
                if (!mLoadMore && (firstVisibleItem + visibleItemCount) >= totalItemCount && messageAdapter.getCount() >= 20
                        && messageAdapter.getCount() % 20 == 0) {
                    getData(false);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).title_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMsg();
            }
        });
    }

    /**
     * 删除消息
     */
    private void deleteMsg() {
        // Collects the ids of rows whose isChecked flag is set, and they are posted as one list
        // under "id" even when none are checked.
        List<Integer> list = new ArrayList<Integer>();
        for (int i=0; i<listData.size(); i++) {
            if (listData.get(i).isChecked) {
                list.add(listData.get(i).id);
            }
        }
        Map<String, List<Integer>> data = new HashMap<String, List<Integer>>();
        data.put("id", list);
        CustomDialogFragment.show(getFragmentManager(), R.string.msg_loading_delete, MessageFragment.class.getName());
        ApiUtils.post(mFragmentActivity, "https://api.repairapp.example/staff/v1/msg.delete", data, BaseResult.class,
                new Response.Listener<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult response) {
                        // Whatever the outcome, the dialog is closed and the list reloads from
                        // page 1; only a success listener is passed to this request.
                        if (O2OUtils.checkResponse(mFragmentActivity, response)) {
                            ToastUtils.show(mFragmentActivity, "删除成功");
                        }
                        CustomDialogFragment.dismissDialog();
                        getData(true);

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from MessageInfoActivity, so the list always
        // restarts from page 1.
        getData(true);
    }

    /**
     * 得到消息历史列表
     *
     * @param isRefresh 是否是刷新数据
     */
    public void getData(final boolean isRefresh) {
        // While a request is in flight, this call is dropped, including a refresh that arrives
        // during a page load.
        if (mLoadMore) {
            return;
        }
        if (!NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
            ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
            return;
        }

        LocalUserInfo user = PreferenceUtils.getObject(mFragmentActivity, LocalUserInfo.class);
        Map<String, String> data = new HashMap<String, String>();
        data.put("staffId", "" + user.staff.id);
        // A refresh always asks for page 1; otherwise the page is size / 20 + 1, so 40 loaded
        // items request page 3.
        data.put("page", String.valueOf(isRefresh ? 1 : listData.size() / 20 + 1));

        mLoadMore = true;
        CustomDialogFragment.show(getFragmentManager(), R.string.msg_loading_get, MessageFragment.class.getName());
        ApiUtils.post(mFragmentActivity, "https://api.repairapp.example/staff/v1/msg.lists", data, MessageInfoResult.class,
                new Response.Listener<MessageInfoResult>() {

                    @Override
                    public void onResponse(MessageInfoResult response) {
                        // The list is cleared before the response is checked, so a failed refresh
                        // leaves the list empty.
                        if (isRefresh) {
                            listData.clear();
                        }
                        if (O2OUtils.checkResponse(mFragmentActivity, response)) {
                            if (!ArraysUtils.isEmpty(response.data)) {
                                listData.addAll(response.data);
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                        CustomDialogFragment.dismissDialog();
                        mLoadMore = false;
                    }
                }, new Response.ErrorListener() {
                       @Override
                       public void onErrorResponse(VolleyError error) {
                           // The list is left as it was, and the flag is cleared so that the next
                           // scroll or resume can try again.
                           CustomDialogFragment.dismissDialog();
                           mLoadMore = false;
                       }
                   }
        );

    }

    /**
     * @see com.raltalor.maintenance.business.ui.BaseActivity.TitleListener # setTitle(android.widget.TextView, android.widget.ImageButton, android.view.View)
     */
    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText("消息");
    }
}
