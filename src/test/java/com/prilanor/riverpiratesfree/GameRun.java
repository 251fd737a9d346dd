package com.prilanor.riverpiratesfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vending.billing.api.BillingStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game under Robolectric, as a phone with the store app would, and plays it: waits,
 * taps, drags and the back key in the game's 800 x 480 units, and screenshots of the screen.
 */
final class GameRun {
	/**
	 * The intent action the game binds with to reach in-app billing.
	 */
	static final String STORE_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	static final File SHOTS = new File("target/shots");

	final BillingStandIn store;
	ActivityController<RiverPiratesFree> controller;
	RiverPiratesFree game;

	private GameRun(BillingStandIn store) {
		this.store = store;
		launch();
	}

	/** Registers the store's billing service, then starts the game. */
	static GameRun start(BillingStandIn store) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(STORE_BIND));
		shadowOf(app).setComponentNameAndServiceForBindService(service, store);
		// the phone's media decoder: any music file plays (an hour long, so that looping never starts)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		return new GameRun(store);
	}

	static GameRun start() {
		return start(new BillingStandIn());
	}

	private void launch() {
		// setup() takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(RiverPiratesFree.class).setup();
		game = controller.get();
	}

	/** Starts the game and waits until loading has given way to the main menu. */
	static GameRun startAtMenu() {
		GameRun run = start();
		// Six seconds covers loading through to the main menu.
		run.waitSeconds(6);
		return run;
	}

	/** From the menu: Start. */
	LevelChooserScreen openChooser() {
		tap(400, 180);
		waitSeconds(1.5);
		return field(game, "levelChooserScreen");
	}

	/** From the menu: Start, then New Game on the level in the chooser. */
	void newGame() {
		openChooser();
		tap(340, 396);
		waitSeconds(1);
	}

	MenuButtons menuButtons() {
		return field(field(game, "menuScreen"), "menuButtons");
	}

	GameMode mode() {
		return field(game, "gameMode");
	}

	/** Ends the activity as the phone would, then starts the game again. */
	void restart() {
		// Pausing runs the game's own save. The files directory survives, so the next launch can
		// restore from it.
		controller.pause().stop().destroy();
		launch();
	}

	/** Runs the game's frames for that long. */
	void waitSeconds(double seconds) {
		// idleFor moves the main looper's clock on and runs every frame posted within that time.
		// Fractions of a millisecond are dropped: 0.016 s becomes 16 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Frames run between down and up, so the game sees the finger held before it lifts.
		waitSeconds(0.05);
		touch(MotionEvent.ACTION_UP, x, y);
		waitSeconds(0.05);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitSeconds(0.016);
		for (int i = 1; i <= 10; i++) {
			// Ten equal moves 16 ms apart. A drag from 600 to 100 moves 50 units each time and
			// lasts about 0.2 s.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			waitSeconds(0.016);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitSeconds(0.05);
	}

	void back() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitSeconds(0.05);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitSeconds(0.05);
	}

	private void touch(int action, float x, float y) {
		View frame = game.findViewById(R.id.frame);
		long now = SystemClock.uptimeMillis();
		// Game units become view pixels: on a 1600-pixel-wide frame, x 400 becomes 800.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * frame.getWidth() / 800, y * frame.getHeight() / 480, 0);
		frame.dispatchTouchEvent(event);
		// The event goes back to the pool only after dispatch has finished with it.
		event.recycle();
	}

	/** Writes what the screen shows to target/shots/NAME.png. */
	File shot(String name) throws IOException {
		View screen = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		SHOTS.mkdirs();
		File file = new File(SHOTS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** One step of a script: wait SECONDS, tap X Y, drag X1 Y1 X2 Y2, back, shot NAME, restart. */
	void step(String step) throws IOException {
		// A step missing its numbers throws ArrayIndexOutOfBoundsException, and an unknown word
		// throws below.
		String[] word = step.trim().split("\\s+");
		switch (word[0]) {
		case "wait":
			waitSeconds(Double.parseDouble(word[1]));
			break;
		case "tap":
			tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
			break;
		case "drag":
			drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4]));
			break;
		case "back":
			back();
			break;
		case "shot":
			System.out.println("shot: " + shot(word[1]).getAbsolutePath());
			break;
		case "restart":
			restart();
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	static int money(GameScreen screen) {
		return field(screen, "money");
	}

	static Tower[] towers(GameScreen screen) {
		return field(screen, "towers");
	}

	/**
	 * Counts the ships in the enemy pool that are alive right now.
	 */
	static int alive(GameScreen screen) {
		int alive = 0;
		for (Ship ship : screen.enemies) {
			alive += ship.alive ? 1 : 0;
		}
		return alive;
	}

	/** A field of the game's own classes, private ones too. */
	static <T> T field(Object owner, String name) {
		// The cast to T is unchecked, so a wrong type shows up as a ClassCastException where the
		// result is assigned.
		return ReflectionHelpers.getField(owner, name);
	}
}
