/*
 * Main screen: signs the user in to VK, shows the user's profile in a navigation drawer and lists
 * dialogs in a RecyclerView with pull-to-refresh, while an IMainPresenter loads data and answers
 * through IMainView callbacks such as myProfileIsLoaded, addItem and completeLoading. Start-up
 * runs onCreate, optional VK login, loginPassed and loadMyProfile; once the profile arrives,
 * services start and either the dialog list loads or a dialog from the launching intent opens.
 * Dialogs open via startActivityForResult, and the returned result decides between a full reload
 * and an in-place row update.
 */
package com.telmenex.vkfastmessenger.view.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.manager.startnotification.IStartNotificationManager;
import com.telmenex.vkfastmessenger.manager.startnotification.StartNotificationManager;
import com.telmenex.vkfastmessenger.presenter.main.IMainPresenter;
import com.telmenex.vkfastmessenger.presenter.main.MainPresenter;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageService;
import com.telmenex.vkfastmessenger.service.gcm.RegistrationIntentService;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInitDispose;
import com.telmenex.vkfastmessenger.utils.AndroidDatabaseManagerActivity;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.utils.PicassoLoader;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.BasePresenterActivity;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;
import com.telmenex.vkfastmessenger.view.friends.FriendsActivity;
import com.telmenex.vkfastmessenger.view.settings.SettingsActivity;
import com.telmenex.vkfastmessenger.view.users.UsersActivity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BasePresenterActivity<IMainPresenter> implements IMainView {
    /**
     * Permissions requested from VK when VKSdk.login is called in onCreate.
     */
    private static final String[] VK_SCOPE = {
            "friends",
            "messages",
            "photos",
    };

    /**
     * Bound fields are package-private because MainActivity$$ViewBinder assigns them directly;
     * they are null until ButterKnife.bind runs in initViews.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @Bind(R.id.nav_image_view)
    ImageView navImageView;
    @Bind(R.id.nav_title_text_view)
    TextView navTitleTextView;
    @Bind(R.id.main_activity_recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.full_progress_bar)
    ProgressBar fullProgressBar;

    /**
     * Filled by the Dagger inject call in onCreate; init runs on every loginPassed, and dispose
     * runs only when the activity is not being recreated.
     */
    @Inject
    ISharedPrefsInitDispose sharedPrefs;

    @Override
    public IMainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: injection comes before loginPassed, which reads sharedPrefs, and
        // initViews runs before setWaitUIVisibility or any adapter call touches the bound views.
        super.onCreate(savedInstanceState);
        MApplication.getInstance().getDagger2RealComponents().inject(this);

        initViews();

        // When isRealStart() is true, the presenter cache is cleared and the full-screen wait UI
        // shown before the login check; otherwise only the counter is cleared and loginPassed runs
        // at once.
        if (isRealStart()) {
            //log
            FirebaseManager.logAppStart();
            FirebaseManager.logActivityStart(this);

            //init
            getPresenter().clearCache();

            setWaitUIVisibility(true);

            // A fresh login finishes in onActivityResult, where the VKCallback calls loginPassed
            // or closes the screen; an existing session goes on immediately.
            if (!VKSdk.isLoggedIn()) {
                //log
                FirebaseManager.logVKAuthShow();

                //waring - обработка в onActivityResult
                VKSdk.login(this, VK_SCOPE);
            } else {
                //log
                FirebaseManager.logVKAutoLogIn();

                loginPassed();
            }
        } else {//not real start
            getPresenter().clearCounter();
            loginPassed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //когда с экрана диалога вызывается финиш
        // активити не пересоздается, а только onResume
        // и нужно проапдейтить текущий диалог, отсортировать
        if (getPresenter() != null) {
            // Runs on every resume, including the first one after onCreate, and does nothing when
            // getPresenter() returns null.
            getPresenter().updateAndSortDialogDTOsAccordingCurrentDialogDTO();
            // A reload requested by the presenter rebuilds the whole list instead of patching the
            // current row.
            if (getPresenter().isNeedToReload()) {
                reloadDialogs();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // isChangingConfigurations is true when the activity is being recreated, for example on
        // rotation, so dispose and the stop event happen only when it is really going away.
        if (!isChangingConfigurations()) {
            sharedPrefs.dispose();

            FirebaseManager.logAppStop();
        }
        super.onDestroy();
    }

    private void initViews() {
        // setContentView must come before ButterKnife.bind, which finds the views in this layout;
        // every later line here relies on the bound fields.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setToolbarTitleText(getString(R.string.app_name));
        initNavigationViews();

        // getRecyclerAdapter later casts recyclerView.getAdapter() back to
        // MainActivityListAdapter, which holds because this is the adapter set here.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MainActivityListAdapter adapter = new MainActivityListAdapter(this);
        recyclerView.setAdapter(adapter);

        // A pull gesture reloads everything; since swipeRefreshLayout is then refreshing,
        // setWaitUIVisibility(true) keeps the list visible instead of swapping in the full
        // progress bar.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadDialogs();
            }
        });
    }

    /**
     * Declared down here but bound with the other fields in ButterKnife.bind, so it is ready
     * before initViews sets its listener.
     */
    @Bind(R.id.main_activity_swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    private void initNavigationViews() {
        // The toggle draws the drawer icon in the toolbar; as a drawer listener it keeps the icon
        // in step with drawer slides, and syncState sets its initial state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.nav_open,
                R.string.nav_close);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Request code for DialogActivity; onActivityResult treats every other code as a possible VK
     * login result.
     */
    private static final int DIALOG_MESSAGES_ACTIVITY_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Traced cases: RESULT_OK with no data reloads everything; RESULT_OK with a dialogDTO
        // while the list has items marks that row read, updates its mute state and scrolls up; any
        // other result reloads only when the list is empty, as after a dialog opened from a
        // notification before any list was loaded.
        if (requestCode == DIALOG_MESSAGES_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {//перезагрузка без конкретного диалога
                    reloadDialogs();
                } else {//вернулись диалоги с конкретным диалогом
                    DialogDTO dialogDTO = (DialogDTO) data.getSerializableExtra("dialogDTO");
                    // Stored before the null and empty checks, so the presenter's current dialog
                    // is whatever came back, even when the list is then reloaded.
                    getPresenter().setCurrentDialogDTO(dialogDTO);

                    if (dialogDTO == null
                            || getPresenter().isEmpty()) {
                        //начинаем новый(ну или старый без юзера)-реально новый диалог
                        reloadDialogs();
                    } else {
                        setItemRead(dialogDTO);

                        getRecyclerAdapter().setItemMuted(dialogDTO);

                        //всегда измен один, всегда новый
                        scrollToTop();
                    }
                }
            } else {//resultCode != RESULT_OK
                if (getPresenter().isEmpty()) {
                    reloadDialogs();
                }
            }
        } else {
            //VK login result
            if (VKSdk.onActivityResult(
                    requestCode,
                    resultCode,
                    data,
                    new VKCallback<VKAccessToken>() {
                        @Override
                        public void onResult(VKAccessToken res) {
                            //log
                            FirebaseManager.logVKLoggedIn();

                            loginPassed();
                        }

                        @Override
                        public void onError(VKError error) {
                            //log
                            FirebaseManager.logVKNotLoggedIn();

                            // A failed login shows a toast and closes the screen, so loginPassed
                            // never runs on this path.
                            MApplication.toast(R.string.not_logged_in);
                            finish();
                        }
                    }
            )) {
                // A true return means VKSdk took this result and reports it through the callback
                // above; false passes it to the superclass.
                return;
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shared by every start path: prepares preferences, resets the launcher badge count to 0, then
     * asks the presenter for the profile; the screen continues in myProfileIsLoaded.
     */
    private void loginPassed() {
        sharedPrefs.init();

        ShortcutBadger.applyCount(this, 0);

        getPresenter().loadMyProfile();
    }

    @Override
    public void myProfileIsLoaded() {
        // A null profile is only reported; the drawer header, services and dialog list are then
        // left untouched.
        if (getPresenter().getMyProfileDTO() == null) {
            ThrowableManager.process(new NullPointerException("getPresenter().getMyProfileDTO() == null"));
        } else {
            PicassoLoader.load(
                    this,
                    getPresenter().getMyProfileDTO().getPhoto100URL(),
                    navImageView
            );
            navTitleTextView.setText(getPresenter().getMyProfileDTO().getFullName());

            // Both services are started each time this runs with a profile, including on a
            // recreated screen.
            startService(new Intent(this, CheckNewMessageService.class));

            startService(new Intent(this, RegistrationIntentService.class));

            // A dialog passed in the launching intent opens directly instead of loading the list;
            // the list then loads in onActivityResult, where an empty presenter triggers
            // reloadDialogs.
            DialogDTO newDialog = (DialogDTO) getIntent().getSerializableExtra("newDialogDTO");

            if (newDialog == null) {
                getPresenter().loadDialogs();
            } else {
                //log
                FirebaseManager.logNotificationClick();

                //если был клик по нотификации - открыть диалог
                // The extra is dropped once used, so a recreated screen loads the list instead.
                getIntent().removeExtra("newDialogDTO");
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("dialogDTO", newDialog);
                //вернется результат обработки диалога, а может и не вернется, если просто назад нажать
                // в любом случае результат вернется не сюда, а в onActivityResult этого-же класса
                startActivityForResult(intent, DIALOG_MESSAGES_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    @Deprecated
    private void processStartNotificationManager() {
        // Runs the start notification manager 1000 ms later on a Handler bound to the calling
        // thread's looper, with MainActivity.this as its context.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IStartNotificationManager startNotificationManager = new StartNotificationManager(MainActivity.this);
                startNotificationManager.process();
            }
        }, 1000);
    }

    //dialog list
    @Override
    public void addItem(DialogDTO dialogDTO) {
        // These IMainView callbacks only forward to the adapter and rely on initViews having set
        // it.
        getRecyclerAdapter().addItem(dialogDTO);
    }

    @Override
    public void completeLoading(boolean totalComplete) {
        // The wait state ends in both cases; totalComplete true removes the adapter's progress
        // row, false shows one at the bottom of the list.
        setWaitUIVisibility(false);
        if (totalComplete) {
            getRecyclerAdapter().removeProgressItem();
        } else {
            getRecyclerAdapter().showBottomProgressItem();
        }
    }

    @Override
    public void clearItems() {
        getRecyclerAdapter().clearItems();
    }

    @Override
    public void refreshItemFromPosition(DialogDTO dialogDTO, int oldPosition) {
        getRecyclerAdapter().refreshItemFromPosition(dialogDTO, oldPosition);
    }

    @Override
    public void setItemRead(DialogDTO dialogDTO) {
        getRecyclerAdapter().setItemRead(dialogDTO);
    }

    @Override
    public void setItemOnlineStatus(OnlineUserDTO onlineUserDTO) {
        getRecyclerAdapter().setItemOnlineStatus(onlineUserDTO);
    }

    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The database item stays in the menu but is hidden.
        menu.findItem(R.id.action_database).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_database) {
            startActivity(new Intent(this, AndroidDatabaseManagerActivity.class));
            return true;
        }

        // Every other item returns false without calling the superclass.
        return false;
    }

    //action
    void performItemClick(DialogDTO item) {
        // A null presenter or item makes the click do nothing; otherwise the item becomes the
        // presenter's current dialog before DialogActivity opens, so the presenter already holds
        // it when the result comes back.
        if (getPresenter() == null || item == null) {
            //do nothing
        } else {
            getPresenter().setCurrentDialogDTO(item);

            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("dialogDTO", item);
            //вернется результат обработки диалога
            //в любом случае результат вернется не сюда, а в onActivityResult этого-же класса
            startActivityForResult(intent, DIALOG_MESSAGES_ACTIVITY_REQUEST_CODE);
        }
    }

    //nav
    @OnClick(R.id.nav_ripple_friends)
    void navFriendsClick() {
        startActivity(new Intent(this, FriendsActivity.class));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_ripple_users)
    void navUsersClick() {
        // The drawer closes whether or not UsersActivity opens.
        if (MApplication.isOnlineWithToast(true)) {
            startActivity(new Intent(this, UsersActivity.class));
        }
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_ripple_settings)
    void navSettingsClick() {
        startActivity(new Intent(this, SettingsActivity.class));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_ripple_my_vk_account)
    void navMyVKAccountClick() {
        // Closing first means the drawer shuts even when the profile is missing; in that case the
        // error is reported and the profile requested again, so a later tap can open the page.
        drawerLayout.closeDrawers();
        if (getPresenter() == null) {
            ThrowableManager.process(new NullPointerException());
        } else if (getPresenter().getMyProfileDTO() == null) {
            ThrowableManager.process(new NullPointerException());
            getPresenter().loadMyProfile();
        } else {
            // The numeric id is appended to the prefix, so a profile id of 12345 makes the address
            // end in id12345.
            String url = "http://vk.com/id" + getPresenter().getMyProfileDTO().getId();

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        }
    }

    @OnClick(R.id.nav_ripple_logout_and_exit)
    void navLogoutAndExitClick() {
        drawerLayout.closeDrawers();
        // Nothing is logged out until the user confirms; the negative button has no listener and
        // only dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.logoutDialogTitle);
        alertDialogBuilder.setMessage(R.string.logoutDialogMessage);

        alertDialogBuilder.setPositiveButton(R.string.dialogYesTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //log
                FirebaseManager.logVKLoggedOut();

                VKSdk.logout();

                // Finishing here runs onDestroy with isChangingConfigurations false, so the
                // preferences are disposed as well.
                MainActivity.this.finish();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.dialogNoTitle, null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private MainActivityListAdapter getRecyclerAdapter() {
        return (MainActivityListAdapter) recyclerView.getAdapter();
    }

    private void setWaitUIVisibility(boolean visible) {
        // When showing, a running pull-to-refresh spinner already serves as the indicator and the
        // list stays visible; otherwise the list is hidden behind the full progress bar. Hiding
        // always stops the spinner as well.
        if (visible) {
            if (swipeRefreshLayout.isRefreshing()) {
                //do nothing
            } else {
                fullProgressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            fullProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    private void reloadDialogs() {
        // The wait UI comes first so the cleared list is never shown empty; both the adapter and
        // the presenter cache are reset before loadDialogs, so rows from the previous load are
        // gone before new ones are added.
        setWaitUIVisibility(true);

        getRecyclerAdapter().clearItems();

        getPresenter().clearCache();

        getPresenter().loadDialogs();
    }

}
