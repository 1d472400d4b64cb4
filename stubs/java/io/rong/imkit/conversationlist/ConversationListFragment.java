/**
 * Stand-in for RongCloud IMKit's ConversationListFragment: a plain list of the stored conversations
 * (title, unread count, latest message); tapping a row opens that conversation.
 */
package io.rong.imkit.conversationlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {

    private final List<Conversation> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final UnReadMessageManager.IUnReadMessageObserver unreadObserver =
            new UnReadMessageManager.IUnReadMessageObserver() {
                @Override
                public void onCountChanged(int count) {
                    refresh();
                }
            };

    public ConversationListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                Bundle extras = new Bundle();
                extras.putString("title", conversation.getConversationTitle());
                RouteUtils.routeToConversationActivity(requireContext(),
                        conversation.getConversationType(), conversation.getTargetId(), extras);
            }
        });
        UnReadMessageManager.getInstance().addObserver(Conversation.ConversationType.values(), unreadObserver);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        UnReadMessageManager.getInstance().removeObserver(unreadObserver);
        adapter = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        conversations.clear();
        conversations.addAll(RongIMClient.getInstance().getConversationList());
        List<String> rows = new ArrayList<>();
        for (Conversation conversation : conversations) {
            String latest = conversation.getLatestMessage() == null ? "" : conversation.getLatestMessage();
            rows.add(conversation.getConversationTitle() + "  (" + conversation.getUnreadMessageCount() + ")\n" + latest);
        }
        adapter.clear();
        adapter.addAll(rows);
    }
}
