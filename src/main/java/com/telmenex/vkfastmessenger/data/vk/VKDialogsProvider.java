/*
 * Loads pages of dialogs from messages.getDialogs and turns each JSON item into a DialogDTO
 * emitted to a subscriber. It also rechecks a list of unread dialogs and publishes those that are
 * now read. On the loading path, loadDialogs runs the request and its listener hands the response
 * to processDialogs, which emits one onNext per item and then onCompleted; any failure ends the
 * stream with onError instead. checkReadDialogs changes the caller's DTOs in place and pushes each
 * match to the shared IStatusManager.checkReadDialogDTOsSubject, never to a subscriber.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

class VKDialogsProvider {
    void loadDialogs(int startOffset, final Subscriber<? super DialogDTO> subscriber) {
        Map<String, Object> parameterMap = new HashMap<>();
        // Each page has DIALOGS_PORTION items; the offset is sent only when positive, so 0
        // requests the first page.
        parameterMap.put("count", IDataProviderPresentable.DIALOGS_PORTION);

        if (startOffset > 0) {
            parameterMap.put("offset", startOffset);
        }

        VKRequest request = VKApi.messages().getDialogs(new VKParameters(parameterMap));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                processDialogs(response, subscriber);
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                ThrowableManager.process(error);
                if (subscriber != null) {
                    // A VK error reaches the subscriber as a RuntimeException that carries the
                    // error's text.
                    subscriber.onError(new RuntimeException(error.toString()));
                }
            }
        });
    }

    private void processDialogs(VKResponse response, Subscriber<? super DialogDTO> subscriber) {
        JSONArray dialogsArray;
        try {
            // The code expects {"response":{"items":[...]}}; a missing key ends the stream with
            // onError before anything is emitted.
            JSONObject responseObject = response.json.getJSONObject("response");
            dialogsArray = responseObject.getJSONArray("items");
        } catch (JSONException e) {
            if (subscriber != null) {
                subscriber.onError(e);
            }
            return;
        }

        // An empty page completes with no onNext call.
        if (dialogsArray.length() == 0) {
            if (subscriber != null) {
                subscriber.onCompleted();
            }
        } else {
            try {
                for (int i = 0; i < dialogsArray.length(); i++) {
                    JSONObject jsonDialog = (JSONObject) dialogsArray.get(i);
                    JSONObject messageObject = jsonDialog.getJSONObject("message");

                    DialogDTO dialogItem = new DialogDTO();
                    UserDTO userDTO = new UserDTO();
                    // The sender's user_id is always set. For a chat, chat_id is set as well,
                    // while chatId 0 marks a one-to-one dialog.
                    userDTO.setId(messageObject.getInt("user_id"));
                    dialogItem.setUser(userDTO);
                    if (!messageObject.isNull("chat_id")) {
                        dialogItem.setChatId(messageObject.getInt("chat_id"));

                        // The chat photo is taken from photo_100 first, then photo_200, then
                        // photo_50; if none is present the URL stays unset.
                        if (messageObject.has("photo_100")) {
                            dialogItem.setChatPhotoURL(messageObject.getString("photo_100"));
                        } else if (messageObject.has("photo_200")) {
                            dialogItem.setChatPhotoURL(messageObject.getString("photo_200"));
                        } else if (messageObject.has("photo_50")) {
                            dialogItem.setChatPhotoURL(messageObject.getString("photo_50"));
                        }
                    } else {
                        dialogItem.setChatId(0);
                    }

                    // title is required, and a missing one aborts the page through the catch
                    // below. The exact text " ... " is stored as a null title.
                    String chatTitle = messageObject.getString("title");
                    if (chatTitle.equals(" ... ")) {
                        chatTitle = null;
                    }

                    dialogItem.setTitle(chatTitle);
                    dialogItem.setOut(messageObject.getInt("out") != 0);
                    // date is in seconds and is multiplied by 1000 into milliseconds as a long;
                    // for example, 60 becomes 60000.
                    dialogItem.setMessageDate(new Date(messageObject.getLong("date") * 1000));

                    String attachmentsString = "";
                    // Only one tag is chosen, in this order: a system action, then attachments,
                    // then forwarded messages. A single attachment gets a label for its type,
                    // several get a plural label, and an empty array leaves the tag empty.
                    if (messageObject.has("action")) {
                        attachmentsString = MApplication.getAppResources().getString(R.string.dialogs_message_system_action);
                    } else if (!messageObject.isNull("attachments")) {
                        JSONArray attachmentsArray = messageObject.getJSONArray("attachments");
                        if (attachmentsArray.length() == 1) {
                            JSONObject attachmentObject = (JSONObject) attachmentsArray.get(0);
                            // type is read as an Object and compared against strings; any type not
                            // listed falls back to the generic attachment label.
                            Object attachmentType = attachmentObject.get("type");
                            int messageTypeStringId;
                            if (attachmentType.equals("photo")) {
                                messageTypeStringId = R.string.dialogs_attachment_photo_pointer;
                            } else if (attachmentType.equals("wall")) {
                                messageTypeStringId = R.string.dialogs_attachment_wallpost_pointer;
                            } else if (attachmentType.equals("doc")) {
                                messageTypeStringId = R.string.dialogs_attachment_doc_pointer;
                            } else if (attachmentType.equals("sticker")) {
                                messageTypeStringId = R.string.dialogs_attachment_sticker_pointer;
                            } else if (attachmentType.equals("link")) {
                                messageTypeStringId = R.string.dialogs_attachment_link_pointer;
                            } else if (attachmentType.equals("audio")) {
                                messageTypeStringId = R.string.dialogs_attachment_audio_pointer;
                            } else if (attachmentType.equals("video")) {
                                messageTypeStringId = R.string.dialogs_attachment_video_pointer;
                            } else {
                                messageTypeStringId = R.string.dialogs_attachment_pointer;
                            }
                            attachmentsString = MApplication.getAppResources().getString(messageTypeStringId);
                        } else if (attachmentsArray.length() > 1) {
                            attachmentsString = MApplication.getAppResources().getString(R.string.dialogs_attachments_pointer);
                        }
                    } else if (!messageObject.isNull("fwd_messages")) {
                        attachmentsString = MApplication.getAppResources().getString(R.string.dialogs_forwarded_message_pointer);
                    }

                    // body is required. It is combined with the chosen tag, which is empty when
                    // there is none, through StringUtils.getTaggedMessage.
                    String message = StringUtils.getTaggedMessage(messageObject.getString("body"), attachmentsString);
                    dialogItem.setMessage(message);
                    // A nonzero read_state marks the dialog as read; the same rule applies in
                    // checkReadDialogs.
                    dialogItem.setRead(messageObject.getInt("read_state") != 0);
                    if (subscriber != null) {
                        subscriber.onNext(dialogItem);
                    }
                }
            } catch (JSONException e) {
                // A malformed dialog stops the loop. Dialogs already emitted stay delivered, and
                // the error ends the request.
                if (subscriber != null) {
                    subscriber.onError(e);
                }
                return;
            }

            // onCompleted is reached only after every item on the page was emitted without a parse
            // error.
            if (subscriber != null) {
                subscriber.onCompleted();
            }
        }
    }

    void checkReadDialogs(final List<DialogDTO> unreadDialogDTOs) {
        Map<String, Object> parameterMap = new HashMap<>();
        // Up to MAX_PORTION dialogs are requested for the user ids taken from the given DTOs, with
        // the unread parameter set to 0.
        parameterMap.put("count", IDataProviderPresentable.MAX_PORTION);
        parameterMap.put("user_ids", StringUtils.getUserIdsFromDialogDTOs(unreadDialogDTOs));
        parameterMap.put("unread", 0);

        VKRequest request = VKApi.messages().getDialogs(new VKParameters(parameterMap));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);

                JSONArray dialogsArray;
                try {
                    JSONObject responseObject = response.json.getJSONObject("response");
                    dialogsArray = responseObject.getJSONArray("items");
                } catch (JSONException e) {
                    // A response without response.items is dropped without any report, and no DTO
                    // changes.
                    return;
                }

                if (dialogsArray.length() != 0) {
                    try {
                        for (int i = 0; i < dialogsArray.length(); i++) {
                            JSONObject jsonDialog = (JSONObject) dialogsArray.get(i);
                            JSONObject messageObject = jsonDialog.getJSONObject("message");

                            boolean isRead = messageObject.getInt("read_state") != 0;
                            // Only items whose latest message is read are matched. Unread ones
                            // leave the caller's DTOs untouched.
                            if (isRead) {
                                DialogDTO dialogItem = new DialogDTO();
                                UserDTO userDTO = new UserDTO();
                                userDTO.setId(messageObject.getInt("user_id"));
                                dialogItem.setUser(userDTO);
                                if (!messageObject.isNull("chat_id")) {
                                    dialogItem.setChatId(messageObject.getInt("chat_id"));
                                } else {
                                    dialogItem.setChatId(0);
                                }

                                // Matching relies on DialogDTO.equals against an item that holds
                                // only the user and chat ids. Every equal entry, duplicates
                                // included, is set read and published on the subject.
                                for (DialogDTO unreadDialogDTO : unreadDialogDTOs) {
                                    if (unreadDialogDTO.equals(dialogItem)) {
                                        unreadDialogDTO.setRead(isRead);
                                        IStatusManager.checkReadDialogDTOsSubject.onNext(unreadDialogDTO);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Reported only: the shared subject stays open for later checks.
                        ThrowableManager.process(e);
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // Errors are only logged; neither the caller nor the subject is told.
                ThrowableManager.process(error);
            }
        });
    }
}
