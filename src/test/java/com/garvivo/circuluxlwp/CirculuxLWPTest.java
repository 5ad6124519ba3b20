/*
 * Runs the live wallpaper service under Robolectric and checks what it sends to Unity by reading
 * the stub player's log lines under the tag Unity. setUp makes the service the current wallpaper
 * component and marks the default display as on. Each test then attaches engines through the
 * service's binder, as the system would. It drives visibility, offsets and touches through the
 * engine binder and its window, idling the main looper so that posted work runs, and compares the
 * drained log with the calls it expects. Preference edits go straight to the service's shared
 * preferences to exercise its reaction to changed settings.
 */
package com.garvivo.circuluxlwp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.*;
import android.view.*;

import com.mirage.livewallpaper.glLibrary.ConfigChooser;
import com.mirage.livewallpaper.glLibrary.ContextFactory;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CirculuxLWPTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WallpaperManager wallpapers = WallpaperManager.getInstance(app);
	private CirculuxLWP service;

	@Before
	public void setUp() {
		ShadowLog.stream = System.out;
		// Setting the wallpaper component needs this permission, and afterwards getWallpaperInfo
		// names CirculuxLWP, which attach passes on as the system would.
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		wallpapers.setWallpaperComponent(new ComponentName(app, CirculuxLWP.class));
		// The engine reads the display's state when it works out its visibility, so the default
		// display's stored info is set to on before any engine is attached.
		Object dm = getField(Shadow.extract(DisplayManagerGlobal.getInstance()), "mDm");
		((Map<Integer, DisplayInfo>) getField(dm, "displayInfos")).get(Display.DEFAULT_DISPLAY).committedState = Display.STATE_ON;
		// Creates the service and runs its onCreate, before any engine exists.
		service = Robolectric.setupService(CirculuxLWP.class);
	}

	// Binds the service and attaches an engine as the system does; returns the engine's binder.
	private IWallpaperEngine attach(boolean preview) throws Exception {
		// A one-element array lets the proxy's lambda hand the engine back.
		IWallpaperEngine[] engine = new IWallpaperEngine[1];
		// Every call on the connection returns null; only attachEngine's argument is kept.
		IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IWallpaperConnection.class}, (proxy, method, args) -> {
			if (method.getName().equals("attachEngine")) {
				engine[0] = (IWallpaperEngine) args[0];
			}
			return null;
		});
		// Attaches with a 1080 by 1920 size and empty padding on the default display, as the
		// system wallpaper.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE))).attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, wallpapers.getWallpaperInfo());
		// The engine is created in a message posted to the main looper, so engine[0] stays null
		// until the looper is idled.
		idle();
		return engine[0];
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// What Unity received since the last call, of the messages that hold part.
	private static List<String> unity(String part) {
		// An empty part matches every message; dropping the game-object prefix makes sent messages
		// read as Method(arg), like pause, resume and quit.
		List<String> messages = ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg.replace("Main Camera.", "")).filter(message -> message.contains(part)).toList();
		// Clearing the log is what limits the next call to newer messages, and it drops logs of
		// every tag.
		ShadowLog.clear();
		return messages;
	}

	private static void touch(IWallpaperEngine engine, long time, int action, float x) throws Exception {
		// Down time is always 0 and y is fixed at 340.5; only the time, action and x vary.
		engine.dispatchPointer(MotionEvent.obtain(0, time, action, x, 340.5f, 0));
		idle();
	}

	/**
	 * Reports launcher offsets of x 0.25 with step 0.25 and zoom 1 through the engine's window, as
	 * a launcher scroll would.
	 */
	private static void offsets(IWallpaperEngine engine) throws Exception {
		((IWindow) getField(getField(engine, "mEngine"), "mWindow")).dispatchWallpaperOffsets(0.25f, 0, 0.25f, 0, 1f, false);
		idle();
	}

	/**
	 * Drags left by 80 and then by 120 pixels within 20 ms, enough to count as a scroll.
	 */
	private static void swipe(IWallpaperEngine engine) throws Exception {
		touch(engine, 0, MotionEvent.ACTION_DOWN, 200);
		touch(engine, 10, MotionEvent.ACTION_MOVE, 120);
		touch(engine, 20, MotionEvent.ACTION_MOVE, 0);
	}

	private static void doubleTap(IWallpaperEngine engine, long time) throws Exception {
		// Two 50 ms taps 100 ms apart at x 120, close enough to count as a double tap.
		for (int tap = 0; tap < 200; tap += 100) {
			touch(engine, time + tap, MotionEvent.ACTION_DOWN, 120);
			touch(engine, time + tap + 50, MotionEvent.ACTION_UP, 120);
		}
	}

	private SharedPreferences.Editor prefs() {
		// commit writes at once, so the service has reacted to the change before the next
		// assertion.
		return service.getSharedPreferences(CirculuxLWP.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
	}

	@Test
	public void startsAsLiveWallpaper() throws Exception {
		assertEquals(CirculuxLWP.class.getName(), wallpapers.getWallpaperInfo().getServiceName());
		IWallpaperEngine engine = attach(false);
		Object wallpaperEngine = getField(engine, "mEngine"), view = getField(wallpaperEngine, "view");
		// With the touchable flag clear, the engine's window receives touch events.
		assertEquals(0, (int) getField(wallpaperEngine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		assertTrue(getField(view, "mEGLContextFactory") instanceof ContextFactory);
		assertTrue(getField(view, "mEGLConfigChooser") instanceof ConfigChooser);
		// All settings at their defaults; the player paused as the surface comes hidden, then as hidden is reported.
		assertEquals("[ChangeLivewallpaper(lwp_0), SetRotation(no), SetRotation1(no), SetRotation2(no), SetRotation3(no), SetRotation4(no), ChangeCubesColor(medium), ChangeCubesColor3(mediumVelocity), SetR1(1.0), SetG1(1.0), SetB1(1.0), pause, pause]", unity("").subList(0, 13).toString());
		engine.setVisibility(true);
		idle();
		// The engine is made visible before the service is destroyed, which must still send quit.
		service.onDestroy();
		assertTrue(unity("").contains("quit"));
	}

	@Test
	public void sendsAllSettingsOnChange() {
		// No engine is attached here, so the settings are sent by the service itself; containsAll
		// leaves order and extra messages unchecked.
		prefs().putString("lwp", "lwp_2").putBoolean("rotate2", true).putString("cubesColor", "dark").putFloat("redVal", 0.5f).commit();
		assertTrue(unity("").containsAll(List.of("ChangeLivewallpaper(lwp_2)", "SetRotation2(yes)", "ChangeCubesColor(dark)", "SetR1(0.5)")));
	}

	@Test
	public void showsAndHides() throws Exception {
		IWallpaperEngine engine = attach(false);
		// Drains the messages sent during the attach.
		unity("");
		engine.setVisibility(true);
		idle();
		// The exact order is checked: resume, then the volume message.
		assertEquals(List.of("resume", "PauseMediaVolume(401)"), unity(""));
		engine.setVisibility(false);
		idle();
		assertEquals(List.of("pause"), unity(""));
	}

	@Test
	public void offsetsAndSwipeEmulation() throws Exception {
		IWallpaperEngine home = attach(false);
		// A second engine, in preview mode, alongside the home one.
		IWallpaperEngine preview = attach(true);
		home.setVisibility(true);
		preview.setVisibility(true);
		idle();
		offsets(home);
		swipe(home);
		// Without emulation only the launcher's offset reaches Unity; the swipe sends nothing.
		assertEquals(List.of("SetCamOffset(0.25)"), unity("SetCamOffset"));
		offsets(preview);
		// Offsets reported to a preview engine are not forwarded.
		assertEquals(List.of(), unity("SetCamOffset"));
		prefs().putBoolean("swipeEmul", true).commit();
		offsets(home);
		swipe(home);
		// With emulation on, the launcher offset is ignored and the swipe moves the offset from
		// 0.5 to 0.75 and then to 1.0.
		assertEquals(List.of("SetCamOffset(0.75)", "SetCamOffset(1.0)"), unity("SetCamOffset"));
	}

	@Test
	public void touchAndDoubleTap() throws Exception {
		IWallpaperEngine engine = attach(false);
		doubleTap(engine, 0);
		assertTrue(unity("").contains("SendTouchXY(120.0,340.5)"));
		// With no settings screen named, a double tap only sends the touch point.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The project has no settings screen: the test names one on the live wallpaper's info.
		setField(wallpapers.getWallpaperInfo(), "mSettingsActivityName", "com.garvivo.circuluxlwp.Settings");
		// Starts 1000 ms later so that these taps do not pair with the earlier ones.
		doubleTap(engine, 1000);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, "com.garvivo.circuluxlwp.Settings"), started.getComponent());
		// The activity is started in a new task with no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		prefs().putBoolean("doubleTap", false).commit();
		// With the doubleTap setting off, the same gesture starts nothing.
		doubleTap(engine, 2000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
