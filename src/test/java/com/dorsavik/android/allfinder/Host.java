package com.dorsavik.android.allfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsavik.android.allfinder.database.BleConnectedRecordData;
import com.dorsavik.android.allfinder.database.ConnectedRecordDBManager;

import com.dorsavik.android.allfinder.profile.BleProfileService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone and the system around the app, as Robolectric leaves them out: the phone has
 * BLE, Bluetooth on, GPS on and a default ringtone; a service the app starts is created and gets
 * its start commands, and its binder goes to those who bind it; an activity the app starts opens.
 */
public final class Host extends ExternalResource {
	public static final String RINGTONE = "content://media/internal/audio/media/7";
	public static final String OTHER_TONE = "content://media/internal/audio/media/9";
	public final Application app = RuntimeEnvironment.getApplication();
	private final ServiceController<BleProfileService> service = Robolectric.buildService(BleProfileService.class);
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Every media player the app made, in order: its ringer. */
	public final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private boolean serviceCreated;
	private int startId;
	private int binds;

	public Host() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, RINGTONE);
		Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/8");
		for (Uri tone : new Uri[] {Uri.parse(RINGTONE), Uri.parse(OTHER_TONE), Settings.System.DEFAULT_NOTIFICATION_URI}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		}
		gps(true);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		answerLocationSettings();
		// The service's binder, handed to whoever binds; the service itself is created when started.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleProfileService.class),
				service.get().onBind(new Intent()));
	}

	/** The app is closed after each test: its screens and its service end. */
	@Override
	protected void after() {
		if (!stack.isEmpty()) {
			front().pause().stop();
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).destroy();
		}
		if (serviceCreated) {
			service.destroy();
		}
	}

	/** The phone's GPS is switched on or off. */
	public void gps(boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/**
	 * Settings.Secure.isLocationProviderEnabled asks the system's location service, which
	 * Robolectric leaves out: the phone answers it from its LocationManager.
	 */
	private void answerLocationSettings() {
		final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		try {
			Class<?> service = Class.forName("android.location.ILocationManager");
			Object answer = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("isProviderEnabledForUser")) {
						return locationManager.isProviderEnabled((String) args[0]);
					}
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}
			});
			ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, service.asSubclass(IInterface.class), (IInterface) answer);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A tag the app has recorded before, as a scan saves it. */
	public void record(String name, String address) {
		ConnectedRecordDBManager db = new ConnectedRecordDBManager(app);
		db.saveNewRtrivr(new BleConnectedRecordData(name, address));
		db.closeDB();
	}

	/** From the app's start, the user opens the tag in this row of the list. */
	public Activity openTag(int row) {
		launch();
		ListView list = (ListView) front().get().findViewById(R.id.features_listview);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return settle();
	}

	/** Starts the manifest's launcher activity and follows what it opens. */
	public Activity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(launcher);
	}

	public Activity open(Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				startServices();
			}
		});
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (!stack.isEmpty()) {
			front().pause();
		}
		controller.setup();
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			below.stop();
			if (below.get().isFinishing()) {
				below.destroy();
				stack.remove(below);
			}
		}
		stack.add(controller);
		return settle();
	}

	/** Lets the app run until nothing is pending now: services get their starts, activities open. */
	public Activity settle() {
		while (true) {
			startServices();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				break;
			}
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next);
			}
		}
		if (front().get().isFinishing() && stack.size() > 1) {
			front().pause().stop().destroy();
			stack.remove(stack.size() - 1);
			front().restart().resume();
			return settle();
		}
		return front().get();
	}

	/** Time passes on the phone. */
	public Activity wait(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		return settle();
	}

	public ActivityController<? extends Activity> front() {
		return stack.get(stack.size() - 1);
	}

	public BleProfileService service() {
		return service.get();
	}

	/**
	 * Robolectric lists each bind among the started services too, right after the start that the
	 * app makes with the same intent; on a phone a bind reaches onBind only, so it is skipped.
	 */
	private void startServices() {
		int bound = shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size();
		Intent started;
		Intent previous = null;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started == previous && binds < bound) {
				binds++;
				continue;
			}
			previous = started;
			if (!BleProfileService.class.getName().equals(started.getComponent().getClassName())) {
				continue;
			}
			if (!serviceCreated) {
				service.create();
				serviceCreated = true;
			}
			service.get().onStartCommand(started, 0, ++startId);
		}
	}

	/** Clicks the view of the front screen that shows this text. */
	public Activity click(String text) {
		for (View view : views(front().get().getWindow().getDecorView())) {
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				return click(view);
			}
		}
		throw new AssertionError("no " + text + " in " + texts(front().get().getWindow().getDecorView()));
	}

	public Activity click(int id) {
		return click(front().get().findViewById(id));
	}

	/** A touch clicks only an enabled view. */
	private Activity click(View view) {
		if (view.isEnabled()) {
			view.performClick();
		}
		return settle();
	}

	/** A horizontal fling across the front screen. */
	public Activity fling(float fromX, float toX) {
		long t = android.os.SystemClock.uptimeMillis();
		Activity screen = front().get();
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, 200, 0));
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, toX, 200, 0));
		return settle();
	}

	public String text(int id) {
		return ((TextView) front().get().findViewById(id)).getText().toString();
	}

	private static List<View> views(View view) {
		List<View> all = new ArrayList<View>();
		all.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all;
	}

	/** The texts that a screen shows, in order, list rows included. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
