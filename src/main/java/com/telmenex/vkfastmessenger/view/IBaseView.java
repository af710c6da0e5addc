/*
 * Empty marker type for the view a presenter is attached to.
 */
package com.telmenex.vkfastmessenger.view;

public interface IBaseView {
}
