/*
 * Lifecycle contract a view drives: it attaches itself, then forwards resume, pause and destroy.
 */
package com.telmenex.vkfastmessenger.presenter;

import com.telmenex.vkfastmessenger.view.IBaseView;

public interface IBasePresenter {
    void setView(IBaseView view);
    void onResume();
    void onPause();
    void onDestroy();
}
