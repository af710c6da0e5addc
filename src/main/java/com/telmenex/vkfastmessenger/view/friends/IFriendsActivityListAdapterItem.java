/*
 * Shared row type for the friends adapter, implemented by ProgressItem and user DTOs.
 */
package com.telmenex.vkfastmessenger.view.friends;

public interface IFriendsActivityListAdapterItem {
}
