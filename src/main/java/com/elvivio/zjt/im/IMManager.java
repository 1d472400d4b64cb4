package com.elvivio.zjt.im;

import android.content.Context;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.model.RErrorCode;
import io.rong.imkit.model.ResultCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 融云 IM 管理
 */
public class IMManager {
    private static final IMManager instance = new IMManager();
    private IMInfoProvider infoProvider;

    public static IMManager getInstance() {
        return instance;
    }

    /** 初始化用户信息提供者 */
    public void init(Context context) {
        infoProvider = new IMInfoProvider();
        infoProvider.init(context);
        infoProvider.initInfoProvider("zjt");
    }

    public IMInfoProvider infoProvider() {
        return infoProvider;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getConnectStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /** 连接 IM，成功返回 IM 用户 id */
    public void connectIM(String token, boolean autoConnect, ResultCallback<String> callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                callback.onSuccess(userId);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode code) {
                callback.onError(new RErrorCode(code.getValue(), code.name()));
            }
        });
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void addUnReadMessageCountChangedObserver(UnReadMessageManager.IUnReadMessageObserver observer, Conversation.ConversationType... conversationTypes) {
        UnReadMessageManager.getInstance().addObserver(conversationTypes, observer);
    }
}
