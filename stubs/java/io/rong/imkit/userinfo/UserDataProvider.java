/** Stand-in for RongCloud IMKit's UserDataProvider: holds the user info provider interface. */
package io.rong.imkit.userinfo;

import io.rong.imlib.model.UserInfo;

public class UserDataProvider {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }
}
