/*
 * Shows a single image. It reads the image URL from the imageUrl intent extra, shows the URL under
 * the screen title in the toolbar, and loads the image into the bound image view through
 * PicassoLoader. Its presenter only names its mediator tag and requests injection from the
 * application component.
 */
package com.telmenex.vkfastmessenger.view;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.IMediatorUser;
import com.telmenex.vkfastmessenger.presenter.BasePresenter;
import com.telmenex.vkfastmessenger.presenter.IBasePresenter;
import com.telmenex.vkfastmessenger.presenter.IBasePresenterForMediator;
import com.telmenex.vkfastmessenger.utils.PicassoLoader;
import com.telmenex.vkfastmessenger.utils.StringUtils;

public class ImageViewerActivity extends BasePresenterActivity<IBasePresenter>
        implements IMediatorUser {

    @Bind(R.id.activity_image_viewer_image_view)
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        String url = getIntent().getStringExtra("imageUrl");
        // The line break before the URL makes the title span at least two lines, so the toolbar
        // helper picks its smaller text size.
        setToolbarForNotMainActivity(getString(R.string.title_activity_image_viewer) + ":\n" + url);
        if (!StringUtils.isNullSafeEmpty(url) && imageView != null) {
            PicassoLoader.load(this, url, imageView);
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return new ImageViewerPresenter();
    }

    /**
     * Static nested class, so a retained presenter holds no reference to a destroyed activity
     * instance.
     */
    public static class ImageViewerPresenter extends BasePresenter
            implements IMediatorUser, IBasePresenterForMediator {

        @Override
        protected IMediator.Tag getMediatorTag() {
            return IMediator.Tag.IMAGE_VIEWER_PRESENTER;
        }

        @Override
        protected void dagger2Inject() {
            // Fills the mediator from the application-wide component.
            MApplication.getInstance().getDagger2RealComponents().inject(this);
        }

        @Override
        protected IBaseView getCastedView() {
            // No narrower view type is needed, so the attached view is returned as the base
            // interface.
            return getView();
        }

    }
}
