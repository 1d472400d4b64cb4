package com.elvivio.zjt;

import static org.junit.Assert.*;

import androidx.lifecycle.MutableLiveData;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.GsonUtils;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.viewmodel.CommunicationLiaisonViewModel;
import com.elvivio.zjt.viewmodel.HomeViewModel;
import com.elvivio.zjt.viewmodel.LoginViewModel;
import com.elvivio.zjt.viewmodel.UserListViewModel;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.BackendServer;

/** The view-model calls the app offers, against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class ViewModelCallsTest extends ServerTestBase {

    /**
     * A missing key reads as an empty string, never null.
     */
    private static String pref(String key) {
        return App.getContext().getSharedPreferencesUtil().getString(key, "");
    }

    private static void toasted(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Nothing listens on port 1 of the loopback address, so the call fails to connect. The real
     * address is restored in finally, even when the toast never comes.
     */
    private static void serverDown(Runnable call, String toast) {
        String address = System.getProperty("zjt.server");
        System.setProperty("zjt.server", "http://127.0.0.1:1");
        try {
            call.run();
            toasted(toast);
        } finally {
            System.setProperty("zjt.server", address);
        }
    }

    @Test
    public void loginStoresTheUserAndConnectsImOrToastsWhyNot() {
        LoginViewModel login = new LoginViewModel(App.getContext());
        login.login("lihua", "lh654321");
        // The stored token marks the login as finished.
        waitFor(() -> !pref("loginToken").isEmpty());
        LoginModel stored = GsonUtils.fromJson(pref("loginUserInfo"), LoginModel.class);
        assertEquals(2001, stored.getLoginUser().getId());
        assertEquals(3, stored.getLoginUser().getUserType());
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);

        login.login("lihua", "wrong");
        toasted("用户名或密码错误");
        serverDown(() -> login.login("lihua", "lh654321"), "网络连接失败");

        // Logging out first means the wait below sees a new connection, not the one made earlier.
        RongIMClient.getInstance().logout();
        // The users list is shared with every later test, so the photo is put back in finally.
        BackendServer.User lihua = server.users.stream().filter(u -> u.id == 2001).findFirst().get();
        String photo = lihua.photo;
        lihua.photo = ""; // a user without a photo (avatar) is connected too
        try {
            login.login("lihua", "lh654321");
            waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        } finally {
            lihua.photo = photo;
        }
    }

    @Test
    public void theCorrectionListQueriesAreSent() {
        new LoginViewModel(App.getContext()).getUserData();
        new UserListViewModel(App.getContext()).getCorrectUserData("8183", "2001");
        // getUserData sends the same query for orgId 8183, so it shows up twice. The count covers
        // every request the shared server has recorded, including those from earlier tests.
        waitFor(() -> server.requests.stream().filter(r -> r.equals("GET /cmm/AppFeedback/inCorrectivePersonnel.do?orgId=8183&offset=0&limit=10")).count() == 2);
        new UserListViewModel(App.getContext()).getCorrectUserData("8184", "2101");
        waitFor(() -> server.requests.contains("GET /cmm/AppFeedback/inCorrectivePersonnel.do?orgId=8184&offset=0&limit=10"));
    }

    /**
     * JUnit makes a new instance for each test, so this starts empty. The bus it registers on is
     * replaced in freshStart.
     */
    private final StringBuilder versions = new StringBuilder();

    @Subscribe
    public void onEvent(EventBusMessage message) {
        // Only appversion messages are collected. Other types posted on the default bus are
        // ignored.
        if (message.getType().equals("appversion")) {
            versions.append(message.getMessage());
        }
    }

    @Test
    public void homeCallsCheckTheVersionUploadAndLog() throws Exception {
        HomeViewModel home = new HomeViewModel(App.getContext());
        EventBus.getDefault().register(this);
        home.getCheckVersionName();
        waitFor(() -> versions.length() > 0);
        assertEquals("1", versions.toString()); // the server has 1.1.0, the app is 1.0.0

        AMapLocation fix = new AMapLocation("gps");
        fix.setProvince("陕西省");
        fix.setCity("西安市");
        fix.setLatitude(34.23);
        fix.setLongitude(108.91);
        // The new position is the entry at this index, because earlier entries remain from
        // previous calls.
        int positions = server.positions.size();
        home.uploadReportingPosition("2001", "8183", fix);
        waitFor(() -> server.positions.size() > positions);
        Map<String, String> position = server.positions.get(positions);
        assertEquals("2001", position.get("personId"));
        assertEquals("8183", position.get("orgId"));
        assertEquals("34.23", position.get("latitude"));
        // Province and city are sent joined, with no separator.
        assertEquals("陕西省西安市", position.get("locAddress"));

        File voice = new File(App.getContext().getFilesDir(), "voice.wav");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{9, 8, 7, 6});
        }
        int uploads = server.vocalUploads.size();
        home.checkAndSaveVocal("2004", voice.getPath(), fix);
        waitFor(() -> server.vocalUploads.size() > uploads);
        // The longitude goes under the key y; the latitude goes under x.
        assertEquals("108.91", server.vocalUploads.get(uploads).get("y"));

        // The log is sent for the stored login user, whose name shows up as u2001.
        App.getContext().getSharedPreferencesUtil().putString("loginUserInfo", HomeActivityTest.loginJson(2001, 3, "t"));
        int logs = server.logs.size();
        home.setLogParams("login", "登录成功");
        waitFor(() -> server.logs.size() > logs);
        Map<String, String> log = server.logs.get(logs);
        assertEquals("login", log.get("event_name"));
        assertEquals("1.0.0", log.get("app_version"));
        assertEquals("u2001", log.get("userName"));
        assertNotNull(log.get("phone_type"));

        home.DownloadFile(server.url() + "/files/notice.txt", "H5");
        assertEquals("notice.txt", answer(home.getDownloadFile()).getName());
    }

    @Test
    public void userDetailsOfEachAppTypeRefreshTheImCacheAndFailuresAreToasted() {
        HomeViewModel home = new HomeViewModel(App.getContext());
        // Each call names an app type, and the reply refreshes the IM user cache checked below.
        home.getAppUserDetails("1001", "jwt");
        waitFor(() -> RongUserInfoManager.getInstance().getUserInfo("1001") != null);
        assertEquals("张伟", RongUserInfoManager.getInstance().getUserInfo("1001").getName());
        home.getAppUserDetails("1004", "xjt");
        waitFor(() -> RongUserInfoManager.getInstance().getUserInfo("1004") != null);
        assertEquals(server.url() + "/files/photo_1004.png", RongUserInfoManager.getInstance().getUserInfo("1004").getPortraitUri().toString());
        serverDown(() -> home.getAppUserDetails("2001", "zjt"), "网络连接失败");
    }

    /**
     * The value is cleared after reading, so the next answer() on the same LiveData waits for a
     * new reply instead of returning the old one.
     */
    private static <T> T answer(MutableLiveData<T> data) {
        waitFor(() -> data.getValue() != null);
        T value = data.getValue();
        data.setValue(null);
        return value;
    }

    @Test
    public void voiceprintCallsPostTheirStatesForEachAnswer() throws Exception {
        CommunicationLiaisonViewModel liaison = new CommunicationLiaisonViewModel(App.getContext());
        // Removed so the first registration counts as new, whatever earlier tests left on the
        // shared server.
        server.registered.remove(2004);
        server.voiceprints.remove(2004);
        liaison.RegisterXFApi("2004", App.getContext());
        assertTrue(answer(liaison.registerAudioStatus)); // result 1: registered now
        liaison.RegisterXFApi("2004", App.getContext());
        assertFalse(answer(liaison.registerAudioStatus)); // result 0: already registered
        liaison.checkXFApi("2004", App.getContext());
        assertFalse(answer(liaison.checkAudioStatus)); // result 1: no voiceprint yet
        liaison.checkVocalXFApi("2004", App.getContext());
        toasted("请先录入声纹"); // result 1 of the check: its message

        File voice = new File(App.getContext().getFilesDir(), "voiceprint.wav");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        liaison.AddXFApi("2004", voice.getPath());
        // Adding a voiceprint posts no answer checked here, so the wait is on the server's store.
        waitFor(() -> server.voiceprints.containsKey(2004));
        liaison.checkXFApi("2004", App.getContext());
        assertTrue(answer(liaison.checkAudioStatus));
        liaison.checkVocalXFApi("2004", App.getContext());
        assertTrue(answer(liaison.checkAudioStatus));

        // Person 999 is unknown to the server.
        liaison.checkXFApi("999", App.getContext());
        toasted("人员不存在"); // another result: its message
        serverDown(() -> liaison.RegisterXFApi("2004", App.getContext()), "网络连接失败");
    }
}
