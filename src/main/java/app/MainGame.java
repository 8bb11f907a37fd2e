/*
 * Boots the game and holds everything its screens share in public static fields. create reads
 * saved counters, builds the fonts, colours, sounds, looping music and two stages, and ends by
 * showing a LoadingScreen, which later switches screens through instance. loadPrefs and savePrefs
 * use the same store and six keys: pause saves them and resume reads them back, so counters
 * survive the app being backgrounded. Because the fields are static, a second create overwrites
 * the first one's values, and the tests rely on this to reset counters between runs. dispose then
 * releases the stage, sounds, music, fonts and asset manager.
 */
package app;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.game.Profile;
import app.menu.LoadingScreen;
import app.menu.WidgetFactory;

import java.util.Random;

import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * Application root: holds shared fonts, colours, sounds and persisted counters as statics, so
 * screens read them through the class or through instance.
 */
public class MainGame extends Game {

	public static BitmapFont fontMain;
	public static BitmapFont fontTitle;
	public static BitmapFont fontBody;
	public static BitmapFont fontSmall;
	public static BitmapFont fontHeader;
	public static BitmapFont fontMoves;
	public static BitmapFont fontMovesSmall;
	public static BitmapFont fontScore;
	public static Color colorCream;
	public static Color colorDark;
	public static Color colorShadow;

	/**
	 * Default is 32; nothing in this class changes it.
	 */
	public static int cellSize = 32;

	/**
	 * Number of piece shapes Piece defines; spawnShape draws ids 1 to shapeCount.
	 */
	public static int shapeCount = 32;

	/**
	 * Virtual world size. Fonts, the loading layout and both cameras derive their sizes from these
	 * two values.
	 */
	public static final float WORLD_WIDTH = 720f;
	public static final float WORLD_HEIGHT = 1280f;

	/**
	 * Must exist before a LoadingScreen is built, because its constructor adds a group to this
	 * stage.
	 */
	public static Stage backgroundStage;
	/**
	 * Nothing in this class reads or changes it.
	 */
	public static float density = 2f;
	/**
	 * Set as the first step of create, so it is null before create runs.
	 */
	public static MainGame instance;

	/**
	 * These counters are statics, so every screen sees the same values; loadPrefs and savePrefs
	 * persist all of them except themeIndex.
	 */
	public static int openCount;
	public static int bestScore;
	public static int powerupCount;
	/**
	 * Never persisted, so it starts at 0 on each launch unless other code sets it.
	 */
	public static int themeIndex;
	public static long dailyTime;
	public static boolean musicMuted;
	public static boolean soundMuted;
	/**
	 * Null until create builds it.
	 */
	public static Random random;

	// ---------------- SOUND ----------------
	public static Sound touchSound;
	/**
	 * Each is made by Gdx.audio in create, not queued on assets, so dispose has to release each
	 * one by hand.
	 */
	public static Sound endSound;
	public static Sound objectTouchSound;
	public static Sound backSound;
	public static Sound placedSound;
	public static Sound rowColSound;
	public static Sound wrongSound;
	public static Music music;
	// --------------------------------------

	private Stage stage;
	/**
	 * Used only as backgroundStage's camera; it stays centred on the world, whatever the window
	 * size.
	 */
	private OrthographicCamera camera;
	/**
	 * Passed to the LoadingScreen, which queues and loads the textures on it; disposed last in
	 * dispose.
	 */
	public AssetManager assets = new AssetManager();
	/**
	 * May be null: create checks it before its single call.
	 */
	public Profile profile;

	// =======================================================
	// CONSTRUCTOR
	// =======================================================
	public MainGame(Profile profile) {
		// Only stores the profile; all other setup waits for create, which the backend calls once
		// the graphics context exists.
		this.profile = profile;
	}

	// =======================================================
	// PREFERENCES
	// =======================================================
	public static void loadPrefs() {
		// The store name and the keys below must match savePrefs exactly, or saved values come
		// back as the literal second arguments.
		Preferences prefs = Gdx.app.getPreferences("block mania");

		// On a null store the statics keep whatever they already held, which is 0 or false on a
		// first launch, not the defaults below.
		if (prefs == null) return;

		// themeIndex is neither read nor written here.
		openCount    = prefs.getInteger("open", 0);
		// Differs from the other counters: 10 here, not 0.
		powerupCount = prefs.getInteger("powerup", 10);
		// A missing key yields the second argument, so a new player starts with best 0, sound on
		// and dailyTime 0.
		bestScore    = prefs.getInteger("best", 0);
		soundMuted   = prefs.getBoolean("sound", false);
		// Defaults to true, so a new player starts with the music off;
		// RulesTest.loadPrefsDefaultsForANewPlayer asserts this.
		musicMuted   = prefs.getBoolean("music", true);
		dailyTime    = prefs.getLong("daily", 0L);
	}

	public static void savePrefs() {
		// Writes the same six keys loadPrefs reads. Nothing is persisted until the flush at the
		// end.
		Preferences prefs = Gdx.app.getPreferences("block mania");

		// The order of the puts does not matter; only the flush below writes them.
		prefs.putInteger("open", openCount);
		prefs.putInteger("best", bestScore);
		prefs.putInteger("powerup", powerupCount);
		prefs.putBoolean("sound", soundMuted);
		prefs.putBoolean("music", musicMuted);
		prefs.putLong("daily", dailyTime);

		prefs.flush();
	}

	// =======================================================
	// PAUSE / RESUME
	// =======================================================
	@Override
	public void pause() {
		super.pause();

		// While muted the track is left as it is, and the isPlaying check keeps pause from being
		// sent to a track that is not playing.
		if (!musicMuted && music.isPlaying())
			music.pause();

		// Persisting here, after super.pause(), keeps the stored counters current whenever this is
		// called.
		savePrefs();
	}

	@Override
	public void resume() {
		super.resume();

		// This check uses the musicMuted held in memory, because loadPrefs only runs afterwards;
		// the stored value cannot change the decision here.
		if (!musicMuted && !music.isPlaying())
			music.play();

		// Re-reads the store, so values saved in pause() come back with the same keys.
		loadPrefs();
	}

	// =======================================================
	// RESIZE
	// =======================================================
	@Override
	public void resize(int width, int height) {
		// The viewport is updated without centring its camera, so the camera is placed at the
		// world centre by hand; with ExtendViewport any extra world space the window adds is then
		// split evenly on both sides.
		stage.getViewport().update(width, height);
		// 360 and 640 are half of WORLD_WIDTH (720) and WORLD_HEIGHT (1280).
		stage.getCamera().position.x = 360f;
		stage.getCamera().position.y = 640f;
		stage.getCamera().update();
	}

	// =======================================================
	// DISPOSE
	// =======================================================
	@Override
	public void dispose() {
		super.dispose();
		// The stage is cleared before it is disposed. The sounds below must each be non-null, so
		// this assumes create() has already run.
		stage.clear();
		stage.dispose();

		endSound.dispose();
		touchSound.dispose();
		backSound.dispose();
		wrongSound.dispose();
		placedSound.dispose();
		objectTouchSound.dispose();
		rowColSound.dispose();
		music.dispose();
		backgroundStage.dispose();
		// Every font built in create must be listed here; a font left out of this array is never
		// disposed.
		for (BitmapFont font : new BitmapFont[] {fontMain, fontTitle, fontBody, fontSmall, fontScore, fontHeader, fontMoves, fontMovesSmall}) font.dispose();

		// Disposed last, after the stage whose actors use its textures.
		assets.dispose();
	}

	// =======================================================
	// CREATE
	// =======================================================
	@Override
	public void create() {
		// Assigned first: LoadingScreen later switches screens through instance.
		instance = this;
		// Counters are loaded before any screen exists, so the menu's first layout already sees
		// saved values such as powerupCount and the mute flags.
		MainGame.loadPrefs();

		// colorDark and colorShadow hold identical values, and LoadingScreen paints its background
		// with the same RGB.
		colorCream  = new Color(1.0f, 0.96862745f, 0.87058824f, 1.0f);
		colorDark   = new Color(0.25882354f, 0.22352941f, 0.19215687f, 1.0f);
		colorShadow = new Color(0.25882354f, 0.22352941f, 0.19215687f, 1.0f);

		// A null profile is allowed; the launcher passes a DesktopProfile and the tests pass a
		// recorder.
		if (instance.profile != null) {
			instance.profile.onScreenShown(false, true);
		}

		// Scales derive from WORLD_WIDTH, e.g. 0.001 * 720 = 0.72 and 0.003 * 720 = 2.16. These
		// fonts are built directly rather than queued on assets.
		fontMain = WidgetFactory.loadFont(LoadingScreen.ASSET_DIR + "cc.fnt", 0.001f * WORLD_WIDTH);
		fontTitle = WidgetFactory.loadFont(LoadingScreen.ASSET_DIR + "cc.fnt", 0.0018f * WORLD_WIDTH);
		fontBody = WidgetFactory.loadFont(LoadingScreen.ASSET_DIR + "cc.fnt", 0.0014f * WORLD_WIDTH);
		fontSmall = WidgetFactory.loadFont(LoadingScreen.ASSET_DIR + "cc.fnt", 0.0012f * WORLD_WIDTH);
		fontScore = WidgetFactory.loadFont(LoadingScreen.ASSET_DIR + "cc.fnt", 0.0017f * WORLD_WIDTH);
		fontHeader = WidgetFactory.loadFont(LoadingScreen.ASSET_DIR + "first.fnt", 0.003f * WORLD_WIDTH);
		fontMoves = WidgetFactory.loadFont(LoadingScreen.ASSET_DIR + "moves-export.fnt", 0.002f * WORLD_WIDTH);
		fontMovesSmall = WidgetFactory.loadFont(LoadingScreen.ASSET_DIR + "moves-export.fnt", 0.0015f * WORLD_WIDTH);

		// Paths are internal files; on a missing file newSound fails and create stops before any
		// stage exists.
		touchSound = Gdx.audio.newSound(Gdx.files.internal("sound/touch.ogg"));
		endSound = Gdx.audio.newSound(Gdx.files.internal("sound/end.ogg"));
		objectTouchSound = Gdx.audio.newSound(Gdx.files.internal("sound/objecttouch.ogg"));
		backSound = Gdx.audio.newSound(Gdx.files.internal("sound/back.wav"));
		placedSound = Gdx.audio.newSound(Gdx.files.internal("sound/placed.ogg"));
		rowColSound = Gdx.audio.newSound(Gdx.files.internal("sound/rowcol.ogg"));
		wrongSound = Gdx.audio.newSound(Gdx.files.internal("sound/wrong.ogg"));

		music = Gdx.audio.newMusic(Gdx.files.internal("sound/music.mp3"));
		// Looping is set here but playback is not started; in this class only resume calls play.
		music.setLooping(true);

		// stage and backgroundStage must both exist before the LoadingScreen at the end is built.
		stage = new Stage(new ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT));
		// Sizes the viewport to the world itself until the backend's first resize gives the real
		// window size.
		stage.getViewport().update((int) WORLD_WIDTH, (int) WORLD_HEIGHT);
		stage.getCamera().update();

		// A plain Stage whose viewport is kept, but whose camera is swapped below.
		backgroundStage = new Stage();

		// Ortho camera
		camera = new OrthographicCamera(WORLD_WIDTH, WORLD_HEIGHT);
		// Centring at half the viewport (360, 640) puts world point (0, 0) at the bottom-left of
		// the view.
		camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0.0f);
		camera.update();
		// From here on backgroundStage draws through this fixed 720 by 1280 camera.
		backgroundStage.getViewport().setCamera(camera);

		random = new Random();
		// Last step: LoadingScreen needs assets, stage and backgroundStage already set up.
		this.setScreen(new LoadingScreen(assets, stage));
	}

	// =======================================================

	@Override
	public void render() {
		// Game.render renders the current screen, so all per-frame work belongs to the screens.
		super.render();
	}
}
