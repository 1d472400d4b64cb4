/** Stand-in for RongCloud IMKit's UnReadMessageManager: tells observers the unread total of their conversation types. */
package io.rong.imkit.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class UnReadMessageManager {

    public interface IUnReadMessageObserver {
        void onCountChanged(int count);
    }

    private static final UnReadMessageManager INSTANCE = new UnReadMessageManager();

    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers = new LinkedHashMap<>();

    private UnReadMessageManager() {
    }

    public static UnReadMessageManager getInstance() {
        return INSTANCE;
    }

    /** Registers the observer and reports the current unread total of the given types right away. */
    public void addObserver(Conversation.ConversationType[] types, IUnReadMessageObserver observer) {
        Conversation.ConversationType[] copy = types.clone();
        synchronized (this) {
            observers.put(observer, copy);
        }
        report(observer, copy);
    }

    public synchronized void removeObserver(IUnReadMessageObserver observer) {
        observers.remove(observer);
    }

    /** Called by the conversation store whenever an unread count changed. */
    public void onUnreadCountChanged() {
        Map<IUnReadMessageObserver, Conversation.ConversationType[]> snapshot;
        synchronized (this) {
            snapshot = new LinkedHashMap<>(observers);
        }
        for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : snapshot.entrySet()) {
            report(entry.getKey(), entry.getValue());
        }
    }

    private void report(final IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
        final int count = RongIMClient.getInstance().getUnreadCount(types);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onCountChanged(count);
            }
        });
    }
}
