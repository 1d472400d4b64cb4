/*
 * Shows a paged list of personnel for the logged-in user's organization, fetched as JSON over HTTP
 * into a RecyclerView with pull-to-refresh and load-more. The refresh and load-more listeners set
 * the page index and call getContactUserData. That method builds the query from the page index and
 * the stored login, then its callback parses the response. On the UI thread the callback replaces
 * or appends rows. pageNum, hasMoreData and the shared userData list tie these steps together, and
 * initNewArticleView must run before the first refresh so the list and adapter exist.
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
import com.elvivio.zjt.model.CorrectUserModel;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.ui.Adapter.CorrectUserListAdapter;
import com.elvivio.zjt.utils.L;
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

/**
 * 矫正对象
 */
public class CorrectUserListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle;


    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private CorrectUserListAdapter userListAdapter;
    /**
     * The same list instance is handed to the adapter, so responses change it in place and then
     * notify the adapter. Assigning a new list would detach it from what is shown.
     */
    private List<CorrectUserModel.RowsBean> userData;


    private View noDataView;


    /**
     * Zero-based page index; the request offset is pageNum * 100, so pageNum 2 asks for rows from
     * offset 200.
     */
    private int pageNum = 0;

    /**
     * Set false once a later page comes back empty. Load-more then stops requesting until a
     * first-page response sets it true again.
     */
    private boolean hasMoreData = true;


    private UserListViewModel viewModel;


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


        noDataView = LayoutInflater.from(this).inflate(R.layout.layout_no_data, null);


        llBack.setOnClickListener(this);

        tvTitle.setText("矫正对象");


        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Back to the first page so the response clears the list instead of appending.
                pageNum = 0;
                getContactUserData();
                // Closes the refresh header after a 2 ms delay without waiting for the response,
                // which arrives asynchronously.
                mRefreshLayout.finishRefresh(2);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With no more data, no request is sent; the footer is just closed as successful.
                if (hasMoreData){
                    // Incremented before the request; the failure callback and an empty page both
                    // undo it.
                    pageNum++;
                    getContactUserData();
                }else{
                    mRefreshLayout.finishLoadMore(true);
                }
            }
        });

        // 初始化各项布局
        initNewArticleView();

        // Triggers onRefresh, which performs the first load; it runs after initNewArticleView so
        // userData and the adapter already exist.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void initData() {

    }


    /**
     * Creates the backing list and adapter and shows noDataView whenever the list is empty.
     */
    private void initNewArticleView(){
        userData = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        userListAdapter = new CorrectUserListAdapter(userData);


        mRecyclerView.setAdapter(userListAdapter);

        //设置空布局
        userListAdapter.setEmptyView(noDataView);
        // Item clicks are accepted but do nothing.
        userListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }


    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.llBack) {
            finish();
        }
    }

    //获取联系人数据
    private void getContactUserData(){
        //获取登录参数
        LoginModel loginUserInfo = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);
        // Example: pageNum 1 and orgId 42 give "offset=100&limit=100&orgId=42". With no stored
        // login, orgId is sent empty.
        String params = "offset=" + pageNum * 100 + "&" +
                "limit=" + 100 + "&" +
                "orgId=" + (ObjectUtils.isNotEmpty(loginUserInfo) ? (loginUserInfo.getLoginUser().getOrgId() + "") : "");

        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url(InterfaceFinals.getInterFaceUrl(2) + "/cmm/AppFeedback/inCorrectivePersonnel.do?" + params)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);

        // OkHttp runs these callbacks off the main thread, so list and adapter changes are posted
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.d("---------getNotify()---------" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment; the guard keeps a failed first-page load
                        // at 0.
                        if (pageNum > 0) {
                            pageNum--;
                        }
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both the log and
                // the parsing.
                String responseStr = response.body().string();
                mRefreshLayout.finishLoadMore();
                L.e("---------getNotify()--response---------" + responseStr);

                // The JSONObject check rejects non-JSON bodies. These go to the catch, which shows
                // a failure toast and leaves the list unchanged.
                try {
                    // 校验返回内容是否为合法 JSON
                    new JSONObject(responseStr);
                    CorrectUserModel listBaseBean = GsonUtils.fromJson(responseStr, CorrectUserModel.class);
                    if(ObjectUtils.isNotEmpty(listBaseBean))  {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first page replaces the contents, and later pages append.
                                if (pageNum == 0) {
                                    userData.clear(); //清空数据
                                    if (ObjectUtils.isNotEmpty(listBaseBean.getRows())){
                                        userData.addAll(listBaseBean.getRows());
                                    }
                                    hasMoreData = true;
                                } else {

                                    //判断是否加载数据
                                    if (ObjectUtils.isNotEmpty(listBaseBean.getRows()) && listBaseBean.getRows().size() > 0) {
                                        userData.addAll(listBaseBean.getRows());
                                        hasMoreData = true;
                                    } else {
                                        // An empty later page rolls the index back to the last
                                        // page that had rows and marks the end of data.
                                        pageNum--;
                                        hasMoreData = false;//设置加载完毕标识
                                    }

                                }
                                // A full data-set notification covers both the replace and the
                                // append cases.
                                userListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("请求失败");
                }
            }
        });


    }

}
