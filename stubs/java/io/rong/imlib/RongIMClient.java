/**
 * Stand-in for RongCloud IMLib's RongIMClient: connects with the app back-end's "userId:expiryEpochMillis" tokens
 * and keeps an in-memory conversation store (what the IM server would hold).
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imlib.model.Conversation;

public class RongIMClient {

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED("Connect Success."),
            UNCONNECTED("Unconnected.");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004),
        RC_CONN_TOKEN_EXPIRE(31020),
        RC_CONNECT_TIMEOUT(34006);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode code);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final List<Conversation> conversations = new ArrayList<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private String currentUserId;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Checks the token ("userId:expiryEpochMillis") and reports the result on the main thread. */
    public static void connect(String token, final ConnectCallback callback) {
        final ConnectionErrorCode error;
        final String userId;
        int colon = token == null ? -1 : token.lastIndexOf(':');
        if (colon <= 0) {
            error = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT;
            userId = null;
        } else {
            long expiry;
            try {
                expiry = Long.parseLong(token.substring(colon + 1));
            } catch (NumberFormatException e) {
                expiry = -1;
            }
            if (expiry < 0) {
                error = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT;
                userId = null;
            } else if (expiry < System.currentTimeMillis()) {
                error = ConnectionErrorCode.RC_CONN_TOKEN_EXPIRE;
                userId = null;
            } else {
                error = null;
                userId = token.substring(0, colon);
                synchronized (INSTANCE) {
                    INSTANCE.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                    INSTANCE.currentUserId = userId;
                }
            }
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(userId);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public synchronized void logout() {
        status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
        currentUserId = null;
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** What the IM server does when a message arrives: store it and bump the unread count. */
    public void receiveMessage(Conversation.ConversationType type, String targetId, String content) {
        synchronized (this) {
            Conversation conversation = findOrCreate(type, targetId);
            conversation.setLatestMessage(content);
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        UnReadMessageManager.getInstance().onUnreadCountChanged();
    }

    /** Makes sure the conversation exists (taking the title when given) and marks it read. Used by RouteUtils. */
    public void openConversation(Conversation.ConversationType type, String targetId, String title) {
        synchronized (this) {
            Conversation conversation = findOrCreate(type, targetId);
            if (title != null && !title.isEmpty()) {
                conversation.setConversationTitle(title);
            }
            conversation.setUnreadMessageCount(0);
        }
        UnReadMessageManager.getInstance().onUnreadCountChanged();
    }

    /** A snapshot of the stored conversations, newest first. */
    public synchronized List<Conversation> getConversationList() {
        return new ArrayList<>(conversations);
    }

    /** The stored conversation, or null. */
    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        for (Conversation conversation : conversations) {
            if (conversation.getConversationType() == type && conversation.getTargetId().equals(targetId)) {
                return conversation;
            }
        }
        return null;
    }

    /** Total unread count over the conversations of the given types. */
    public synchronized int getUnreadCount(Conversation.ConversationType[] types) {
        int total = 0;
        for (Conversation conversation : conversations) {
            for (Conversation.ConversationType type : types) {
                if (conversation.getConversationType() == type) {
                    total += conversation.getUnreadMessageCount();
                    break;
                }
            }
        }
        return total;
    }

    /** Finds the conversation, creating it (title = targetId) if missing; it moves to the top of the list. */
    private Conversation findOrCreate(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversation.setConversationTitle(targetId);
        } else {
            conversations.remove(conversation);
        }
        conversations.add(0, conversation);
        return conversation;
    }
}
