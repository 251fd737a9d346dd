/*
 * Runs the game as an Android activity that is also the engine's Game and Host. onCreate applies
 * per-store options, binds the billing service when it is enabled and may start a one-time news
 * fetch. The overridden update and drawFrame both dispatch on gameMode. update also runs a startup
 * timeline: at 2 s setGameMode(GMODE_SPLASHSCREEN) loads fonts, screens, level paths and wall
 * grids; at 5 s the LevelInfo array is built; on the next frame statistics and saved state are
 * read. Screen changes go through setGameMode, which starts a fade that update counts down and
 * drawFrame paints over the new screen; onPause writes progress and statistics back as XML.
 */
package com.prilanor.riverpiratesfree;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.WindowManager;

import com.prilanor.engine.AssetLoader;
import com.prilanor.engine.BitmapFont;
import com.prilanor.engine.Color;
import com.prilanor.engine.Game;
import com.prilanor.engine.Host;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;
import com.google.android.gms.ads.InterstitialAd;
import com.vending.billing.api.InAppBillingService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class RiverPiratesFree extends Game implements Host {

	/**
	 * Store page targets used elsewhere; the constructor sets defaults and onCreate may replace
	 * them for the chosen storeType.
	 */
	String proVersionUrl;
	String freeVersionUrl;
	String moreGamesUrl;
	/**
	 * Starts true; in onCreate's store switch only the EMARKET_ANDROID case clears it, and that is
	 * what makes onCreate try to bind the billing service.
	 */
	public boolean billingDisabled;
	/**
	 * Read once, in onCreate's switch, so it must be set before onCreate runs.
	 */
	public StoreType storeType;
	public boolean debugMode;

	/**
	 * Seconds since the last real mode change: setGameMode resets it to 0, and update stops adding
	 * once it has reached 10.
	 */
	float elapsedTime;
	/**
	 * Fade tint with red, green, blue and alpha always set to one common value. setGameMode sets
	 * it to 1 on a mode change, update lowers it toward 0, and drawFrame paints the previous
	 * screen with it while alpha is above 0.
	 */
	private Color fadeColor;

	/**
	 * Null until update builds it when splashTimer reaches 5 s. onPause and restoreGameState index
	 * it, and both are guarded, by levelsReady or by being called only after it is set.
	 */
	public LevelInfo[] levels;
	/**
	 * Set in loadAssets to 57 by 57 pixels per cell; the Path objects are initialised with it.
	 */
	public Vector2 tileSize;
	/**
	 * 14 columns by 8 rows; levelWalls is sized from it and paths end at x = gridSize.x, one cell
	 * past the right edge.
	 */
	public Vector2 gridSize;
	public Vector2 screenSize;
	public BitmapFont normalFont;
	public BitmapFont iconFont;
	public Texture statisticsButtonImage;

	Statistics gameStatistics;
	GameScreen gameScreen;
	Vector2 scale;

	public Texture standardBackImage;
	/**
	 * Indexed [level][x][y]. Cells marked 1 by markLine or by direct assignment, and the cell
	 * [13][7] set to 2 first, before each level's grid is handed to its Path's markRoute.
	 */
	private int[][][] levelWalls;
	/**
	 * One waypoint path per level, built in setGameMode(GMODE_SPLASHSCREEN) and passed into
	 * LevelInfo in update.
	 */
	private Path[] levelMaps;
	private AlertDialog.Builder rateDialog;
	private String rateMessage;
	private String rateButtonText;
	private String noThanksText;
	private boolean adsEnabled;
	/**
	 * Current screen; this.gameMode is assigned only at the end of setGameMode, so the switch
	 * cases there still see the old mode in this field.
	 */
	private GameMode gameMode;
	/**
	 * The mode that is fading out; drawFrame draws it with fadeColor and update releases its
	 * textures once the fade ends.
	 */
	private GameMode previousGameMode;
	/**
	 * Must match the eleven LevelInfo entries built in update and the eleven levelMaps built in
	 * setGameMode. A larger value leaves null entries that the loops over levelCount would
	 * dereference.
	 */
	public int levelCount;
	InAppBillingService billingService;
	private ServiceConnection billingConnection;
	private String removeAdProductId;
	String marketName;
	private String adUnitId;
	boolean thirdPartyStore;
	/**
	 * Set once statistics and saved state have been read in update, so that load runs a single
	 * time.
	 */
	private boolean dataLoaded;
	/**
	 * Gates onPause saving and the data load in update; true only after levels has been filled.
	 */
	private boolean levelsReady;
	public int currentLevel;
	private MenuScreen menuScreen;
	private SplashScreen howToPlayScreen;
	private LevelChooserScreen levelChooserScreen;
	private LoadingScreen loadingScreen;
	/**
	 * Drives the startup timeline in update: below 2 s it only counts, from 2 s to 5 s it counts
	 * toward building levels.
	 */
	private float splashTimer;
	private boolean splashDone;
	/**
	 * Screen position of the back button, used both when drawing it and when hit-testing it in
	 * isExitButtonHit.
	 */
	private Vector2 menuOffset;
	private Texture buttonBackImage;
	/**
	 * Reused result of getTouchMovement, so callers get the same instance each time.
	 */
	private Vector2 touchMovement;
	/**
	 * Created lazily the first time the game is entered from the level chooser without the
	 * ad-removal purchase.
	 */
	InterstitialAd interstitialAd;

	/**
	 * Fields here are defaults only; store-specific values replace some of them in onCreate, and
	 * most assets are built later in setGameMode.
	 */
	public RiverPiratesFree() {
		proVersionUrl = "market://details?id=com.example.riverpirates";
		freeVersionUrl = "market://details?id=com.example.riverpiratesfree";
		moreGamesUrl = "market://search?q=pub:ExampleGames";
		billingDisabled = true;
		storeType = StoreType.EMARKET_ANDROID;
		debugMode = false;
		gameMode = GameMode.GMODE_SPLASHSCREEN;
		previousGameMode = GameMode.GMODE_SPLASHSCREEN;
		levelCount = 11;
		billingService = null;
		billingConnection = null;
		removeAdProductId = "id_removead";
		marketName = "android";
		adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
		thirdPartyStore = false;
		dataLoaded = false;
		levelsReady = false;
		currentLevel = 0;
		splashTimer = 0.0f;
		splashDone = false;
		menuOffset = new Vector2(0.0f, 45.0f);
		touchMovement = new Vector2();
		interstitialAd = null;
	}

	/**
	 * Marks cells of grid with 1, indexed [x][y], along row y1 from x1 to x2 inclusive, in either
	 * order. It then marks column x1 from y1 to y2. Example: (0,0,13,0) marks [0..13][0], then the
	 * column pass only re-marks [0][0]. For a pair differing in both coordinates it marks an L
	 * made of row y1 and column x1, never column x2. Every index must lie inside the grid or the
	 * array access throws.
	 */
	public static void markLine(final int[][] grid, final int x1, final int y1, final int x2, final int y2) {
		if (x1 < x2) {
			for (int i = x1; i <= x2; ++i) {
				grid[i][y1] = 1;
			}
		} else {
			for (int j = x2; j <= x1; ++j) {
				grid[j][y1] = 1;
			}
		}
		if (y1 < y2) {
			for (int k = y1; k <= y2; ++k) {
				grid[x1][k] = 1;
			}
		} else {
			for (int l = y2; l <= y1; ++l) {
				grid[x1][l] = 1;
			}
		}
	}

	/**
	 * Reads the XML written by onPause and switches to the stored mode. It must run after levels
	 * exists. Any exception, such as a missing file, bad XML, a missing attribute or a non-numeric
	 * value, sends the game to GMODE_MENU instead.
	 */
	private void restoreGameState() {
		GameMode gameMode = GameMode.GMODE_START;
		try (FileInputStream file = openFileInput("SwapDefenseGameState")) {
			// A second stream over the same file descriptor; the outer stream from openFileInput
			// is closed by the try-with-resources.
			FileInputStream fileInputStream = new FileInputStream(file.getFD());
			Element documentElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fileInputStream)
					.getDocumentElement();
			// A missing GameMode attribute gives an empty string, so parseInt throws and the catch
			// chooses the menu. Unknown numbers fall to GMODE_START; 0, 5 and 8 all map to the
			// menu.
			switch (Integer.parseInt(documentElement.getAttribute("GameMode"))) {
			case 0: {
				gameMode = GameMode.GMODE_MENU;
				break;
			}
			case 2: {
				gameMode = GameMode.GMODE_LEVELCHOOSER;
				break;
			}
			case 7: {
				gameMode = GameMode.GMODE_HOWTOPLAY;
				break;
			}
			case 3: {
				gameMode = GameMode.GMODE_STATISTICS;
				break;
			}
			case 8: {
				gameMode = GameMode.GMODE_MENU;
				break;
			}
			case 1: {
				gameMode = GameMode.GMODE_GAME;
				break;
			}
			case 5: {
				gameMode = GameMode.GMODE_MENU;
				break;
			}
			case 6: {
				gameMode = GameMode.GMODE_GAMEOVER;
				break;
			}
			case 4: {
				gameMode = GameMode.GMODE_COMERCIAL;
				break;
			}
			default: {
				gameMode = GameMode.GMODE_START;
				break;
			}
			}
			// Restored before the level loop, so a later failure still leaves currentLevel changed
			// while the mode falls back to the menu.
			currentLevel = Integer.parseInt(documentElement.getAttribute("currentlevel"));
			final NodeList levelNodes = documentElement.getElementsByTagName("Level");
			// Elements past levelCount are skipped. Levels without an element keep the values set
			// when levels was built.
			for (int i = 0; i < levelNodes.getLength(); ++i) {
				if (i < levelCount) {
					final NamedNodeMap attributes = levelNodes.item(i).getAttributes();
					// The stored locked attribute is not read; each level listed in the file is
					// set unlocked.
					levels[i].locked = false;
					// The completed flag is stored under the attribute name saved. A missing
					// attribute makes getNamedItem return null, which throws and ends in the catch
					// with earlier levels already updated.
					levels[i].completed = Boolean.parseBoolean(attributes.getNamedItem("saved").getNodeValue());
					levels[i].waves = Integer.parseInt(attributes.getNamedItem("maxWave").getNodeValue());
					levels[i].highScore = Integer.parseInt(attributes.getNamedItem("highscore").getNodeValue());
				}
			}
			fileInputStream.close();
			// Reached only when every read succeeded, so a partial file never selects a mode other
			// than the menu.
			setGameMode(gameMode);
		} catch (Exception ex) {
			setGameMode(GameMode.GMODE_MENU);
		}
	}

	/**
	 * Loads the noSound and noMusic flags from the private config file that saveConfig writes.
	 * getAttribute returns an empty string, not null, for a missing attribute, so such a flag
	 * becomes false. A missing or broken file only prints a stack trace and leaves both flags as
	 * they were.
	 */
	private void loadConfig() {
		try (FileInputStream file = openFileInput("configriverpirates")) {
			final FileInputStream fileInputStream = new FileInputStream(file.getFD());
			final Element documentElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fileInputStream)
					.getDocumentElement();
			final String noSoundText = documentElement.getAttribute("noSound");
			if (noSoundText != null) {
				noSound = Boolean.parseBoolean(noSoundText);
			}
			final String noMusicText = documentElement.getAttribute("noMusic");
			if (noMusicText != null) {
				noMusic = Boolean.parseBoolean(noMusicText);
			}
			fileInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void showRateDialog() {
		if (rateDialog != null) {
			rateDialog.show();
		}
	}

	@Override
	public void onCreate(final Bundle bundle) {

		initialized = true;
		setFullScreen(true);
		// The 800 by 480 virtual screen matches screenSize in loadAssets; 14 cells of 57 pixels
		// give 798 pixels across.
		virtualWidth = 800;
		virtualHeight = 480;
		adsEnabled = true;

		// Per-store options. Several store types turn ads off and set thirdPartyStore or
		// marketName. Only the EMARKET_ANDROID case enables billing and sets googlePlayBuild.
		// Store types without a case keep the constructor defaults.
		switch (storeType) {
		case EMARKET_AMAZON:
			proVersionUrl = "market://details?id=com.example.riverpirates";
			freeVersionUrl = "market://details?id=com.example.riverpiratesfree";
			break;
		case EMARKET_TSTORE:
			proVersionUrl = "market://details?id=com.example.riverpirates";
			freeVersionUrl = "market://details?id=com.example.riverpiratesfree";
			adsEnabled = false;
			break;
		case EMARKET_ANDROID:
			proVersionUrl = "market://details?id=com.example.riverpirates";
			freeVersionUrl = "market://details?id=com.example.riverpiratesfree";
			billingDisabled = false;
			googlePlayBuild = true;
			break;
		case EMARKET_APIT:
			proVersionUrl = "appcenter://package/com.example.riverpirates";
			freeVersionUrl = "appcenter://package/com.example.riverpiratesfree";
			break;
		case EMARKET_JAPAN:
			adsEnabled = false;
			break;
		case EMARKET_SAMSUNGAPP:
			adsEnabled = false;
			thirdPartyStore = true;
			break;
		case EMARKET_BLACKBERRY:
			moreGamesUrl = "http://appworld.example/webstore/vendor/00001";
			marketName = "blackberry";
			platformId = 8;
			proVersionUrl = "http://appworld.example/webstore/content/00002";
			freeVersionUrl = "http://appworld.example/webstore/content/00003";
			break;
		case EMARKET_NOKIAX:
			marketName = "nokiax";
			adsEnabled = false;
			thirdPartyStore = true;
			break;
		case EMARKET_YANDEX:
			marketName = "yandex";
			adsEnabled = false;
			thirdPartyStore = true;
			break;
		case EMARKET_GETJAR:
			marketName = "getjar";
			adsEnabled = false;
			thirdPartyStore = true;
			break;
		default:
			break;
		}
		// Binds only when some service answers the billing intent. Otherwise the connection is
		// dropped, and billingService stays null unless something else sets it, so
		// restorePurchases does nothing and buyRemoveAds ends in its catch.
		if (billingDisabled == false) {
			billingConnection = new BillingServiceConnection(this);
			final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			final List<ResolveInfo> queryIntentServices = getPackageManager().queryIntentServices(intent, 0);
			if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
				bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
			} else {
				billingConnection = null;
			}
		}
		// Set before super.onCreate so that engine code running during it can reach this instance.
		Game.instance = this;
		setContentView(R.layout.main);
		super.onCreate(bundle);
		// Sensor landscape orientation exists from API level 9; older devices keep their default
		// orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		fadeColor = new Color(0.0f, 0.0f, 0.0f, 0.0f);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Stays 0 when the marker file is missing or unreadable; an empty file makes read return
		// -1. Both differ from 1, so either counts as a first start.
		int readByte = 0;
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a Wi-Fi or mobile connection, onCreate returns here, and the news fetch is tried
			// again on a later start.
			final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			final NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			final boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();
			final boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();
			// The nested checks return only when neither Wi-Fi nor mobile is connected.
			if (!wifiConnected) {
				if (!mobileConnected) {
					return;
				}
			}
			try (FileInputStream marker = openFileInput("firstStart")) {
				readByte = marker.read();
			} catch (Exception ex) {
				// do nothing
			}
			// runs only once, on the first start with a network connection
			if (readByte != 1) {
				try {
					// The marker is written before the fetch thread starts. If writing fails, no
					// fetch runs; if the fetch itself fails later, the marker is already set and
					// no retry follows.
					final FileOutputStream output = openFileOutput("firstStart", Context.MODE_PRIVATE);
					output.write(1);
					output.close();
					// NewsFetcher runs on its own thread, so onCreate does not wait for the
					// network.
					new Thread(new NewsFetcher(this)).start();
				} catch (Exception ex) {
					return;
				}
			}
		} catch (Exception ex) {
			// Any failure in the connectivity checks ends onCreate quietly; all setup above has
			// already been done.
			return;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (levelsReady) {
			if (gameMode == GameMode.GMODE_GAME) {
				if (gameScreen.wave > levels[currentLevel].waves) {
					levels[currentLevel].waves = gameScreen.wave;
				}
				gameScreen.saveGame(levels[currentLevel].saveName);
				gameScreen.paused = true;
			}
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter xmlString = new StringWriter();

			try {
				xmlSerializer.setOutput(xmlString);
				xmlSerializer.startDocument("UTF-8", true);
				xmlSerializer.startTag("", "GameState");
				// The mode is written as its enum ordinal and turned back into a mode by the
				// switch in restoreGameState.
				xmlSerializer.attribute("", "GameMode", Integer.toString(gameMode.ordinal()));
				xmlSerializer.attribute("", "currentlevel", Integer.toString(currentLevel));
				// One Level element per level, in index order; restoreGameState reads them back by
				// position.
				for (int i = 0; i < levelCount; ++i) {
					xmlSerializer.startTag("", "Level");
					xmlSerializer.attribute("", "locked", Boolean.toString(levels[i].locked));
					xmlSerializer.attribute("", "saved", Boolean.toString(levels[i].completed));
					xmlSerializer.attribute("", "maxWave", Integer.toString(levels[i].waves));
					xmlSerializer.attribute("", "highscore", Integer.toString(levels[i].highScore));
					xmlSerializer.endTag("", "Level");
				}
				xmlSerializer.endTag("", "GameState");
				xmlSerializer.endDocument();
				// The file name must match the one restoreGameState opens; MODE_PRIVATE replaces
				// the previous contents.
				try (FileOutputStream outputStream = openFileOutput("SwapDefenseGameState", Context.MODE_PRIVATE)) {
					outputStream.write(xmlString.toString().getBytes());
				}
			} catch (Exception ex) {
			}
			// Attribute names, including failedEnemys and killedEnemys, must stay identical to the
			// ones update parses when loading statistics.
			Statistics s = gameStatistics;
			XmlSerializer statisticsSerializer = Xml.newSerializer();
			StringWriter statisticsXml = new StringWriter();
			try {
				statisticsSerializer.setOutput(statisticsXml);
				statisticsSerializer.startDocument("UTF-8", true);
				statisticsSerializer.startTag("", "statistics");
				statisticsSerializer.attribute("", "wavesCompleted", Integer.toString(s.wavesCompleted));
				statisticsSerializer.attribute("", "failedEnemys", Integer.toString(s.failedEnemies));
				statisticsSerializer.attribute("", "killedEnemys", Integer.toString(s.killedEnemies));
				statisticsSerializer.attribute("", "gameTime", Float.toString((float)s.gameTime));
				statisticsSerializer.attribute("", "levelLost", Integer.toString(s.levelLost));
				statisticsSerializer.attribute("", "spentMoney", Integer.toString(s.spentMoney));
				statisticsSerializer.endTag("", "statistics");
				statisticsSerializer.endDocument();
				// Written through the Statistics object's own context and file name, the same pair
				// update reads from.
				try (FileOutputStream outputStream = s.context.openFileOutput(s.fileName, Context.MODE_PRIVATE)) {
					outputStream.write(statisticsXml.toString().getBytes());
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		restorePurchases();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (splashDone) {
				initSound();
			}
			resumeRendering();
		} else if (splashDone) {
			pauseSound();
		}
	}

	@Override
	public final void update(final float deltaTime) {
		final double step = deltaTime / 0.002;
		if (elapsedTime < 10.0f) {
			elapsedTime += deltaTime;
		}
		final double fadeLevel = fadeColor.alpha * 256.0;
		if (fadeLevel > 0.0) {
			final double newFadeLevel = fadeLevel - step;
			// the previous screen has faded out completely: free its textures
			if (newFadeLevel <= 0.0) {
				// Once the fade-out finishes, textures of the screen that faded out are released.
				// setGameMode reloads them when that screen is entered again.
				switch (previousGameMode) {
				case GMODE_GAME: {
					if (gameScreen.mapTexture != null) {
						gameScreen.assetLoader.releaseTexture(gameScreen.mapTexture);
					}
					break;
				}
				case GMODE_LEVELCHOOSER: {
					LevelChooserScreen chooser = levelChooserScreen;
					chooser.assets.releaseTexture(chooser.frameTexture);
					chooser.assets.releaseTexture(chooser.lockTexture);
					for (int i = 0; i < chooser.game.levelCount; i++) {
						chooser.assets.releaseTexture(chooser.game.levels[i].preview);
					}
					break;
				}
				case GMODE_MENU: {
					menuScreen.textures.releaseTexture(menuScreen.background);
					break;
				}
				case GMODE_HOWTOPLAY: {
					howToPlayScreen.assets.releaseTexture(howToPlayScreen.frames[0]);
					howToPlayScreen.assets.releaseTexture(howToPlayScreen.frames[1]);
					break;
				}
				case GMODE_SPLASHSCREEN: {
					loadingScreen.resources.releaseTexture(loadingScreen.loadingImage);
					break;
				}
				default:
					break;
				}
			}
			// Levels at or above 255 snap back to full white, and levels at or below 0 end the
			// fade with every channel at 0.
			if (newFadeLevel >= 255.0) {
				fadeColor.alpha = (fadeColor.blue = (fadeColor.green = (fadeColor.red = 1.0f)));
			} else if (newFadeLevel <= 0.0) {
				fadeColor.alpha = (fadeColor.blue = (fadeColor.green = (fadeColor.red = 0.0f)));
			} else {
				fadeColor.alpha = (fadeColor.blue = (fadeColor.green = (fadeColor.red = (float) (newFadeLevel / 256.0))));
			}
		}
		// Startup timeline. At 2 s the splash mode is entered, and that call builds levelMaps and
		// levelWalls. At 5 s those arrays are wrapped into LevelInfo objects, so the second step
		// depends on the first having run.
		if (splashTimer < 2.0f) {
			splashTimer += deltaTime;
			if (splashTimer >= 2.0f) {
				setGameMode(GameMode.GMODE_SPLASHSCREEN);
			}
		} else if (splashTimer < 5.0f) {
			splashTimer += deltaTime;
			if (splashTimer >= 5.0f) {
				// Each entry pairs a path and a wall grid with two image paths and the save name
				// used by onPause and loadGame. Index i must match levelMaps[i] and levelWalls[i].
				levels = new LevelInfo[levelCount];
				levels[0] = new LevelInfo(levelMaps[0], levelWalls[0], "gfx/level01", "gfx/level01t", "riverPirates1");
				levels[1] = new LevelInfo(levelMaps[1], levelWalls[1], "gfx/level02", "gfx/level02t", "riverPirates2");
				levels[2] = new LevelInfo(levelMaps[2], levelWalls[2], "gfx/level03", "gfx/level03t", "riverPirates3");
				levels[3] = new LevelInfo(levelMaps[3], levelWalls[3], "gfx/level04", "gfx/level04t", "riverPirates4");
				levels[4] = new LevelInfo(levelMaps[4], levelWalls[4], "gfx/level05", "gfx/level05t", "riverPirates5");
				levels[5] = new LevelInfo(levelMaps[5], levelWalls[5], "gfx/level06", "gfx/level06t", "riverPirates6");
				levels[6] = new LevelInfo(levelMaps[6], levelWalls[6], "gfx/level07", "gfx/level07t", "riverPirates7");
				levels[7] = new LevelInfo(levelMaps[7], levelWalls[7], "gfx/level08", "gfx/level08t", "riverPirates8");
				levels[8] = new LevelInfo(levelMaps[8], levelWalls[8], "gfx/level09", "gfx/level09t", "riverPirates9");
				levels[9] = new LevelInfo(levelMaps[9], levelWalls[9], "gfx/level10", "gfx/level10t", "riverPirates10");
				levels[10] = new LevelInfo(levelMaps[10], levelWalls[10], "gfx/level11", "gfx/level11t", "riverPirates11");
				// Every level starts unlocked; restoreGameState later overwrites progress from the
				// save file.
				for (int i = 0; i < levelCount; i++) {
					levels[i].locked = false;
				}
				currentLevel = 0;
				levelsReady = true;
			}
		} else if (!levelsReady) {
			splashTimer = 4.9f;
		}
		// Runs on the first frame after levels exist. Statistics are read before the saved state,
		// and a saved game session is reset, paused and reloaded from its level's save name.
		if (levelsReady && !dataLoaded) {
			Statistics stats = gameStatistics;
			// A missing or broken statistics file only prints a stack trace; any values already
			// parsed before the failure stay set.
			try (FileInputStream file = stats.context.openFileInput(stats.fileName)) {
				FileInputStream fileInputStream = new FileInputStream(file.getFD());
				Element documentElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(fileInputStream).getDocumentElement();
				stats.wavesCompleted = Integer.parseInt(documentElement.getAttribute("wavesCompleted"));
				stats.failedEnemies = Integer.parseInt(documentElement.getAttribute("failedEnemys"));
				stats.killedEnemies = Integer.parseInt(documentElement.getAttribute("killedEnemys"));
				stats.gameTime = Float.parseFloat(documentElement.getAttribute("gameTime"));
				stats.levelLost = Integer.parseInt(documentElement.getAttribute("levelLost"));
				stats.spentMoney = Integer.parseInt(documentElement.getAttribute("spentMoney"));
				fileInputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			restoreGameState();
			if (gameMode == GameMode.GMODE_GAME) {
				gameScreen.resetGame();
				gameScreen.paused = true;
				gameScreen.loadGame(levels[currentLevel].saveName);
			}
			dataLoaded = true;
		}
		// Modes without a case here, such as GMODE_START, GMODE_GAMEOVER and GMODE_COMERCIAL, get
		// no per-frame update.
		switch (gameMode) {
		case GMODE_GAME: {
			gameScreen.update(deltaTime);
			break;
		}
		case GMODE_LEVELCHOOSER: {
			levelChooserScreen.update(deltaTime);
			break;
		}
		case GMODE_STATISTICS: {
			gameStatistics.update();
			break;
		}
		case GMODE_MENU: {
			menuScreen.update(deltaTime);
			break;
		}
		case GMODE_HOWTOPLAY: {
			howToPlayScreen.update(deltaTime);
			break;
		}
		case GMODE_SPLASHSCREEN: {
			loadingScreen.update(deltaTime);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void loadAssets(final AssetLoader assets) {
		buttonBackImage = assets.loadTexture("gfx/menu/buttons/buttonBack");
		scale = new Vector2(1.0f, 1.0f);
		tileSize = new Vector2(57.0f, 57.0f);
		gridSize = new Vector2(14.0f, 8.0f);
		screenSize = new Vector2(800.0f, 480.0f);
		loadingScreen = new LoadingScreen(this);
		loadingScreen.load(assets);
	}

	@Override
	public final void buildRateDialog() {
		if (locale.getISO3Language().equals("deu")) {
			rateMessage = "Wenn Du River Pirates magst, bitte unterstütze uns, mit einer Bewertung";
			rateButtonText = "zur Bewertung";
			noThanksText = "Nein Danke";
		} else {
			rateMessage = "If you like River Pirates, please support us with a rating.";
			rateButtonText = "Rate";
			noThanksText = "No Thanks";
		}

		rateDialog = new AlertDialog.Builder(this);
		rateDialog.setMessage(rateMessage);
		rateDialog.setNeutralButton(rateButtonText, new BuyClickListener(this));
		rateDialog.setNegativeButton(noThanksText, new DismissListener(this));
	}

	@Override
	public final void drawFrame() {
		switch (gameMode) {
		case GMODE_GAME: {
			gameScreen.draw(Color.WHITE);
			font.draw(buttonBackImage, menuOffset, Color.WHITE);
			break;
		}
		case GMODE_LEVELCHOOSER: {
			levelChooserScreen.draw(Color.WHITE);
			font.draw(buttonBackImage, menuOffset, Color.WHITE);
			break;
		}
		case GMODE_STATISTICS: {
			gameStatistics.draw(Color.WHITE);
			break;
		}
		case GMODE_MENU: {
			menuScreen.draw(Color.WHITE);
			break;
		}
		case GMODE_HOWTOPLAY: {
			howToPlayScreen.draw(Color.WHITE);
			break;
		}
		case GMODE_SPLASHSCREEN: {
			loadingScreen.draw(Color.WHITE);
			break;
		}
		default:
			break;
		}
		// the previous screen is drawn on top while it fades out
		if (fadeColor.alpha > 0.0f) {
			switch (previousGameMode) {
			case GMODE_GAME: {
				gameScreen.draw(fadeColor);
				font.draw(buttonBackImage, menuOffset, fadeColor);
				break;
			}
			case GMODE_LEVELCHOOSER: {
				levelChooserScreen.draw(fadeColor);
				font.draw(buttonBackImage, menuOffset, fadeColor);
				break;
			}
			case GMODE_STATISTICS: {
				gameStatistics.draw(fadeColor);
				break;
			}
			case GMODE_MENU: {
				menuScreen.draw(fadeColor);
				break;
			}
			case GMODE_HOWTOPLAY: {
				howToPlayScreen.draw(fadeColor);
				break;
			}
			case GMODE_SPLASHSCREEN: {
				loadingScreen.draw(fadeColor);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public final void exitGame() {
		finish();
	}

	@Override
	public final boolean isExitButtonHit() {
		if (!backKeyDown || backKeyWasDown) {
			if ((gameMode == GameMode.GMODE_GAME || gameMode == GameMode.GMODE_LEVELCHOOSER) && !previousTouch.isDown()
					&& currentTouch.isDown()) {
				final Vector2 touch = currentTouch.getTouch(0);
				if (touch.x < 64.0f + menuOffset.x && touch.y < 50.0f + menuOffset.y) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * A different mode resets elapsedTime and starts a full fade. Passing the current mode skips
	 * the fade but still runs the loading for that mode. The old mode becomes previousGameMode
	 * only after the switch, so the cases can still read the old mode from this.gameMode.
	 */
	public final void setGameMode(final GameMode gameMode) {
		if (gameMode != this.gameMode) {
			elapsedTime = 0.0f;
			fadeColor.alpha = (fadeColor.blue = (fadeColor.green = (fadeColor.red = 1.0f)));
		}
		switch (gameMode) {
		case GMODE_GAME: {
			// Going from the level chooser into a game requests an interstitial, and returning
			// from a game to the chooser shows it. Both steps are skipped once removal of ads was
			// bought, and both are posted to the UI thread.
			if (!removeAdsPurchased && this.gameMode == GameMode.GMODE_LEVELCHOOSER) {
				if (interstitialAd == null) {
					interstitialAd = new InterstitialAd(this);
					interstitialAd.setAdUnitId(adUnitId);
				}
				if (interstitialAd != null) {
					runOnUiThread(new AdRequester(this));
				}
			}
			break;
		}
		case GMODE_LEVELCHOOSER: {
			if (!removeAdsPurchased && this.gameMode == GameMode.GMODE_GAME) {
				runOnUiThread(new InterstitialShower(this));
			}
			LevelChooserScreen chooser = levelChooserScreen;
			// A null frameTexture means the chooser's textures were never loaded. Otherwise they
			// exist and are reloaded after update released them at the end of a fade.
			if (chooser.frameTexture == null) {
				chooser.frameTexture = chooser.assets.loadTexture("gfx/chooserFrame");
				chooser.lockTexture = chooser.assets.loadTexture("gfx/levelLock");
			} else {
				chooser.assets.reloadTexture(chooser.frameTexture);
				chooser.assets.reloadTexture(chooser.lockTexture);
			}
			for (int i = 0; i < chooser.game.levelCount; i++) {
				if (chooser.game.levels[i].preview == null) {
					chooser.game.levels[i].preview = chooser.assets.loadTexture(chooser.game.levels[i].thumbnailPath);
				} else {
					chooser.assets.reloadTexture(chooser.game.levels[i].preview);
				}
			}
			// Scrolls so the current level's frame is in view. Each frame plus gap is truncated to
			// int and multiplied by the level index; for example a 300 wide frame, a 20 gap and
			// level 2 give -640.
			chooser.scrollOffset = -(((int) chooser.levelFrameSize.x + (int) chooser.gap.x) * chooser.game.currentLevel);
			chooser.buttonPanel.reset();
			chooser.showLevelInfo(chooser.game.currentLevel);
			// Buttons are only switched on here; for a locked level buttonsActive keeps its
			// previous value.
			if (!chooser.game.levels[chooser.game.currentLevel].locked) {
				chooser.buttonsActive = true;
			}
			break;
		}
		case GMODE_MENU: {
			if (menuScreen.background == null) {
				menuScreen.background = menuScreen.textures.loadTexture("gfx/menu/menuBack");
			} else {
				menuScreen.textures.reloadTexture(menuScreen.background);
			}
			if (menuScreen.menuButtons != null) {
				menuScreen.menuButtons.reset();
			}
			break;
		}
		case GMODE_HOWTOPLAY: {
			if (howToPlayScreen.frames[0] == null) {
				howToPlayScreen.frames[0] = howToPlayScreen.assets.loadTexture("gfx/BackgroundFamily");
				howToPlayScreen.frames[1] = howToPlayScreen.assets.loadTexture("gfx/HowToPlay");
			} else {
				howToPlayScreen.assets.reloadTexture(howToPlayScreen.frames[0]);
				howToPlayScreen.assets.reloadTexture(howToPlayScreen.frames[1]);
			}
			// The how-to-play screen restarts at its first slide with a full fade each time it is
			// entered.
			howToPlayScreen.fade = 1f;
			howToPlayScreen.slide = 0;
			break;
		}
		case GMODE_SPLASHSCREEN: {
			// One-time setup runs here. Sound flags, fonts, shared textures, statistics, all
			// screens, wall grids and paths are created, so entering this mode again would rebuild
			// them. splashDone lets onWindowFocusChanged manage sound from now on.
			loadingScreen.resources.reloadTexture(loadingScreen.loadingImage);
			setStatus("0");
			splashDone = true;

			// Both flags are cleared before loadConfig, so with no config file sound and music
			// start enabled.
			noSound = false;
			noMusic = false;
			loadConfig();
			normalFont = BitmapFont.load(this, assets, "Font");
			iconFont = BitmapFont.load(this, assets, "iconFont");
			standardBackImage = assets.loadTexture("gfx/standardBack");
			statisticsButtonImage = assets.loadTexture("gfx/menu/buttons/buttonStatistics");
			initSound();
			// Created here, before levelsReady becomes true, which is when onPause and update
			// start using it.
			gameStatistics = new Statistics("riverpiratesstats", this);
			menuScreen = new MenuScreen(this);
			menuScreen.load(assets);
			levelChooserScreen = new LevelChooserScreen(this);
			levelChooserScreen.load(assets);
			gameScreen = new GameScreen(this);
			gameScreen.load(assets);

			howToPlayScreen = new SplashScreen(this);
			howToPlayScreen.load(assets);
			// Grids are sized 11 by 14 by 8 from levelCount and gridSize, and every level first
			// gets 2 at the bottom-right cell [13][7].
			levelWalls = new int[levelCount][(int)gridSize.x][(int)gridSize.y];
			for (int i = 0; i < levelCount; i++) {
				levelWalls[i][(int)gridSize.x - 1][(int)gridSize.y - 1] = 2;
			}
			levelMaps = new Path[levelCount];

			// Each level's path follows one pattern: init gets the point count, which equals the
			// number of addPoint calls that follow. The path starts at x = -1, left of the grid,
			// and ends at x = gridSize.x, right of it. Consecutive points differ in one coordinate
			// only.
			levelMaps[0] = new Path();
			levelMaps[0].init(this, 10, tileSize.x, tileSize.y);
			levelMaps[0].addPoint(-1, 5);
			levelMaps[0].addPoint(3, 5);
			levelMaps[0].addPoint(3, 4);
			levelMaps[0].addPoint(5, 4);
			levelMaps[0].addPoint(5, 1);
			levelMaps[0].addPoint(7, 1);
			levelMaps[0].addPoint(7, 2);
			levelMaps[0].addPoint(9, 2);
			levelMaps[0].addPoint(9, 5);
			levelMaps[0].addPoint((int)gridSize.x, 5);

			levelWalls[0][1][1] = 1;
			levelWalls[0][2][1] = 1;
			levelWalls[0][1][2] = 1;
			levelWalls[0][2][3] = 1;
			levelWalls[0][4][2] = 1;
			levelWalls[0][3][7] = 1;
			levelWalls[0][5][6] = 1;
			levelWalls[0][5][7] = 1;
			levelWalls[0][6][4] = 1;
			levelWalls[0][6][5] = 1;
			levelWalls[0][6][6] = 1;
			levelWalls[0][6][7] = 1;
			levelWalls[0][7][4] = 1;
			levelWalls[0][7][7] = 1;
			levelWalls[0][8][3] = 1;
			levelWalls[0][8][4] = 1;
			levelWalls[0][8][7] = 1;
			levelWalls[0][9][7] = 1;
			levelWalls[0][10][1] = 1;
			levelWalls[0][11][3] = 1;

			// Every level walls off the top row and the left and right columns with these three
			// markLine calls. Row 7 is walled only where a level marks it.
			markLine(levelWalls[0], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[0], 0, 0, 0, 7);
			markLine(levelWalls[0], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);
			// markRoute is handed the level's finished grid, so it runs after every wall for that
			// level has been set.
			levelMaps[0].markRoute(levelWalls[0]);

			levelMaps[1] = new Path();
			levelMaps[1].init(this, 6, tileSize.x, tileSize.y);
			levelMaps[1].addPoint(-1, 2);
			levelMaps[1].addPoint(4, 2);
			levelMaps[1].addPoint(4, 5);
			levelMaps[1].addPoint(9, 5);
			levelMaps[1].addPoint(9, 4);
			levelMaps[1].addPoint((int)gridSize.x, 4);
			markLine(levelWalls[1], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[1], 0, 0, 0, 7);
			markLine(levelWalls[1], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);
			levelWalls[1][1][4] = 1;
			levelWalls[1][1][5] = 1;
			levelWalls[1][1][6] = 1;
			// Walls the bottom row from x = 1 to 12 for this level, leaving only its two corner
			// cells to the border calls.
			markLine(levelWalls[1], 1, 7, 12, 7);
			levelWalls[1][2][4] = 1;
			levelWalls[1][2][6] = 1;
			levelWalls[1][3][5] = 1;
			levelWalls[1][3][6] = 1;
			levelWalls[1][7][1] = 1;
			levelWalls[1][7][2] = 1;
			levelWalls[1][7][3] = 1;
			levelWalls[1][7][4] = 1;
			levelWalls[1][8][1] = 1;
			levelWalls[1][8][2] = 1;
			levelWalls[1][9][1] = 1;
			levelWalls[1][9][2] = 1;
			levelWalls[1][10][2] = 1;
			levelWalls[1][10][6] = 1;
			levelWalls[1][12][2] = 1;
			levelWalls[1][12][5] = 1;
			levelWalls[1][12][6] = 1;
			levelMaps[1].markRoute(levelWalls[1]);
			
			levelMaps[2] = new Path();
			levelMaps[2].init(this, 10, tileSize.x, tileSize.y);
			levelMaps[2].addPoint(-1, 4);
			levelMaps[2].addPoint(2, 4);
			levelMaps[2].addPoint(2, 2);
			levelMaps[2].addPoint(5, 2);
			levelMaps[2].addPoint(5, 5);
			levelMaps[2].addPoint(7, 5);
			levelMaps[2].addPoint(7, 4);
			levelMaps[2].addPoint(10, 4);
			levelMaps[2].addPoint(10, 5);
			levelMaps[2].addPoint((int)gridSize.x, 5);
			markLine(levelWalls[2], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[2], 0, 0, 0, 7);
			markLine(levelWalls[2], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);

			levelWalls[2][1][6] = 1;
			levelWalls[2][1][7] = 1;
			levelWalls[2][2][6] = 1;
			levelWalls[2][2][7] = 1;
			levelWalls[2][3][6] = 1;
			levelWalls[2][3][7] = 1;
			levelWalls[2][5][7] = 1;
			levelWalls[2][6][7] = 1;
			levelWalls[2][7][7] = 1;
			levelWalls[2][8][3] = 1;
			levelWalls[2][8][5] = 1;
			levelWalls[2][9][1] = 1;
			levelWalls[2][10][1] = 1;
			levelWalls[2][10][2] = 1;
			levelWalls[2][11][1] = 1;
			levelWalls[2][11][6] = 1;
			levelWalls[2][11][7] = 1;
			levelWalls[2][12][2] = 1;
			levelWalls[2][12][3] = 1;
			levelWalls[2][12][6] = 1;
			levelWalls[2][12][7] = 1;
			levelMaps[2].markRoute(levelWalls[2]);
			
			levelMaps[3] = new Path();
			levelMaps[3].init(this, 8, tileSize.x, tileSize.y);
			levelMaps[3].addPoint(-1, 3);
			levelMaps[3].addPoint(2, 3);
			levelMaps[3].addPoint(2, 4);
			levelMaps[3].addPoint(5, 4);
			levelMaps[3].addPoint(5, 2);
			levelMaps[3].addPoint(9, 2);
			levelMaps[3].addPoint(9, 5);
			levelMaps[3].addPoint((int)gridSize.x, 5);
			markLine(levelWalls[3], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[3], 0, 0, 0, 7);
			markLine(levelWalls[3], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);

			levelWalls[3][1][1] = 1;
			levelWalls[3][1][6] = 1;
			levelWalls[3][1][7] = 1;
			levelWalls[3][2][1] = 1;
			levelWalls[3][2][6] = 1;
			levelWalls[3][2][7] = 1;
			levelWalls[3][3][1] = 1;
			levelWalls[3][3][5] = 1;
			levelWalls[3][3][6] = 1;
			levelWalls[3][3][7] = 1;
			levelWalls[3][4][6] = 1;
			levelWalls[3][4][7] = 1;
			levelWalls[3][5][6] = 1;
			levelWalls[3][5][7] = 1;
			levelWalls[3][6][5] = 1;
			levelWalls[3][6][6] = 1;
			levelWalls[3][6][7] = 1;
			levelWalls[3][7][1] = 1;
			levelWalls[3][7][4] = 1;
			levelWalls[3][7][5] = 1;
			levelWalls[3][7][6] = 1;
			levelWalls[3][8][4] = 1;
			levelWalls[3][9][7] = 1;
			levelWalls[3][11][1] = 1;

			
			levelWalls[3][11][7] = 1;
			levelWalls[3][12][2] = 1;
			levelWalls[3][12][7] = 1;
			levelWalls[3][13][1] = 1;
			levelWalls[3][13][2] = 1;
			levelWalls[3][13][3] = 1;
			levelMaps[3].markRoute(levelWalls[3]);
			
			levelMaps[4] = new Path();
			levelMaps[4].init(this, 8, tileSize.x, tileSize.y);
			levelMaps[4].addPoint(-1, 2);
			levelMaps[4].addPoint(8, 2);
			levelMaps[4].addPoint(8, 4);
			levelMaps[4].addPoint(9, 4);
			levelMaps[4].addPoint(9, 6);
			levelMaps[4].addPoint(11, 6);
			levelMaps[4].addPoint(11, 4);
			levelMaps[4].addPoint((int)gridSize.x, 4);
			markLine(levelWalls[4], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[4], 0, 0, 0, 7);
			markLine(levelWalls[4], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);

			levelWalls[4][1][4] = 1;
			levelWalls[4][1][5] = 1;
			levelWalls[4][1][6] = 1;
			levelWalls[4][1][7] = 1;
			levelWalls[4][2][3] = 1;
			levelWalls[4][2][4] = 1;
			levelWalls[4][2][5] = 1;
			levelWalls[4][2][7] = 1;
			levelWalls[4][3][4] = 1;
			levelWalls[4][3][7] = 1;
			levelWalls[4][4][4] = 1;
			levelWalls[4][9][1] = 1;
			levelWalls[4][10][1] = 1;
			levelWalls[4][10][3] = 1;
			levelWalls[4][11][1] = 1;
			levelWalls[4][12][1] = 1;
			levelWalls[4][12][2] = 1;
			levelWalls[4][12][7] = 1;
			levelWalls[4][13][1] = 1;
			levelWalls[4][13][2] = 1;
			levelWalls[4][13][6] = 1;
			levelWalls[4][13][7] = 1;
			levelMaps[4].markRoute(levelWalls[4]);
			
			levelMaps[5] = new Path();
			levelMaps[5].init(this, 10, tileSize.x, tileSize.y);
			levelMaps[5].addPoint(-1, 2);
			levelMaps[5].addPoint(1, 2);
			levelMaps[5].addPoint(1, 4);
			levelMaps[5].addPoint(3, 4);
			levelMaps[5].addPoint(3, 3);
			levelMaps[5].addPoint(6, 3);
			levelMaps[5].addPoint(6, 2);
			levelMaps[5].addPoint(9, 2);
			levelMaps[5].addPoint(9, 4);
			levelMaps[5].addPoint((int)gridSize.x, 4);
			markLine(levelWalls[5], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[5], 0, 0, 0, 7);
			markLine(levelWalls[5], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);

			levelWalls[5][1][6] = 1;
			levelWalls[5][2][7] = 1;
			levelWalls[5][3][1] = 1;
			levelWalls[5][4][1] = 1;
			levelWalls[5][4][6] = 1;
			levelWalls[5][5][4] = 1;
			levelWalls[5][5][6] = 1;
			levelWalls[5][6][6] = 1;
			levelWalls[5][6][7] = 1;
			levelWalls[5][7][1] = 1;
			levelWalls[5][7][5] = 1;
			levelWalls[5][7][6] = 1;
			levelWalls[5][7][7] = 1;
			levelWalls[5][8][7] = 1;
			levelWalls[5][8][5] = 1;
			levelWalls[5][9][7] = 1;
			levelWalls[5][10][6] = 1;
			levelWalls[5][11][7] = 1;
			levelWalls[5][12][1] = 1;
			levelWalls[5][12][2] = 1;
			levelWalls[5][13][2] = 1;
			levelWalls[5][13][6] = 1;
			levelWalls[5][13][7] = 1;
			levelMaps[5].markRoute(levelWalls[5]);
			
			levelMaps[6] = new Path();
			levelMaps[6].init(this, 12, tileSize.x, tileSize.y);
			levelMaps[6].addPoint(-1, 2);
			levelMaps[6].addPoint(2, 2);
			levelMaps[6].addPoint(2, 5);
			levelMaps[6].addPoint(4, 5);
			levelMaps[6].addPoint(4, 2);
			levelMaps[6].addPoint(7, 2);
			levelMaps[6].addPoint(7, 5);
			levelMaps[6].addPoint(9, 5);
			levelMaps[6].addPoint(9, 7);
			levelMaps[6].addPoint(11, 7);
			levelMaps[6].addPoint(11, 6);
			levelMaps[6].addPoint((int)gridSize.x, 6);
			markLine(levelWalls[6], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[6], 0, 0, 0, 7);
			markLine(levelWalls[6], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);
			// Walls the bottom row from x = 1 to 4 in this level.
			markLine(levelWalls[6], 1, 7, 4, 7);

			levelWalls[6][1][4] = 1;

			levelWalls[6][6][6] = 1;
			levelWalls[6][6][7] = 1;
			levelWalls[6][7][1] = 1;
			levelWalls[6][7][7] = 1;
			levelWalls[6][9][2] = 1;
			levelWalls[6][9][3] = 1;
			levelWalls[6][10][2] = 1;
			levelWalls[6][10][1] = 1;
			levelWalls[6][11][1] = 1;
			levelWalls[6][12][1] = 1;
			
			levelWalls[6][13][1] = 1;
			levelWalls[6][13][2] = 1;
			levelWalls[6][12][3] = 1;
			levelWalls[6][12][4] = 1;
			levelMaps[6].markRoute(levelWalls[6]);
			
			levelMaps[7] = new Path();
			levelMaps[7].init(this, 10, tileSize.x, tileSize.y);
			levelMaps[7].addPoint(-1, 2);
			levelMaps[7].addPoint(3, 2);
			levelMaps[7].addPoint(3, 3);
			levelMaps[7].addPoint(5, 3);
			levelMaps[7].addPoint(5, 2);
			levelMaps[7].addPoint(7, 2);
			levelMaps[7].addPoint(7, 4);
			levelMaps[7].addPoint(10, 4);
			levelMaps[7].addPoint(10, 3);
			levelMaps[7].addPoint((int)gridSize.x, 3);
			markLine(levelWalls[7], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[7], 0, 0, 0, 7);
			markLine(levelWalls[7], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);
			// Walls the bottom row from x = 3 to 9 in this level; the next level uses the same
			// stretch.
			markLine(levelWalls[7], 3, 7, 9, 7);
			
			levelWalls[7][1][1] = 1;
			levelWalls[7][1][4] = 1;
			levelWalls[7][1][5] = 1;
			levelWalls[7][1][6] = 1;
			levelWalls[7][3][6] = 1;
			levelWalls[7][4][5] = 1;
			levelWalls[7][5][5] = 1;
			levelWalls[7][5][6] = 1;
			levelWalls[7][6][6] = 1;
			levelWalls[7][9][1] = 1;
			levelWalls[7][9][2] = 1;
			levelWalls[7][9][6] = 1;
			levelWalls[7][10][1] = 1;
			levelWalls[7][11][1] = 1;
			levelWalls[7][11][6] = 1;
			levelWalls[7][11][7] = 1;
			levelWalls[7][12][5] = 1;
			levelWalls[7][12][6] = 1;
			levelWalls[7][12][7] = 1;
			levelWalls[7][13][1] = 1;
			levelWalls[7][13][6] = 1;
			levelWalls[7][13][7] = 1;

			levelMaps[7].markRoute(levelWalls[7]);
			
			levelMaps[8] = new Path();
			levelMaps[8].init(this, 12, tileSize.x, tileSize.y);
			levelMaps[8].addPoint(-1, 2);
			levelMaps[8].addPoint(1, 2);
			levelMaps[8].addPoint(1, 1);
			levelMaps[8].addPoint(8, 1);
			levelMaps[8].addPoint(8, 2);
			levelMaps[8].addPoint(6, 2);
			levelMaps[8].addPoint(6, 4);
			levelMaps[8].addPoint(10, 4);
			levelMaps[8].addPoint(10, 2);
			levelMaps[8].addPoint(12, 2);
			levelMaps[8].addPoint(12, 3);
			levelMaps[8].addPoint((int)gridSize.x, 3);
			markLine(levelWalls[8], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[8], 0, 0, 0, 7);
			markLine(levelWalls[8], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);
			markLine(levelWalls[8], 3, 7, 9, 7);
			
			levelWalls[8][1][1] = 1;
			levelWalls[8][1][5] = 1;
			levelWalls[8][1][6] = 1;
			levelWalls[8][2][5] = 1;
			levelWalls[8][2][6] = 1;
			levelWalls[8][3][3] = 1;
			levelWalls[8][3][4] = 1;
			levelWalls[8][4][2] = 1;
			levelWalls[8][4][4] = 1;
			levelWalls[8][5][4] = 1;
			levelWalls[8][5][5] = 1;
			levelWalls[8][8][6] = 1;
			levelWalls[8][9][2] = 1;
			levelWalls[8][12][5] = 1;
			levelWalls[8][12][6] = 1;
			levelWalls[8][13][4] = 1;
			levelWalls[8][13][5] = 1;
			levelWalls[8][13][6] = 1;
			levelMaps[8].markRoute(levelWalls[8]);
			
			levelMaps[9] = new Path();
			levelMaps[9].init(this, 10, tileSize.x, tileSize.y);
			levelMaps[9].addPoint(-1, 1);
			levelMaps[9].addPoint(2, 1);
			levelMaps[9].addPoint(2, 2);
			levelMaps[9].addPoint(4, 2);
			levelMaps[9].addPoint(4, 3);
			levelMaps[9].addPoint(8, 3);
			levelMaps[9].addPoint(8, 5);
			levelMaps[9].addPoint(10, 5);
			levelMaps[9].addPoint(10, 4);
			levelMaps[9].addPoint((int)gridSize.x, 4);
			markLine(levelWalls[9], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[9], 0, 0, 0, 7);
			markLine(levelWalls[9], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);
			
			levelWalls[9][2][3] = 1;
			levelWalls[9][1][4] = 1;
			levelWalls[9][1][5] = 1;
			levelWalls[9][2][4] = 1;
			levelWalls[9][4][1] = 1;
			levelWalls[9][5][5] = 1;
			levelWalls[9][4][7] = 1;
			levelWalls[9][6][1] = 1;
			levelWalls[9][6][7] = 1;
			levelWalls[9][7][1] = 1;
			levelWalls[9][7][2] = 1;
			levelWalls[9][11][1] = 1;
			levelWalls[9][11][2] = 1;
			levelWalls[9][12][1] = 1;
			levelWalls[9][13][1] = 1;
			levelWalls[9][13][5] = 1;
			levelWalls[9][13][6] = 1;
			levelMaps[9].markRoute(levelWalls[9]);
			
			levelMaps[10] = new Path();
			levelMaps[10].init(this, 10, tileSize.x, tileSize.y);
			levelMaps[10].addPoint(-1, 4);
			levelMaps[10].addPoint(2, 4);
			levelMaps[10].addPoint(2, 3);
			levelMaps[10].addPoint(4, 3);
			levelMaps[10].addPoint(4, 2);
			levelMaps[10].addPoint(10, 2);
			levelMaps[10].addPoint(10, 4);
			levelMaps[10].addPoint(9, 4);
			levelMaps[10].addPoint(9, 5);
			levelMaps[10].addPoint((int)gridSize.x, 5);
			markLine(levelWalls[10], 0, 0, (int)gridSize.x - 1, 0);
			markLine(levelWalls[10], 0, 0, 0, 7);
			markLine(levelWalls[10], (int)gridSize.x - 1, 0, (int)gridSize.x - 1, 7);
			
			levelWalls[10][1][1] = 1;
			levelWalls[10][2][1] = 1;
			levelWalls[10][1][6] = 1;
			levelWalls[10][1][7] = 1;
			levelWalls[10][2][6] = 1;
			levelWalls[10][2][7] = 1;
			levelWalls[10][3][6] = 1;
			
			levelWalls[10][5][7] = 1;
			levelWalls[10][6][7] = 1;
			levelWalls[10][6][5] = 1;
			levelWalls[10][8][6] = 1;
			levelWalls[10][8][7] = 1;
			levelWalls[10][9][6] = 1;
			levelWalls[10][9][7] = 1;
			levelWalls[10][10][6] = 1;
			levelWalls[10][10][7] = 1;
			levelWalls[10][12][7] = 1;
			levelWalls[10][12][1] = 1;
			levelWalls[10][13][1] = 1;
			
			levelMaps[10].markRoute(levelWalls[10]);
			// adsEnabled comes from onCreate's store switch; store types that clear it never call
			// showAds.
			if (adsEnabled) {
				showAds();
			}
			break;
		}
		default:
			break;
		}
		previousGameMode = this.gameMode;
		this.gameMode = gameMode;
	}

	/**
	 * Asks the billing service, API version 3, for owned in-app items. RESPONSE_CODE 0 means
	 * success. removeAdsPurchased is set when any owned item id equals removeAdProductId. Errors,
	 * including remote failures or missing lists, are swallowed, and with no bound service nothing
	 * happens.
	 */
	public final void restorePurchases() {
		InAppBillingService service;
		try {
			service = this.billingService;
			if (service != null) {
				final Bundle bundle = this.billingService.getPurchases(3, this.getPackageName(), "inapp", null);
				if (bundle.getInt("RESPONSE_CODE") == 0) {
					final ArrayList stringArrayList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					final ArrayList stringArrayList2 = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					// The loop runs over the data list and indexes the item list at the same
					// position, relying on both lists having equal length.
					for (int i = 0; i < stringArrayList.size(); ++i) {
						stringArrayList.get(i);
						if (((String) stringArrayList2.get(i)).compareTo(removeAdProductId) == 0 && !removeAdsPurchased) {
							removeAdsPurchased = true;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}

	public final void buyRemoveAds() {
		// Asks for a purchase intent for the ad-removal item and launches it with request code
		// 1001. A null billingService, a non-zero response or a launch failure all end silently in
		// the catch.
		try {
			final Bundle bundle = this.billingService.getBuyIntent(3, this.getPackageName(), this.removeAdProductId, "inapp",
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			if (bundle.getInt("RESPONSE_CODE") == 0) {
				this.startIntentSenderForResult(((PendingIntent) bundle.getParcelable("BUY_INTENT")).getIntentSender(), 1001,
						new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Writes the two sound flags under the same names loadConfig reads. Unlike the other save
	 * paths, a failure is rethrown as a RuntimeException.
	 */
	public final void saveConfig() {
		final XmlSerializer newSerializer = Xml.newSerializer();
		final StringWriter stringWriter = new StringWriter();
		try {
			newSerializer.setOutput(stringWriter);
			newSerializer.startDocument("UTF-8", true);
			newSerializer.startTag("", "Config");
			newSerializer.attribute("", "noSound", Boolean.toString(noSound));
			newSerializer.attribute("", "noMusic", Boolean.toString(noMusic));
			newSerializer.endTag("", "Config");
			newSerializer.endDocument();
			final FileOutputStream output = openFileOutput("configriverpirates", Context.MODE_PRIVATE);
			output.write(stringWriter.toString().getBytes());
			output.close();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The first touch's movement since the last frame (current minus previous) divided by 4.
	 * Example: (100,40) then (120,60) give (5,5). The same Vector2 is reused and returned on every call.
	 */
	public final Vector2 getTouchMovement() {
		Vector2.subtractInto(currentTouch.getTouch(0), previousTouch.getTouch(0), touchMovement);
		touchMovement.x /= 4.0f;
		touchMovement.y /= 4.0f;
		return touchMovement;
	}
	
	/**
	 * Shares its rule with isExitButtonHit, so the back key and the on-screen back button count
	 * the same.
	 */
	public final boolean isBackButtonPressed() {
		return isExitButtonHit();
	}

}
