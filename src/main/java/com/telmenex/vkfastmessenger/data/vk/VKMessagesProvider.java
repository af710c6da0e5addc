/*
 * Turns VK message API responses into MessageDTO trees and hands them to RxJava subscribers or to
 * the static IStatusManager subjects. The three load methods build either a messages.getHistory or
 * a filtered messages.get request. On success, processDialogMessages pairs the parsed model with
 * the raw JSON and emits one DTO per returned message. Action items become system DTOs; all other
 * items go through processDialogMessage, which recurses into forwarded messages and attachments.
 * markMessagesAsRead and checkReadOutMessages publish to the static subjects instead of a
 * subscriber, and loadMessage fetches one message by id. Every request runs through
 * executeWithListener, so results arrive in listener callbacks after the calling method has
 * returned.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.AttachmentDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiGetMessagesResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiMessage;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKApiSticker;
import com.vk.sdk.api.model.VKApiVideo;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Holds no fields, so each call builds its own request and calls may overlap without sharing
 * state.
 */
class VKMessagesProvider {

    /**
     * Fetches one page of MESSAGES_PORTION messages from the conversation with userId, passing
     * offset through to the history request.
     */
    void loadMessages(int userId, int offset, Subscriber<MessageDTO> dialogMessageDTOs) {
        mLoadMessages(userId, offset, IDataProviderPresentable.MESSAGES_PORTION, true, dialogMessageDTOs);
    }

    /**
     * Uses the same history request with offset 0 and amount 1, so at most one message reaches the
     * subscriber.
     */
    void loadLastMessage(int userId, Subscriber<MessageDTO> dialogMessageDTOs) {
        mLoadMessages(userId, 0, 1, true, dialogMessageDTOs);
    }

    /**
     * Not tied to any conversation; the filter parameters that pick the message are set inside
     * mLoadMessages.
     */
    void loadLastIncomeUnreadMessage(Subscriber<MessageDTO> dialogMessageDTOs) {
        mLoadMessages(0, 0, 1, false, dialogMessageDTOs);
    }

    /**
     * When isMessagesGetHistory is false, userId, offset and amount are ignored. The request then
     * asks for one incoming ("out" 0) unread ("unread" 1) message. onCompleted is sent only after
     * a successful response. A VK error goes to ThrowableManager and to the subscriber's onError.
     */
    private void mLoadMessages(int userId, int offset, int amount, boolean isMessagesGetHistory, final Subscriber<MessageDTO> dialogMessageDTOs) {
        VKRequest request;

        if (isMessagesGetHistory) {
            request = new VKApiMessagesExtension().getHistory(userId, offset, amount);
        } else {
            VKParameters parameters = new VKParameters();
            parameters.put("count", 1);
            parameters.put("out", 0);
            parameters.put("unread", 1);

            request = VKApi.messages().get(parameters);
        }
        // The listener fires later, so mLoadMessages returns before any item is emitted;
        // onComplete emits every item synchronously and only then completes.
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);

                processDialogMessages(response, dialogMessageDTOs);
                dialogMessageDTOs.onCompleted();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);

                ThrowableManager.process(error);
                dialogMessageDTOs.onError(new RuntimeException(error.toString()));
            }
        });
    }

    /**
     * Works in two passes. First, each raw JSON item is attached to its model message, and action
     * items become system DTOs. Second, each model message is emitted in response order, either as
     * its matching system DTO or as a DTO built by processDialogMessage. onNext is skipped when
     * the subscriber is null.
     */
    private void processDialogMessages(VKResponse response, Subscriber<MessageDTO> dialogMessageDTOs) {
        VKList<VKApiMessage> vkModelMessages = ((VKApiGetMessagesResponse) response.parsedModel).items;

        List<MessageDTO> sysMessages = new ArrayList<>();
        try {
            // The parsed model and the raw JSON come from the same response, so ids found here
            // match ids in vkModelMessages, and so does the order: the raw item goes into fields,
            // where processDialogMessage reads chat_id.
            JSONArray itemsArray = response.json.getJSONObject("response").getJSONArray("items");
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject message = (JSONObject) itemsArray.get(i);
                vkModelMessages.get(i).fields = message;
                // Items carrying action are built from the raw JSON, because
                // processSystemActionDialogMessage reads action, action_text and action_mid there.
                if (message.has("action")) {
                    sysMessages.add(processSystemActionDialogMessage(message));
                }
            }
        } catch (JSONException e) {
            // Because the loop sits inside the try, items after a failing one get no fields and
            // are not checked for action.
            ThrowableManager.process(e);
            dialogMessageDTOs.onError(e);
        }

        for (int i = 0; i < vkModelMessages.size(); i++) {
            VKApiMessage vkApiMessage = vkModelMessages.get(i);

            boolean isSystem = false;
            for (MessageDTO systemMessageDTO : sysMessages) {
                // Matching is by id, and the inner scan costs up to messages times system messages
                // comparisons; for example, 20 items with 3 actions take at most 60.
                if (systemMessageDTO.getId() == vkApiMessage.id) {
                    // This replaces the date read from JSON with the parsed model's date,
                    // converted from seconds to milliseconds.
                    systemMessageDTO.setDate(new Date((long) vkApiMessage.date * 1000));
                    if (dialogMessageDTOs != null) {
                        dialogMessageDTOs.onNext(systemMessageDTO);
                    }
                    isSystem = true;
                    break;
                }
            }

            if (isSystem) {
                continue;
            }

            // Passing null makes processDialogMessage allocate a fresh DTO.
            MessageDTO messageDTO = processDialogMessage(vkApiMessage, null);

            if (dialogMessageDTOs != null) {
                dialogMessageDTOs.onNext(messageDTO);
            }
        }
    }

    /**
     * Builds a read, system-typed DTO from one raw item. A chat_kick_user whose user_id equals
     * action_mid means the user removed themselves. For example, user 5 with action_mid 5 gives
     * ChatLeft with target 0, while user 5 with action_mid 7 gives ChatKickedUser with target 7.
     * Any action not listed maps to None.
     */
    private MessageDTO processSystemActionDialogMessage(JSONObject message) throws JSONException {
        MessageDTO messageDTO = new MessageDTO();

        messageDTO.setId(message.getInt("id"));
        messageDTO.getUser().setId(message.getInt("user_id"));
        messageDTO.setDate(new Date((long) message.getInt("date") * 1000));

        // A missing id, user_id, date or action throws JSONException, which processDialogMessages
        // catches.
        String action = message.getString("action");
        String actionText = "";
        if (message.has("action_text")) {
            actionText = message.getString("action_text");
        }
        // A missing action_mid leaves the target user id at 0, and a missing action_text leaves an
        // empty text.
        int actionUserId = 0;
        if (message.has("action_mid")) {
            actionUserId = message.getInt("action_mid");
        }

        if (action.equals("chat_create")) {
            messageDTO.setSystemActionType(MessageDTO.SystemActionType.ChatCreated);
        } else if (action.equals("chat_title_update")) {
            messageDTO.setSystemActionType(MessageDTO.SystemActionType.ChatTitleUpdated);
        } else if (action.equals("chat_kick_user")) {
            if (messageDTO.getUser().getId() == actionUserId) {
                messageDTO.setSystemActionType(MessageDTO.SystemActionType.ChatLeft);
                // The target is cleared so a self-removal names no second user.
                actionUserId = 0;
            } else {
                messageDTO.setSystemActionType(MessageDTO.SystemActionType.ChatKickedUser);
            }
        } else if (action.equals("chat_invite_user")) {
            messageDTO.setSystemActionType(MessageDTO.SystemActionType.ChatInvitedUser);
        } else if (action.equals("chat_photo_update")) {
            messageDTO.setSystemActionType(MessageDTO.SystemActionType.ChatUpdatedPhoto);
        } else {
            messageDTO.setSystemActionType(MessageDTO.SystemActionType.None);
        }

        messageDTO.getSystemActionTargetUser().setId(actionUserId);
        messageDTO.setSystemActionText(actionText);
        messageDTO.setRead(true);

        return messageDTO;
    }

    /**
     * Fills returnedMessageDTO when it is given, otherwise a new DTO, and returns it.
     * processForwardMessages uses the fill form and ignores the return value.
     */
    private MessageDTO processDialogMessage(VKApiMessage vkApiMessage, MessageDTO returnedMessageDTO) {
        MessageDTO messageDTO = returnedMessageDTO == null ? new MessageDTO() : returnedMessageDTO;

        messageDTO.setId(vkApiMessage.id);
        // SDK 1.6.9 does not parse chat_id, so it comes from the raw JSON in fields; forwarded
        // messages have none and get 0.
        messageDTO.setChatId(vkApiMessage.fields == null ? 0 : vkApiMessage.fields.optInt("chat_id"));
        messageDTO.getUser().setId(vkApiMessage.user_id);
        messageDTO.setOut(vkApiMessage.out);
        messageDTO.setTitle(vkApiMessage.title);
        messageDTO.setBody(vkApiMessage.body);
        // The cast to long comes before the multiplication. For example, 1,700,000,000 seconds
        // times 1000 would overflow int, whose maximum is about 2.1 billion, but as a long it
        // gives 1,700,000,000,000 ms.
        messageDTO.setDate(new Date((long) vkApiMessage.date * 1000));
        messageDTO.setRead(vkApiMessage.read_state);
        messageDTO.createHistoryId();

        // Each forward goes through processDialogMessage again, so nested forwards and their
        // attachments recurse to any depth.
        processForwardMessages(vkApiMessage, messageDTO);
        processAttachments(vkApiMessage.attachments, messageDTO.getAttachments());

        return messageDTO;
    }

    /**
     * fwd_messages is read without a null check, so the model must supply a list; an empty one
     * adds no forwards.
     */
    private void processForwardMessages(VKApiMessage parentVKApiMessage, MessageDTO dialogMessageDTO) {
        for (int i = 0; i < parentVKApiMessage.fwd_messages.size(); i++) {
            VKApiMessage vkApiMessage = parentVKApiMessage.fwd_messages.get(i);

            MessageDTO newMessageDTO = new MessageDTO();
            processDialogMessage(vkApiMessage, newMessageDTO);

            dialogMessageDTO.getForwards().add(newMessageDTO);
        }
    }

    /**
     * Appends one AttachmentDTO per recognised attachment to the given collection; a null
     * attachment list adds nothing. A wall post is itself a container: its own attachments go into
     * the post DTO's list, not into the message list.
     */
    private void processAttachments(VKAttachments vkApiAttachments, Collection<AttachmentDTO> attachmentDTOList) {
        if (vkApiAttachments != null) {
            for (VKAttachments.VKApiAttachment vkApiAttachment : vkApiAttachments) {

                if (vkApiAttachment instanceof VKApiPost) {
                    VKApiPost vkApiPost = (VKApiPost) vkApiAttachment;

                    AttachmentDTO wallpostDTO = new AttachmentDTO();
                    wallpostDTO.setType(AttachmentDTO.Type.WallPost);
                    wallpostDTO.setText(vkApiPost.text);
                    wallpostDTO.setWallPostDate(new Date((long) vkApiPost.date * 1000));

                    // The post is added before its children are converted, so it keeps its place
                    // among its siblings while its list fills.
                    attachmentDTOList.add(wallpostDTO);

                    processAttachments(vkApiPost.attachments, wallpostDTO.getAttachments());
                } else if (vkApiAttachment instanceof VKApiLink) {
                    processAttachmentLink((VKApiLink) vkApiAttachment, attachmentDTOList);
                } else if (vkApiAttachment instanceof VKApiPhoto) {
                    processAttachmentPhoto((VKApiPhoto) vkApiAttachment, attachmentDTOList);
                } else if (vkApiAttachment instanceof VKApiAudio) {
                    processAttachmentAudio((VKApiAudio) vkApiAttachment, attachmentDTOList);
                } else if (vkApiAttachment instanceof VKApiVideo) {
                    processAttachmentVideo((VKApiVideo) vkApiAttachment, attachmentDTOList);
                } else if (vkApiAttachment instanceof VKApiSticker) {
                    processAttachmentSticker((VKApiSticker) vkApiAttachment, attachmentDTOList);
                } else if (vkApiAttachment instanceof VKApiDocument) {
                    processAttachmentDocument((VKApiDocument) vkApiAttachment, attachmentDTOList);
                } else {
                    // Unknown kinds are reported rather than thrown, so the remaining attachments
                    // are still converted.
                    ThrowableManager.process("processAttachments :: unknown type of the attachment " + vkApiAttachment.getClass().getSimpleName());
                }
            }
        }
    }

    private void processAttachmentLink(VKApiLink vKApiLink, Collection<AttachmentDTO> attachmentDTOList) {
        AttachmentDTO linkDTO = new AttachmentDTO();
        linkDTO.setType(AttachmentDTO.Type.Link);
        linkDTO.setTitle(vKApiLink.title);
        linkDTO.setDescription(vKApiLink.description);
        linkDTO.setUrl(vKApiLink.url);
        linkDTO.setImageUrl(vKApiLink.image_src);

        attachmentDTOList.add(linkDTO);
    }

    private void processAttachmentPhoto(VKApiPhoto vkApiPhoto, Collection<AttachmentDTO> attachmentDTOList) {
        AttachmentDTO photoDTO = new AttachmentDTO();
        photoDTO.setType(AttachmentDTO.Type.Photo);
        // The URL is tried at size 604 first, then 807, 130 and 75; when all are empty, the URL
        // stays unset.
        if (!vkApiPhoto.photo_604.isEmpty()) {
            photoDTO.setUrl(vkApiPhoto.photo_604);
        } else if (!vkApiPhoto.photo_807.isEmpty()) {
            photoDTO.setUrl(vkApiPhoto.photo_807);
        } else if (!vkApiPhoto.photo_130.isEmpty()) {
            photoDTO.setUrl(vkApiPhoto.photo_130);
        } else if (!vkApiPhoto.photo_75.isEmpty()) {
            photoDTO.setUrl(vkApiPhoto.photo_75);
        }
        // Photos are the only attachment kind built here that is marked clickable.
        photoDTO.setClickable(true);

        attachmentDTOList.add(photoDTO);
    }

    private void processAttachmentAudio(VKApiAudio vkApiAudio, Collection<AttachmentDTO> attachmentDTOList) {
        AttachmentDTO audioDTO = new AttachmentDTO();
        audioDTO.setType(AttachmentDTO.Type.Audio);
        audioDTO.setArtist(vkApiAudio.artist);
        audioDTO.setTitle(vkApiAudio.title);
        audioDTO.setDuration(vkApiAudio.duration);
        audioDTO.setUrl(vkApiAudio.url);

        attachmentDTOList.add(audioDTO);
    }

    private void processAttachmentVideo(VKApiVideo vkApiVideo, Collection<AttachmentDTO> attachmentDTOList) {
        AttachmentDTO videoDTO = new AttachmentDTO();
        videoDTO.setType(AttachmentDTO.Type.Video);
        videoDTO.setTitle(vkApiVideo.title);
        videoDTO.setDuration(vkApiVideo.duration);
        videoDTO.setUrl(vkApiVideo.link);
        // The preview is tried at 640 first, then 320; 130 is taken as the last resort even if it
        // is empty.
        if (!vkApiVideo.photo_640.isEmpty()) {
            videoDTO.setImageUrl(vkApiVideo.photo_640);
        } else if (!vkApiVideo.photo_320.isEmpty()) {
            videoDTO.setImageUrl(vkApiVideo.photo_320);
        } else {
            videoDTO.setImageUrl(vkApiVideo.photo_130);
        }

        attachmentDTOList.add(videoDTO);
    }

    private void processAttachmentSticker(VKApiSticker vkApiSticker, Collection<AttachmentDTO> attachmentDTOList) {
        AttachmentDTO photoDTO = new AttachmentDTO();
        photoDTO.setType(AttachmentDTO.Type.Sticker);
        // Prefers 256, then the larger 352 and 512, then the smaller 128; 64 is taken last even if
        // it is empty.
        if (!vkApiSticker.photo_256.isEmpty()) {
            photoDTO.setUrl(vkApiSticker.photo_256);
        } else if (!vkApiSticker.photo_352.isEmpty()) {
            photoDTO.setUrl(vkApiSticker.photo_352);
        } else if (!vkApiSticker.photo_512.isEmpty()) {
            photoDTO.setUrl(vkApiSticker.photo_512);
        } else if (!vkApiSticker.photo_128.isEmpty()) {
            photoDTO.setUrl(vkApiSticker.photo_128);
        } else {
            photoDTO.setUrl(vkApiSticker.photo_64);
        }

        attachmentDTOList.add(photoDTO);
    }

    private void processAttachmentDocument(VKApiDocument vkApiDocument, Collection<AttachmentDTO> attachmentDTOList) {
        AttachmentDTO documentDTO = new AttachmentDTO();
        documentDTO.setType(AttachmentDTO.Type.Document);
        documentDTO.setUrl(vkApiDocument.url);
        documentDTO.setTitle(vkApiDocument.title);
        documentDTO.setSize(vkApiDocument.size);

        // When both previews are empty, the image URL stays unset.
        if (!vkApiDocument.photo_130.isEmpty()) {
            documentDTO.setImageUrl(vkApiDocument.photo_130);
        } else if (!vkApiDocument.photo_100.isEmpty()) {
            documentDTO.setImageUrl(vkApiDocument.photo_100);
        }

        attachmentDTOList.add(documentDTO);
    }

    /**
     * When the id string is empty, nothing is marked and no request is made. Errors are only
     * reported, so the shared markAsReadSubject stays open.
     * The history id is taken from the first entry only. On success, each message is emitted with
     * onNext and no onCompleted follows.
     */
    void markMessagesAsRead(final List<MessageDTO> unreadList) {
        // The set drops duplicate ids; for example, entries with ids 5, 7, 5 send only 5 and 7.
        // The order in the string follows the set's iteration, not the list.
        Set<Integer> messageIds = new HashSet<>();
        for (MessageDTO messageDTO : unreadList) {
            messageIds.add(messageDTO.getId());
        }
        String ids = StringUtils.setToString(messageIds);
        if (ids.isEmpty()) {
            ThrowableManager.process(new IllegalArgumentException("No message ids to mark as read"));
        } else {
            VKRequest request = new VKApiMessagesExtension().markAsRead(ids, unreadList.get(0).getHistoryId());
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    // Emits the original list entries, duplicates included, so ids 5, 7, 5 give
                    // three onNext calls although two ids were sent.
                    for (MessageDTO messageDTO : unreadList) {
                        IStatusManager.markAsReadSubject.onNext(messageDTO);
                    }
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);

                    ThrowableManager.process(error);
                }
            });
        }
    }

    /**
     * Asks for the latest MESSAGES_CHECK_READ_PORTION outgoing messages. Each entry of unreadList
     * that the response shows as read is flagged read and pushed to checkReadMessageDTOsSubject.
     * The user_id parameter comes from the first entry's getId(), so an empty list throws from
     * get(0). Errors are only reported, and nothing is emitted for them.
     */
    void checkReadOutMessages(final List<MessageDTO> unreadList) {
        VKParameters parameters = new VKParameters();
        parameters.put("user_id", unreadList.get(0).getId());
        parameters.put("count", IDataProviderPresentable.MESSAGES_CHECK_READ_PORTION);
        parameters.put("out", 1);
        parameters.put("unread", 0);

        VKRequest request = VKApi.messages().get(parameters);

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                VKList<VKApiMessage> vkModelMessages = ((VKApiGetMessagesResponse) response.parsedModel).items;

                Set<MessageDTO> respMessageDTOs = new HashSet<>();
                for (int i = 0; i < vkModelMessages.size(); i++) {
                    VKApiMessage vkApiMessage = vkModelMessages.get(i);

                    // Only messages the server marks read become lookup DTOs, and those carry just
                    // the id; the match below relies on MessageDTO.equals.
                    if (vkApiMessage.read_state) {
                        MessageDTO respMessageDTO = new MessageDTO();
                        respMessageDTO.setId(vkApiMessage.id);
                        respMessageDTOs.add(respMessageDTO);
                    }
                }
                for (MessageDTO respMessageDTO : respMessageDTOs) {
                    for (MessageDTO unreadMessageDTO : unreadList) {
                        // Entries the response omits or leaves unread are neither changed nor
                        // emitted.
                        if (respMessageDTO.equals(unreadMessageDTO)) {
                            unreadMessageDTO.setRead(true);
                            IStatusManager.checkReadMessageDTOsSubject.onNext(unreadMessageDTO);
                        }
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);

                ThrowableManager.process(error);
            }
        });
    }

    /**
     * Only the first returned item is used. An empty result or a null first item is reported to
     * ThrowableManager and to the subscriber's onError.
     */
    void loadMessage(int messageId, final Subscriber<MessageDTO> loadMessageSubscriber) {
        VKParameters parameters = new VKParameters();
        // count is sent, but only item 0 of the result is read below.
        parameters.put("count", 10);
        parameters.put("message_ids", messageId);

        // messages.get has no message id parameter; messages.getById answers in the same shape.
        VKRequest request = new VKRequest("messages.getById", parameters, VKApiGetMessagesResponse.class);

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                VKList<VKApiMessage> vkModelMessages = ((VKApiGetMessagesResponse) response.parsedModel).items;

                if (vkModelMessages == null || vkModelMessages.size() == 0) {
                    RuntimeException e = new RuntimeException("VKMessagesProvider :: loadMessage - the result is empty");
                    ThrowableManager.process(e);
                    loadMessageSubscriber.onError(e);
                } else {
                    VKApiMessage vkApiMessage = vkModelMessages.get(0);
                    if (vkApiMessage == null) {
                        RuntimeException e = new RuntimeException("VKMessagesProvider :: loadMessage - the result message is empty");
                        ThrowableManager.process(e);

                        loadMessageSubscriber.onError(e);
                    } else {
                        // The raw first item goes into fields, as processDialogMessages does for
                        // lists, so processDialogMessage can read chat_id.
                        vkApiMessage.fields = response.json.optJSONObject("response").optJSONArray("items").optJSONObject(0);
                        MessageDTO messageDTO = processDialogMessage(vkApiMessage, null);
                        loadMessageSubscriber.onNext(messageDTO);
                        loadMessageSubscriber.onCompleted();
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);

                // On a request error, the subscriber receives only onError, never onCompleted.
                ThrowableManager.process(error);
                loadMessageSubscriber.onError(new RuntimeException(error.toString()));
            }
        });
    }
}
