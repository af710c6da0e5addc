/*
 * Keeps a static reference to the running Application, set in onCreate, so the static helpers
 * (toast, getAppResources, isOnlineWithToast) can reach a Context from anywhere once the app has
 * started. onCreate starts watching VK access-token changes, initialises VKSdk, builds the Dagger
 * component and injects this object's data provider. registerDevice passes a token to that
 * provider. When the token is invalidated, MainActivity is started again.
 */
package com.telmenex.vkfastmessenger;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.di.DaggerComponents;
import com.telmenex.vkfastmessenger.di.DaggerDaggerComponents;
import com.telmenex.vkfastmessenger.di.DaggerModules;
import com.telmenex.vkfastmessenger.view.main.MainActivity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import javax.inject.Inject;

public class MApplication extends Application {

	/**
	 * Intent extra keys shared by the screens that pass these values to each other.
	 */
	public static final String INTENT_EXTRA_IMAGE_URL = "imageUrl";
	public static final String INTENT_EXTRA_HISTORY_FORWARDED_IDS = "historyForwardIDs";
	public static final String INTENT_EXTRA_DIALOG_DTO = "dialogDTO";
	public static final String INTENT_EXTRA_NEW_DIALOG_DTO = "newDialogDTO";

	/**
	 * Filled by the inject call at the end of onCreate and null before it, so registerDevice only
	 * works after onCreate.
	 */
	@Inject
	IDataProviderPresentable dataProviderPresentable;

	private static MApplication instance;

	/**
	 * Reads the static instance, so this works only after onCreate has assigned it; the toast is
	 * long and centred on screen.
	 */
	public static void toast(@StringRes int strID) {
		Toast toast = Toast.makeText(instance, getInstance().getString(strID), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static MApplication getInstance() {
		return instance;
	}

	private DaggerComponents dagger2RealComponents;

	public DaggerComponents getDagger2RealComponents() {
		return dagger2RealComponents;
	}

	/**
	 * A null new token means the VK session is gone: the user is told and MainActivity is brought
	 * up. FLAG_ACTIVITY_NEW_TASK is required because the start comes from an Application context
	 * rather than an Activity.
	 */
	VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
		@Override
		public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
			if (newToken == null) {
				Toast.makeText(MApplication.this, "AccessToken invalidated", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(MApplication.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MApplication.this.startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that anything run during the rest of onCreate can already use
		// getInstance and the static helpers.
		instance = this;
		vkAccessTokenTracker.startTracking();
		VKSdk.initialize(this);

		// Dagger2 REAL dependency injection
		this.dagger2RealComponents = DaggerDaggerComponents.builder()
				.daggerModules(new DaggerModules())
				.build();
		// Must come after the component field is assigned, because code that asks
		// getDagger2RealComponents for the component during injection would otherwise get null.
		getDagger2RealComponents().inject(this);
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}

	/**
	 * Counts as online when an active network exists and is connected or connecting; no active
	 * network (null NetworkInfo) counts as offline. The short toast is shown only when the flag is
	 * true and the result is offline.
	 */
	public static boolean isOnlineWithToast(boolean showToastIfNot) {
		ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		boolean isOnline = netInfo != null && netInfo.isConnectedOrConnecting();
		if (showToastIfNot && !isOnline) {
			Toast.makeText(instance, instance.getResources().getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
		}
		return isOnline;
	}

	public void registerDevice(String token) {
		dataProviderPresentable.registerDevice(token);
	}
}
