package com.elvivio.zjt.viewmodel;

import android.app.Application;

import com.elvivio.zjt.net.HttpRequestServer;
import com.elvivio.zjt.net.OkHttpException;
import com.elvivio.zjt.net.RequestParams;
import com.elvivio.zjt.net.intface.ResponseCallback;
import com.elvivio.zjt.utils.L;

public class UserListViewModel extends BaseViewModel {
    public UserListViewModel(Application application) {
        super(application);
    }

    /**
     * 获取在矫人员数据
     */
    public void getCorrectUserData(String orgId,String personId){
        RequestParams params = new RequestParams();
        params.put("orgId", orgId);
        params.put("offset", "0");
        params.put("limit", "10");

        HttpRequestServer.getInCorrectivePersonnelApi(params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                L.e("------getCorrectUserData-------"+response);

            }

            @Override
            public void onFailure(OkHttpException e) {

            }
        });
    }
}
