/*
 * Base for this screen's dialogs that share one frame: a header with a title and a close button,
 * and a container that receives the subclass's own layout. onCreate builds the frame, sets the
 * title from getTitle and inflates getContentLayout into the container. Every call to dismiss,
 * including the close button, runs the subclass's onDismiss hook afterwards.
 */
package com.telmenex.vkfastmessenger.view.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.view.BasePresenterActivity;

public abstract class BaseDialog<T extends BasePresenterActivity> extends Dialog {

    ////////////////////////////////////////////////////////////////
    //                        Bind fields                         //
    ////////////////////////////////////////////////////////////////
    @Bind(R.id.base_dialog_layout_title_text_view)
    TextView titleTextView;


    ////////////////////////////////////////////////////////////////
    //                          Data                              //
    ////////////////////////////////////////////////////////////////
    private final T baseActivity;

    public T getBaseActivity() {
        return baseActivity;
    }


    ////////////////////////////////////////////////////////////////
    //                        Life cycle                          //
    ////////////////////////////////////////////////////////////////

    public BaseDialog(T baseActivity) {
        super(baseActivity);
        this.baseActivity = baseActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, since the window frame
        // cannot change once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.base_dialog_layout);
        ButterKnife.bind(this);
        // Views are bound just above, so titleTextView is non-null here.
        titleTextView.setText(getTitle());

        ViewGroup container = (ViewGroup) findViewById(R.id.base_dialog_container_layout);
        // The subclass layout is inflated into and attached to the container below the shared
        // header.
        baseActivity.getLayoutInflater().inflate(getContentLayout(), container);
    }


    ////////////////////////////////////////////////////////////////
    //                         Binding                            //
    ////////////////////////////////////////////////////////////////
    @OnClick(R.id.base_dialog_header_close_button)
    void onCloseButtonClick() {
        dismiss();
    }


    ////////////////////////////////////////////////////////////////
    //                       Custom methods                       //
    ////////////////////////////////////////////////////////////////

    @Override
    public void dismiss() {
        super.dismiss();
        // onDismiss runs after the window is dismissed, for closes from the header button and
        // direct dismiss calls alike.
        onDismiss();
    }

    ////////////////////////////////////////////////////////////////
    //                       Abstract methods                     //
    ////////////////////////////////////////////////////////////////

    protected abstract int getContentLayout();
    protected abstract String getTitle();
    protected abstract void onDismiss();
}
