/*
 * Empty marker interface that gives items of the main list a common type.
 */
package com.telmenex.vkfastmessenger.view.main;

public interface IMainActivityListAdapterItem {
}
