/*
 * Qualifier that selects the IStatusManager from provideSetOnlineStatusManager among four
 * same-typed bindings.
 */
package com.telmenex.vkfastmessenger.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface QSetOnlineStatusManager {

}
