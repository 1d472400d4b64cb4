/** Stand-in for RongCloud IMKit's RongConversationActivity: shows a conversation's title and latest message. */
package io.rong.imkit.conversation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetId = getIntent().getStringExtra("targetId");
        String title = getIntent().getStringExtra("title");
        if (title == null || title.isEmpty()) {
            title = targetId;
        }
        setTitle(title);

        Conversation conversation = null;
        String typeName = getIntent().getStringExtra("ConversationType");
        if (typeName != null && targetId != null) {
            try {
                Conversation.ConversationType type = Conversation.ConversationType.valueOf(typeName);
                conversation = RongIMClient.getInstance().getConversation(type, targetId);
            } catch (IllegalArgumentException e) {
                conversation = null;
            }
        }
        String latest = conversation == null || conversation.getLatestMessage() == null
                ? "" : conversation.getLatestMessage();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        TextView messageView = new TextView(this);
        messageView.setText(latest);
        layout.addView(titleView);
        layout.addView(messageView);
        setContentView(layout);
    }
}
