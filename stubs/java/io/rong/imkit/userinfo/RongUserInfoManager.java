/** Stand-in for RongCloud IMKit's RongUserInfoManager: an in-memory user info cache backed by the app's provider. */
package io.rong.imkit.userinfo;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();
    private UserDataProvider.UserInfoProvider provider;
    private boolean cacheProvided;

    private RongUserInfoManager() {
    }

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setUserInfoProvider(UserDataProvider.UserInfoProvider provider, boolean isCacheUserInfo) {
        this.provider = provider;
        this.cacheProvided = isCacheUserInfo;
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            cache.put(userInfo.getUserId(), userInfo);
        }
    }

    /** Cached info, else whatever the provider returns (cached if caching is on); may be null. */
    public UserInfo getUserInfo(String userId) {
        UserDataProvider.UserInfoProvider currentProvider;
        synchronized (this) {
            UserInfo cached = cache.get(userId);
            if (cached != null || provider == null) {
                return cached;
            }
            currentProvider = provider;
        }
        // Called outside the lock: the app's provider may call back into refreshUserInfoCache.
        UserInfo provided = currentProvider.getUserInfo(userId);
        synchronized (this) {
            if (provided != null && cacheProvided) {
                cache.put(userId, provided);
            }
        }
        return provided;
    }
}
