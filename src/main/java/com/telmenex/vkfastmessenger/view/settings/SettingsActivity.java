/*
 * Shows the settings screen: four switches backed by ISharedPrefs and a button that opens
 * BackgroundActivity. onCreate sets the layout, injects sharedPrefs and binds the views. Then
 * initControls loads each switch from the prefs and attaches listeners that write changes back and
 * log them through FirebaseManager. The show-notifications switch also enables or disables the
 * sound and LED switches. A nested SettingsPresenter gives the base presenter its mediator tag,
 * injection and view.
 */
package com.telmenex.vkfastmessenger.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.IMediatorUser;
import com.telmenex.vkfastmessenger.presenter.BasePresenter;
import com.telmenex.vkfastmessenger.presenter.IBasePresenter;
import com.telmenex.vkfastmessenger.presenter.IBasePresenterForMediator;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefs;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.view.BasePresenterActivity;
import com.telmenex.vkfastmessenger.view.IBaseView;

import javax.inject.Inject;

public class SettingsActivity extends BasePresenterActivity<IBasePresenter> implements IMediatorUser {


    /**
     * Supplies BasePresenter with the SETTINGS_PRESENTER mediator tag and injects itself through
     * the application's Dagger components. It returns the attached view unchanged as IBaseView.
     */
    public static class SettingsPresenter extends BasePresenter implements IMediatorUser, IBasePresenterForMediator {
        @Override
        protected IMediator.Tag getMediatorTag() { return IMediator.Tag.SETTINGS_PRESENTER; }

        @Override
        protected void dagger2Inject() { MApplication.getInstance().getDagger2RealComponents().inject(this); }

        @Override
        protected IBaseView getCastedView() { return getView(); }
    }

    /**
     * Package-private so the binder in the same package can assign them.
     */
    @Bind(R.id.content_settings_show_notifications_switch) SwitchCompat showNotificationsSwitch;
    @Bind(R.id.content_settings_sound_notifications_switch) SwitchCompat soundNotificationsSwitch;
    @Bind(R.id.content_settings_led_notifications_switch) SwitchCompat ledNotificationsSwitch;
    @Bind(R.id.content_settings_invisible_mode_on_switch) SwitchCompat invisibleModeSwitch;

    /**
     * Package-private so the injector can set it; it is null until the inject call in onCreate.
     */
    @Inject ISharedPrefs sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or its required lookups would fail.
        setContentView(R.layout.activity_settings);
        // Injection and binding must both finish before initControls, which reads sharedPrefs and
        // the switches.
        MApplication.getInstance().getDagger2RealComponents().inject(this);
        ButterKnife.bind(this);
        setToolbarForNotMainActivity(getString(R.string.title_activity_settings));
        initControls();
    }

    @Override
    public IBasePresenter createPresenter() { return new SettingsPresenter(); }

    private void initControls() {
        // Each switch is set from the prefs before its listener is attached, so loading the stored
        // value neither writes it back nor logs a change.
        showNotificationsSwitch.setChecked(sharedPrefs.isShowNotification());

        showNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sharedPrefs.setShowNotification(isChecked);
                processNotificationSwitchers();
                FirebaseManager.logSettingsNotificationsShow(isChecked);
            }
        });

        soundNotificationsSwitch.setChecked(sharedPrefs.isSoundNotification());

        soundNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sharedPrefs.setSoundNotification(isChecked);
                FirebaseManager.logSettingsNotificationsSound(isChecked);
            }
        });

        ledNotificationsSwitch.setChecked(sharedPrefs.isLedNotification());

        ledNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sharedPrefs.setLedNotification(isChecked);
                FirebaseManager.logSettingsNotificationsLed(isChecked);
            }
        });

        // Applies the initial enabled state, because the setChecked calls above ran before any
        // listener could do it.
        processNotificationSwitchers();

        invisibleModeSwitch.setChecked(sharedPrefs.isInvisibleMode());
        invisibleModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sharedPrefs.setInvisibleMode(isChecked);
                FirebaseManager.logSettingsInvisibleMode(isChecked);
            }
        });
    }

    /**
     * The sound and LED switches are enabled only while show-notifications is checked. When they
     * are disabled, their checked values and stored prefs are kept as they are.
     */
    private void processNotificationSwitchers() {
        soundNotificationsSwitch.setEnabled(showNotificationsSwitch.isChecked());
        ledNotificationsSwitch.setEnabled(showNotificationsSwitch.isChecked());
    }

    @OnClick(R.id.content_settings_background_select_button)
    void onSelectBackgroundButtonClick() {startActivity(new Intent(this, BackgroundActivity.class));}
}
