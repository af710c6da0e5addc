package com.telmenex.vkfastmessenger.view.dialog;

/**
 * Общий диалоговый интерфейс для Message и Progress
 */
public interface IDialogActivityListAdapterItem {

}
