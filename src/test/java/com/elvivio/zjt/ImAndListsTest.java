package com.elvivio.zjt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.im.IMInfoProvider;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.ui.activity.CorrectUserListActivity;
import com.elvivio.zjt.ui.activity.IMActivity;
import com.elvivio.zjt.ui.activity.StaffUserListActivity;
import com.elvivio.zjt.ui.fragment.ContactFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import io.rong.imkit.conversation.RongConversationActivity;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** IM pages, contacts, the staff and correction lists, IM user info and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class ImAndListsTest extends ServerTestBase {

    /**
     * Same login as loginJson, but with the orgId of 8183 replaced.
     */
    private static void login(int id, int userType, int orgId) {
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo",
                HomeActivityTest.loginJson(id, userType, "t").replace("\"orgId\":8183", "\"orgId\":" + orgId));
    }

    private static JsInterface bridge(HomeActivity home) {
        return (JsInterface) shadowOf((WebView) home.findViewById(R.id.mWebView)).getJavascriptInterface("injectedIdp");
    }

    /**
     * Asserts which activity was started next and returns its intent, so that activity can be
     * built from it.
     */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Measures and lays the list out at 1080 by 5000 px so that holders exist for the visible
     * rows. Without a layout, findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /**
     * Returns null when IMActivity holds no ContactFragment.
     */
    private static View contactPage(IMActivity im) {
        for (androidx.fragment.app.Fragment fragment : im.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The name the row at this position shows. */
    private static String row(RecyclerView list, int position) {
        // A fresh holder of view type 0, bound to the position, can read rows outside the laid-out
        // area. The row view must be a TextView.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }

    /** Runs the UI thread until the list's request is out (state sent), lets the answer come, and checks that the rows shown wait for the UI thread. */
    private static void rowsWaitForTheUiThread(RecyclerView list, SmartRefreshLayout refresh, RefreshState sent) throws InterruptedException {
        int rows = list.getAdapter().getItemCount();
        for (int i = 0; refresh.getState() != sent && refresh.getState() != RefreshState.LoadFinish; i++) {
            assertTrue("timed out", i < 100000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(500);
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** Runs a load-more of the list while the server is away; it must finish. */
    private static void failedLoadMoreFinishes(SmartRefreshLayout refresh) {
        String address = System.getProperty("zjt.server");
        System.setProperty("zjt.server", "http://127.0.0.1:1");
        try {
            waitFor(() -> refresh.getState() == RefreshState.None);
            refresh.autoLoadMore();
            waitFor(() -> refresh.getState() == RefreshState.None);
        } finally {
            System.setProperty("zjt.server", address);
        }
    }

    @Test
    public void imOpensWithMessagesAndContactsAndTappingAContactOpensAChat() {
        login(1001, 1, 8183);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        bridge(home).toIMConversationList();
        IMActivity im = Robolectric.buildActivity(IMActivity.class, started(home, IMActivity.class)).setup().get();
        ViewPager pager = im.findViewById(R.id.noScrollViewPager);
        TextView title = im.findViewById(R.id.tv_title);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("消息", title.getText().toString());
        ((BottomNavigationView) im.findViewById(R.id.navigation)).setSelectedItemId(R.id.table2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("通讯录", title.getText().toString());

        // userType 1 sees the office staff (type 0) of the org
        waitFor(() -> server.requests.stream().anyMatch(r -> r.equals("GET /cmm/AppFeedback/ListOfStaff.do?offset=0&limit=100&type=0&orgId=8183")));
        View contacts = contactPage(im);
        waitFor(() -> list(contacts).getAdapter().getItemCount() == 2);
        // The fetched contacts are also cached in preferences under CONTACT_USER_LIST.
        assertTrue(App.getContext().getSharedPreferencesUtil().getString(Constants.CONTACT_USER_LIST, "").contains("张伟"));
        RecyclerView list = list(contacts);
        String name = row(list, 1);
        // Tapping a contact opens a chat with that user and registers the shown name with Rong's
        // user info.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = started(im, RongConversationActivity.class);
        assertEquals("1003", chat.getStringExtra("targetId"));
        assertEquals(name, chat.getStringExtra("title"));
        assertEquals(name, RongUserInfoManager.getInstance().getUserInfo("1003").getName());

        ((BottomNavigationView) im.findViewById(R.id.navigation)).setSelectedItemId(R.id.table1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("消息", title.getText().toString());
    }

    @Test
    public void aPersonUnderCorrectionSeesTheOfficersAndAFailedRequestToasts() throws Exception {
        login(2001, 3, 8183);
        IMActivity im = Robolectric.setupActivity(IMActivity.class);
        rowsWaitForTheUiThread(list(contactPage(im)), contactPage(im).findViewById(R.id.mRefreshLayout), RefreshState.Refreshing);
        // userType 3 asks for the staff list of type 1 in its own org.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.equals("GET /cmm/AppFeedback/ListOfStaff.do?offset=0&limit=100&type=1&orgId=8183")));
        waitFor(() -> list(contactPage(im)).getAdapter().getItemCount() == 2);

        String address = System.getProperty("zjt.server");
        System.setProperty("zjt.server", "http://127.0.0.1:1");
        try {
            SmartRefreshLayout refresh = contactPage(im).findViewById(R.id.mRefreshLayout);
            waitFor(() -> refresh.getState() == RefreshState.None);
            refresh.autoRefresh();
            waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("zjt.server", address);
        }
    }

    @Test
    public void staffSeeTheirOrgsStaffPagedAndTheBackButtonCloses() throws Exception {
        // 120 staff in org 9100 with pages of 100: the first page gives 100 rows, offset 100 adds
        // 20, and offset 200 adds nothing.
        for (int i = 0; i < 120; i++) {
            BackendServer.Staff staff = new BackendServer.Staff();
            staff.id = 5000 + i;
            staff.name = "员工" + i;
            staff.realname = staff.name;
            staff.photofile = "/files/photo_" + staff.id + ".png";
            staff.orgId = 9100;
            server.staff.add(staff);
        }
        login(1001, 1, 9100);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        bridge(home).toUserList();
        StaffUserListActivity staffList = Robolectric.buildActivity(StaffUserListActivity.class, started(home, StaffUserListActivity.class)).setup().get();
        View root = staffList.findViewById(android.R.id.content);
        waitFor(() -> list(root).getAdapter().getItemCount() == 100);
        assertEquals("员工0", row(list(root), 0));

        SmartRefreshLayout refresh = staffList.findViewById(R.id.mRefreshLayout);
        // A failed load-more must finish and keep the 100 rows, so the next load-more can still
        // run.
        failedLoadMoreFinishes(refresh);
        refresh.autoLoadMore();
        rowsWaitForTheUiThread(list(root), refresh, RefreshState.Loading);
        waitFor(() -> list(root).getAdapter().getItemCount() == 120);
        assertEquals("员工100", row(list(root), 100));
        int requests = server.requests.size();
        waitFor(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // The third page, at offset 200, is empty, so the count stays at 120.
        waitFor(() -> server.requests.size() > requests && server.requests.get(server.requests.size() - 1).contains("offset=200&"));
        ShadowLooper.idleMainLooper();
        assertEquals(120, list(root).getAdapter().getItemCount());

        staffList.findViewById(R.id.llBack).performClick();
        assertTrue(staffList.isFinishing());
    }

    @Test
    public void personsUnderCorrectionListTheirOrgAndAnEmptyOrgShowsTheEmptyView() throws Exception {
        login(2001, 3, 8183);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        bridge(home).toUserList();
        CorrectUserListActivity persons = Robolectric.buildActivity(CorrectUserListActivity.class, started(home, CorrectUserListActivity.class)).setup().get();
        View root = persons.findViewById(android.R.id.content);
        SmartRefreshLayout refresh = persons.findViewById(R.id.mRefreshLayout);
        rowsWaitForTheUiThread(list(root), refresh, RefreshState.Refreshing);
        waitFor(() -> list(root).getAdapter().getItemCount() == 4);
        assertEquals("李华", row(list(root), 0));
        failedLoadMoreFinishes(refresh);
        refresh.autoLoadMore();
        // Org 8183 has only 4 persons, so the page at offset 100 adds no rows.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("inCorrectivePersonnel.do?offset=100&")));
        sleepAndIdle();
        assertEquals(4, list(root).getAdapter().getItemCount());

        // Org 9999 has no persons. The adapter then holds one row, which is the empty view.
        login(2001, 3, 9999);
        CorrectUserListActivity empty = Robolectric.setupActivity(CorrectUserListActivity.class);
        View emptyRoot = empty.findViewById(android.R.id.content);
        waitFor(() -> server.requests.get(server.requests.size() - 1).contains("orgId=9999"));
        sleepAndIdle();
        // The single row is the empty view, not a person.
        assertEquals(1, list(emptyRoot).getAdapter().getItemCount());
        assertNotNull(find(list(emptyRoot), v -> v instanceof TextView && "暂无数据".contentEquals(((TextView) v).getText())));
    }

    @Test
    public void withoutALoginOrAListForItsUserTypeNoListOpens() {
        // Neither a missing login nor userType 2 opens a list.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        bridge(home).toUserList();
        login(3001, 2, 8183);
        bridge(home).toUserList();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aFailedListRequestToastsWithoutHoldingItsThread() throws Exception {
        login(1001, 1, 8183);
        StaffUserListActivity staffList = Robolectric.setupActivity(StaffUserListActivity.class);
        // showToast called off the UI thread must return within 2 s. The toast shows only once the
        // main looper runs.
        Thread okHttpCallback = new Thread(() -> staffList.showToast("请求失败"));
        okHttpCallback.start();
        okHttpCallback.join(2000);
        assertFalse(okHttpCallback.isAlive());
        ShadowLooper.idleMainLooper();
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownImUsersAreFetchedFromTheServerAndContactsFillTheCache() {
        // The first lookup of an unknown user returns null and starts a fetch from the server.
        assertNull(RongUserInfoManager.getInstance().getUserInfo("2003"));
        waitFor(() -> RongUserInfoManager.getInstance().getUserInfo("2003") != null);
        assertEquals("郑强", RongUserInfoManager.getInstance().getUserInfo("2003").getName());

        App.getContext().getSharedPreferencesUtil().putString(Constants.CONTACT_USER_LIST, "[{\"id\":7001,\"name\":\"周敏\",\"photofile\":\"http://h/p.png\"}]");
        // A user found in the cached contact list is answered from preferences.
        IMInfoProvider.getFriendsUserList("7001");
        assertEquals("周敏", RongUserInfoManager.getInstance().getUserInfo("7001").getName());
    }

    @Test
    public void aChangeOfTheUnreadCountIsStoredAndShownOnTheBadge() {
        // The badge is the IM count plus the notification count. Two new messages raise the IM
        // count by 2, so the badge is before + 2 + 2.
        App.getContext().getSharedPreferencesUtil().putInt("action_notifications_num", 2);
        Robolectric.setupActivity(HomeActivity.class);
        ShadowLooper.idleMainLooper();
        int before = App.getContext().getSharedPreferencesUtil().getInt("action_im_num", -1);
        RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "badge-1", "你好");
        RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "badge-1", "在吗");
        ShadowLooper.idleMainLooper();
        assertEquals(before + 2, App.getContext().getSharedPreferencesUtil().getInt("action_im_num", -1));
        List<Intent> broadcasts = shadowOf(App.getContext()).getBroadcastIntents();
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", badge.getAction());
        assertEquals(before + 4, badge.getIntExtra("notificationNum", -1));
        assertEquals(HomeActivity.class.getName(), badge.getStringExtra("className"));
    }
}
