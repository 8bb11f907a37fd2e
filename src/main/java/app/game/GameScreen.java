package app.game;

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

import app.menu.LoadingScreen;
import app.menu.WidgetFactory;

import java.util.Random;

import y1.a_2;

/**
 * Application root: holds shared fonts, colours, sounds and persisted counters as statics, so
 * screens read them through the class or through instance.
 */
public class GameScreen extends Game {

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
	 * Virtual world size. Fonts, the loading layout and both cameras derive their sizes from these
	 * two values.
	 */
	public static final float WORLD_WIDTH = 720f;
	public static final float WORLD_HEIGHT = 1280f;

	/**
	 * Must exist before a LoadingScreen is built, because its constructor adds a group to this
	 * stage.
	 */
	public static Stage stage2;
	public static float density = 2f;
	public static GameScreen instance;

	public static int openCount;
	public static int bestScore;
	public static int powerupCount;
	public static int launchCount;
	public static long dailyTime;
	public static boolean musicOn;
	public static boolean soundOn;
	public static Random random;

	// ---------------- SOUND ----------------
	public static Sound touchSound;
	public static Sound endSound;
	public static Sound objectTouchSound;
	public static Sound backSound;
	public static Sound placedSound;
	public static Sound rowColSound;
	public static Sound wrongSound;
	public static Music music;
	// --------------------------------------

	private Stage stage;
	private OrthographicCamera viewport;
	public AssetManager assets = new AssetManager();
	public Profile game;

	// =======================================================
	// CONSTRUCTOR
	// =======================================================
	public GameScreen(Profile game) {
		this.game = game;
	}

	// =======================================================
	// PREFERENCES
	// =======================================================
	public static void loadPrefs() {
		// The store name and the keys below must match savePrefs exactly, or saved values come
		// back as the literal second arguments.
		Preferences prefs = Gdx.a.getPreferences("block mania");

		if (prefs == null) return;

		// launchCount is neither read nor written here.
		openCount    = prefs.d("open", 0);
		// Differs from the other counters: 10 here, not 0.
		powerupCount = prefs.d("powerup", 10);
		bestScore    = prefs.d("best", 0);
		soundOn      = prefs.b("sound", false);
		musicOn      = prefs.b("music", true);
		dailyTime    = prefs.a("daily", 0L);
	}

	public static void savePrefs() {
		// Writes the same six keys loadPrefs reads. Nothing is persisted until the flush at the
		// end.
		Preferences prefs = Gdx.a.getPreferences("block mania");

		prefs.c("open", openCount);
		prefs.c("best", bestScore);
		prefs.c("powerup", powerupCount);
		prefs.f("sound", soundOn);
		prefs.f("music", musicOn);
		prefs.e("daily", dailyTime);

		prefs.flush();
	}

	// =======================================================
	// PAUSE / RESUME
	// =======================================================
	@Override
	public void a() {
		super.a();

		if (!musicOn && music.r())
			music.a();

		// Persisting here, after super.a(), keeps the stored counters current whenever this is
		// called.
		savePrefs();
	}

	@Override
	public void b() {
		super.b();

		if (!musicOn && !music.r())
			music.f();

		// Re-reads the store, so values saved in a() come back with the same keys.
		loadPrefs();
	}

	// =======================================================
	// RESIZE
	// =======================================================
	@Override
	public void resize(int width, int height) {
		stage.getViewport().p(width, height);
		// 360 and 640 are half of WORLD_WIDTH (720) and WORLD_HEIGHT (1280).
		stage.getCamera().a.c = 360f;
		stage.getCamera().a.d = 640f;
		stage.getCamera().c();
	}

	// =======================================================
	// DISPOSE
	// =======================================================
	@Override
	public void dispose() {
		super.dispose();
		// The stage is cleared before it is disposed. The sounds below must each be non-null, so
		// this assumes e() has already run.
		stage.clear();
		stage.dispose();

		endSound.dispose();
		touchSound.dispose();
		backSound.dispose();
		wrongSound.dispose();
		placedSound.dispose();
		objectTouchSound.dispose();
		rowColSound.dispose();

		// Disposed last, after the stage whose actors use its textures.
		assets.dispose();
	}

	// =======================================================
	// CREATE
	// =======================================================
	@Override
	public void e() {
		// Assigned first: LoadingScreen later switches screens through instance.
		instance = this;
		GameScreen.loadPrefs();

		// colorDark and colorShadow hold identical values, and LoadingScreen paints its background
		// with the same RGB.
		colorCream  = new Color(1.0f, 0.96862745f, 0.87058824f, 1.0f);
		colorDark   = new Color(0.25882354f, 0.22352941f, 0.19215687f, 1.0f);
		colorShadow = new Color(0.25882354f, 0.22352941f, 0.19215687f, 1.0f);

		if (instance.game != null) {
			instance.game.init(false, true);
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

		touchSound = Gdx.c.d(Gdx.e.b("sound/touch.ogg"));
		endSound = Gdx.c.d(Gdx.e.b("sound/end.ogg"));
		objectTouchSound = Gdx.c.d(Gdx.e.b("sound/objecttouch.ogg"));
		backSound = Gdx.c.d(Gdx.e.b("sound/back.wav"));
		placedSound = Gdx.c.d(Gdx.e.b("sound/placed.ogg"));
		rowColSound = Gdx.c.d(Gdx.e.b("sound/rowcol.ogg"));
		wrongSound = Gdx.c.d(Gdx.e.b("sound/wrong.ogg"));

		music = Gdx.c.c(Gdx.e.b("sound/music.mp3"));
		music.setLooping(true);

		// stage and stage2 must both exist before the LoadingScreen at the end is built.
		stage = new Stage(new a_2(WORLD_WIDTH, WORLD_HEIGHT));
		stage.getViewport().p((int) WORLD_WIDTH, (int) WORLD_HEIGHT);
		stage.getCamera().c();

		stage2 = new Stage();

		// Ortho camera
		viewport = new OrthographicCamera(WORLD_WIDTH, WORLD_HEIGHT);
		viewport.a.l(viewport.j / 2f, viewport.k / 2f, 0.0f);
		viewport.c();
		stage2.getViewport().setCamera(viewport);

		random = new Random();
		// Last step: LoadingScreen needs assets, stage and stage2 already set up.
		this.setScreen(new LoadingScreen(assets, stage));
	}

	// =======================================================

	@Override
	public void f() {
		super.f();
	}
}
