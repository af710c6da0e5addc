/*
 * Lets the mediator ask whether a presenter's view is currently visible.
 */
package com.telmenex.vkfastmessenger.presenter;

public interface IBasePresenterForMediator {
    boolean isViewVisible();
}
