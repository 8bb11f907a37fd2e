/*
 * Checks each player-facing feature end to end on the Harness: starts MainGame, renders frames,
 * taps or drags actors found by name, then checks the grid, score, labels, MainGame's static
 * counters and calls on the mocked app, net, music and sounds. Each test gets a fresh temporary
 * preference directory, so the loadPrefs in start resets the static counters to their defaults,
 * e.g. powerupCount to 10. Waits are counted in frames of 1/30 second, so animations run for that
 * many frames before the asserts.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import app.MainGame;
import app.menu.LoadingScreen;
import app.menu.MenuScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job in JOBS.md, through MainGame as the launcher starts it. */
class JobsTest {
	@TempDir
	File dir;
	Harness h;

	@BeforeEach
	void setUp() {
		// A new Harness per test, on that test's own temporary directory.
		h = new Harness(dir);
	}

	@Test
	void startLoadsEveryTextureWithAClimbingPercentageThenShowsTheMenu() {
		h.start();
		LoadingScreen loading = (LoadingScreen) h.game.getScreen();
		Set<String> seen = new LinkedHashSet<>();
		// Keeps each distinct percentage text until the screen changes; the 200 cap stops the loop
		// if the screen never does.
		while (h.game.getScreen() == loading && seen.size() < 200) {
			h.game.render();
			seen.add(loading.percentLabel.getText().toString());
		}
		h.frames(1);
		// More than two distinct texts shows the percentage passed through intermediate values,
		// not only its start and end.
		assertTrue(seen.size() > 2, seen.toString());
		assertTrue(seen.contains("100%"), seen.toString());
		assertTrue(h.game.getScreen() instanceof MenuScreen);
		for (String name : LoadingScreen.TEXTURE_NAMES) assertTrue(h.game.assets.isLoaded("mania/" + name, Texture.class), name);
	}

	@Test
	void menuShowsPlaySoundMusicRateDailyAndExit() {
		h.start().toMenu();
		// "son" and "moff" are expected because a new player has sound on and music off.
		for (String name : new String[] {"play", "son", "moff", "rate", "daily", "Exit"}) assertNotNull(h.find(name), name);
	}

	@Test
	void playShowsTheEmptyBoardHeaderAndThreePiecesInTheTray() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		assertTrue(h.game.getScreen() == gs);
		assertEquals(0, Harness.filled());
		assertEquals(10, Harness.grid().length);
		assertEquals("0", gs.scoreLabel.getText().toString());
		// "10" is powerupCount's default for a new player.
		assertEquals("10", gs.deleteLabel.getText().toString());
		assertNotNull(h.find("back"));
		List<Piece> tray = Harness.tray();
		assertEquals(3, tray.size());
		for (Piece p : tray) assertEquals(p.homeX, p.getX(), 0.01f);
		// The board background takes the colour at themeIndex in the warm palette.
		assertEquals(Palette.warmColors[MainGame.themeIndex], gs.background.getColor());
	}

	@Test
	void draggingAPieceOntoTheBoardPlacesItScoresAndBringsANewPiece() {
		h.start().toGame();
		Piece p = Harness.tray().get(0);
		// The piece's first cell should land on row 5, column 3, where the grid then holds the
		// piece's shapeId.
		Vector2 drop = Harness.cellDrop(5, 3);
		h.drag(p, drop.x, drop.y);
		h.frames(1.5f);
		assertEquals(p.shapeId, Harness.grid()[5][3]);
		assertEquals(Harness.cells(p), Harness.filled());
		// Ten points per placed cell, e.g. a four-cell piece scores 40.
		assertEquals(10 * Harness.cells(p), Harness.score());
		assertEquals(String.valueOf(10 * Harness.cells(p)), GameScreen.current.scoreLabel.getText().toString());
		// The tray still holds three pieces, but a new one has replaced the placed one.
		assertEquals(3, Harness.tray().size());
		assertTrue(!Harness.tray().contains(p));
	}

	@Test
	void aFullRowClearsAndScoresTenPerCell() {
		h.start().toGame();
		Piece p = Harness.tray().get(0);
		// Fills every cell of row 9 that the piece's first row leaves empty, so the drop at (9, 0)
		// completes the row.
		for (int j = 0; j < 10; j++) if (j >= p.shape[0].length || p.shape[0][j] == 0) Harness.fill(9, j);
		Vector2 drop = Harness.cellDrop(9, 0);
		h.drag(p, drop.x, drop.y);
		h.frames(2);
		for (int j = 0; j < 10; j++) assertEquals(0, Harness.grid()[9][j]);
		// Only the piece's cells outside its first row remain, e.g. {1,1,1},{0,0,1} leaves 1.
		assertEquals(Harness.cells(p) - java.util.Arrays.stream(p.shape[0]).sum(), Harness.filled());
		// 10 per placed cell plus 100 for the ten cleared cells, e.g. a four-cell piece gives 140.
		assertEquals(10 * Harness.cells(p) + 100, Harness.score());
	}

	@Test
	void whenNoPieceFitsTheGameOverPanelShowsScoreAndBestAndHomeGoesToTheMenu() {
		h.start().toGame();
		// Fills the whole board, then discards a tray piece through delete mode; once its
		// replacement arrives no tray piece fits, which ends the game.
		for (int[] row : Harness.grid()) java.util.Arrays.fill(row, 1);
		h.tap(GameScreen.current.deleteButton);
		h.frames(0.5f);
		h.tap(Harness.tray().get(0));
		h.frames(1.5f);
		Group panel = GameScreen.current.overlayGroup;
		assertNotNull(panel);
		// The score shown is "0", because nothing was placed.
		for (String text : new String[] {"GAME", "OVER", "SCORE", "BEST", "0"}) assertTrue(Harness.hasLabel(panel, text), text);
		assertTrue(h.profileCalls.contains("over"));
		h.tap(panel.findActor("home"));
		h.frames(1);
		assertTrue(h.game.getScreen() instanceof MenuScreen);
	}

	@Test
	void deleteDiscardsTheTappedPieceAndSpendsOnePowerup() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		// The first tap opens the delete overlay; after it, tapping a tray piece discards it.
		h.tap(gs.deleteButton);
		h.frames(0.5f);
		assertNotNull(gs.overlayGroup);
		Piece p = Harness.tray().get(1);
		h.tap(p);
		h.frames(1);
		assertNull(gs.overlayGroup);
		assertTrue(!Harness.tray().contains(p));
		assertEquals(3, Harness.tray().size());
		// One powerup spent: 10 becomes 9.
		assertEquals(9, MainGame.powerupCount);
		assertEquals("9", gs.deleteLabel.getText().toString());
		h.tap(gs.deleteButton);
		// Here the piece is tapped straight after the button, with no frames between.
		h.tap(Harness.tray().get(0));
		h.frames(1);
		assertNull(gs.overlayGroup, "a piece tapped while the button squashes is discarded, no overlay follows");
		assertEquals(8, MainGame.powerupCount);
	}

	@Test
	void retryStartsANewGameWithNewPiecesAndTheOtherTheme() {
		h.start().toGame();
		GameScreen old = GameScreen.current;
		// A non-zero score first, so the reset to 0 after retry shows a new game.
		Harness.setScore(40);
		List<Piece> oldTray = Harness.tray();
		Color oldTheme = old.background.getColor();
		h.tap(old.retryButton);
		h.frames(1.5f);
		assertNotSame(old, GameScreen.current);
		assertTrue(h.game.getScreen() == GameScreen.current);
		assertEquals(0, Harness.score());
		assertEquals(3, Harness.tray().size());
		for (Piece p : Harness.tray()) assertTrue(!oldTray.contains(p));
		// The retry background must differ from the old game's theme colour.
		assertTrue(!oldTheme.equals(GameScreen.current.background.getColor()));
	}

	@Test
	void backAsksToEndTheGameAndYesGoesToTheMenu() {
		h.start().toGame();
		h.tap(h.find("back"));
		h.frames(1);
		// popupGroup is private, so it is read by reflection.
		Group popup = (Group) Harness.get(GameScreen.current, "popupGroup");
		assertTrue(Harness.hasLabel(popup, "End Current Progress ?"));
		h.tap(popup.findActor("Yes"));
		h.frames(1.5f);
		assertTrue(h.game.getScreen() instanceof MenuScreen);
	}

	@Test
	void exitAsksAndYesExitsTheApplication() {
		h.start().toMenu();
		h.tap(h.find("Exit"));
		h.frames(1);
		assertTrue(Harness.hasLabel((Group) h.find("Yes").getParent(), "Do You Want To Exit ?"));
		h.tap(h.find("Yes"));
		h.frames(1);
		// Exit goes through Gdx.app, which is the mock here.
		verify(h.app).exit();
	}

	@Test
	void soundIconMutesAndUnmutesTheEffects() {
		h.start().toMenu();
		// Muting switches the icon to "soff", drawn in grey.
		h.tap(h.find("son"));
		h.frames(0.5f);
		assertTrue(MainGame.soundMuted);
		assertEquals(Color.GRAY, h.find("soff").getColor());
		// Forgets touchSound plays from earlier taps, so only the next tap is counted.
		clearInvocations(MainGame.touchSound);
		h.tap(h.find("soff"));
		// The tap is checked before any frame is rendered, while soundMuted is still true, so no
		// click sound plays.
		verify(MainGame.touchSound, never()).play();
		h.frames(0.5f);
		assertTrue(!MainGame.soundMuted);
		assertEquals(Color.WHITE, h.find("son").getColor());
		h.tap(h.find("son"));
		// After unmuting, a tap plays the click exactly once.
		verify(MainGame.touchSound).play();
	}

	@Test
	void musicIconPlaysAndPausesTheMusic() {
		h.start().toMenu();
		// The music starts muted for a new player, so its off icon shows in grey.
		assertEquals(Color.GRAY, h.find("moff").getColor());
		h.tap(h.find("moff"));
		h.frames(0.5f);
		verify(h.music).play();
		assertTrue(!MainGame.musicMuted);
		assertEquals(Color.WHITE, h.find("mon").getColor());
		// The mock reports false by default; the game pauses only a playing track, so it is
		// stubbed to true.
		when(h.music.isPlaying()).thenReturn(true);
		h.tap(h.find("mon"));
		h.frames(0.5f);
		verify(h.music).pause();
		assertEquals(Color.GRAY, h.find("moff").getColor());
	}

	@Test
	void rateIconOpensTheProfilesRatePage() {
		h.start().toMenu();
		h.tap(h.find("rate"));
		h.frames(0.5f);
		// The menu passes the profile's getRateUrl text to Gdx.net.openURI.
		verify(h.net).openURI("rate-page");
	}

	@Test
	void dailyRewardGrantsTwoToSixPowerupsThenSaysNextDay() {
		h.start().toMenu();
		h.tap(h.find("daily"));
		h.frames(0.5f);
		// powerupCount starts at 10, so the difference is the reward, which must be between 2 and
		// 6.
		int got = MainGame.powerupCount - 10;
		assertTrue(got >= 2 && got <= 6, "" + got);
		// dailyTime is set to the claim time, within 5 seconds of now.
		assertTrue(System.currentTimeMillis() - MainGame.dailyTime < 5000);
		Group menu = h.find("daily").getParent();
		assertTrue(Harness.hasLabel(menu, "you got " + got + " powerups"));
		h.frames(2);
		assertTrue(Harness.hasLabel(menu, "available on next day"));
		h.tap(h.find("daily"));
		h.frames(2.5f);
		// The second tap comes after the claim, so the count must not change.
		assertEquals(10 + got, MainGame.powerupCount, "a second tap grants nothing");
	}

	@Test
	void countersAreSavedOnPauseAndReadBackOnStartAndResume() {
		h.start();
		MainGame.openCount = 4;
		MainGame.bestScore = 120;
		MainGame.powerupCount = 3;
		MainGame.soundMuted = true;
		MainGame.musicMuted = false;
		MainGame.dailyTime = 77L;
		// pause saves the counters; bestScore and powerupCount are zeroed afterwards so that
		// resume must read them back.
		h.game.pause();
		MainGame.bestScore = 0;
		MainGame.powerupCount = 0;
		h.game.resume();
		assertEquals(120, MainGame.bestScore);
		assertEquals(3, MainGame.powerupCount);
		// A new Harness on the same directory starts with an empty cache, so these values come
		// from the file flushed by pause.
		new Harness(dir).start();
		assertEquals(4, MainGame.openCount);
		assertEquals(120, MainGame.bestScore);
		assertEquals(3, MainGame.powerupCount);
		assertTrue(MainGame.soundMuted);
		assertTrue(!MainGame.musicMuted);
		assertEquals(77L, MainGame.dailyTime);
		assertTrue(new File(dir, "block mania").isFile());
	}

	@Test
	void profileIsToldOfEachScreenShown() {
		h.start().toGame();
		// MainGame.create makes one of these calls; the other two come from the screens reached by
		// toGame, each with the same arguments.
		assertEquals(List.of("shown false true", "shown false true", "shown false true"), h.profileCalls);
	}
}
