/*
 * Runs the real MainGame in tests with no window by putting mocks and headless libGDX parts into
 * the Gdx statics before start creates the game. Preferences are real HeadlessPreferences files
 * under the given directory, cached per name, so one run shares a single object per store and a
 * new Harness on the same directory reads what was flushed there. Input enters through the
 * processor the game installs with Gdx.input.setInputProcessor, which the mock captures; tap and
 * drag turn actor or stage points into screen coordinates and feed touch events to it. The static
 * helpers read GameScreen's private fields by reflection, so they work only while
 * GameScreen.current is set.
 */
package game;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import app.MainGame;
import app.game.Profile;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the real MainGame on libGDX's headless pieces, as the desktop launcher would: a 360 x 800
 * screen, GL mocked, input sent through the processor the screens install.
 */
class Harness {
	/**
	 * Records each profile callback as text, either "shown <first> <second>" or "over", in call
	 * order.
	 */
	final List<String> profileCalls = new ArrayList<>();
	/**
	 * Kept as a field so tests can verify calls such as exit on it.
	 */
	final Application app = mock(Application.class);
	final Net net = mock(Net.class);
	final Music music = mock(Music.class);
	final File prefsDir;
	/**
	 * Null until the game calls setInputProcessor; tap, drag and stage all fail before that.
	 */
	InputProcessor processor;
	MainGame game;
	/**
	 * One Preferences object per store name, so a load that follows a save in the same run sees
	 * the same in-memory values.
	 */
	private final Map<String, Preferences> prefs = new HashMap<>();

	Harness(File prefsDir) {
		this.prefsDir = prefsDir;
		// Loads libGDX's native libraries, which real image and font decoding needs even though GL
		// is mocked.
		GdxNativesLoader.load();
		Gdx.app = app;
		when(app.getType()).thenReturn(Application.ApplicationType.HeadlessDesktop);
		when(app.getPreferences(anyString())).thenAnswer(i -> prefs.computeIfAbsent(i.getArgument(0),
				n -> new HeadlessPreferences(new HeadlessFileHandle(new File(prefsDir, n), Files.FileType.Absolute))));
		Gdx.files = new HeadlessFiles();
		Gdx.net = net;
		Audio audio = mock(Audio.class);
		// Each newSound returns a fresh mock, so tests can verify one sound without counting plays
		// of another.
		when(audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
		// Every newMusic returns the same mock, so tests can stub its isPlaying and verify play
		// and pause on it.
		when(audio.newMusic(any())).thenReturn(music);
		Gdx.audio = audio;
		Graphics graphics = mock(Graphics.class);
		// Window and back buffer both report 360 by 800, the size the desktop launcher opens.
		when(graphics.getWidth()).thenReturn(360);
		when(graphics.getHeight()).thenReturn(800);
		when(graphics.getBackBufferWidth()).thenReturn(360);
		when(graphics.getBackBufferHeight()).thenReturn(800);
		// A fixed delta of 1/30 second makes each render advance game time by that much, which is
		// what frames(seconds) relies on.
		when(graphics.getDeltaTime()).thenReturn(1 / 30f);
		Gdx.graphics = graphics;
		Input input = mock(Input.class);
		// Keeps whatever processor the game installs last, so events always go to the current
		// screen's input.
		doAnswer(i -> processor = i.getArgument(0)).when(input).setInputProcessor(any());
		Gdx.input = input;
		GL20 gl = mock(GL20.class);
		// ShaderProgram checks these handles and the compile and link flags; returning 1 and
		// writing 1 makes the mocked GL report success, so batches can be built.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = Gdx.gl20 = gl;
	}

	/** Creates the game as the backend does: create, then resize to the window. */
	Harness start() {
		// The profile only records calls; getRateUrl's text is what the rate tests expect openURI
		// to receive.
		game = new MainGame(new Profile() {
			@Override public void onScreenShown(boolean first, boolean second) { profileCalls.add("shown " + first + " " + second); }
			@Override public String getRateUrl() { return "rate-page"; }
			@Override public void onGameOver() { profileCalls.add("over"); }
		});
		// Same order as the backend: create first, then resize to the window size.
		game.create();
		game.resize(360, 800);
		return this;
	}

	/** Renders frames until the loading is done and the menu has faded in. */
	Harness toMenu() {
		// A 20 second wall-clock limit: if the menu never appears the loop gives up and later
		// asserts fail instead of the test hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!(game.getScreen() instanceof app.menu.MenuScreen) && System.currentTimeMillis() < end) game.render();
		return frames(1);
	}

	Harness toGame() {
		toMenu();
		// "play" is the name the menu gives its play button.
		tap(find("play"));
		return frames(2);
	}

	Harness frames(float seconds) {
		// Renders seconds * 30 frames, e.g. frames(1.5f) renders 45 frames, which is 1.5 seconds
		// at the fixed delta.
		for (int i = 0; i < seconds * 30; i++) game.render();
		return this;
	}

	Stage stage() {
		// The installed processor must be an InputMultiplexer; the first Stage in it is taken as
		// the screen's stage.
		for (InputProcessor p : ((InputMultiplexer) processor).getProcessors()) if (p instanceof Stage) return (Stage) p;
		throw new AssertionError("no stage");
	}

	Actor find(String name) {
		return stage().getRoot().findActor(name);
	}

	Vector2 screen(Actor a, float x, float y) {
		// Local to stage, then stage to screen; the second step flips y, because screen y grows
		// downward.
		return stage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(x, y)));
	}

	Vector2 screen(float stageX, float stageY) {
		return stage().stageToScreenCoordinates(new Vector2(stageX, stageY));
	}

	/** A finger tap on the middle of the actor. */
	void tap(Actor a) {
		// Down and up at the same point with pointer 0 and button 0, with no frame rendered
		// between them.
		Vector2 p = screen(a, a.getWidth() / 2, a.getHeight() / 2);
		processor.touchDown((int) p.x, (int) p.y, 0, 0);
		processor.touchUp((int) p.x, (int) p.y, 0, 0);
	}

	/** Presses on the actor, drags the finger to the stage point and lets go there. */
	void drag(Actor from, float stageX, float stageY) {
		Vector2 p = screen(from, from.getWidth() / 2, from.getHeight() / 2);
		processor.touchDown((int) p.x, (int) p.y, 0, 0);
		Vector2 to = screen(stageX, stageY);
		// One move at the midpoint comes before the move to the target, so listeners see the drag
		// in two steps.
		processor.touchDragged((int) ((p.x + to.x) / 2), (int) ((p.y + to.y) / 2), 0);
		processor.touchDragged((int) to.x, (int) to.y, 0);
		processor.touchUp((int) to.x, (int) to.y, 0, 0);
	}

	/** The stage point where a piece must be let go to land its first cell on the grid cell. */
	static Vector2 cellDrop(int row, int col) {
		// x is the left edge of column col after col + 1 spacings, and y is the top edge of row
		// row, going down from gridOriginY; row 0 is the top row.
		float x = GameScreen.gridOriginX + GameScreen.cellSpacing * (col + 1) + col * GameScreen.cellSize;
		float y = GameScreen.gridOriginY - GameScreen.cellSpacing * (row + 1) - row * GameScreen.cellSize;
		// Returns the cell centre, e.g. for (0, 0): gridOriginX + cellSpacing + cellSize / 2
		// across, gridOriginY - cellSpacing - cellSize / 2 down.
		return new Vector2(x + GameScreen.cellSize / 2, y - GameScreen.cellSize / 2);
	}

	static List<Piece> tray() {
		List<Piece> pieces = new ArrayList<>();
		// Only Piece children of shapeGroup count; other actors in the group are skipped.
		for (Actor a : ((Group) get(GameScreen.current, "shapeGroup")).getChildren()) if (a instanceof Piece) pieces.add((Piece) a);
		return pieces;
	}

	static int[][] grid() {
		return (int[][]) get(GameScreen.current, "grid");
	}

	static int cells(Piece p) {
		int n = 0;
		// Sums the shape's entries, so it equals the number of cells when entries are 0 or 1.
		for (int[] row : p.shape) for (int c : row) n += c;
		return n;
	}

	static int filled() {
		int n = 0;
		// Counts every cell with a value above 0, whatever shape id it holds.
		for (int[] row : grid()) for (int c : row) if (c > 0) n++;
		return n;
	}

	static int score() {
		return (Integer) get(GameScreen.current, "score");
	}

	/** Puts a placed block on the cell, as placeShape leaves it. */
	static void fill(int row, int col) {
		grid()[row][col] = 1;
		Block b = new Block(TextureLoader.loadTexture("mania/0.png"), null, 0, 0);
		b.rowIndex = row;
		b.colIndex = col;
		// Names the block by row then column, e.g. fill(9, 3) gives "93".
		b.setName("" + row + col);
		((Group) get(GameScreen.current, "blockGroup")).addActor(b);
	}

	static boolean hasLabel(Group group, String text) {
		for (Actor a : group.getChildren()) if (a instanceof Label && ((Label) a).getText().toString().trim().equals(text)) return true;
		return false;
	}

	static void setScore(int score) {
		try {
			// Writes the private score field directly; the score label is not updated by this.
			field(GameScreen.current, "score").set(GameScreen.current, score);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass throws, which the callers turn into an AssertionError.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
