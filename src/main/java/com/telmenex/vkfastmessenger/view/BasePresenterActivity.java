/*
 * Base activity that keeps its presenter alive across configuration changes. Each presenter is
 * keyed by a random UUID saved in the instance state. When the activity is destroyed for a
 * configuration change, the presenter is parked in a static map, and the recreated activity finds
 * it by that UUID in onCreate instead of calling createPresenter. Pause and resume are passed on
 * to the presenter, and toolbar helpers give secondary screens a back arrow and a title.
 */
package com.telmenex.vkfastmessenger.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.presenter.IBasePresenter;
import com.telmenex.vkfastmessenger.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class BasePresenterActivity<T extends IBasePresenter> extends AppCompatActivity implements IBaseView {

    private static final String PRESENTER_ID = "PresenterId";
    /**
     * Static, so it outlives activity instances within the process. Entries are removed only when
     * the activity finishes for good, and after process death the lookup misses and a new
     * presenter is created.
     */
    private static Map<UUID, IBasePresenter> presenterMap = new HashMap<>();

    private IBasePresenter presenter;
    private UUID uuid;
    /**
     * True when this activity created a fresh presenter and false when it reattached to a retained
     * one, letting subclasses tell a first start from a recreation.
     */
    private boolean realStart;

    public boolean isRealStart() {
        return realStart;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String presenterId = savedInstanceState.getString(PRESENTER_ID);
            if (!StringUtils.isNullSafeEmpty(presenterId)) {
                uuid = UUID.fromString(presenterId);
                presenter = presenterMap.get(uuid);
            }
        }
        // A saved UUID with no map entry, as after the process was killed, also counts as a real
        // start.
        realStart = presenter == null;
        if (realStart) {
            presenter = createPresenter();
            uuid = UUID.randomUUID();
        }
        if (presenter != null) {
            // Points the presenter, retained or new, at this activity instance, replacing any view
            // from a destroyed instance.
            presenter.setView(this);
        } else {
            // Reached only when createPresenter returns null.
            throw new RuntimeException("The presenter is null");
        }
    }

    @Override
    protected void onDestroy() {
        // Finishing for good releases the presenter and its map entry. Any other destroy, such as
        // a rotation, stores the presenter under the current UUID for the next instance.
        if (!isChangingConfigurations() && presenter != null) {
            presenterMap.remove(uuid);
            presenter.onDestroy();
            presenter = null;
        } else {
            presenterMap.put(uuid, presenter);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate assigns uuid on every path that does not throw, so it is set here.
        outState.putString(PRESENTER_ID, uuid.toString());
    }

    public abstract T createPresenter();

    public T getPresenter() {
        // The cast is unchecked and relies on the presenter having come from this activity's
        // createPresenter.
        return (T) presenter;
    }

    /**
     * Needs a view with id toolbar in the current layout, so call it after setContentView; without
     * one nothing happens. The navigation arrow simply finishes the activity.
     */
    protected void setToolbarForNotMainActivity(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setToolbarTitleText(title);
        }
    }

    protected void setToolbarTitleText(final String title) {
        final TextView titleTextView = (TextView) findViewById(R.id.toolbar_title_text_view);
        if (titleTextView != null) {
            titleTextView.setText(StringUtils.isNullSafeEmpty(title) ? "" : title);
            // Line count is known only after layout, so the size is adjusted in a posted runnable.
            // One line gets 20sp, two or more get 18sp, and zero lines leave the size unchanged.
            titleTextView.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = titleTextView.getLineCount();
                    if (lineCount > 0) {
                        if (lineCount == 1) {
                            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                        } else if (lineCount > 1) {
                            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                        }
                    }
                }
            });
        }
    }
}
