package com.alriza.constants;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.orm.SugarApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The older version's Application: the chat and news caches, and the open activities that
 * finishAll closes. The program's Application, com.alriza.bus.BusApplication, extends it, so the
 * old code's casts of getApplicationContext() hold.
 */
public class CommonApp extends SugarApp {
	public static ArrayList<HashMap<String, String>> chatList;
	public static ArrayList<HashMap<String, String>> newsList;
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
