package com.prilanor.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

/**
 * The activity a game is built on. It draws the game's frame in virtual units (virtualWidth x
 * virtualHeight) into a bitmap that the "frame" view of the layout shows scaled, runs the frame
 * loop on the main looper, feeds touches and the back key into the game, and plays sound and
 * music. The game itself is the Host it calls.
 */
public abstract class Game extends Activity {
	private static final String TAG = "Game";
	/**
	 * The next frame is posted 16 ms after this one ends, so slightly under 60 frames a second.
	 * deltaTime follows the real clock.
	 */
	private static final long FRAME_MILLIS = 16;
	private static final String MUSIC = "snd/music.wav";
	private static final Random RANDOM = new Random();

	public static Game instance;
	/** The shared drawing surface over the frame. */
	public static Font font;

	public boolean initialized;
	public int virtualWidth = 800;
	public int virtualHeight = 480;
	public boolean googlePlayBuild;
	public int platformId;
	public boolean noSound;
	public boolean noMusic;
	public boolean removeAdsPurchased;
	public Locale locale;
	public AssetLoader assets;
	/** The touch screen in the last frame and in this one. */
	public TouchState previousTouch = new TouchState();
	public TouchState currentTouch = new TouchState();
	/** The back key in this frame and in the last one. */
	public boolean backKeyDown;
	public boolean backKeyWasDown;
	/** Size of the bar kept free for the banner at the top of the frame. */
	public Vector2 topBar;

	SoundPool soundPool;
	private MediaPlayer music;
	private Host host;
	private Canvas frameCanvas;
	private ImageView frameView;
	private ViewGroup bannerSlot;
	private AdView banner;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frameTask = this::frame;
	private boolean running;
	private long lastFrameTime;
	/** The touch screen and back key as the events left them, with presses since the last frame. */
	private final TouchState liveTouch = new TouchState();
	private boolean touchedSinceFrame;
	private boolean backDown;
	private boolean backPressedSinceFrame;

	/** A random number from min to max, both included. */
	public static int randomInt(int min, int max) {
		// min must not exceed max. randomInt(1, 6) gives 1 to 6.
		return min + RANDOM.nextInt(max - min + 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The subclass must implement Host, or this cast throws ClassCastException.
		host = (Host) this;
		locale = getResources().getConfiguration().getLocales().get(0);
		topBar = new Vector2(virtualWidth, 45.0f);
		// All drawing goes into this bitmap of virtual size, and the frame view shows it scaled.
		Bitmap frame = Bitmap.createBitmap(virtualWidth, virtualHeight, Bitmap.Config.ARGB_8888);
		frameCanvas = new Canvas(frame);
		font = new Font(frameCanvas);
		// findViewById gives null unless the content view holding "frame" and "banner" is already
		// set.
		frameView = findViewById(getResources().getIdentifier("frame", "id", getPackageName()));
		bannerSlot = findViewById(getResources().getIdentifier("banner", "id", getPackageName()));
		frameView.setImageBitmap(frame);
		frameView.setOnTouchListener(this::onFrameTouch);
		assets = new AssetLoader(getAssets());
		host.buildRateDialog();
		host.loadAssets(assets);
		// The rate dialog shows at every start until a file named buyDialog exists among the app's
		// files.
		if (!getFileStreamPath("buyDialog").exists()) {
			host.showRateDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeRendering();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the loop here lets onResume start it again without two loops running.
		running = false;
		handler.removeCallbacks(frameTask);
		stopMusic();
	}

	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			// requestWindowFeature must come before the content view is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** Starts the frame loop unless it runs already. */
	public void resumeRendering() {
		if (!running) {
			running = true;
			// Restarting the clock here keeps the paused time out of the first deltaTime.
			lastFrameTime = SystemClock.uptimeMillis();
			handler.postDelayed(frameTask, FRAME_MILLIS);
		}
	}

	public void setStatus(String status) {
		Log.i(TAG, "status " + status);
	}

	private void frame() {
		long now = SystemClock.uptimeMillis();
		float deltaTime = (now - lastFrameTime) / 1000.0f;
		lastFrameTime = now;

		// previousTouch takes the old current state before it is replaced, so the two are one
		// frame apart.
		previousTouch.set(currentTouch);
		currentTouch.set(liveTouch);
		// A touch that went down and up between two frames still counts as down for one frame.
		currentTouch.down |= touchedSinceFrame;
		touchedSinceFrame = false;
		backKeyWasDown = backKeyDown;
		// Likewise, a back press released before this frame is still seen for one frame.
		backKeyDown = backDown || backPressedSinceFrame;
		backPressedSinceFrame = false;

		host.update(deltaTime);
		frameCanvas.drawColor(Color.BLACK);
		// end puts the blend mode back to normal, so a mode left by drawFrame does not carry over.
		font.begin();
		host.drawFrame();
		font.end();
		// The bitmap changed in place, so the view must be told to redraw it.
		frameView.invalidate();
		handler.postDelayed(frameTask, FRAME_MILLIS);
	}

	private boolean onFrameTouch(View view, MotionEvent event) {
		int action = event.getActionMasked();
		// Lifting one of several fingers (ACTION_POINTER_UP) keeps the screen down.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			liveTouch.down = false;
		} else {
			if (action == MotionEvent.ACTION_DOWN) {
				touchedSinceFrame = true;
			}
			liveTouch.down = true;
		}
		for (int i = 0; i < Math.min(event.getPointerCount(), TouchState.POINTERS); i++) {
			Vector2 position = liveTouch.getTouch(i);
			// View pixels become frame units: x 800 on a 1600-pixel-wide view becomes 400.
			position.x = event.getX(i) * virtualWidth / view.getWidth();
			position.y = event.getY(i) * virtualHeight / view.getHeight();
		}
		// Consuming the down event keeps the rest of the gesture coming to this listener.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDown = true;
			backPressedSinceFrame = true;
			// Back is consumed on press and on release, so the system never closes the activity.
			// The game sees it through backKeyDown.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDown = false;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Makes the sound pool if there is none, and plays the music unless it is switched off. */
	public void initSound() {
		if (soundPool == null) {
			// Up to eight sounds play at once.
			soundPool = new SoundPool.Builder().setMaxStreams(8).build();
		}
		// Resumes the sounds that pauseSound paused.
		soundPool.autoResume();
		startMusic();
	}

	/** Pauses the music and the sounds, as when the window loses focus. */
	public void pauseSound() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
		if (soundPool != null) {
			soundPool.autoPause();
		}
	}

	public void startMusic() {
		// noMusic is read only when music starts. Music that is already playing keeps playing.
		if (noMusic) {
			return;
		}
		try {
			if (music == null) {
				AssetFileDescriptor file = getAssets().openFd(MUSIC);
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The player keeps its own descriptor, so this one can be closed once
				// setDataSource returns.
				file.close();
				player.setLooping(true);
				player.prepare();
				music = player;
			}
			if (!music.isPlaying()) {
				music.start();
			}
		} catch (IOException e) {
			// The game runs on without music.
			Log.w(TAG, "no music", e);
		}
	}

	public void stopMusic() {
		if (music != null) {
			music.stop();
			// The player is released, so the next startMusic loads the music again from the start.
			music.release();
			music = null;
		}
	}

	int loadSound(String path) {
		try (AssetFileDescriptor file = getAssets().openFd(path)) {
			// soundPool must exist already (initSound). 1 is the load priority.
			return soundPool.load(file, 1);
		} catch (IOException e) {
			throw new IllegalStateException("missing sound: " + path, e);
		}
	}

	/** Shows the banner in the bar at the top, unless remove-ads was bought. */
	public void showAds() {
		if (removeAdsPurchased || banner != null) {
			return;
		}
		banner = new AdView(this);
		// This is the bar's 45 of 480 frame units, in view pixels: a 960-pixel-high view gives 90.
		// Before layout, the view's height is 0, and so is the banner's.
		int height = (int) (frameView.getHeight() * topBar.y / virtualHeight);
		bannerSlot.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
	}

	/** Lets the player share a link to the game. */
	public void shareOnFacebook() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(share, null));
	}
}
