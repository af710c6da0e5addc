/*
 * Fetches a user's friends from the VK API through the VK SDK and turns the replies into UserDTO
 * and OnlineUserDTO values. loadFriends runs one friends.search page and streams each match to an
 * rx Subscriber. loadOnlineFriends walks friends.getOnline page by page, calling itself with a
 * larger offset until it gets a short page, and only then completes the subscriber.
 * checkUsersOnlineStatus sends the same paged request to update the status of the given UserDTO
 * objects in place and to publish each change on IStatusManager.onlineStatusSubject. All results
 * arrive in SDK listener callbacks, so each method returns before its data does.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKUsersArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Holds no fields: each call carries its own offset and user id, so paging state lives only in the
 * arguments of the recursive calls.
 */
class VKFriendsProvider {

    /**
     * Makes exactly one request, with top as the offset. Unlike loadOnlineFriends it never follows
     * up with further pages, so getting more matches takes another call with a higher top.
     */
    void loadFriends(String searchString, final int top, final Subscriber<UserDTO> subscriber, final int myId) {
        VKParameters vkParameters = new VKParameters();
        vkParameters.put("q", searchString);
        vkParameters.put("user_id", myId);
        vkParameters.put("count", IDataProviderPresentable.FRIENDS_PORTION);
        vkParameters.put("offset", top);
        vkParameters.put("fields", "id,first_name,last_name,photo_50,photo_100");
        // SDK 1.6.9's VKApiFriends has no search; this is the request its siblings build.
        VKRequest request = new VKRequest("friends.search", vkParameters, VKUsersArray.class);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // A null parsed model is treated as an empty result, and the subscriber still gets
                // onCompleted.
                VKList usersVK = (VKList) response.parsedModel;
                if (usersVK != null) {
                    for (Object friend : usersVK) {
                        VKApiUserFull vkUser = (VKApiUserFull) friend;
                        UserDTO userDTO = new UserDTO();
                        userDTO.setId(vkUser.id);
                        userDTO.setFriend(true);
                        userDTO.setFirstName(vkUser.first_name);
                        userDTO.setLastName(vkUser.last_name);
                        userDTO.setPhoto50URL(vkUser.photo_50);
                        userDTO.setPhoto100URL(vkUser.photo_100);
                        // online takes precedence over online_mobile. When neither is set, no
                        // status is assigned and the DTO keeps whatever default UserDTO gives it.
                        if (vkUser.online) {
                            userDTO.setOnlineStatus(UserDTO.OnlineStatus.Online);
                        } else if (vkUser.online_mobile) {
                            userDTO.setOnlineStatus(UserDTO.OnlineStatus.Mobile);
                        }
                        // Each friend is emitted as soon as it is converted, on the SDK callback.
                        subscriber.onNext(userDTO);
                    }
                }
                subscriber.onCompleted();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                ThrowableManager.process(error);
                // The VK error goes to ThrowableManager and, as text, to the subscriber.
                subscriber.onError(new RuntimeException(error.toString()));
            }
        });
    }

    /**
     * Asks for online_mobile=1, so the reply's response object holds separate online and
     * online_mobile id arrays, which onComplete reads one after the other.
     */
    void loadOnlineFriends(final int top, final Subscriber<OnlineUserDTO> subscriber, final int myId) {
        VKParameters vkParameters = new VKParameters();
        vkParameters.put("user_id", myId);
        vkParameters.put("count", IDataProviderPresentable.MAX_PORTION);
        vkParameters.put("offset", top);
        vkParameters.put("fields", "id,first_name,last_name,photo_50,photo_100");
        vkParameters.put("online_mobile", 1);
        VKRequest request = VKApi.friends().getOnline(vkParameters);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // count sums the ids from both arrays and decides whether another page is needed.
                int count = 0;
                try {
                    JSONObject jsonObject = response.json.getJSONObject("response");
                    JSONArray items = jsonObject.getJSONArray("online");
                    int i;
                    for (i = 0; i < items.length(); i++) {
                        // The cast unboxes the array element to int. Each id in this array is
                        // tagged Online, and each id in the next array is tagged Mobile.
                        subscriber.onNext(new OnlineUserDTO((int) items.get(i), UserDTO.OnlineStatus.Online));
                        count++;
                    }
                    items = jsonObject.getJSONArray("online_mobile");
                    for (i = 0; i < items.length(); i++) {
                        subscriber.onNext(new OnlineUserDTO((int) items.get(i), UserDTO.OnlineStatus.Mobile));
                        count++;
                    }
                } catch (JSONException e) {
                    // A missing key or array ends the stream with the parse error, and no further
                    // page is requested.
                    subscriber.onError(e);
                    return;
                }
                // A full page may mean more ids follow. For example, top 0 with MAX_PORTION ids
                // leads to a call with top MAX_PORTION and the same subscriber, so onCompleted
                // fires once, after the first short page.
                if (count >= IDataProviderPresentable.MAX_PORTION) {
                    loadOnlineFriends(top + IDataProviderPresentable.MAX_PORTION, subscriber, myId);
                } else {
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                ThrowableManager.process(error);
                subscriber.onError(new RuntimeException(error.toString()));
            }
        });
    }

    /**
     * Changes the status of the passed UserDTO objects and publishes each change. It returns
     * nothing and signals no completion. An empty list skips the request, which also ends the
     * recursion once every user has been matched on earlier pages.
     */
    void checkUsersOnlineStatus(final List<UserDTO> userDTOs, final int top, final int myId) {
        if (!userDTOs.isEmpty()) {
            VKParameters vkParameters = new VKParameters();
            vkParameters.put("user_id", myId);
            vkParameters.put("count", IDataProviderPresentable.MAX_PORTION);
            vkParameters.put("offset", top);
            vkParameters.put("fields", "id");
            vkParameters.put("online_mobile", 1);
            VKRequest request = VKApi.friends().getOnline(vkParameters);
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    try {
                        JSONObject jsonObject = response.json.getJSONObject("response");
                        // Collects every id on this page, online ones first and then mobile ones,
                        // so the checks below can scan one list.
                        List<OnlineUserDTO> onlineUserDTOs = new ArrayList<>();
                        JSONArray items = jsonObject.getJSONArray("online");
                        int i;
                        for (i = 0; i < items.length(); i++) {
                            onlineUserDTOs.add(new OnlineUserDTO((int) items.get(i), UserDTO.OnlineStatus.Online));
                        }
                        items = jsonObject.getJSONArray("online_mobile");
                        for (i = 0; i < items.length(); i++) {
                            onlineUserDTOs.add(new OnlineUserDTO((int) items.get(i), UserDTO.OnlineStatus.Mobile));
                        }

                        // First pass: a user on the page whose stored status differs takes the
                        // page's status, and an event carrying the page entry is sent.
                        for (UserDTO userDTO : userDTOs) {
                            boolean found = false;
                            for (OnlineUserDTO onlineUserDTO : onlineUserDTOs) {
                                if (userDTO.getId() == onlineUserDTO.getUserId()) {
                                    // A user on the page whose status is unchanged leaves found
                                    // false, but the listed check below then keeps them from being
                                    // marked Offline.
                                    if (userDTO.getOnlineStatus() != onlineUserDTO.getOnlineStatus()) {
                                        IStatusManager.onlineStatusSubject.onNext(onlineUserDTO);
                                        userDTO.setOnlineStatus(onlineUserDTO.getOnlineStatus());
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            // A user absent from this page might still appear on a later one,
                            // which is why the next check also looks at the page size.
                            if (!found && userDTO.getOnlineStatus() != UserDTO.OnlineStatus.Offline) {
                                boolean listed = false;
                                for (OnlineUserDTO onlineUserDTO : onlineUserDTOs) {
                                    if (onlineUserDTO.getUserId() == userDTO.getId()) {
                                        listed = true;
                                        break;
                                    }
                                }
                                // Only a user missing from the last page and not already Offline
                                // gets an Offline event and is updated.
                                if (!listed && onlineUserDTOs.size() < IDataProviderPresentable.MAX_PORTION) {
                                    IStatusManager.onlineStatusSubject.onNext(new OnlineUserDTO(userDTO.getId(), UserDTO.OnlineStatus.Offline));
                                    userDTO.setOnlineStatus(UserDTO.OnlineStatus.Offline);
                                }
                            }
                        }
                        // A page of 200 or more ids triggers the next page over the users not on
                        // this one. A shorter page ends the chain without any signal.
                        if (onlineUserDTOs.size() >= IDataProviderPresentable.MAX_PORTION) {
                            // A copy lets users be removed without disturbing the list being
                            // iterated. remove drops the first element equal to the matched
                            // userDTO.
                            List<UserDTO> notOnPage = new ArrayList<>(userDTOs);
                            for (OnlineUserDTO onlineUserDTO : onlineUserDTOs) {
                                for (UserDTO userDTO : userDTOs) {
                                    if (userDTO.getId() == onlineUserDTO.getUserId()) {
                                        notOnPage.remove(userDTO);
                                    }
                                }
                            }
                            // Users matched on this page are not checked again. Those left over
                            // are looked up in the next page, whose offset grows by MAX_PORTION.
                            checkUsersOnlineStatus(notOnPage, top + IDataProviderPresentable.MAX_PORTION, myId);
                        }
                    } catch (JSONException e) {
                        // Parse errors only go to ThrowableManager. Users not yet handled keep
                        // their current statuses, and no further page is requested.
                        ThrowableManager.process(e);
                    }
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    // A failed request is reported, and the chain stops without changing any more
                    // statuses or telling a caller.
                    ThrowableManager.process(error);
                }
            });
        }
    }
}
