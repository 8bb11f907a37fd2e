/*
 * Tests the rules behind the jobs by calling GameScreen methods directly on a running game: fit
 * checks, line clearing, game-over detection, position clamping, drop handling, delete mode, best
 * score, preference defaults, back-key popups and when the daily reward appears. State is set up
 * by writing the grid, score and MainGame statics straight through Harness helpers, and frames are
 * then rendered so animations can finish. Rows count down from the top, and a piece's first shape
 * row sits on the target row with each later row one row above it.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import app.MainGame;
import app.menu.MenuScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import java.io.File;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and branches the jobs rest on. */
class RulesTest {
	@TempDir
	File dir;
	Harness h;

	@BeforeEach
	void setUp() {
		h = new Harness(dir);
	}

	static Piece piece(int shapeId) {
		// The piece gets its own Group, never added to a stage; only its shapeId matters to the
		// fit checks.
		return new Piece(shapeId, TextureLoader.loadTexture("mania/0.png"), -1, -1, Color.WHITE, 0, 0,
				GameScreen.cellSize, GameScreen.cellSize, 1, new Group(), 100);
	}

	static void fillAll() {
		// Marks every cell filled without adding Block actors, which is enough for the grid-only
		// fit checks.
		for (int[] row : Harness.grid()) Arrays.fill(row, 1);
	}

	@Test
	void canFitAtKeepsTheShapeOnTheBoardAndOffFilledCells() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		Piece bar = piece(8); // two rows of three
		// At row 0 the bar's second row would fall on row -1.
		assertFalse(gs.canFitAt(0, 0, bar), "upper rows above the board");
		assertTrue(gs.canFitAt(1, 0, bar));
		// At (9, 7) the bar covers rows 8 and 9 and columns 7 to 9; one column further would reach
		// column 10.
		assertTrue(gs.canFitAt(9, 7, bar));
		assertFalse(gs.canFitAt(9, 8, bar), "past the right edge");
		Harness.grid()[8][9] = 1;
		assertFalse(gs.canFitAt(9, 7, bar), "on a filled cell");
		Piece hook = piece(12); // {1,1,1},{0,0,1}: its hole may lie on a filled cell
		Harness.grid()[8][7] = 1;
		Harness.grid()[8][9] = 0;
		// The hook's second row has a cell only in its last column, so (8, 7) may be filled while
		// (8, 9) must be empty.
		assertTrue(gs.canFitAt(9, 7, hook));
	}

	@Test
	void canPlaceAnywhereFindsTheLastFreeCellsOnANearlyFullBoard() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		fillAll();
		Harness.grid()[0][0] = 0;
		// With only (0, 0) free, shape 1 must fit and shape 4 must not; freeing (0, 1) as well
		// lets shape 4 fit, while shape 2 still fits nowhere.
		assertTrue(gs.canPlaceAnywhere(piece(1)));
		assertFalse(gs.canPlaceAnywhere(piece(4)));
		Harness.grid()[0][1] = 0;
		assertTrue(gs.canPlaceAnywhere(piece(4)));
		assertFalse(gs.canPlaceAnywhere(piece(2)));
	}

	@Test
	void aFullRowAndColumnCrossingClearNineteenBlocksForTwentyKeys() {
		h.start().toGame();
		for (int i = 0; i < 10; i++) {
			Harness.fill(9, i);
			// Row 9 and column 0 become full and cross at (9, 0); row 4 gets columns 0 to 8, with
			// column 9 left as a gap.
			if (i < 9) Harness.fill(i, 0);
		}
		for (int j = 1; j < 9; j++) Harness.fill(4, j);
		GameScreen.current.clearCompletedLines();
		// 20 keys for 10 row cells plus 10 column cells, but (9, 0) is shared, so 19 distinct
		// blocks clear.
		assertEquals(20, GameScreen.filledCells.size());
		assertEquals(19, GameScreen.cellsToClear.size());
		h.frames(2);
		// 200 is 10 points per key, the crossing cell counting twice.
		assertEquals(200, Harness.score());
		for (int i = 0; i < 10; i++) {
			assertEquals(0, Harness.grid()[9][i]);
			assertEquals(0, Harness.grid()[i][0]);
		}
		for (int j = 1; j < 9; j++) assertEquals(1, Harness.grid()[4][j], "a row with a gap stays");
		assertEquals(4, Harness.tray().size(), "a new piece after the clear");
	}

	@Test
	void gameOverComesOnlyWhenNoTrayPieceFitsAfterAPieceArrives() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		fillAll();
		// A free 3 by 3 corner is where the tray's pieces are expected to fit, so no game over
		// follows.
		for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) Harness.grid()[r][c] = 0;
		gs.arrangeShapes(true);
		h.frames(1);
		assertNull(gs.overlayGroup);
		assertEquals(Touchable.enabled, ((Group) Harness.get(gs, "shapeGroup")).getTouchable());
		fillAll();
		gs.arrangeShapes(true);
		h.frames(1);
		// With the board full no tray piece fits, so the game-over overlay appears and input
		// locks.
		assertNotNull(gs.overlayGroup);
		assertTrue(gs.inputLocked);
	}

	@Test
	void clampShapePositionKeepsThePieceInsideTheWorld() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		Piece p = Harness.tray().get(0);
		Vector2 low = new Vector2(-5, -5);
		gs.clampShapePosition(p, low);
		// Below zero clamps to 0 on both axes.
		assertEquals(new Vector2(0, 0), low);
		Vector2 high = new Vector2(MainGame.WORLD_WIDTH, MainGame.WORLD_HEIGHT);
		gs.clampShapePosition(p, high);
		assertEquals(MainGame.WORLD_WIDTH - p.extent.x, high.x, 0.001f);
		// The top limit lets the piece stand a quarter cell above the world edge; the piece itself
		// is moved to the clamped point as well.
		assertEquals(MainGame.WORLD_HEIGHT - p.extent.y + GameScreen.cellSize / 4, high.y, 0.001f);
		assertEquals(high.x, p.getX(), 0.001f);
		Vector2 inside = new Vector2(100, 200);
		gs.clampShapePosition(p, inside);
		assertEquals(new Vector2(100, 200), inside);
	}

	@Test
	void aDropWhereNothingFitsSendsThePieceBackAndOnlyADragSoundsWrong() {
		h.start().toGame();
		Piece p = Harness.tray().get(0);
		// (300, 1250) is near the top of the 1280 world, where no piece can land.
		h.drag(p, 300, 1250);
		h.frames(0.5f);
		assertEquals(p.homeX, p.getX(), 0.01f);
		assertEquals(p.homeY, p.getY(), 0.01f);
		assertEquals(0, Harness.filled());
		verify(MainGame.wrongSound).play();
		Piece q = Harness.tray().get(1);
		h.tap(q);
		// verify checks for exactly one play, so this shows the tap added no second wrong sound.
		verify(MainGame.wrongSound).play();
		assertEquals(q.homeX, q.getX(), 0.01f);
	}

	@Test
	void aPieceDraggedByAnotherBlockLandsWithItsFirstCellOnTheCell() {
		h.start().toGame();
		Piece p = Harness.tray().stream().filter(x -> !x.blocks.isEmpty()).findFirst().get();
		Block b = p.blocks.get(p.blocks.size() - 1);
		Vector2 drop = Harness.cellDrop(5, 3);
		// Dragging by the piece's last block, the target is moved by that block's offset so the
		// first cell still lands on (5, 3).
		h.drag(b, drop.x + b.offsetX, drop.y + b.offsetY);
		h.frames(1);
		assertEquals(p.shapeId, Harness.grid()[5][3]);
		assertEquals(Harness.cells(p), Harness.filled());
	}

	@Test
	void deleteDoesNothingWithoutPowerupsAndTheCrossClosesWithoutSpending() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		MainGame.powerupCount = 0;
		// With no powerups the button opens nothing and leaves input free.
		h.tap(gs.deleteButton);
		h.frames(0.5f);
		assertNull(gs.overlayGroup);
		assertFalse(gs.inputLocked);
		MainGame.powerupCount = 2;
		h.tap(gs.deleteButton);
		h.frames(0.5f);
		// The overlay's second child is the cross that closes it.
		h.tap(gs.overlayGroup.getChildren().get(1));
		h.frames(0.5f);
		assertNull(gs.overlayGroup);
		assertEquals(2, MainGame.powerupCount);
		assertEquals(3, Harness.tray().size());
		assertEquals(Touchable.enabled, gs.deleteButton.getTouchable());
	}

	@Test
	void gameOverKeepsANewBestScoreAndItsRetryStartsANewGame() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		MainGame.bestScore = 500;
		Harness.setScore(120);
		gs.showGameOver();
		// 120 does not beat 500, so best stays 500.
		assertEquals(500, MainGame.bestScore);
		gs.overlayGroup.remove();
		// The overlay is removed and cleared by hand before the second call.
		gs.overlayGroup = null;
		MainGame.bestScore = 50;
		gs.showGameOver();
		// With best at 50, the score of 120 becomes the new best and is shown.
		assertEquals(120, MainGame.bestScore);
		assertTrue(Harness.hasLabel(gs.overlayGroup, "120"));
		h.frames(1);
		h.tap(gs.overlayGroup.findActor("next"));
		h.frames(1.5f);
		assertTrue(h.game.getScreen() instanceof GameScreen && GameScreen.current != gs);
		assertEquals(0, Harness.score());
	}

	@Test
	void loadPrefsDefaultsForANewPlayer() {
		h.start();
		// Fresh directory, so these are loadPrefs' own defaults.
		assertEquals(10, MainGame.powerupCount);
		assertTrue(MainGame.musicMuted);
		assertFalse(MainGame.soundMuted);
		assertEquals(0, MainGame.bestScore);
		assertEquals(0L, MainGame.dailyTime);
	}

	@Test
	void backKeysOpenTheQuitPopupOnlyWhileInputIsFreeAndNotReenablesBack() {
		h.start().toGame();
		GameScreen gs = GameScreen.current;
		h.tap(gs.deleteButton);
		h.frames(0.5f);
		h.processor.keyDown(Input.Keys.ESCAPE);
		h.frames(1);
		// In delete mode input is locked, so ESCAPE opens no popup.
		assertNull(Harness.get(gs, "popupGroup"), "locked in delete mode");
		h.tap(gs.overlayGroup.getChildren().get(1));
		h.frames(0.5f);
		h.tap(h.find("back"));
		h.frames(1);
		Group popup = (Group) Harness.get(gs, "popupGroup");
		h.tap(popup.findActor("Not"));
		h.frames(1);
		assertNull(Harness.get(gs, "popupGroup"));
		assertFalse(gs.inputLocked);
		h.tap(h.find("back"));
		h.frames(1);
		assertNotNull(Harness.get(gs, "popupGroup"), "Back works again after Not");
		h.tap(((Group) Harness.get(gs, "popupGroup")).findActor("Not"));
		h.frames(1);
		// BACKSPACE opens the popup just as the Back button does.
		h.processor.keyDown(Input.Keys.BACKSPACE);
		h.frames(1);
		assertNotNull(Harness.get(gs, "popupGroup"), "and so does Backspace");
	}

	@Test
	void exitPopupOpensOnEscapeAndRateOrNotCloseIt() {
		h.start().toMenu();
		h.processor.keyDown(Input.Keys.ESCAPE);
		h.frames(1);
		// Rate opens the rate page and closes the exit popup without exiting.
		h.tap(h.find("Rate"));
		h.frames(1);
		verify(h.net).openURI("rate-page");
		assertNull(h.find("Rate"));
		// The Android BACK key opens the exit popup again.
		h.processor.keyDown(Input.Keys.BACK);
		h.frames(1);
		h.tap(h.find("Not"));
		h.frames(1);
		assertNull(h.find("Not"));
		verify(h.app, never()).exit();
		assertTrue(h.game.getScreen() instanceof MenuScreen);
	}

	@Test
	void dailyRewardIsHiddenWithinADayOfTheLastClaim() {
		h.start();
		// 23 hours before now, i.e. 82,800,000 ms; the 1000L keeps the product in long. It is set
		// before toMenu, so the menu is built with it.
		MainGame.dailyTime = System.currentTimeMillis() - 1000L * 3600 * 23;
		h.toMenu();
		assertNull(h.find("daily"));
	}
}
