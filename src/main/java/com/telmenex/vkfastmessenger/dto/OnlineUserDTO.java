/*
 * Immutable pair of a user id and that user's online status, set once in the constructor and only
 * read afterwards.
 */
package com.telmenex.vkfastmessenger.dto;

public class OnlineUserDTO {

    private final int userId;
    private final UserDTO.OnlineStatus onlineStatus;

    public int getUserId() {
        return userId;
    }

    public UserDTO.OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public OnlineUserDTO(int userId, UserDTO.OnlineStatus onlineStatus) {
        this.userId = userId;
        this.onlineStatus = onlineStatus;
    }

}
