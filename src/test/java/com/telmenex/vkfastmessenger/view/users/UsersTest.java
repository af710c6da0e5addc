/*
 * Robolectric tests of the VK user search screen, opened from the signed-in main screen's drawer.
 * The first test waits for the initial list of nine users and narrows it with a search. It then
 * taps the found user and checks the dialog data passed to DialogActivity and the dialog's title.
 * The second test removes the active network and checks that the drawer item starts nothing and
 * shows the no-internet toast. The helpers read names from the recycler view's rows and type a
 * query into the menu's search view.
 */
package com.telmenex.vkfastmessenger.view.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the search across VK users from the drawer and a dialog opened with a user found (with
 * the user's name as its title); without a network the drawer item only shows a toast.
 */
public class UsersTest extends AppTestBase {

    @Test
    public void searchFindsAUserAndOpensADialogWithThem() throws Exception {
        Activity main = startMainSignedIn();
        main.findViewById(R.id.nav_ripple_users).performClick();
        UsersActivity users = start(UsersActivity.class, shadowOf(main).getNextStartedActivity());
        runUntil(() -> names(users).size() == 9);
        assertTrue(names(users).containsAll(Arrays.asList("Sergey Lebedev", "Elena Popova", "Наталья Щукина")));

        // The first list's request ends before the search replaces it: replacing a request that is
        // still running interrupts its thread, and the search then may never answer.
        runFor(1000);
        search(users, "lebedev");
        // A set is compared, so the same user shown in several rows still passes, but every
        // visible row must carry that one name.
        runUntil(() -> !names(users).isEmpty() && new HashSet<>(names(users)).equals(Collections.singleton("Sergey Lebedev")));
        ((ViewGroup) users.recyclerView.getChildAt(0)).getChildAt(0).performClick();
        Intent intent = shadowOf(users).getNextStartedActivity();
        DialogDTO dialogDTO = (DialogDTO) intent.getSerializableExtra("dialogDTO");
        // For a one-to-one dialog, the history id and the user id are the same value, 107.
        assertEquals(107, dialogDTO.getHistoryId());
        assertEquals(107, dialogDTO.getUser().getId());
        DialogActivity dialog = start(DialogActivity.class, intent);
        assertEquals("Sergey Lebedev", text(dialog.getWindow().getDecorView(), R.id.toolbar_title_text_view));
    }

    @Test
    public void offlineTheDrawerItemOnlyToasts() throws Exception {
        Activity main = startMainSignedIn();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check sees no network.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.nav_ripple_users).performClick();
        // A null next intent shows that the drawer item launched no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
    }

    private static void search(UsersActivity users, String query) {
        shadowOf(users).clickMenuItem(R.id.action_search);
        // The query is set without submitting it, so the screen must react to the text change
        // alone.
        users.searchView.setQuery(query, false);
        // Idling the main looper with one second of clock time lets tasks posted with a delay
        // after the query change run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private static List<String> names(UsersActivity users) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.recyclerView.getChildCount(); i++) {
            // Rows without a name view are skipped, so the list holds user names only.
            if (users.recyclerView.getChildAt(i).findViewById(R.id.friendItemNameTextView) != null) {
                names.add(text(users.recyclerView.getChildAt(i), R.id.friendItemNameTextView));
            }
        }
        return names;
    }
}
