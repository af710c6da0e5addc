/*
 * Tests the main screen's dialog list and provides list helpers that other tests call. startMain
 * signs in, builds MainActivity and waits for the first row. rowAt scrolls to an adapter position
 * and waits for its view holder, and titles, title, icon and unread read that row's views. field
 * reads private fields by reflection, which lets the offline test reach the application's database
 * objects and lets pull invoke the list's refresh listener. page counts the dialogs the database
 * returns from an offset, and is used to wait until written rows can be read.
 */
package com.telmenex.vkfastmessenger.view.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.data.UsersManager;
import com.telmenex.vkfastmessenger.data.db.IDBDataProviderAccess;
import com.telmenex.vkfastmessenger.data.db.IDBSyncWriter;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.presenter.main.MainPresenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;
import java.util.concurrent.Callable;

import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the dialog list (first page, next page on scroll, pull to refresh, marks, offline from the
 * database; the mute mark set from a dialog's menu is in view.dialog.MuteTest), then its paging and
 * cache rules.
 */
public class DialogListTest extends AppTestBase {

    /**
     * Expected titles of the six seeded dialogs, newest first, as a single first page returns
     * them.
     */
    private static final List<String> SEED_ORDER = Arrays.asList("Elena Popova", "Weekend trip", "Maria Ivanova",
            "Olga Kuznetsova", "Pavel Smirnov", "Dmitry Volkov");

    @Test
    public void firstPageShowsDialogsNewestFirstWithUnreadAndOnlineMarks() throws Exception {
        RecyclerView list = list(startMain().get());
        // Waits first for the fifth row's online icon to appear, so the asserts that follow read a
        // list whose marks have already loaded.
        waitForIcon(list, 4, R.id.dialog_item_user_online_status_image_view, R.drawable.ic_phone_android_black_24dp);

        assertEquals(SEED_ORDER, titles(list));
        // Six dialogs and no extra progress row, because a page shorter than 15 is treated as the
        // last one.
        assertEquals("a first page under 15 dialogs ends the list", 6, list.getAdapter().getItemCount());
        assertTrue(text(rowAt(list, 3), R.id.lastMessageDialogItemTextView).startsWith("We filmed it last year"));
        assertTrue(unread(rowAt(list, 0)));
        assertFalse(unread(rowAt(list, 3)));
        // Rows 2, 4 and 3 show three different online-status drawables, while row 1, a chat, hides
        // the icon, so icon returns 0 for it.
        assertEquals(R.drawable.ic_person_black_24dp, icon(rowAt(list, 2), R.id.dialog_item_user_online_status_image_view));
        assertEquals(R.drawable.ic_phone_android_black_24dp, icon(rowAt(list, 4), R.id.dialog_item_user_online_status_image_view));
        assertEquals(R.drawable.ic_person_outline_black_24dp, icon(rowAt(list, 3), R.id.dialog_item_user_online_status_image_view));
        assertEquals("a chat has no online mark", 0, icon(rowAt(list, 1), R.id.dialog_item_user_online_status_image_view));
        assertEquals(View.GONE, rowAt(list, 3).findViewById(R.id.dialog_item_mute_image_view).getVisibility());
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnVk() throws Exception {
        final RecyclerView list = list(startMain().get());
        // Changes made on the VK side before the pull. The new message to user 103 should move
        // that dialog to the top, and marking peer 106 read should clear the unread mark of the
        // dialog now in second place.
        vkApi("messages.send", "user_id=103&message=Tickets+are+booked");
        vkApi("messages.markAsRead", "peer_id=106");

        pull(list);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return list.getChildCount() > 0 && title(rowAt(list, 0)).equals("Olga Kuznetsova");
            }
        });

        assertTrue(text(rowAt(list, 0), R.id.lastMessageDialogItemTextView).startsWith("Tickets are booked"));
        assertEquals("Elena Popova", title(rowAt(list, 1)));
        assertFalse(unread(rowAt(list, 1)));
        // Still six items, so the refresh replaced the list instead of appending a page.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutNetworkTheListComesFromTheDatabasePageByPage() throws Exception {
        ActivityController<MainActivity> main = startMain();
        Object dataProvider = field(MApplication.getInstance(), "dataProviderPresentable");
        final IDBDataProviderAccess db = (IDBDataProviderAccess) field(dataProvider, "dbDataProviderAccess");
        // 14 older chats besides the 6 dialogs of the online page, written as the app writes VK's.
        DialogDTO chat = ((MainPresenter) main.get().getPresenter()).getDialogDTOs().get(1);
        for (int i = 1; i <= 14; i++) {
            DialogDTO older = new DialogDTO();
            older.setUser(chat.getUser());
            older.setChatId(100 + i);
            older.setTitle("Chat " + i);
            // Each chat is i minutes older than a fixed time, so Chat 1 is the newest of the
            // fourteen and Chat 14 the oldest; only Chat 1 is muted.
            older.setMessageDate(new Date(1600000000000L - i * 60000L));
            older.setMuted(i == 1);
            ((IDBSyncWriter) field(dataProvider, "dbSyncWriter")).writeDialogDTOFromVKASync(older);
        }
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With pages of 15, the page from offset 15 holds 5 dialogs only once all 20 (6 +
                // 14) are stored, so this waits for the asynchronous writes to finish.
                return page(db, 15) == 5;
            }
        });
        // The next start, in a new process (no profile in memory), without a network.
        main.pause().stop().destroy();
        // Clearing the static profile means the drawer's name below has to come from storage.
        setStatic(UsersManager.class, "myProfile", null);
        shadowOf((ConnectivityManager) MApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        final RecyclerView list = list(startMain().get());

        assertEquals("Ivan Sokolov", text(list.getRootView(), R.id.nav_title_text_view));
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 15;
            }
        });
        // The first offline page is 15 dialogs: the 6 seeded ones, then Chat 1 to Chat 9 at
        // positions 6 to 14, plus a progress row because the page was full.
        assertEquals("15 dialogs and the progress row", 16, list.getAdapter().getItemCount());
        assertEquals(SEED_ORDER, titles(list).subList(0, 6));
        assertEquals("Chat 1", title(rowAt(list, 6)));
        // Row 6 is Chat 1, the only muted chat, so its mute icon shows while row 7's stays hidden.
        assertEquals(View.VISIBLE, rowAt(list, 6).findViewById(R.id.dialog_item_mute_image_view).getVisibility());
        assertEquals(View.GONE, rowAt(list, 7).findViewById(R.id.dialog_item_mute_image_view).getVisibility());
        assertEquals("Chat 9", title(rowAt(list, 14)));
        // The next stored page brings the remaining 5 dialogs, making 20. Being shorter than 15,
        // that page ends the list without a progress row.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 20;
            }
        });
        assertEquals("Chat 14", title(rowAt(list, 19)));
        assertEquals("the last page ends the list", 20, list.getAdapter().getItemCount());
    }

    @Test
    public void recreatedScreenShowsTheCachedListWithoutReloading() throws Exception {
        ActivityController<MainActivity> main = startMain();
        // A new VK message that a fresh load would put at the top; after recreation the list must
        // not show it.
        vkApi("messages.send", "user_id=103&message=Tickets+are+booked");

        // A rotation keeps the presenter: its dialogs are shown again, VK's newer list is not asked for.
        main.recreate();
        final RecyclerView list = list(main.get());
        // Waits until position 5, the last seeded row, is laid out, so the replayed rows are bound
        // before the count is checked.
        rowAt(list, 5);
        // The replay ends with a progress row, until the next page (an empty one) comes back.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == SEED_ORDER.size();
            }
        });

        // The order still equals the seeded one, showing that the message sent above was not
        // loaded.
        assertEquals(SEED_ORDER, titles(list));
    }

    @Test
    public void screenOpenedFromANotificationLoadsTheListWhenRecreated() throws Exception {
        // Builds MainActivity with a "newDialogDTO" extra whose only field set is its history id.
        signedInBefore();
        DialogDTO elena = new DialogDTO();
        elena.setHistoryId(106);
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(MApplication.getInstance(), MainActivity.class).putExtra("newDialogDTO", elena)).setup();
        // The screen opens the dialog for a result right away, passing the same DTO under
        // "dialogDTO".
        runUntil(() -> shadowOf(main.get()).peekNextStartedActivityForResult() != null);
        assertEquals(106, ((DialogDTO) shadowOf(main.get()).getNextStartedActivityForResult().intent.getSerializableExtra("dialogDTO")).getHistoryId());

        // After recreation the list must load, and the same extra must not start the dialog a
        // second time.
        main.recreate();
        runUntil(() -> list(main.get()).getChildCount() > 0);
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
    }

    /** Starts the app signed in and waits for the dialog list (also used by manager.OnlineStatusTest). */
    public static ActivityController<MainActivity> startMain() throws Exception {
        signedInBefore();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = list(main.get());
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A first attached child means the first page has been bound.
                return list.getChildCount() > 0;
            }
        });
        return main;
    }

    public static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.main_activity_recycler_view);
    }

    /** The row at an adapter position, scrolled into view. */
    public static View rowAt(final RecyclerView list, final int position) throws Exception {
        // Scrolling alone does not lay the row out, so runUntil idles until a holder exists for
        // that position; a position past the adapter's end never gets one.
        list.scrollToPosition(position);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> titles(RecyclerView list) throws Exception {
        List<String> titles = new ArrayList<>();
        // Walks every adapter position, scrolling each into view, and skips rows without a title
        // view, such as the progress row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowAt(list, i).findViewById(R.id.friendItemNameTextView) != null) {
                titles.add(title(rowAt(list, i)));
            }
        }
        return titles;
    }

    static String title(View row) {
        return text(row, R.id.friendItemNameTextView);
    }

    public static void waitForIcon(final RecyclerView list, final int position, final int id, final int icon)
            throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // rowAt runs on every retry, so the row is looked up again if the list rebinds it
                // in the meantime.
                return icon(rowAt(list, position), id) == icon;
            }
        });
    }

    /** The drawable resource an icon shows, 0 when hidden. */
    public static int icon(View row, int id) {
        ImageView view = (ImageView) row.findViewById(id);
        // A hidden icon yields 0 without touching its drawable; otherwise the Robolectric shadow
        // reports the resource the drawable was created from.
        return view.getVisibility() != View.VISIBLE ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static boolean unread(View row) {
        // A row counts as unread when its bubble's background colour has a non-zero alpha; the
        // cast expects a ColorDrawable background.
        return ((ColorDrawable) row.findViewById(R.id.bubbleLayoutDialogItem).getBackground()).getAlpha() > 0;
    }

    /** The number of dialogs on the database's page from offset top. */
    static int page(IDBDataProviderAccess db, int top) {
        // A one-element array lets the anonymous subscriber increment a counter that the method
        // can still read afterwards.
        final int[] count = {0};
        db.loadDialogs(top, new Subscriber<DialogDTO>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(DialogDTO dialogDTO) {
                count[0]++;
            }
        });
        // Read as soon as loadDialogs returns, so only dialogs delivered by then are counted;
        // callers retry through runUntil.
        return count[0];
    }

    public static Object field(Object owner, String name) throws Exception {
        // Looks the field up on the owner's runtime class only, so a field declared in a
        // superclass needs the overload below.
        return field(owner, owner.getClass(), name);
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, not inherited ones;
        // setAccessible makes private fields readable.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Pulls the list down: the refresh indicator turns and its listener runs, as a finger's pull ends. */
    static void pull(RecyclerView list) throws Exception {
        // The list's direct parent must be the SwipeRefreshLayout, or this cast fails.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Turns on the refresh indicator; the listener is then read from the private field and
        // invoked directly to finish the pull.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
    }
}
