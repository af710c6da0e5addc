/*
 * Drives the launcher, dialog and friends screens and the two status managers against the VK API
 * server started by AppTestBase, and reads the results back. The own status comes from vkApi
 * users.get, and other users' status from the DialogDTOs that the presenter holds. The managers
 * are built directly and ticked by calling process, so each tick's effect is awaited before the
 * next tick. Lifecycle moves, the InvisibleMode preference and the shadowed network are the inputs
 * that change what a tick sends.
 */
package com.telmenex.vkfastmessenger.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.main.MainPresenter;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;
import com.telmenex.vkfastmessenger.view.friends.FriendsActivity;
import com.telmenex.vkfastmessenger.view.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static com.telmenex.vkfastmessenger.view.main.DialogListTest.icon;
import static com.telmenex.vkfastmessenger.view.main.DialogListTest.rowAt;
import static com.telmenex.vkfastmessenger.view.main.DialogListTest.startMain;
import static com.telmenex.vkfastmessenger.view.main.DialogListTest.waitForIcon;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the online status of users (the list's marks are in view.main.DialogListTest) in the
 * dialog and in friends, and the own status on VK (a start in invisible mode is in
 * view.settings.SettingsTest); then the status managers' rules.
 */
public class OnlineStatusTest extends AppTestBase {

    @Test
    public void ownStatusIsOnlineWhileTheAppIsVisibleAndOfflineWhenLeaving() throws Exception {
        ActivityController<MainActivity> main = startMain();
        // Status 1 on the server means online. It is set while the main screen is visible.
        waitForOwnStatus(1);

        // finish comes before the lifecycle steps, so the activity is leaving rather than only
        // pausing, and the server must show status 0 afterwards.
        main.get().finish();
        main.pause().stop().destroy();
        waitForOwnStatus(0);
    }

    @Test
    public void dialogAndFriendsShowTheUsersOnlineStatus() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.main_activity_recycler_view);
        // Waits until row 4 shows the phone icon, so the statuses have loaded before the row is
        // clicked.
        waitForIcon(list, 4, R.id.dialog_item_user_online_status_image_view, R.drawable.ic_phone_android_black_24dp);
        ((MaterialRippleLayout) rowAt(list, 4).findViewById(R.id.dialog_item_ripple)).getChildView().performClick();
        // The main screen is paused before the next screen is built, as happens when an activity
        // starts another.
        controller.pause();
        // Robolectric does not launch started activities, so the dialog screen is built from the
        // intent that the click recorded.
        ActivityController<DialogActivity> opened = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        DialogActivity dialog = opened.get();
        assertEquals("Pavel Smirnov", text(dialog.getWindow().getDecorView(), R.id.toolbar_title_text_view));
        // Because the user in row 4 is online from a phone, the toolbar's status line shows the
        // mobile text.
        assertEquals(dialog.getString(R.string.activity_dialog_online_status_mobile),
                text(dialog.getWindow().getDecorView(), R.id.toolbar_online_status_text_view));

        // The dialog is closed and the main screen resumed before the friends click, so that click
        // happens on a resumed activity.
        opened.pause().stop().destroy();
        controller.resume();
        main.findViewById(R.id.nav_ripple_friends).performClick();
        controller.pause();
        final FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView all = (RecyclerView) friends.getFragment().getView().findViewById(R.id.fragment_friends_recycler_view);
        waitForIcon(all, 1, R.id.friendItemStatusImageView, R.drawable.ic_phone_android_black_24dp);
        assertEquals("Pavel Smirnov", text(rowAt(all, 1), R.id.friendItemNameTextView));
        // The friends screen places these three users in this order. The icons tell online (filled
        // person), mobile (phone) and offline (outlined person) apart.
        assertEquals("Maria Ivanova", text(rowAt(all, 0), R.id.friendItemNameTextView));
        assertEquals(R.drawable.ic_person_black_24dp, icon(rowAt(all, 0), R.id.friendItemStatusImageView));
        assertEquals("Olga Kuznetsova", text(rowAt(all, 2), R.id.friendItemNameTextView));
        assertEquals(R.drawable.ic_person_outline_black_24dp, icon(rowAt(all, 2), R.id.friendItemStatusImageView));
        // The expected tab label is computed from the server's own counts. For example, 2 online
        // and 1 on mobile must read "Online (3)".
        JSONObject online = vkApi("friends.getOnline", "online_mobile=1").getJSONObject("response");
        final String tab = "Online (" + (online.getJSONArray("online").length()
                + online.getJSONArray("online_mobile").length()) + ")";
        // The tab count is filled in asynchronously, so the test polls it instead of reading it
        // once.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TabLayout tabs = (TabLayout) friends.findViewById(R.id.activity_friends_tab_layout);
                return tab.equals(String.valueOf(tabs.getTabAt(1).getText()));
            }
        });
    }

    /** SetOnlineStatusManager ticks: online while visible, offline once on leaving or in invisible mode. */
    @Test
    public void ownStatusFollowsVisibilityAndInvisibleMode() throws Exception {
        ActivityController<MainActivity> main = startMain();
        waitForOwnStatus(1);
        // A manager built here ticks only when process is called, so each step below is a single
        // tick.
        SetOnlineStatusManager manager = new SetOnlineStatusManager();

        // The status is forced offline on the server first, so that status 1 afterwards can only
        // have come from this tick.
        vkApi("account.setOffline", "");
        manager.process();
        waitForOwnStatus(1);
        // invisible mode: offline on the next tick, then nothing more
        setInvisibleMode(true);
        manager.process();
        waitForOwnStatus(0);
        // The server is set online by hand. A tick in invisible mode must send nothing more, so
        // the status stays at 1.
        vkApi("account.setOnline", "");
        manager.process();
        assertOwnStatusStays(1);
        // leaving after an online tick: offline
        setInvisibleMode(false);
        vkApi("account.setOffline", "");
        manager.process();
        waitForOwnStatus(1);
        // Pausing makes the app no longer visible, so the next tick after an online tick sends
        // offline.
        main.pause();
        manager.process();
        waitForOwnStatus(0);
        // without a network nothing is sent
        main.resume();
        shadowOf((ConnectivityManager) MApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        manager.process();
        assertOwnStatusStays(0);
    }

    /** CheckUsersOnlineStatusManager: the visible screen's users, changed in both directions, and its period. */
    @Test
    public void usersStatusCheckUpdatesChangedUsersOfTheVisibleScreen() throws Exception {
        ActivityController<MainActivity> main = startMain();
        List<DialogDTO> dialogs = ((MainPresenter) main.get().getPresenter()).getDialogDTOs();
        waitForStatus(dialogs.get(4).getUser(), UserDTO.OnlineStatus.Mobile);
        CheckUsersOnlineStatusManager manager = new CheckUsersOnlineStatusManager();
        // While the main screen is visible, the check period is 60_000.
        assertEquals(60_000, manager.getTotalTickCount());

        // Elena is no friend, so friends.getOnline never lists her; Maria is an online friend.
        UserDTO elena = dialogs.get(0).getUser();
        UserDTO maria = dialogs.get(2).getUser();
        // Both users are given the opposite of their server status, so one tick must correct
        // changes in both directions.
        elena.setOnlineStatus(UserDTO.OnlineStatus.Online);
        maria.setOnlineStatus(UserDTO.OnlineStatus.Offline);
        manager.process();
        waitForStatus(maria, UserDTO.OnlineStatus.Online);
        waitForStatus(elena, UserDTO.OnlineStatus.Offline);

        main.pause();
        // With the screen paused the period becomes Long.MAX_VALUE. A tick then updates nothing:
        // the user set to offline stays offline although the server has them online.
        assertEquals(Long.MAX_VALUE, manager.getTotalTickCount());
        maria.setOnlineStatus(UserDTO.OnlineStatus.Offline);
        manager.process();
        runFor(1000);
        assertEquals(UserDTO.OnlineStatus.Offline, maria.getOnlineStatus());
    }

    /**
     * commit writes synchronously, so the very next process call sees the new mode.
     */
    private static void setInvisibleMode(boolean on) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("InvisibleMode", on).commit();
    }

    /**
     * Asks about user 100, the owner (OWNER_ID); the "online" field is 1 or 0.
     */
    private static int ownStatus() throws Exception {
        return vkApi("users.get", "user_ids=100&fields=online").getJSONArray("response").getJSONObject(0).getInt("online");
    }

    private static void waitForOwnStatus(final int online) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ownStatus() == online;
            }
        });
    }

    /** Waits as long as a status call takes, and checks that none changed the status. */
    private static void assertOwnStatusStays(int online) throws Exception {
        runFor(1000);
        assertEquals(online, ownStatus());
    }

    /**
     * Polls the DTO object itself, because the asserts expect the status to change on this very
     * instance.
     */
    private static void waitForStatus(final UserDTO user, final UserDTO.OnlineStatus status) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.getOnlineStatus() == status;
            }
        });
    }
}
