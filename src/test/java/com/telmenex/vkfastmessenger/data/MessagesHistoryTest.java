/*
 * Drives DataProvider directly against the VK API server started by AppTestBase and checks the
 * history it loads. Each test loads pages through the load helper, which subscribes and runs the
 * main looper until the page completes. Some tests then drop the shadowed network and load again
 * to see what the database returns. The other tests check that failing loads end in onError and
 * that destroy leaves no observer on IStatusManager's static subjects.
 */
package com.telmenex.vkfastmessenger.data;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.dto.AttachmentDTO;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.manager.IStatusManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history rules under job 3, through DataProvider as Dagger wires it: chat messages keep their
 * chat, and a history read once is kept in the database for reading offline, with its attachments
 * and forwards, in the same pages of 30.
 */
public class MessagesHistoryTest extends AppTestBase {

    private DataProvider data;

    @Before
    public void signedInWithTheOwnProfile() throws Exception {
        // The token has to be stored before the provider runs its first request, so the profile is
        // loaded as the signed-in owner.
        signedInBefore();
        data = new DataProvider();
        // A one-element array lets the anonymous subscriber set a flag that the method reads.
        // onError leaves the flag unset, so runUntil keeps waiting for a completion.
        final boolean[] done = {false};
        data.loadMyProfile(new Subscriber<UserDTO>() {
            public void onCompleted() {
                done[0] = true;
            }

            public void onError(Throwable e) {
            }

            public void onNext(UserDTO user) {
            }
        });
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    @Test
    public void historyReadOnlineIsKeptForOfflineWithItsAttachmentsAndForwards() throws Exception {
        // Reading a history online is what puts it into the database. 104 is never read online
        // here, and offline it comes back empty (asserted below).
        load(101, 0);
        load(102, 0);
        load(103, 0);
        load(103, 0);
        // A chat message carries both its chat id (1) and the peer id as its history id, and
        // offline reads must find it under that same history id.
        MessageDTO chatMessage = load(CHAT_PEER_ID, 0).get(0);
        assertEquals(1, chatMessage.getChatId());
        assertEquals(CHAT_PEER_ID, chatMessage.getHistoryId());

        // The chat load is repeated until its first message comes back with forwards, so the
        // checks below only run on a complete database answer.
        offline();
        runUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<MessageDTO> chat = load(CHAT_PEER_ID, 0);
                return !chat.isEmpty() && !chat.get(0).getForwards().isEmpty();
            }
        });

        List<MessageDTO> pavel = load(102, 0);
        // The ids descend, so the offline page keeps the newest-first order of the online one.
        assertEquals("[12, 5, 4]", ids(pavel));
        assertTrue(pavel.get(1).isOut());
        // A wall post attachment holds attachments of its own, and the URL of the nested picture
        // must survive storage.
        AttachmentDTO wall = pavel.get(0).getAttachments().iterator().next();
        assertEquals(AttachmentDTO.Type.WallPost, wall.getType());
        assertTrue(wall.getAttachments().iterator().next().getUrl().endsWith("/img/camp_604.png"));
        // The forward is stored as a message of its own, with its own body and attachment title.
        List<MessageDTO> forwards = load(103, 0).get(1).getForwards();
        assertEquals(1, forwards.size());
        assertEquals("Here is the route", forwards.get(0).getBody());
        assertEquals("route.png", forwards.get(0).getAttachments().iterator().next().getTitle());
        assertEquals("[15, 11, 10, 9]", ids(load(CHAT_PEER_ID, 0)));
        assertEquals("[]", ids(load(104, 0)));
        // a link whose URL holds a quote is kept too, and tags the message's preview
        MessageDTO maria = load(101, 0).get(0);
        assertEquals("https://example.com/weather?place=St+John's", maria.getAttachments().iterator().next().getUrl());
        assertEquals("The weather for the weekend Link", maria.getMessageWithAttachments(false));
    }

    @Test
    public void loadsThatFailEndWithAnError() throws Exception {
        // The app's HTTPS calls go through the proxy settings (see vkApi), so port 1 makes every
        // request fail to connect. The old value is put back in finally so that later tests reach
        // the server again.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        try {
            // Slot 0 receives the dialog load's error and slot 1 the message load's error; the
            // wait ends only when both have arrived.
            final Throwable[] failed = new Throwable[2];
            data.loadDialogs(0, new Subscriber<DialogDTO>() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                    failed[0] = e;
                }

                public void onNext(DialogDTO dialog) {
                }
            });
            data.loadMessages(101, 0, new Subscriber<MessageDTO>() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                    failed[1] = e;
                }

                public void onNext(MessageDTO message) {
                }
            });
            // A dialog with an empty user is enough to start a read check, which fails here like
            // the other requests.
            DialogDTO dialog = new DialogDTO();
            dialog.setUser(new UserDTO());
            data.checkReadDialogs(Collections.singletonList(dialog));
            runUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return failed[0] != null && failed[1] != null;
                }
            });
            // The read check has no callback to wait on, so the looper simply runs for a while
            // before the subject is inspected.
            runFor(1000);
            // a failed read check does not end the shared subject for good
            assertFalse(IStatusManager.checkReadDialogDTOsSubject.hasThrowable());
            data.destroy();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void offlineHistoryComesInPagesOfThirtyNewestFirst() throws Exception {
        // 35 messages fill one page of 30 and leave 5 for the second page; the second argument of
        // load is the offset of the page.
        for (int i = 1; i <= 35; i++) {
            vkApi("messages.send", "user_id=105&message=Message+" + i);
        }
        // The two online pages, joined together, give the order that the offline pages must
        // reproduce.
        List<MessageDTO> online = load(105, 0);
        online.addAll(load(105, 30));

        offline();
        runUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The wait ends once the second offline page holds the 5 oldest messages.
                return load(105, 30).size() == 5;
            }
        });

        List<MessageDTO> first = load(105, 0);
        assertEquals(30, first.size());
        first.addAll(load(105, 30));
        assertEquals(ids(online), ids(first));
        // Index 34 is the last of the 35 messages, so the oldest one, "Message 1", ends up last
        // across both pages.
        assertEquals("Message 1", first.get(34).getBody());
    }

    @Test
    public void readChecksLeaveNoListenerOnTheSharedSubjectsAfterDestroy() throws Exception {
        DialogDTO dialog = new DialogDTO();
        dialog.setUser(new UserDTO());
        MessageDTO message = new MessageDTO();
        message.setId(4);
        // Each check is started twice, so listeners added by a repeated call must be gone too, not
        // only those of the first call.
        for (int i = 0; i < 2; i++) {
            data.checkReadDialogs(Collections.singletonList(dialog));
            data.markMessagesAsRead(Collections.singletonList(message));
            data.checkReadOutMessages(Collections.singletonList(message));
        }
        data.markMessagesAsRead(Collections.<MessageDTO>emptyList());
        data.destroy();
        // Lets any work still running after destroy finish before the subjects are inspected.
        runFor(1000);
        // nothing to mark is no error that would end the shared subject for good
        assertFalse(IStatusManager.markAsReadSubject.hasThrowable());
        assertFalse(IStatusManager.checkReadDialogDTOsSubject.hasObservers());
        assertFalse(IStatusManager.markAsReadSubject.hasObservers());
        assertFalse(IStatusManager.checkReadMessageDTOsSubject.hasObservers());
    }

    /**
     * Collects one page as it is emitted and returns it after onCompleted. An error throws
     * AssertionError from inside the subscriber. historyId selects the dialog and top the offset,
     * so (105, 30) gives messages 31 to 35.
     */
    private List<MessageDTO> load(int historyId, int top) throws Exception {
        final List<MessageDTO> got = new ArrayList<>();
        final boolean[] done = {false};
        data.loadMessages(historyId, top, new Subscriber<MessageDTO>() {
            public void onCompleted() {
                done[0] = true;
            }

            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            public void onNext(MessageDTO message) {
                got.add(message);
            }
        });
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        return got;
    }

    /**
     * Uses List.toString to produce text such as "[12, 5, 4]", so that a single assertEquals
     * checks both the ids and their order.
     */
    private static String ids(List<MessageDTO> messages) {
        List<Integer> ids = new ArrayList<>();
        for (MessageDTO message : messages) {
            ids.add(message.getId());
        }
        return ids.toString();
    }

    /**
     * A null active network makes the app see no connection. Nothing restores it, so the rest of
     * the test runs offline.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
