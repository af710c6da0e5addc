/*
 * Supplies the mediator dependency to an ImageViewerPresenter for Dagger. create wraps a provider,
 * and injectMembers rejects a null instance and then passes the instance and the provider to
 * BasePresenter_MembersInjector.injectMediator. The presenter declares no injected fields of its
 * own.
 */
package com.telmenex.vkfastmessenger.view;

import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.presenter.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageViewerActivity$ImageViewerPresenter_MembersInjector implements MembersInjector<ImageViewerActivity.ImageViewerPresenter> {
  private final Provider<IMediator> mediatorProvider;

  public ImageViewerActivity$ImageViewerPresenter_MembersInjector(Provider<IMediator> mediatorProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider is accepted
    // here.
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
  }

  public static MembersInjector<ImageViewerActivity.ImageViewerPresenter> create(Provider<IMediator> mediatorProvider) {  
      return new ImageViewerActivity$ImageViewerPresenter_MembersInjector(mediatorProvider);
  }

  @Override
  public void injectMembers(ImageViewerActivity.ImageViewerPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BasePresenter_MembersInjector.injectMediator(instance, mediatorProvider);
  }

}
