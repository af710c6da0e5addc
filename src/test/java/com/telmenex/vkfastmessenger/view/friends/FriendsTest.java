/*
 * Drives the friends screen through Robolectric and reads back what its two tabs show. Each test
 * opens the screen from the signed-in main screen's drawer or starts it directly, then types
 * queries into its search view. It then waits until the visible names in the All and Online lists
 * match the expected ones. openFriends waits for both tabs to load and checks the Online tab's
 * count, search opens the search item and lets queued main-thread work run, and names collects the
 * name text of each attached row. The offline test first opens the screen online, so the friends
 * are stored before the network is removed.
 */
package com.telmenex.vkfastmessenger.view.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the friends screen from the drawer, its All and Online tabs, the search by name (the
 * online list matches the name in either script) and a dialog opened with a friend; offline, the
 * All tab searches the friends stored before, the same way.
 */
public class FriendsTest extends AppTestBase {
    /**
     * Expected order of the All tab after loading; the last name is written in Cyrillic so that
     * searches can cross scripts.
     */
    private static final List<String> ALL = Arrays.asList("Maria Ivanova", "Pavel Smirnov", "Olga Kuznetsova",
            "Dmitry Volkov", "Anna Morozova", "Наталья Щукина");
    /**
     * Expected Online tab, a subset of ALL in the same order; its four entries match the "Online
     * (4)" tab title checked in openFriends.
     */
    private static final List<String> ONLINE = Arrays.asList("Maria Ivanova", "Pavel Smirnov", "Dmitry Volkov",
            "Наталья Щукина");

    @Test
    public void tabsSearchInEitherScriptAndADialogWithAFriend() throws Exception {
        FriendsActivity friends = openFriends();

        search(friends, "Smirnov");
        // runUntil keeps idling until both tabs show only the matching friend, because each list
        // updates on its own.
        runUntil(() -> names(friends, false).equals(Arrays.asList("Pavel Smirnov"))
                && names(friends, true).equals(Arrays.asList("Pavel Smirnov")));
        assertEquals("Online (1)", friends.tabLayout.getTabAt(1).getText().toString());
        // A Cyrillic query must find the friend whose name is written in Latin letters, and the
        // Latin query below must find the Cyrillic-written friend, on the Online tab.
        search(friends, "Павел");
        runUntil(() -> names(friends, true).equals(Arrays.asList("Pavel Smirnov")));
        search(friends, "shchukina");
        runUntil(() -> names(friends, true).equals(Arrays.asList("Наталья Щукина")));

        // An empty query restores the full list. The click below hits the first child of the
        // second All row, which by ALL is the friend searched for above, so the dialog's toolbar
        // must show that name.
        search(friends, "");
        runUntil(() -> names(friends, false).equals(ALL));
        ((ViewGroup) friends.getFragment().recyclerView.getChildAt(1)).getChildAt(0).performClick();
        Intent intent = shadowOf(friends).getNextStartedActivity();
        // The started intent carries the chosen friend as a DialogDTO under "dialogDTO", and its
        // history id is checked against the test data.
        assertEquals(102, ((DialogDTO) intent.getSerializableExtra("dialogDTO")).getHistoryId());
        DialogActivity dialog = start(DialogActivity.class, intent);
        assertEquals("Pavel Smirnov", text(dialog.getWindow().getDecorView(), R.id.toolbar_title_text_view));
    }

    @Test
    public void offlineTheAllTabSearchesStoredFriendsAndTheOnlineTabIsEmpty() throws Exception {
        // Opening the screen once online lets it store the friends; finishing it means the next
        // start has to read them without a network.
        openFriends().finish();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FriendsActivity friends = start(FriendsActivity.class, null);
        // containsAll rather than equals, so extra stored rows do not fail the wait.
        runUntil(() -> names(friends, false).containsAll(ALL));
        assertEquals("Online (0)", friends.tabLayout.getTabAt(1).getText().toString());

        // Lower-case "natal" must match the Cyrillic name, and upper-case Cyrillic "КУЗНЕЦ" the
        // Latin one, so the offline search ignores case as well as script.
        search(friends, "natal");
        runUntil(() -> names(friends, false).equals(Arrays.asList("Наталья Щукина")));
        search(friends, "КУЗНЕЦ");
        runUntil(() -> names(friends, false).equals(Arrays.asList("Olga Kuznetsova")));
    }

    @Test
    public void aRecreatedScreenKeepsItsOnlineTab() throws Exception {
        Activity main = startMainSignedIn();
        main.findViewById(R.id.nav_ripple_friends).performClick();
        // Built through an ActivityController rather than start, so the same screen can be
        // recreated below.
        ActivityController<FriendsActivity> friends = Robolectric.buildActivity(FriendsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        runUntil(() -> names(friends.get(), true).equals(ONLINE));

        // After recreation friends.get() returns the new activity instance, and both of its tabs
        // must fill again.
        friends.recreate();
        runUntil(() -> names(friends.get(), false).equals(ALL) && names(friends.get(), true).equals(ONLINE));
    }

    /** From the drawer, once both tabs have loaded. */
    private static FriendsActivity openFriends() throws Exception {
        Activity main = startMainSignedIn();
        main.findViewById(R.id.nav_ripple_friends).performClick();
        FriendsActivity friends = start(FriendsActivity.class, shadowOf(main).getNextStartedActivity());
        runUntil(() -> names(friends, false).equals(ALL) && names(friends, true).equals(ONLINE));
        assertEquals("Online (4)", friends.tabLayout.getTabAt(1).getText().toString());
        return friends;
    }

    private static void search(FriendsActivity friends, String query) throws Exception {
        shadowOf(friends).clickMenuItem(R.id.action_search);
        friends.searchView.setQuery(query, false);
        // idleMainLooper with a duration advances the main looper clock and runs the tasks due by
        // then: 1000 ms after a typed query, 100 ms after clearing it.
        ShadowLooper.idleMainLooper(query.isEmpty() ? 100 : 1000, TimeUnit.MILLISECONDS);
    }

    private static List<String> names(FriendsActivity friends, boolean online) {
        // Only children currently attached to the RecyclerView are read, not every adapter item;
        // rows without the name view are skipped.
        RecyclerView list = (online ? friends.getOnlineFragment() : friends.getFragment()).recyclerView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.friendItemNameTextView) != null) {
                names.add(text(list.getChildAt(i), R.id.friendItemNameTextView));
            }
        }
        return names;
    }
}
