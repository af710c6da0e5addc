/*
 * Marker interface for anything that can register with the mediator.
 */
package com.telmenex.vkfastmessenger.mediator;

public interface IMediatorUser {
}
