/*
 * Shows a pull-to-refresh list of staff contacts and opens a private chat with whichever contact
 * is tapped. initData builds the adapter over the userData list and starts an automatic refresh;
 * the refresh listener resets pageNum and calls getUserData. getUserData reads the logged-in user
 * from shared preferences to choose the type and orgId query values. It then fetches one page
 * asynchronously over OkHttp and posts the parsed rows to the UI thread, which either replaces
 * userData or appends to it. pageNum and hasMoreData are shared by the two refresh listeners and
 * the response callback.
 */
package com.elvivio.zjt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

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
import com.elvivio.zjt.base.BaseFragment;
import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.im.IMManager;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.model.StaffUserDataModel;
import com.elvivio.zjt.ui.Adapter.StaffUsersListAdapter;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.SharedPreferencesUtil;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ContactFragment extends BaseFragment{

    /**
     * Set to false once a later page comes back empty, so the next load-more only closes its
     * indicator and sends no request.
     */
    private boolean hasMoreData = true;

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private View noDataView;

    private HomeViewModel viewModel;
    private List<StaffUserDataModel.RowsBean> userData;
    private StaffUsersListAdapter userListAdapter;

    /**
     * Zero-based page index, turned into the offset query value in getUserData.
     */
    private int pageNum = 0;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_contact_list;
    }

    @Override
    public void findViewById(View inflate) {

        mRecyclerView = inflate.findViewById(R.id.mRecyclerView);
        mRefreshLayout = inflate.findViewById(R.id.mRefreshLayout);
        // Inflated without a parent because it is handed to the adapter as its empty view, shown
        // while userData holds no rows.
        noDataView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_data, null);

        mRefreshLayout.setEnableRefresh(true);
        // Load-more starts out disabled, so the load-more listener below runs only after it is
        // enabled.
        mRefreshLayout.setEnableLoadMore(false);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at the first page, and the response callback then
                // replaces the list instead of appending to it.
                pageNum = 0;
                getUserData();
                // Closes the refresh indicator after a 2 ms delay, without waiting for the
                // asynchronous request to finish.
                mRefreshLayout.finishRefresh(2);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(hasMoreData){
                    pageNum++;
                    getUserData();
                }else{
                    mRefreshLayout.finishLoadMore(true);
                }
            }
        });
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        userData = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        userListAdapter = new StaffUsersListAdapter(userData);
        mRecyclerView.setAdapter(userListAdapter);

        // The adapter and the response callback share the same userData list, so the callback only
        // needs notifyDataSetChanged to redraw.
        userListAdapter.setEmptyView(noDataView);
        userListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                String oppositeName = userData.get(position).getName();
                String userPic = userData.get(position).getPhotofile();

                bundle.putString("title",oppositeName);
                // The numeric id becomes the string target id of the private conversation.
                String opposiyeId = ""+userData.get(position).getId();
                // Stores the contact's name and photo under that id before routing, so the chat
                // screen can show them.
                IMManager.getInstance().infoProvider().refreshUserData(opposiyeId,oppositeName,userPic);
                L.e(IMManager.getInstance().infoProvider().getIMUserData(opposiyeId).getName());
                RouteUtils.routeToConversationActivity(getActivity(),
                        Conversation.ConversationType.PRIVATE, ""+userData.get(position).getId(),bundle);
            }
        });
        // Fires the refresh listener, which loads the first page.
        mRefreshLayout.autoRefresh();
    }

    /**
     * 获取联系人列表
     */
    private void getUserData() {

        // Type and orgId stay empty when no login info is stored.
        String type = "";
        SharedPreferencesUtil sharedPreferencesUtil = App.getContext().getSharedPreferencesUtil();
        String userInfoDatastr = sharedPreferencesUtil.getString("loginUserInfo", "");
        LoginModel loginInfo = null;
        if (ObjectUtils.isNotEmpty(userInfoDatastr)) {
            loginInfo = GsonUtils.fromJson(userInfoDatastr, LoginModel.class);
            // User types 1 and 2 map to type "0" and type 3 maps to "1"; any other type leaves it
            // empty.
            if (loginInfo.getLoginUser().getUserType() == 1
                    || loginInfo.getLoginUser().getUserType() == 2) {
                type = "0";
            } else if (loginInfo.getLoginUser().getUserType() == 3) {
                type = "1";
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Offset is built by appending the character "0" to pageNum, not by multiplying it: page 0
        // gives "0", page 1 gives "10", page 2 gives "20", while limit stays at 100.
        stringBuilder.append("offset=").append(pageNum == 0 ? "" + pageNum : pageNum + "0").append("&")
                .append("limit=").append(100).append("&")
                .append("type=").append(type).append("&")
                .append("orgId=").append(ObjectUtils.isNotEmpty(loginInfo) ? "" + loginInfo.getLoginUser().getOrgId() : "");

        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(InterfaceFinals.getContactUrl(2) + "/AppFeedback/ListOfStaff.do?" + stringBuilder.toString())
                .get()
                .build();
        L.d("---------RequestUrl()---------" + InterfaceFinals.getContactUrl(2) + "/AppFeedback/ListOfStaff.do?" + stringBuilder.toString());
        // The callbacks run on an OkHttp background thread, which is why the list changes below
        // are posted with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("请求失败");
                L.d("---------getNotify()---------" + e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // Closes the load-more indicator on every response, before parsing; onFailure
                // closes neither indicator.
                mRefreshLayout.finishLoadMore();
                L.e("---------getNotify()--response---------" + result);
                try {
                    if(ObjectUtils.isNotEmpty(result)) {

                        StaffUserDataModel contactBean = GsonUtils.fromJson(result, StaffUserDataModel.class);
                        if(ObjectUtils.isNotEmpty(contactBean)) {

                            // Overwrites the cached contact list with only this page's rows.
                            App.getContext().getSharedPreferencesUtil().putString(Constants.CONTACT_USER_LIST,GsonUtils.toJson(contactBean.getRows()));
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The first page replaces the list, even when it is empty, and
                                    // re-enables paging.
                                    if(pageNum == 0){
                                        userData.clear();
                                        if(ObjectUtils.isNotEmpty(contactBean.getRows())) {
                                            userData.addAll(contactBean.getRows());
                                        }
                                        hasMoreData = true;
                                    }else{
                                        if(ObjectUtils.isNotEmpty(contactBean.getRows()) && contactBean.getRows().size() > 0) {
                                            userData.addAll(contactBean.getRows());
                                            hasMoreData = true;
                                        }else{
                                            // An empty later page rolls pageNum back, so a retry
                                            // requests the same offset again.
                                            pageNum -= 1;
                                            hasMoreData = false;
                                        }
                                    }
                                    userListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }}catch (Exception e){
                    e.printStackTrace();
                    showToast("请求失败");
                }
            }
        });
    }

    private void updateIMUser() {

    }
}
