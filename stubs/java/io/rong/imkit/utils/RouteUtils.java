/** Stand-in for RongCloud IMKit's RouteUtils: opens a conversation screen, marking the conversation read. */
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RouteUtils {

    private RouteUtils() {
    }

    public static void routeToConversationActivity(Context context, Conversation.ConversationType type,
                                                   String targetId, Bundle extras) {
        String title = extras == null ? null : extras.getString("title");
        RongIMClient.getInstance().openConversation(type, targetId, title);

        Intent intent = new Intent(context, RongConversationActivity.class);
        intent.putExtra("ConversationType", type.name());
        intent.putExtra("targetId", targetId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
