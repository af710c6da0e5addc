/*
 * Builds VK messages API requests on top of the SDK's VKApiMessages and returns them unexecuted,
 * so callers such as VKDeleteManager choose how to run them. The requests cover history paging,
 * sending, marking as read, the typing indicator, deleting and fetching. The constructor pulls
 * dataProviderPresentable in through the application's Dagger component, and send and setActivity
 * then read the current user's own id from it. Only getHistory and send attach a parser that wraps
 * the JSON in VKApiGetMessagesResponse; the other four pass no parser.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKParser;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.methods.VKApiMessages;
import com.vk.sdk.api.model.VKApiGetMessagesResponse;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class VKApiMessagesExtension extends VKApiMessages {
    @Inject
    IDataProviderPresentable dataProviderPresentable;

    /**
     * Injection happens here, so the profile source is set before any request method can run, and
     * every `new VKApiMessagesExtension()` repeats it.
     */
    VKApiMessagesExtension() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    VKRequest getHistory(int dialogId, int top, int count) {
        VKParameters parameters = new VKParameters();
        parameters.put("user_id", dialogId);
        parameters.put("count", count);
        // The offset is sent only when top is positive; 0 or a negative value leaves it out, so
        // the request starts where the server starts by default.
        if (top > 0) {
            parameters.put("offset", top);
        }
        return prepareRequest("getHistory", parameters, new VKParser() {
            @Override
            public Object createModel(JSONObject object) {
                return new VKApiGetMessagesResponse(object);
            }
        });
    }

    VKRequest send(List<Integer> photoIds, SendingMessageDTO sendingMessageDTO) {
        VKParameters parameters = new VKParameters();
        // Exactly one addressee is sent: chat_id for a chat message, otherwise user_id taken from
        // getDialogId.
        if (sendingMessageDTO.isForChat()) {
            parameters.put("chat_id", sendingMessageDTO.getChatId());
        } else {
            parameters.put("user_id", sendingMessageDTO.getDialogId());
        }

        String forwardedIds = sendingMessageDTO.getForwardedIds();
        // The forwarded ids are passed on as the DTO holds them; an empty string means nothing is
        // forwarded, and the parameter is left out.
        if (!forwardedIds.isEmpty()) {
            parameters.put("forward_messages", forwardedIds);
        }

        if (photoIds.size() > 0) {
            StringBuilder photoIdsString = new StringBuilder("");
            for (int photoId : photoIds) {
                // The builder's content is checked so that a comma goes before every id except the
                // first.
                if (!photoIdsString.toString().isEmpty()) {
                    photoIdsString.append(",");
                }
                // Each item has the form photo<ownerId>_<photoId>, with the current user as owner.
                // For example, owner 5 and ids [7, 9] give "photo5_7,photo5_9". The profile is
                // read again for every photo.
                photoIdsString.append("photo");
                photoIdsString.append(dataProviderPresentable.getMyProfile().getId());
                photoIdsString.append("_");
                photoIdsString.append(photoId);
            }
            parameters.put("attachment", photoIdsString.toString());
        }

        // The text is always added, also when only photos or forwarded messages are sent.
        parameters.put("message", sendingMessageDTO.getMessage());
        // The send response goes through the same VKApiGetMessagesResponse parser that getHistory
        // uses.
        return prepareRequest("send", parameters, new VKParser() {
            @Override
            public Object createModel(JSONObject object) {
                return new VKApiGetMessagesResponse(object);
            }
        });
    }

    /**
     * messageIds is sent unchanged, so callers must build the id list themselves; dialogId goes
     * out as peer_id.
     */
    public VKRequest markAsRead(String messageIds, int dialogId) {
        VKParameters parameters = new VKParameters();
        parameters.put("message_ids", messageIds);
        parameters.put("peer_id", dialogId);
        return prepareRequest("markAsRead", parameters);
    }

    /**
     * The typing indicator names the current user's own id as user_id, read from the injected
     * profile source.
     */
    public VKRequest setActivity() {
        VKParameters parameters = new VKParameters();
        parameters.put("user_id", dataProviderPresentable.getMyProfile().getId());
        parameters.put("type", "typing");
        return prepareRequest("setActivity", parameters);
    }

    public VKRequest delete(String messageIds) {
        VKParameters parameters = new VKParameters();
        parameters.put("message_ids", messageIds);
        return prepareRequest("delete", parameters);
    }

    public VKRequest getMessages(String messageIds) {
        VKParameters parameters = new VKParameters();
        parameters.put("message_ids", messageIds);
        return prepareRequest("get", parameters);
    }
}
