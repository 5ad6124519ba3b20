/*
 * Hosts a Unity player as a live wallpaper, drawing it through a GLES renderer and passing user
 * preferences from a private SharedPreferences file to the Unity "Main Camera" object as string
 * messages. onCreate builds the player, the renderer and the preferences handle before any engine
 * exists, because each engine constructor attaches that renderer and sends the current
 * preferences. Each engine forwards touches, home-screen offsets and visibility changes to the
 * player, and a gesture detector opens the wallpaper's settings activity on double tap. Any
 * preference change re-sends every setting.
 */
package com.garvivo.circuluxlwp;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mirage.livewallpaper.glLibrary.ConfigChooser;
import com.mirage.livewallpaper.glLibrary.ContextFactory;
import com.mirage.livewallpaper.glLibrary.GLES20Unity;
import com.mirage.livewallpaper.glLibrary.GLWallpaperService;
import com.unity3d.player.UnityPlayer;

public class CirculuxLWP extends GLWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {
	private GLES20Unity renderer;
	private UnityPlayer player;
	public static final String SHARED_PREFS_NAME = "CirculuxLWPLWSettings";
	private SharedPreferences pPrefs;    // shared preferences    
    private GestureLstr simulateSwipe;    
	private GestureDetector gd;
	private int glesVersion = 2;
	private boolean enableDoubleTap = true;
	private boolean rotateCubes = true;
	private boolean rotateCubes1 = true;
	private boolean rotateCubes2 = true;
	private boolean rotateCubes3 = true;
	private boolean rotateCubes4 = true;
	private boolean swipeEmul = false;
	private String lwp;
	private String mCubesColor;
	private String mCubesColor2;
	private String mCubesColor3;
	
	@Override
	public void onCreate() {
		super.onCreate();
		player = new UnityPlayer(this);		
		// The GLES version comes from the player's "gles_mode" setting, falling back to 2, and the
		// same value selects both the renderer mode and the engine's EGL context factory.
		glesVersion = player.getSettings().getInt("gles_mode", 2);
		renderer = new GLES20Unity(player, glesVersion);		
	    simulateSwipe = new GestureLstr(); 
	    // pPrefs must be set here, before any engine is built, because the engine constructor
	    // calls getInitPref, which reads it.
	    pPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		pPrefs.registerOnSharedPreferenceChangeListener(this); 
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        pPrefs.unregisterOnSharedPreferenceChangeListener(this);
        if (player != null) {
        	player.quit();
        }
    }

	@Override
	public Engine onCreateEngine() {
		Engine myEngine = new WallpaperEngine(this);

		// enable receiving touch events
		myEngine.setTouchEventsEnabled(true);
		return myEngine;
	}
	
	/**
	 * Every engine this service creates shares the outer player and renderer, and each constructor
	 * replaces the shared gd field with a new detector.
	 */
	class WallpaperEngine extends GLEngine {
		public WallpaperEngine(GLWallpaperService service) {
			super(service);
			setGLThread(true);
			setEGLContextFactory(new ContextFactory(glesVersion));
			setEGLConfigChooser(new ConfigChooser(service));			
			
			setRenderer(renderer);			
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		    // The detector is built on simulateSwipe, so its gestures reach GestureLstr, which
		    // getInitPref enables or disables from the swipeEmul preference.
		    gd = new GestureDetector(service, simulateSwipe);
		    gd.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {				
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					 
					return false;
				}
				
				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					 
					return false;
				}
				
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// The settings screen opens only while the "doubleTap" preference is true,
					// which is the default.
					if(enableDoubleTap) {
						StartActivity();
					}
					return false;
				}
			});

			// Pushes the saved preferences to Unity as soon as the engine exists, so the scene
			// matches the settings without waiting for a change.
			getInitPref();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
            // A hidden notice is always passed on, but a visible one only when the engine already
            // reports itself visible; otherwise the player is left as it is.
            if (isVisible() || !visible) {
                super.onVisibilityChanged(visible);
                if (player != null) {
        			if (visible) {
        				player.resume();	
        				renderer.PauseMediaVolume("401");
        			} else {
        				player.pause();
        			}
        		}
            }					
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// The player's running state is matched to current visibility before the GL surface is
			// set up, so a surface created while hidden leaves Unity paused.
			if (player != null) {
				if (isVisible()) {
					player.resume();
				} else {
					player.pause();
				}
			}
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset,float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep,yOffsetStep, xPixelOffset, yPixelOffset);
			if (player != null) {
				// The launcher's page offset, 0.0 to 1.0 across pages, moves the camera only
				// outside preview and while swipe emulation is off.
				if (!isPreview() && !swipeEmul) {
					UnityPlayer.UnitySendMessage("Main Camera", "SetCamOffset", String.valueOf(xOffset));
				}
			}
		}
		
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (player != null) {
				// Each touch is sent as "x,y" in surface pixels, for example "120.0,480.5", before
				// the gesture detector sees it.
				UnityPlayer.UnitySendMessage("Main Camera", "SendTouchXY", String.valueOf(event.getX()) + "," + String.valueOf(event.getY()));
			}
			gd.onTouchEvent(event);
		}

              
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
         // The changed key is ignored, so every setting is re-read and re-sent.
         getInitPref(); 		
	}
	
    private void getInitPref() {
    	 // Keys that were never saved fall back to scene "lwp_0", double tap on and every rotation
    	 // flag off.
    	 lwp = pPrefs.getString("lwp", "lwp_0");
 		 UnityPlayer.UnitySendMessage("Main Camera", "ChangeLivewallpaper", lwp);
 		 enableDoubleTap = pPrefs.getBoolean("doubleTap", true);
 		 rotateCubes	= pPrefs.getBoolean("rotate", false);
 		 // Each rotation flag is sent as the string "yes" or "no"; the four numbered flags repeat
 		 // this pattern with suffixed method names.
 		 if (rotateCubes) {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation", "yes");
 		 } else {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation", "no");
 		 }
 		 
 		 rotateCubes1	= pPrefs.getBoolean("rotate1", false);
 		 if (rotateCubes1) {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation1", "yes");
 		 } else {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation1", "no");
 		 }
 		 
 		 rotateCubes2	= pPrefs.getBoolean("rotate2", false);
 		 if (rotateCubes2) {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation2", "yes");
 		 } else {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation2", "no");
 		 }
 		 
 		 rotateCubes3	= pPrefs.getBoolean("rotate3", false);
 		 if (rotateCubes3) {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation3", "yes");
 		 } else {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation3", "no");
 		 }
 		 
 		 rotateCubes4	= pPrefs.getBoolean("rotate4", false);
 		 if (rotateCubes4) {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation4", "yes");
 		 } else {
 			 UnityPlayer.UnitySendMessage("Main Camera", "SetRotation4", "no");
 		 }

 		// swipeEmul also gates onOffsetsChanged, so turning it on stops real launcher offsets from
 		// moving the camera.
 		swipeEmul = pPrefs.getBoolean("swipeEmul", false);
		simulateSwipe.setEnabled(swipeEmul);
		
 		 mCubesColor = pPrefs.getString("cubesColor", "medium"); 		 
 		 UnityPlayer.UnitySendMessage("Main Camera", "ChangeCubesColor", mCubesColor );
 		 
 		mCubesColor3 = pPrefs.getString("cubesColor3", "mediumVelocity"); 		 
 		 UnityPlayer.UnitySendMessage("Main Camera", "ChangeCubesColor3", mCubesColor3 );
 		 
 		// Each missing colour channel defaults to 1.0 and is sent as "1.0".
 		UnityPlayer.UnitySendMessage("Main Camera", "SetR1", String.valueOf(pPrefs.getFloat("redVal", 1.0f)));
 		UnityPlayer.UnitySendMessage("Main Camera", "SetG1",String.valueOf(pPrefs.getFloat("greenVal", 1.0f)));
 		UnityPlayer.UnitySendMessage("Main Camera", "SetB1",String.valueOf(pPrefs.getFloat("blueVal", 1.0f)));
	}
    
    /**
     * The settings activity is looked up from the currently active wallpaper's WallpaperInfo, not
     * named directly.
     */
    public void StartActivity() {
		WallpaperManager wpmgr = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
		WallpaperInfo wpi = wpmgr.getWallpaperInfo();
		// Nothing starts when no live wallpaper is active or the active one declares no settings
		// activity.
		if(wpi!=null){
		  String settingsCls = wpi.getSettingsActivity();
		  if(settingsCls!=null){
		    String settingsPkg = wpi.getPackageName();
		    Intent intent = new Intent();
		    intent.setComponent(new ComponentName(settingsPkg, settingsCls));
		    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
		    // context.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		  }
		}

	}


}
