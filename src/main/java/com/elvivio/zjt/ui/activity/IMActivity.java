/*
 * Hosts two pages in a non-swiping ViewPager, the IM kit's conversation list and a contacts
 * fragment, switched by a bottom navigation bar that also sets the title. It also handles EventBus
 * messages on the main thread. An "appstatemonitor" message of "true" with a stored login of
 * userType 3 shows an authorization view, and every other case hides it. An
 * "action_authorization_success" message, as posted by FingerprintActivity, hides it too.
 */
package com.elvivio.zjt.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.blankj.utilcode.util.GsonUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.elvivio.zjt.App;
import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.model.EventBusMessage;
import com.elvivio.zjt.model.LoginModel;
import com.elvivio.zjt.ui.Adapter.HomePageAdapter;
import com.elvivio.zjt.ui.fragment.ContactFragment;
import com.elvivio.zjt.view.NoScrollViewPager;
import com.elvivio.zjt.viewmodel.HomeViewModel;

import io.rong.imkit.conversationlist.ConversationListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//IM
public class IMActivity extends BaseActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        ViewTreeObserver.OnGlobalLayoutListener
{

    private BottomNavigationView mNavigationViewEx;
    private TextView tv_title;

    private ConversationListFragment conversationListFragment;
    private ContactFragment contactFragment;

    /**
     * The order is part of the contract: index 0 is conversations and index 1 is contacts,
     * matching the positions used in onNavigationItemSelected and setTitle.
     */
    private List<Fragment> fragmentList;
    private HomePageAdapter homeAdapter;

    private NoScrollViewPager mHomeViewPager;

    private HomeViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im);
    }

    @Override
    protected void getData() {
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        mHomeViewPager = findViewById(R.id.noScrollViewPager);

        mNavigationViewEx = findViewById(R.id.navigation);

        tv_title = findViewById(R.id.tv_title);

        fragmentList = new ArrayList<>();

        initFragment();

    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        conversationListFragment = new ConversationListFragment();
        contactFragment = new ContactFragment();
        fragmentList.add(conversationListFragment);
        fragmentList.add(contactFragment);
        // The fragment list is passed through a raw ArrayList cast to fit the adapter's
        // constructor.
        homeAdapter = new HomePageAdapter(getSupportFragmentManager(), (ArrayList) fragmentList);
        mHomeViewPager.setAdapter(homeAdapter);
        // A limit of 3 is more than the two pages, so both fragments stay alive once created.
        mHomeViewPager.setOffscreenPageLimit(3);
        mHomeViewPager.setCurrentItem(0);
        mNavigationViewEx.setOnNavigationItemSelectedListener(this);
        // The global-layout callback registered here does nothing.
        mNavigationViewEx.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Only table2 maps to the contacts page; any other item, including unknown ids, goes to
        // page 0.
        int id = item.getItemId();
        int position = 0;
        switch (id) {
            case R.id.table2:
                position = 1;
                // 通讯录
                break;
            default:
                break;
        }

        mHomeViewPager.setCurrentItem(position);
        setTitle(position);

        // Returning true marks the tapped item as selected in the bar.
        return true;
    }

    /**
     * This overrides Activity.setTitle(int), so the argument is a page position, not a string
     * resource id; positions other than 0 and 1 leave the title unchanged.
     */
    @Override
    public void setTitle(int position) {
        switch (position) {
            case 0:
                tv_title.setText("消息");
                break;
            case 1:
                tv_title.setText("通讯录");
                break;
        }
    }

    @Override
    public void onGlobalLayout() {

    }


    @Override
    public boolean isSupportEventBus() {
        return true;
    }


    /**
     * Delivered on the main thread, so the handler can show or hide views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage eventBusMessage) {

        // The stored login is read again for each event, so a login change takes effect on the
        // next message.
        loginData = GsonUtils.fromJson(App.getContext().getSharedPreferencesUtil().getString("loginUserInfo", ""), LoginModel.class);

        // For this type the message carries "true" or another value for the foreground state;
        // anything but "true" hides the view.
        if (eventBusMessage.getType().equals("appstatemonitor")) {
            //接受app前后台状态的判断
            //只有 userType 为 3 的用户需要验证
            if (eventBusMessage.getMessage().equals("true") && loginData != null) {
                if (loginData.getLoginUser().getUserType() == 3) {
                    Log.e(TAG, "监听 IM 切换到前台");
                    showAutherView();
                } else {
                    hideAutherView();
                }
            } else {
                hideAutherView();
            }
        } else if (eventBusMessage.getType().equals("action_authorization_success")) {
            //验证通过
            hideAutherView();
        }
    }
}
