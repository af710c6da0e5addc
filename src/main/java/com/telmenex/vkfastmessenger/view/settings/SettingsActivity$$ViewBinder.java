/*
 * Connects SettingsActivity's layout to its fields and click handler. bind finds four switches and
 * the background button as required views and assigns the switches straight into the activity's
 * package-private fields. It also routes button clicks to onSelectBackgroundButtonClick. unbind
 * nulls only the switch fields, and the button's listener is left attached.
 */
package com.telmenex.vkfastmessenger.view.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telmenex.vkfastmessenger.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup throws if the id is absent from the layout, so these switches are never
    // null once bind returns.
    view = finder.findRequiredView(source, R.id.content_settings_show_notifications_switch, "field 'showNotificationsSwitch'");
    target.showNotificationsSwitch = finder.castView(view, R.id.content_settings_show_notifications_switch, "field 'showNotificationsSwitch'");
    view = finder.findRequiredView(source, R.id.content_settings_sound_notifications_switch, "field 'soundNotificationsSwitch'");
    target.soundNotificationsSwitch = finder.castView(view, R.id.content_settings_sound_notifications_switch, "field 'soundNotificationsSwitch'");
    view = finder.findRequiredView(source, R.id.content_settings_led_notifications_switch, "field 'ledNotificationsSwitch'");
    target.ledNotificationsSwitch = finder.castView(view, R.id.content_settings_led_notifications_switch, "field 'ledNotificationsSwitch'");
    view = finder.findRequiredView(source, R.id.content_settings_invisible_mode_on_switch, "field 'invisibleModeSwitch'");
    target.invisibleModeSwitch = finder.castView(view, R.id.content_settings_invisible_mode_on_switch, "field 'invisibleModeSwitch'");
    view = finder.findRequiredView(source, R.id.content_settings_background_select_button, "method 'onSelectBackgroundButtonClick'");
    // ButterKnife's debouncing listener ignores a click that arrives while an earlier one is still
    // pending, so a double tap does not call the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSelectBackgroundButtonClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.showNotificationsSwitch = null;
    target.soundNotificationsSwitch = null;
    target.ledNotificationsSwitch = null;
    target.invisibleModeSwitch = null;
  }
}
