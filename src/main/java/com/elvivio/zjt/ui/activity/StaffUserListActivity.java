/*
 * Shows a paged list of staff members with pull-to-refresh and load-more. A refresh sets pageNum
 * to 0; a load-more raises it, unless hasMoreData is false. getStaffUserData turns pageNum into an
 * offset for a GET request sent asynchronously with OkHttp, and parses the JSON reply. On the UI
 * thread, page 0 replaces userData, and later pages append to it or roll pageNum back and mark
 * that no more data exists. userData is the list object owned by the adapter, so all changes are
 * made in place and followed by notifyDataSetChanged.
 */
package com.elvivio.zjt.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.model.StaffUserDataModel;
import com.elvivio.zjt.ui.Adapter.StaffUsersListAdapter;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.SharedPreferencesUtil;
import com.elvivio.zjt.viewmodel.UserListViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffUserListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View noDataView;
    private UserListViewModel viewModel;
    /**
     * Zero-based page index, where offset = pageNum * 100. It is decremented when a page fails or
     * comes back empty, so the next load-more asks for the same page again.
     */
    private int pageNum = 0;
    private StaffUsersListAdapter userListAdapter;
    /**
     * Cleared when a later page returns no rows. A refresh response for page 0 sets it back to
     * true.
     */
    private boolean hasMoreData = true;//是否还有更多
    /**
     * The same instance is handed to the adapter, so it must be mutated in place and never
     * reassigned.
     */
    private List<StaffUserDataModel.RowsBean> userData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_correct_user_list);
    }

    @Override
    protected void getData() {
        viewModel = ViewModelProviders.of(this).get(UserListViewModel.class);
    }

    @Override
    protected void initView() {
        llBack = findViewById(R.id.llBack);
        tvTitle = findViewById(R.id.tvTitle);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRefreshLayout = findViewById(R.id.mRefreshLayout);

        // Inflated with no parent. The adapter shows it whenever userData is empty.
        noDataView = LayoutInflater.from(this).inflate(R.layout.layout_no_data, null);


        llBack.setOnClickListener(this);
        tvTitle.setText("工作人员");

        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNum = 0;
                getStaffUserData();
                // Ends the refresh animation after a 2 ms delay without waiting for the response;
                // the list updates whenever the reply arrives.
                mRefreshLayout.finishRefresh(2);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With no more data, the spinner is closed and no request is sent.
                if (hasMoreData) {
                    pageNum++;
                    getStaffUserData();
                } else {
                    mRefreshLayout.finishLoadMore(true);
                }
            }
        });
        // The adapter and its list exist before autoRefresh, so the first response has somewhere
        // to land.
        initNewArticleView();
        // Triggers onRefresh, which loads page 0.
        mRefreshLayout.autoRefresh();
    }

    private void initNewArticleView() {
        userData = new ArrayList<>();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        userListAdapter = new StaffUsersListAdapter(userData);
        mRecyclerView.setAdapter(userListAdapter);
        userListAdapter.setEmptyView(noDataView);
        userListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llBack) {
            finish();
        }
    }


    private void getStaffUserData() {

        SharedPreferencesUtil sharedPreferencesUtil = App.getContext().getSharedPreferencesUtil();
        String loginStr = sharedPreferencesUtil.getString("loginUserInfo", "");
        LoginModel loginData = null;
        // With no stored login, loginData stays null and orgId is sent empty.
        if (ObjectUtils.isNotEmpty(loginStr)) {
            loginData = GsonUtils.fromJson(loginStr, LoginModel.class);
        }


        StringBuilder requestUrl = new StringBuilder();
        // For example, pageNum 2 gives "offset=200&limit=100&orgId=<id>".
        requestUrl.append( "offset=" + pageNum * 100 + "&");
        requestUrl.append("limit=" + 100 + "&");
        requestUrl.append("orgId=" + (ObjectUtils.isNotEmpty(loginData) ? loginData.getLoginUser().getOrgId() + "" : ""));

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(InterfaceFinals.getInterFaceUrl(2) + "/cmm/AppFeedback/ListOfStaff.do?" + requestUrl.toString())
                .get()
                .build();
        L.d("---------RequestUrl()---------" + "/cmm/AppFeedback/ListOfStaff.do?" + requestUrl.toString());
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Rolls back the page that was just requested, so a retry asks for it again.
                // finishLoadMore(false) reports the failure to the layout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pageNum > 0) {
                            pageNum--;
                        }
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
                showToast("请求失败");
                L.d("---------getStaffUserData()---------" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the entire response body as a string in one call.
                String body = response.body().string();
                mRefreshLayout.finishLoadMore();
                L.e("---------getStaffUserData()--response---------" + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Only a body with no "status" key is parsed as a list. A body that has one
                    // leaves the list and the page as they were.
                    if (!jsonObject.has("status")) {
                        StaffUserDataModel staffUserData = GsonUtils.fromJson(body, StaffUserDataModel.class);
                        if (ObjectUtils.isNotEmpty(staffUserData)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Page 0 replaces the list, so a refresh never shows stale
                                    // rows. Null or empty rows leave it empty, and the empty view
                                    // appears.
                                    if (pageNum == 0) {
                                        userData.clear();
                                        if (ObjectUtils.isNotEmpty(staffUserData.getRows()))
                                            userData.addAll(staffUserData.getRows());
                                        hasMoreData = true;
                                    } else {
                                        if (ObjectUtils.isNotEmpty(staffUserData.getRows())) {
                                            if (staffUserData.getRows().size() > 0) {
                                                userData.addAll(staffUserData.getRows());
                                                hasMoreData = true;
                                            } else {
                                                // For example, if page 3 returns 0 rows, pageNum
                                                // goes back to 2 and hasMoreData becomes false. The
                                                // next load-more then only closes the spinner.
                                                pageNum--;
                                                hasMoreData = false;
                                            }
                                        } else {
                                            pageNum--;
                                            hasMoreData = false;
                                        }
                                    }
                                    // Runs after each branch, since every branch may have changed
                                    // userData.
                                    userListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON lands here and only shows the failure toast.
                    e.printStackTrace();
                    showToast("请求失败");
                }
            }
        });
    }
}
