/*
 * Links app user data to the Rong IM user-info cache. init must run first, because the provider
 * installed by initInfoProvider uses the HomeViewModel it creates. refreshUserData and
 * getFriendsUserList both push a UserInfo into the cache and then look it up by id.
 * getFriendsUserList takes names and photos from a contact list stored as JSON in shared
 * preferences.
 */
package com.elvivio.zjt.im;

import android.content.Context;
import android.net.Uri;

import cn.hutool.core.util.ObjectUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.elvivio.zjt.App;
import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.model.StaffUserDataModel;
import com.elvivio.zjt.utils.L;
import com.elvivio.zjt.utils.LogUtils;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.UserDataProvider;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IMInfoProvider {

    private Context mContext;
    private HomeViewModel homeViewModel;
    public void init(Context mContext) {
        this.mContext = mContext;
        homeViewModel = new HomeViewModel(App.getContext());
    }

    //更新用户信息
    public void refreshUserData(String userId,String username,String uri){
        // uri must be non-null, because Uri.parse rejects null.
        UserInfo userInfo = new UserInfo(userId, username, Uri.parse(uri));
        RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
        // The returned value is not used here.
        RongUserInfoManager.getInstance().getUserInfo(userId);
    }
    //获取用户信息
    public UserInfo getIMUserData(String userId){
       return RongUserInfoManager.getInstance().getUserInfo(userId);
    }

    public void initInfoProvider(final String appType) {
        RongUserInfoManager.getInstance().setUserInfoProvider(new UserDataProvider.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                // Requests details for the id under all three app types, ignoring appType, which
                // only appears in the log line; the method returns null, so the SDK gets no
                // immediate answer.
                homeViewModel.getAppUserDetails(s,"jwt");
                homeViewModel.getAppUserDetails(s,"xjt");
                homeViewModel.getAppUserDetails(s,"zjt");
                L.e("更新用户信息---"+s+"-----"+appType);
                return null;
            }
        }, true);
    }

    //用户数据
    public static void getFriendsUserList(String userId) {
        // The empty default means nothing happens when no contact list has been stored.
        String contactUserListJson = App.getContext().getSharedPreferencesUtil().getString(Constants.CONTACT_USER_LIST,"");
        if(ObjectUtil.isNotEmpty(contactUserListJson)){
            List<StaffUserDataModel.RowsBean> rowsBeans = new ArrayList<>();
            List<StaffUserDataModel.RowsBean> list = GsonUtils.fromJson(contactUserListJson, new TypeToken<List<StaffUserDataModel.RowsBean>>() {}.getType());
            rowsBeans.addAll(list);
            if(rowsBeans.size()>0){
                for (int i = 0; i < rowsBeans.size(); i++) {
                     // Ids are compared as strings, so a numeric id 42 matches userId "42"; the
                     // loop keeps going after a match and refreshes the cache for every entry with
                     // that id.
                     if(userId.equals(""+rowsBeans.get(i).getId())){
                         // A missing photo or name becomes an empty string, so the UserInfo gets
                         // an empty Uri and name rather than null.
                         String headPortrait= ObjectUtil.isNotEmpty(rowsBeans.get(i).getPhotofile()) ? rowsBeans.get(i).getPhotofile() : "";
                         String name = ObjectUtil.isNotEmpty(rowsBeans.get(i).getName()) ? rowsBeans.get(i).getName() : "";
                         UserInfo userInfo = new UserInfo(userId, name, Uri.parse(headPortrait));
                         RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
                         RongUserInfoManager.getInstance().getUserInfo(userId);
                     }

                }
                // Logs the size of the whole list, not the number of matches.
                LogUtils.e("tag","----------用数据---------"+rowsBeans.size());
            }
        }
    }
}
