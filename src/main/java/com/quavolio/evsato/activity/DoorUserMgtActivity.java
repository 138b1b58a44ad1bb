/*
 * Door user management screen: it reads the signed-in user and the door from the launching intent
 * and builds a three-tab pager of member permissions, temporary keys and waiting users. The top
 * bar's right button opens a choice dialog that starts either full registration (request code 100)
 * or temporary registration (request code 200). Their results select tab 0 or tab 1 and refresh
 * it. Pull-to-refresh and those results both go through refreshCurrentTab, which calls into
 * whichever fragment instances the pager actually shows. The add button stays visible only when
 * the door's user type is 0.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavolio.evsato.dialog.DoorUserAddChoiceDialog;
import com.quavolio.evsato.door.TabPagerAdapter;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;

public class DoorUserMgtActivity extends PermissionCheckActivity {
    protected ImageView backgroundImage;
    protected ImageButton rightButton;


    private PermissionRelatedDataModel currentDoor = null;
    private UserModel userModel = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * These fragment references are held so refreshCurrentTab can call into them; after a recreate
     * they point at the restored instances that shownTab returns.
     */
    private DoorUserPermissionFragment memberFragment;
    private TempDoorKeyFragment permissionFragment;
    private WaitingUserFragment tempUserFragment;
    protected ViewPager userViewPager;
    protected TabLayout tabLayout;
    /**
     * Copied from userModel in onCreate and passed to every fragment's constructor in initTabs.
     */
    protected long userId;

    /**
     * Set by showAddMenu and cleared by either choice listener once it has dismissed the dialog.
     */
    DoorUserAddChoiceDialog addMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_mgt);
        // onCreate dereferences both extras without a null check, so the caller must always supply
        // UserModel and CurrentDoor.
        Intent _i = getIntent();
        userModel = (UserModel) _i.getSerializableExtra("UserModel");
        currentDoor = (PermissionRelatedDataModel) _i.getSerializableExtra("CurrentDoor");
        userId = userModel.getUserId();
        // initTopMenu must run before setImageFromFile and applyUserType, because it assigns
        // backgroundImage and rightButton, which those two calls use.
        initTopMenu();
        EvsaToUtils.setImageFromFile(this, currentDoor.getDoorBgUrl(), backgroundImage);
        initTabs();

        //apply user type
        applyUserType(currentDoor.getUserType());
    }

    private void initTopMenu() {
        backgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);

        ImageButton _btn = (ImageButton) findViewById(R.id.top_menu_left_button);
        _btn.setOnClickListener(backClickListener);

        rightButton = (ImageButton) findViewById(R.id.top_menu_right_button);
        rightButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMenu();
            }
        });
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the left button finishes the screen; clicks from any other view are ignored.
            if (view.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    private void refreshCurrentTab() {
        // Positions follow the order of addFragment calls in initTabs: 0 is members, 1 is
        // temporary keys, 2 is waiting users. Tab 0 also reloads the waiting list, and any other
        // position does nothing.
        int _position = tabLayout.getSelectedTabPosition();
        switch (_position) {
            case 0:
                memberFragment.refresh();
                tempUserFragment.reload();
                break;
            case 1:
                permissionFragment.reloadTempKeys();
                break;
            case 2:
                tempUserFragment.reload();
                break;
        }

    }

    private void applyUserType(int _type) {
        // Type 0 keeps the add button; every other type hides it, so the top bar can no longer
        // reach showAddMenu.
        switch (_type) {
            case 0://master
                break;
            default:
                rightButton.setVisibility(View.GONE);
                break;
        }
    }

    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            addMenuDialog.dismiss();
            addMenuDialog = null;
            // Request code 100 comes back to onActivityResult, which then selects and refreshes
            // tab 0.
            Intent _intent = new Intent(view.getContext(), DoorUserRegisterActivity.class);
            _intent.putExtra("CurrentDoor", currentDoor);
            _intent.putExtra("UserModel", userModel);
            startActivityForResult(_intent, 100);
            overridePendingTransition(0, 0);
        }
    };

    View.OnClickListener tempRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent _intent = new Intent(view.getContext(), DoorUserTempRegisterActivity.class);
            _intent.putExtra("CurrentDoor", currentDoor);
            // Request code 200 comes back to onActivityResult, which then selects and refreshes
            // tab 1, the temporary key list.
            startActivityForResult(_intent, 200);
            overridePendingTransition(0, 0);
            addMenuDialog.dismiss();
            addMenuDialog = null;
        }
    };

    private void showAddMenu() {
        addMenuDialog = new DoorUserAddChoiceDialog(this, registerClickListener, tempRegisterClickListener);
        addMenuDialog.show();
    }

    protected void initTabs() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        userViewPager = (ViewPager) findViewById(R.id.user_mgt_viewpager);
        // Each fragment is given userId, so onCreate must set userId before calling initTabs.
        memberFragment = (DoorUserPermissionFragment) shownTab(0, new DoorUserPermissionFragment(userId, currentDoor.getDoorId()));
        permissionFragment = (TempDoorKeyFragment) shownTab(1, new TempDoorKeyFragment(userId, currentDoor));
        tempUserFragment = (WaitingUserFragment) shownTab(2, new WaitingUserFragment(userId, currentDoor));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these addFragment calls fixes the tab positions that refreshCurrentTab and
        // onActivityResult rely on.
        adapter.addFragment(memberFragment, getString(R.string.door_user_mgt_tap1));
        adapter.addFragment(permissionFragment, getString(R.string.door_user_mgt_tap3));
        adapter.addFragment(tempUserFragment, getString(R.string.door_user_mgt_tap2));
        userViewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.user_mgt_tablayout);
        tabLayout.setupWithViewPager(userViewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppLogger.logTrace("tab position " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        userViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 3 on three pages keeps every fragment attached, so refreshCurrentTab can
        // reload tabs that are off screen, such as the waiting list while tab 0 is shown.
        userViewPager.setOffscreenPageLimit(3);
    }

    /**
     * After a recreate the system has restored the tabs under the pager adapter's tags, and the
     * pager shows those rather than the fresh ones, so refreshCurrentTab must reach the restored
     * ones.
     */
    private Fragment shownTab(int position, Fragment created) {
        // The freshly created fragment is used only when nothing is registered under that
        // position's tag, as on a first launch.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.user_mgt_viewpager + ":" + position);
        return restored != null ? restored : created;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancel, leaves the tabs untouched. An
        // action of "home", which DoorUserRegisterEndActivity sets from its back and home buttons,
        // also finishes this screen.
        switch (requestCode) {
            case 100:
                if (resultCode != RESULT_OK) {
                    return;
                } else {
                    if (data != null && data.getAction() != null
                        && data.getAction().equals("home")) {
                        this.finish();
                    }
                }
                // The pager moves first so that refreshCurrentTab reads the position of the tab
                // just selected.
                userViewPager.setCurrentItem(0);
                refreshCurrentTab();
                break;
            case 200:
                if (resultCode != RESULT_OK) {
                    return;
                } else {
                    if (data != null && data.getAction() != null
                        && data.getAction().equals("home")) {
                        this.finish();
                    }
                }
                userViewPager.setCurrentItem(1);
                refreshCurrentTab();
                break;
        }
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshCurrentTab();
            // The spinner is turned off as soon as the reload calls have been issued.
            refreshLayout.setRefreshing(false);
        }
    };


}
