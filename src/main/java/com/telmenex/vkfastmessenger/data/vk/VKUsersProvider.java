/*
 * Wraps the VK SDK's users.get and users.search requests and turns their results into an RxJava
 * stream of UserDTO objects. Both methods ask for the same five fields, run the request
 * asynchronously with executeWithListener, and push each returned user to the given Subscriber
 * through onNext, followed by one onCompleted. On failure, the VKError is first passed to
 * ThrowableManager and then delivered to the subscriber through onError, so a subscriber gets
 * either onCompleted or onError for a request.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

class VKUsersProvider {

    void loadUsers(final String userIds, final Subscriber<UserDTO> loadUsersSubscriber) {

        final Map<String, Object> fromMap = new HashMap<>();
        fromMap.put(VKApiConst.FIELDS, "id,first_name,last_name,photo_50,photo_100");
        // With an empty string, USER_IDS is left out and the request carries only the field list.
        if (!userIds.isEmpty()) {
            fromMap.put(VKApiConst.USER_IDS, userIds);
        }

        VKRequest request = VKApi.users().get(new VKParameters(fromMap));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // The unchecked cast relies on the SDK parsing users.get into a VKList of
                // VKApiUserFull; any other model type fails here with a ClassCastException.
                VKList<VKApiUserFull> usersVK = (VKList<VKApiUserFull>) response.parsedModel;
                for (VKApiUserFull vkUser : usersVK) {
                    UserDTO userDTO = new UserDTO();
                    userDTO.setId(vkUser.id);
                    userDTO.setFirstName(vkUser.first_name);
                    userDTO.setLastName(vkUser.last_name);
                    userDTO.setPhoto50URL(vkUser.photo_50);
                    userDTO.setPhoto100URL(vkUser.photo_100);
                    loadUsersSubscriber.onNext(userDTO);
                }
                // onCompleted is sent only after every user has been emitted, and never on the
                // error path.
                loadUsersSubscriber.onCompleted();
            }


            @Override
            public void onError(VKError error) {
                super.onError(error);
                // ThrowableManager sees the error before the subscriber does, so it is handled
                // even if the subscriber ignores onError.
                ThrowableManager.process(error);
                // Subscribers get the VKError as text.
                loadUsersSubscriber.onError(new RuntimeException(error.toString()));
            }
        });
    }

    /**
     * top is used as the result offset, not as a page index.
     */
    void searchUsers(final String searchString, int top, final Subscriber<? super UserDTO> presenterSubscriber) {

        VKParameters vkParameters = new VKParameters();
        vkParameters.put(VKApiConst.Q, searchString);
        // Paging: with a portion size of N, the first call passes top 0, and the next page needs
        // top N so that results already shown are skipped.
        vkParameters.put(VKApiConst.OFFSET, top);
        vkParameters.put(VKApiConst.COUNT, IDataProviderPresentable.USERS_IN_SEARCH_PORTION);

        vkParameters.put(VKApiConst.FIELDS, "id,first_name,last_name,photo_50,photo_100");
        VKRequest request = VKApi.users().search(vkParameters);

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);

                // The cast makes the same assumption as in loadUsers.
                VKList<VKApiUserFull> users = (VKList<VKApiUserFull>) response.parsedModel;

                for (VKApiUserFull vkUser : users) {
                    UserDTO userDTO = new UserDTO();
                    userDTO.setId(vkUser.id);
                    userDTO.setFirstName(vkUser.first_name);
                    userDTO.setLastName(vkUser.last_name);
                    userDTO.setPhoto50URL(vkUser.photo_50);
                    userDTO.setPhoto100URL(vkUser.photo_100);
                    presenterSubscriber.onNext(userDTO);
                }

                presenterSubscriber.onCompleted();
            }


            @Override
            public void onError(VKError error) {
                super.onError(error);
                ThrowableManager.process(error);
                // As in loadUsers.
                presenterSubscriber.onError(new RuntimeException(error.toString()));
            }
        });
    }
}
