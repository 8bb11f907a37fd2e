/*
 * Runs one round of a block-placing puzzle on a 10 by 10 board: three random pieces wait in a
 * tray, the player drags them onto the board, and full rows or columns are cleared for points. A
 * drag goes from each piece's listener through clampShapePosition and findHoverSlot, which tests
 * cells with canFitAt, to dropShape and placeShape. placeShape writes shape ids into grid and
 * hands over to clearCompletedLines, which calls spawnShape for a replacement piece. arrangeShapes
 * then asks canPlaceAnywhere whether any tray piece still fits and calls showGameOver if none
 * does. Many flags and lists are static and shared by every instance, and overlayGroup and
 * inputLocked gate input while delete mode, the game-over panel or the quit popup is open.
 */
package game;

import static app.MainGame.WORLD_HEIGHT;
import static app.MainGame.WORLD_WIDTH;
import static app.MainGame.backgroundStage;
import static app.MainGame.bestScore;
import static app.MainGame.colorCream;
import static app.MainGame.colorDark;
import static app.MainGame.density;
import static app.MainGame.endSound;
import static app.MainGame.fontBody;
import static app.MainGame.fontHeader;
import static app.MainGame.fontMoves;
import static app.MainGame.fontMovesSmall;
import static app.MainGame.fontScore;
import static app.MainGame.fontSmall;
import static app.MainGame.fontTitle;
import static app.MainGame.instance;
import static app.MainGame.objectTouchSound;
import static app.MainGame.placedSound;
import static app.MainGame.powerupCount;
import static app.MainGame.random;
import static app.MainGame.rowColSound;
import static app.MainGame.shapeCount;
import static app.MainGame.soundMuted;
import static app.MainGame.themeIndex;
import static app.MainGame.touchSound;
import static app.MainGame.wrongSound;
import static game.Palette.coolColors;
import static game.Palette.grayColors;
import static game.Palette.warmColors;
import static app.menu.LoadingScreen.ASSET_DIR;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;

import app.game.Profile;

import app.menu.MenuScreen;
import app.menu.WidgetFactory;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.assets.AssetManager;

public class GameScreen extends InputAdapter implements Screen {

    /**
     * Both are set to 10 in buildLayout, and every index into grid, every cell position and every
     * line scan is bounded by them.
     */
    private int rows, columns;

    /**
     * Side of each of the three square tray slots: one third of the width left after the two
     * gridOriginX margins.
     */
    private float slotSize;
    public static float cellSize;
    /**
     * Board state. 0 marks an empty cell, and any other value is the shapeId of the piece that
     * filled it. Row 0 is drawn at the top; y falls as the row index grows, so higher rows lie
     * lower on screen.
     */
    private int[][] grid;
    private Group rootGroup, commonGroup, popupGroup, blockGroup, shapeGroup;
    /**
     * Non-null while delete mode or the game-over panel is up. Button and piece listeners test it
     * before acting, and a piece released while it is set is discarded instead of dropped.
     */
    public Group overlayGroup;
    public Stage stage;
    public AssetManager assets;
    public Color[] palette;
    /**
     * Ids of the pieces now in the tray. spawnShape adds one, and placeShape and discardShape
     * remove one occurrence, so a new piece is drawn with an id that no waiting tray piece has.
     */
    public ArrayList<Integer> usedIds;
    /**
     * Static scratch values shared by all instances. shiftIndex counts slots in arrangeShapes, and
     * randomShapeId holds spawnShape's current draw.
     */
    static int shiftIndex = 0, randomShapeId;
    /**
     * placementFound, spaceFound and noSpaceFlag are reset at the start of findHoverSlot, canFitAt
     * and canPlaceAnywhere respectively, so they hold only the last call's outcome.
     */
    static boolean placementFound, noSpaceFlag = false, spaceFound;
    private int score;
    public Label scoreLabel, deleteLabel;
    /**
     * Set in show. The delete-mode and discard code reach deleteButton and inputLocked through it.
     */
    public static GameScreen current;
    /**
     * History of recently drawn ids that spawnShape avoids. It is emptied once it holds more than
     * 30 entries.
     */
    static ArrayList<Integer> recentShapeIds = new ArrayList<>();
    /**
     * Keys are the row digits followed by the column digits, for example "37" for row 3, column 7.
     * They match the names that placeShape gives Blocks, and with single-digit indices each key is
     * unique.
     */
    static ArrayList<String> filledCells = new ArrayList<>(), rowCells = new ArrayList<>();
    /**
     * Block actors whose names matched a key in filledCells, each listed once.
     */
    static ArrayList<Actor> cellsToClear = new ArrayList<>();
    /**
     * gridOriginX is the left margin, cellSpacing is the gap between cells, and gridOriginY is the
     * line that each row's offset is subtracted from to get its y.
     */
    public static float gridOriginX, gridOriginY, cellSpacing;
    /**
     * Left edge of the tray background and of slot 0: the margin plus one gap.
     */
    private float gridInset;
    public Image headerBackground, background, retryButton, gridFrame, slotBackground, deleteButton;
    /**
     * paused stops stage actions in render. inputLocked stops keyDown from opening the quit popup
     * while delete mode, the game-over panel or the popup itself is active.
     */
    boolean paused, inputLocked;
    /**
     * Anchor cell chosen by the last findHoverSlot call, or -1 when no fitting cell lay under the
     * piece.
     */
    static int hoverRow, hoverCol;
    /**
     * Copy of the dragged piece shown on the board at the hover cell, or null when no copy is on
     * screen.
     */
    private Piece previewShape;

    /**
     * Groups are added in draw order: board and buttons, then placed blocks, then tray pieces, so
     * a dragged piece stays above the blocks. rootGroup goes on backgroundStage, which render draws first, so
     * the background sits behind both.
     */
    public GameScreen(Stage stage, AssetManager assets) {
        this.stage = stage;
        this.assets = assets;

        commonGroup = new Group();
        commonGroup.setPosition(0, 0);
        commonGroup.setSize(WORLD_WIDTH, WORLD_HEIGHT);
        commonGroup.setName("group common");
        commonGroup.setTouchable(Touchable.childrenOnly);
        // childrenOnly lets the buttons inside receive touches while the full-screen group itself
        // is never the hit target.
        stage.addActor(commonGroup);

        blockGroup = new Group();
        blockGroup.setPosition(0, 0);
        blockGroup.setSize(WORLD_WIDTH, WORLD_HEIGHT);
        blockGroup.setName("groupobject");
        blockGroup.setTouchable(Touchable.childrenOnly);
        stage.addActor(blockGroup);

        shapeGroup = new Group();
        stage.addActor(shapeGroup);

        palette = new Color[] {
            Color.BROWN,
            Color.CYAN,
            Color.CORAL,
            Color.RED,
            Color.ORANGE,
            Color.FIREBRICK,
            Color.BLUE,
            Color.CHARTREUSE,
            Color.FOREST,
            Color.GOLD,
            Color.GOLDENROD,
            Color.GREEN,
            Color.MAGENTA,
            Color.NAVY,
            Color.OLIVE,
            Color.PINK,
            Color.PURPLE,
            Color.VIOLET,
            Color.TEAL,
            Color.TAN,
            Color.SLATE,
            Color.SKY,
            Color.SALMON,
            Color.ROYAL
        };

        usedIds = new ArrayList<>();

        // backgroundStage is a static stage shared across screens, so dispose has to remove this
        // group explicitly or old backgrounds would pile up behind later screens.
        rootGroup = new Group();
        backgroundStage.addActor(rootGroup);
    }

    @Override
    public void show() {
        // The delete-mode callbacks and discardShape read the screen through current, so it must
        // point at this instance before any of them can fire.
        current = this;

        buildLayout();

        Profile profile = instance.profile;
        if (profile != null) {
            profile.onScreenShown(false, true);
        }

        // This screen comes first in the multiplexer so keyDown sees keys before the stage.
        // keyDown returns false, so the stage still receives them afterwards.
        Gdx.input.setInputProcessor(new InputMultiplexer(this, stage));
        // Catching BACK keeps the Android back key from leaving the app and sends it to keyDown
        // instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }



    @Override
    public void hide() {

        // resetGame runs first because it removes the background, frame, tray and retry images by
        // reference and clears the static lists. dispose then detaches the groups. Only this
        // instance's groups are touched, so a replacement screen built on the same stage keeps its
        // own.
        resetGame();

        inputLocked = false;

        dispose();

    }

    /**
     * Builds the background, header buttons, board, tray and the first three pieces; show calls it
     * each time the screen is shown.
     */
    public void buildLayout() {

        // Each call steps to the next theme and wraps at the end of warmColors. The same index
        // then picks coolColors for the header and tray and grayColors for the board frame.
        themeIndex++;

        if (themeIndex >= warmColors.length) {
            themeIndex = 0;
        }

        background = WidgetFactory.addTintedImage(rootGroup, ASSET_DIR + "white.png", warmColors[themeIndex], 0, 0, WORLD_WIDTH, WORLD_HEIGHT, 1, true, Touchable.disabled, "bg", assets);

        rows = 10;
        columns = 10;

        grid = new int[rows][columns];
        // Worked example with a world width of 1000: gridOriginX is 20 and cellSpacing is 50/11,
        // about 4.55, so the 11 gaps always total 5% of the width. cellSize is then (1000 - 40 -
        // 50) / 10 = 91, and slotSize is 960 / 3 = 320.
        gridOriginX = WORLD_WIDTH*0.02f;
        cellSpacing = WORLD_WIDTH*0.05f / (columns+1);
        cellSize = (WORLD_WIDTH - gridOriginX*2 - cellSpacing * (columns+1)) / columns;
        gridOriginY = WORLD_HEIGHT - ((WORLD_HEIGHT-WORLD_WIDTH) / 2) - cellSize + WORLD_HEIGHT*0.11f;
        gridInset = gridOriginX + cellSpacing;
        slotSize = (WORLD_WIDTH - gridOriginX*2) / 3;

        headerBackground = WidgetFactory.addTintedImage(commonGroup, ASSET_DIR+"white.png", coolColors[themeIndex], 0, WORLD_HEIGHT*0.925f, WORLD_WIDTH, cellSize*1.35f, 1, true,
                Touchable.disabled, "bg", assets);

        // The score field is 0 on a fresh screen and is set back to 0 by resetGame, so the label
        // starts at 0.
        scoreLabel = WidgetFactory.addLabel(commonGroup, score+"", fontMoves, Color.WHITE, WORLD_WIDTH*0.3f, WORLD_HEIGHT*0.97f, WORLD_WIDTH*0.1f, 2, true,
                Touchable.disabled);

        retryButton = WidgetFactory.addImage(commonGroup, ASSET_DIR + "retry.png", WORLD_WIDTH*0.75f, WORLD_HEIGHT*0.925f, cellSize * 2.2f, cellSize * 1.2f, 1, true, Touchable.enabled, "bg", assets);
        Image backButton = WidgetFactory.addImage(commonGroup, ASSET_DIR + "button.png", WORLD_WIDTH*0.0f, WORLD_HEIGHT*0.93f, WORLD_WIDTH*0.14f, WORLD_WIDTH*0.09f, 1, true, Touchable.enabled, "back", assets);
        // The Back caption is stored as the button's user object so the touch handler can animate
        // it together with the button.
        backButton.setUserObject(WidgetFactory.addWrappedLabel(commonGroup, "Back", fontSmall, colorCream, backButton.getX() + backButton.getWidth()*0.425f, backButton.getY() + backButton.getHeight()*0.4f, WORLD_WIDTH*0.025f, true, Touchable.disabled, false, 2, ""));

        backButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer counts, and nothing happens while an overlay is open. The
                // button stays disabled until the quit popup's close path finds it by its name
                // "back" and enables it again.
                if (pointer == 0 && overlayGroup == null) {
                    backButton.setTouchable(Touchable.disabled);

                    Container<?> labelContainer = (Container<?>) backButton.getUserObject();
                    if (labelContainer != null) {
                        labelContainer.addAction(Actions.sequence(
                                Actions.scaleTo(0.95f, 0.95f, 0.1f),
                                Actions.scaleTo(1f, 1f, 0.1f)
                        ));
                    }
                    backButton.addAction(Actions.sequence(
                            Actions.scaleTo(0.95f, 0.95f, 0.1f),
                            Actions.scaleTo(1f, 1f, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    showQuitPopup();
                                }
                            })
                    ));
                }
                // Returning false means this listener does not claim the touch, so it gets no
                // later drag or touchUp events for it.
                return false;
            }
        });

        retryButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Retry disables itself and is never re-enabled, because the whole screen is
                // replaced.
                if (pointer == 0 && overlayGroup == null) {

                    retryButton.setTouchable(Touchable.disabled);

                    retryButton.addAction(Actions.sequence(
                            Actions.scaleTo(0, 0, 0.1f),
                            Actions.scaleTo(1, 1, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The stage fades out, and the new GameScreen on the same
                                    // stage and assets takes over at the darkest point. setScreen
                                    // hides this screen, and that clears its groups before the
                                    // fade back in.
                                    stage.addAction(Actions.sequence(
                                            Actions.fadeOut(0.35f),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    instance.setScreen(new GameScreen(stage, assets));
                                                }
                                            }),
                                            Actions.fadeIn(0.35f)
                                    ));
                                }
                            })
                    ));

                }

                return false;
            }
        });

        deleteButton = WidgetFactory.addImage(commonGroup, ASSET_DIR + "delete.png", WORLD_WIDTH*0.5f, WORLD_HEIGHT*0.93f, cellSize * 1.1f, cellSize * 1.1f, 1, true, Touchable.enabled, "bg", assets);
        deleteLabel = WidgetFactory.addLabel(commonGroup, "", fontMovesSmall, Color.WHITE, deleteButton.getX() + deleteButton.getWidth()*0.8f, WORLD_HEIGHT*0.935f, WORLD_WIDTH*0.1f, 2, true,
                Touchable.disabled);
        deleteLabel.setText(powerupCount+"");

        deleteButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Delete mode needs at least one power-up. The count is spent only in
                // discardShape, so closing with the cross costs nothing.
                if (pointer == 0 && overlayGroup == null && powerupCount > 0) {

                    deleteButton.setTouchable(Touchable.disabled);

                    // Setting overlayGroup at once, before the squash animation ends, makes pieces
                    // released from now on go to discardShape, and the other buttons and dragging
                    // ignore touches.
                    inputLocked = true;

                    overlayGroup = new Group();
                    stage.addActor(overlayGroup);

                    deleteButton.addAction(Actions.sequence(
                            Actions.scaleTo(1, 0, 0.15f),
                            Actions.scaleTo(1, 1, 0.15f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // A piece tapped during the squash was already discarded,
                                    // which closed delete mode; there is no overlay to build.
                                    if (overlayGroup == null) return;

                                    WidgetFactory.addImage(overlayGroup, ASSET_DIR + "translight.png", cellSize*0.05f, WORLD_HEIGHT*0.09f, WORLD_WIDTH - cellSize*0.10f,
                                            WORLD_HEIGHT*0.275f, 1, true, Touchable.disabled, "bg", assets);

                                    // The cross leaves delete mode without using a power-up. It
                                    // restores the delete button and the input lock, then tears
                                    // down the overlay.
                                    Image cross = WidgetFactory.addImage(overlayGroup, ASSET_DIR+"cross.png", WORLD_WIDTH*0.9f, WORLD_HEIGHT*0.31f, WORLD_WIDTH*0.08f, WORLD_WIDTH*0.08f, 1, true, Touchable.enabled, "bg", assets);
                                    cross.setColor(Color.YELLOW);

                                    cross.addListener(new InputListener() {
                                        @Override
                                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                            if (pointer == 0) {

                                                cross.setTouchable(Touchable.disabled);

                                                cross.addAction(Actions.sequence(
                                                        Actions.scaleTo(0.95f, 0.95f, 0.1f),
                                                        Actions.scaleTo(1, 1, 0.1f),
                                                        Actions.run(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                cross.setTouchable(Touchable.enabled);
                                                                current.deleteButton.setTouchable(Touchable.enabled);
                                                                current.inputLocked = false;
                                                                // clear and remove drop the translucent panel, glows
                                                                // and caption, and the null marks delete mode as
                                                                // closed for every other listener.
                                                                overlayGroup.clear();
                                                                overlayGroup.remove();
                                                                overlayGroup = null;
                                                            }
                                                        })
                                                ));
                                            }

                                            return false;
                                        }
                                    });

                                    // One pulsing glow sits over each of the three tray slots.
                                    // Slot i starts at cellSize*0.05*(i+1) + i*slotSize, so the
                                    // glows line up with the pieces placed by arrangeShapes.
                                    for (int i = 0 ; i < 3 ; i++) {
                                        WidgetFactory.addImage(overlayGroup, ASSET_DIR + "glow.png", cellSize*0.05f*(i+1) + i*slotSize, WORLD_HEIGHT*0.12f, slotSize + cellSize*0.10f,
                                                slotSize + WORLD_HEIGHT*0.00f, 1, true, Touchable.disabled, "bg", assets).addAction(Actions.forever(Actions.sequence(
                                                Actions.parallel(
                                                        Actions.scaleTo(0.95f, 0.95f, 0.15f),
                                                        Actions.fadeOut(0.15f)
                                                ),
                                                Actions.parallel(
                                                        Actions.scaleTo(1f, 1f, 0.15f),
                                                        Actions.fadeIn(0.15f)
                                                )
                                        )));
                                    }

                                    WidgetFactory.addLabel(overlayGroup, "Touch on the shape to remove", fontScore, new Color(0.011764706f, 0.11372549f, 0.21960784f, 1f), WORLD_WIDTH*0.45f, WORLD_HEIGHT*0.3f, WORLD_WIDTH*0.1f,
                                            2, true, Touchable.disabled);
                                }
                            })
                    ));

                }

                return false;
            }
        });

        // The frame starts one cell above gridOriginY. Its width and negated height equal the
        // board span: columns cells plus columns+1 gaps, and rows cells plus rows+1 gaps.
        gridFrame =
                WidgetFactory.addTintedImage(commonGroup, ASSET_DIR+"white.png", grayColors[themeIndex], gridOriginX, gridOriginY + cellSize,
                (columns * (cellSize + cellSpacing) + cellSpacing), -rows * (cellSize + cellSpacing) - cellSpacing, 1, true, Touchable.disabled, "bg", assets);
        slotBackground = WidgetFactory.addTintedImage(commonGroup, ASSET_DIR + "white.png", coolColors[themeIndex], gridInset, WORLD_HEIGHT*0.12f, WORLD_WIDTH - gridInset*2, slotSize, 1, true,
                Touchable.disabled, "bg", assets);

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Empty cell panels use the same position formula as preview pieces in
                // findHoverSlot and placed Blocks in placeShape, so placed blocks cover the panels
                // exactly.
                WidgetFactory.addTintedImage(commonGroup, ASSET_DIR + "backpanel.png", Color.WHITE,
                        gridOriginX + cellSpacing * (column + 1) + column * cellSize,
                        gridOriginY - cellSpacing * (row + 1) - row * cellSize,
                        cellSize, cellSize, 1, true, Touchable.disabled, "bg", assets);
            }
        } // for row

        for (int i=0; i<3; i++) {
            // Only the third spawn asks spawnShape to arrange the tray. checkingPlace is false
            // because an empty board cannot end the game.
            spawnShape(i, i >= 2, false);
        }

        // arrangeShapes slides the three new pieces in from the right and re-enables touch when
        // they land.
        arrangeShapes(false);

    } // buildLayout

    public void spawnShape(int index, boolean arrange, boolean checkingPlace) {

        // Once more than 30 ids have been drawn the history starts over, so ids can repeat again.
        if (recentShapeIds.size() > 30) {
            recentShapeIds.clear();
        }

        // Ids run from 1 to shapeCount. The redraw loop ends only when some id in that range is
        // missing from the history.
        randomShapeId = random.nextInt(shapeCount)+1;

        while (recentShapeIds.contains(randomShapeId)) {
            randomShapeId = random.nextInt(shapeCount)+1;
        }

        recentShapeIds.add(randomShapeId);

        // If the id is already in the tray it is redrawn against usedIds alone. The id added to
        // recentShapeIds above is the first draw, not this redraw.
        if (!usedIds.contains(randomShapeId)) {
            usedIds.add(randomShapeId);
        } else {
            while (usedIds.contains(randomShapeId)) {
                randomShapeId = random.nextInt(shapeCount)+1;
            }
            usedIds.add(randomShapeId);
        }

        // The texture is picked at random from nine files named 0.png to 8.png in ASSET_DIR,
        // independently of the shape id.
        com.badlogic.gdx.graphics.Texture texture = TextureLoader.loadTexture(ASSET_DIR+random.nextInt(9)+".png");

        // new pieces start off screen to the right and slide into their slot
        Piece piece = new Piece(randomShapeId, texture, -1, -1, Color.WHITE, WORLD_WIDTH + gridInset + index * slotSize, WORLD_HEIGHT * 0.12f, cellSize, cellSize, 1, shapeGroup, slotSize);

        piece.addListener(new InputListener() {

            boolean dragged;
            Vector2 localPoint = new Vector2();

            // Returning true claims the touch so this listener receives touchDragged and touchUp
            // for it. dragged tells touchUp whether the piece actually moved.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    System.out.println(" touch down on parent " + overlayGroup + "  " + shapeGroup.isTouchable());

                    if (!soundMuted) {
                        objectTouchSound.play();
                    }

                    dragged = false;
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // The touch point is converted to the parent group's coordinates and becomes the
                // piece's new lower-left corner after clamping. Drags are ignored in delete mode.
                if (pointer == 0 && overlayGroup == null) {
                    localPoint.set(x, y);
                    piece.localToParentCoordinates(localPoint);
                    clampShapePosition(piece, localPoint);
                    findHoverSlot(localPoint.x, localPoint.y, piece, false);
                    dragged = true;
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A release in normal play tries to drop the piece at the clamped point. In delete
                // mode the same release removes the piece instead.
                if (pointer == 0) {
                    if (overlayGroup == null) {
                        localPoint.set(x, y);
                        piece.localToParentCoordinates(localPoint);
                        clampShapePosition(piece, localPoint);
                        dropShape(piece, localPoint, dragged);
                    } else {
                        discardShape(piece);
                    }
                }

            }
        });

        // Callers that add one piece mid-game pass true so the new piece slides in. buildLayout
        // passes false for the first two pieces.
        if (arrange) {
            arrangeShapes(checkingPlace);
        }

    }

    public void arrangeShapes(final boolean checkingPlace) {

        if (shapeGroup == null) {
            return;
        }

        // Touch on the tray and buttons is off while pieces slide. Each piece's run callback turns
        // it back on, or the slot 2 check leaves it off when the game ends.
        shapeGroup.setTouchable(Touchable.disabled);
        commonGroup.setTouchable(Touchable.disabled);

        shiftIndex = 0;
        final int childCount = shapeGroup.getChildren().size;
        for (int i = 0; i < childCount; i++) {
            Actor actor = shapeGroup.getChildren().get(i);
            if (!(actor instanceof Piece)) {
                continue;
            }
            final Piece piece = (Piece) actor;

            // Each Piece stores its slot number so its run callback knows which slot it reached.
            // Non-Piece children are skipped and do not use up a slot.
            piece.setUserObject(shiftIndex);

            // Pieces are centred in their slot. Worked example with gridInset 24.5, slotSize 320
            // and a piece 182 wide: slot 1 gets x = 24.5 + 320 + (320 - 182) / 2 = 413.5.
            piece.addAction(Actions.sequence(
                    Actions.moveTo(gridInset + shiftIndex * slotSize + (slotSize - piece.extent.x) / 2, WORLD_HEIGHT * 0.12f + (slotSize - piece.extent.y) / 2, 0.51f,
                            Interpolation.pow2Out),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            int slot = (Integer) piece.getUserObject();
                            System.out.println("shifting of shapes inside run " + slot);
                            // once the last slot is in place, end the game if no piece fits anywhere
                            if (checkingPlace && slot == 2) {
                                boolean found = false;
                                int childcount = shapeGroup.getChildren().size;
                                inner:
                                for (int ij = 0; ij < childcount; ij++) {
                                    Actor pieceActor = shapeGroup.getChildren().get(ij);
                                    if (!(pieceActor instanceof Piece)) {
                                        continue inner;
                                    }
                                    Piece candidate = (Piece) pieceActor;

                                    // The search stops at the first piece that fits somewhere, and
                                    // touch is re-enabled.
                                    if (canPlaceAnywhere(candidate)) {
                                        found = true;
                                        shapeGroup.setTouchable(Touchable.enabled);
                                        commonGroup.setTouchable(Touchable.enabled);
                                        System.out.println(" space found for shape " + candidate.shapeId);
                                        break inner;
                                    }
                                }

                                if (!found) {
                                    System.out.println("no space is found for any shape so going to game over");
                                    showGameOver();
                                }
                            } else {
                                shapeGroup.setTouchable(Touchable.enabled);
                                commonGroup.setTouchable(Touchable.enabled);
                            }
                        }
                    })
            ));

            // homeX records the slot's target x; it is set straight away rather than when the
            // slide ends.
            piece.homeX = gridInset + shiftIndex * slotSize + (slotSize - piece.extent.x) / 2;

            shiftIndex++;

        }

    } // arrangeShapes

    public boolean findHoverSlot(float pointerX, float pointerY, Piece shape, boolean checkingPlace) {

        int i, j;

        // The probe point is one cell height above the piece's lower-left corner, and the cell
        // under that point becomes the anchor.
        pointerY = pointerY + cellSize * 1.0f;

        placementFound = false;
        hoverRow = -1;
        hoverCol = -1;

        // Rows are scanned from the bottom of the board up and columns from left to right, and the
        // first qualifying cell wins.
        for (i = rows - 1; i >= 0; i--) {
            for (j = 0; j < columns; j++) {
                // Each hit box is one cell plus the gap to its left and the gap below it, so the
                // boxes tile the board without holes. A point in the gap below row i still counts
                // for row i.
                if (pointerX < gridOriginX + cellSpacing * j + j * cellSize ||
                        pointerX >= gridOriginX + cellSpacing * (j + 1) + j * cellSize + cellSize ||
                        pointerY < gridOriginY - cellSpacing * (i + 2) - i * (cellSize) ||
                        pointerY >= gridOriginY - cellSpacing * (i + 1) - i * (cellSize) + cellSize) {
                    continue;
                }

                // The anchor cell itself must be empty, and the whole piece must fit with that
                // cell as its bottom-left.
                if (grid[i][j] != 0 || !canFitAt(i, j, shape)) {
                    continue;
                }

                // A drag makes the preview copy on its first fitting cell, and later calls move it
                // onto the anchor. A drop test passes checkingPlace as true and so never creates
                // one.
                if (previewShape == null && !checkingPlace) {
                    previewShape = shape.createCopy(shape, shape.getParent());
                } else if (previewShape != null) {
                    previewShape.tint = Color.WHITE;
                    previewShape.setPosition(gridOriginX + cellSpacing * (j + 1) + j * (cellSize), gridOriginY - cellSpacing * (i + 1) - i * (cellSize));
                }

                placementFound = true;

                hoverRow = i;
                hoverCol = j;

                return true;
            }
        }

        // When no cell fits, any preview copy is removed and the hover cell is cleared.
        if (!placementFound) {
            if (previewShape != null) {
                shape.removeCopy(previewShape);
                previewShape = null;
            }

            hoverRow = -1;
            hoverCol = -1;
        }

        return false;

    } // findHoverSlot

    public void dropShape(Piece shape, Vector2 localPoint, boolean dragged) {

        // The preview is removed before the drop test, so the test runs with checkingPlace true
        // and no copy exists when placeShape moves the piece's blocks.
        shape.updateBlocks();

        if (previewShape != null) {
            shape.removeCopy(previewShape);
            previewShape = null;
        }

        if (findHoverSlot(localPoint.x, localPoint.y, shape, true)) {
            placeShape(shape, hoverRow, hoverCol);
            if (previewShape != null) {
                shape.removeCopy(previewShape);
                previewShape = null;
            }
        } else {
            // The error sound plays only after a real drag, so a tap without movement fails
            // silently.
            if (!soundMuted && dragged) {
                wrongSound.play();
            }



        }

    } // dropShape

    /**
     * Shape row 0 lands on baseRow and each further shape row one board row higher (baseRow - i),
     * so the anchor is the piece's bottom-left cell.
     */
    public boolean canFitAt(int baseRow, int baseCol, Piece shape) {

        spaceFound = false;

        for (int i = 0; i < shape.shape.length; i++) {
            for (int j = 0; j < shape.shape[i].length; j++) {

                // Bounds checks: the piece's top row must not go above row 0, and each shape row
                // must end within the board. Examples: a 3-tall piece at baseRow 1 gives 1 - 2 =
                // -1 and fails. A 2-wide row at baseCol 9 gives 11 >= 11 and fails, while baseCol
                // 8 gives 10 and passes.
                if (baseRow - (shape.shape.length - 1) < 0 ||
                        baseCol + shape.shape[i].length >= columns + 1) {
                    return false;
                } else {

                    // Only a shape value of exactly 1 counts as solid. Any solid cell over a
                    // non-zero board cell rejects the anchor at once.
                    if ((baseRow - i>=0) && (baseCol + j < columns) && (grid[baseRow - i][baseCol + j]>0) && (shape.shape[i][j] == 1)) {
                        return false;
                    } else {
                        // Once the bounds hold, every cell without an overlap sets spaceFound. The
                        // result is therefore true exactly when the piece is in bounds, has at
                        // least one cell, and overlaps nothing.
                        if ((baseRow - i>=0) && (baseCol + j < columns && grid[baseRow - i][baseCol + j]==0) ||
                                (shape.shape[i][j] == 0 && (baseRow - i >= 0) && (baseCol + j < columns) && (grid[baseRow - i][baseCol + j]>0))) {
                            spaceFound = true;
                        }
                    }
                }

            }
        }

        return spaceFound;
    }

    public boolean canPlaceAnywhere(Piece shape) {

        System.out.println("inside checkingPlace for shapes");

        noSpaceFlag = false;

        // Empty anchor cells are tried in the same order and with the same empty-cell rule as
        // findHoverSlot, so a true result means some drag position would accept the piece.
        for (int row = rows - 1; row >= 0; row--) {
            for (int col = 0; col < columns; col++) {
                if (grid[row][col] == 0) {
                    if (canFitAt(row, col, shape)) {
                        System.out.println("shape type "+ shape.shapeId + " checkingPlace space found for shape at " + row + col);
                        return true;
                    }
                }
            }
        }

        System.out.println(" checkingPlace  not found space for shape "+shape.shapeId);
        // noSpaceFlag was set to false above and is not changed by the loop, so reaching this line
        // returns false.
        return noSpaceFlag;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void render(float dt) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Actions stop while paused, but both stages are still drawn, so the last frame stays on
        // screen. backgroundStage is drawn first and lies underneath.
        if (!paused) {
            // Stage.act() with no arguments takes its delta from Gdx.graphics and caps it at 1/30
            // s, so the dt passed to render is not what drives the actions.
            backgroundStage.act();
            stage.act();
        }

        backgroundStage.draw();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Only the main stage's viewport is updated, without re-centring; the camera is then
        // placed at a fixed point and updated.
        stage.getViewport().update(width, height);
        stage.getCamera().position.x = 360;
        stage.getCamera().position.y = 640;
        stage.getCamera().update();
    }

    public void dispose() {

        // rootGroup is only detached, while the other groups are first cleared. A Group's clear
        // drops its children, actions and listeners, so pending callbacks from this screen cannot
        // fire later.
        rootGroup.remove();
        if (commonGroup != null) {
            commonGroup.clear();
            commonGroup.remove();
        }
        if (overlayGroup != null) {
            overlayGroup.clear();
            overlayGroup.remove();
        }
        if (shapeGroup != null) {
            shapeGroup.clear();
            shapeGroup.remove();
        }
        if (blockGroup != null) {
            blockGroup.clear();
            blockGroup.remove();
        }
        if (popupGroup != null) {
            popupGroup.clear();
            popupGroup.remove();
            popupGroup = null;
        }
    }

    public void resetGame() {

        // commonGroup is cleared first so its buttons and their listeners go before the pieces are
        // taken apart.
        commonGroup.clear();

        if (shapeGroup != null) {
            int pieceCount = shapeGroup.getChildren().size;

            // removing a piece changes the child list, so restart the scan after each removal
            boolean removed = true;
            // Each pass removes the first Piece it finds through removeCopy and then starts over
            // with the new child count, until a full pass finds no Piece.
            while (removed) {
                removed = false;
                for (int i = 0; i < pieceCount; i++) {
                    Actor child = shapeGroup.getChildren().get(i);

                    if (child instanceof Piece) {
                        Piece shape = (Piece) child;
                        shape.removeCopy(shape);
                        pieceCount = shapeGroup.getChildren().size;
                        removed = true;
                        break;
                    }
                }
            }
        }

        shapeGroup.clear();
        blockGroup.clear();
        // These lists are static and outlive this instance, so they are emptied here or the next
        // screen would start with stale keys and blocks.
        filledCells.clear();
        cellsToClear.clear();
        rowCells.clear();

        usedIds.clear();

        if(previewShape != null) {
            previewShape.removeCopy(previewShape);
        }

        // These images are removed directly: the background lives on rootGroup, and the others
        // were children of commonGroup, which was already cleared.
        background.remove();
        slotBackground.remove();
        gridFrame.remove();
        retryButton.remove();

        inputLocked = false;
        placementFound = false;
        spaceFound = false;
        score = 0;
        if (scoreLabel != null) {
            scoreLabel.setText(0+"");
        }

        recentShapeIds.clear();

    } // resetGame

    public void placeShape(Piece shape, int baseRow, int baseCol) {

        int[][] placedShape = shape.shape;

        if(!soundMuted) {
            placedSound.play();
        }

        boolean anchorAssigned = false;

        System.out.println(" inside assigning "+shape.blocks.size()+" rc "+baseRow+baseCol);

        // The score grows by 10 per tick over blocks.size()+1 ticks, the extra tick covering the
        // cell that gets a new Block. A piece holding 3 blocks therefore adds 40 points, 0.01 s
        // apart.
        scoreLabel.addAction(Actions.repeat(shape.blocks.size()+1, Actions.sequence(
                Actions.delay(0.01f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        score += 10;
                        scoreLabel.setText(score+"");
                    }
                })
        )));

        System.out.println(" removing from shape duplicacy "+usedIds);

        // indexOf followed by remove by position drops one occurrence. Passing the int id straight
        // to remove would treat it as a position.
        if (usedIds.contains(shape.shapeId)) {
            int index = usedIds.indexOf(shape.shapeId);
            usedIds.remove(index);
        }


        System.out.println(" after removing shape duplicacy "+usedIds);

        for (int i = 0; i < placedShape.length; i++) {
            for (int j = 0; j < placedShape[i].length; j++) {
                if (placedShape[i][j] == 1) {

                    // Every solid cell writes the piece's shapeId into grid at once, before any
                    // line is checked.
                    grid[baseRow - i][baseCol + j] = shape.shapeId;

                    // The first solid cell gets a new Block built from the piece's texture and
                    // tint, and the Piece actor leaves the tray. The name row+column, for example
                    // "37", is what clearCompletedLines searches for.
                    if (!anchorAssigned) {
                        shape.remove();
                        Block block = new Block(shape.texture, null, 0, 0);
                        block.rowIndex = baseRow - i;
                        block.colIndex = baseCol + j;
                        block.shapeId = shape.shapeId;
                        block.setName("" + (baseRow - i) + "" + (baseCol + j));
                        block.setPosition(gridOriginX + cellSpacing * (baseCol + j + 1) + (baseCol + j) * (cellSize), gridOriginY - cellSpacing * (baseRow - i + 1) - (baseRow - i) * (cellSize));
                        block.setTouchable(Touchable.disabled);
                        block.setSize(cellSize, cellSize);
                        block.setColor(shape.tint);
                        blockGroup.addActor(block);
                        System.out.println(" if "+shape.blocks.size()+" "+blockGroup.getChildren().size+" pos "+block.rowIndex+block.colIndex);
                        anchorAssigned = true;
                        // A piece with no extra blocks checks lines right here. Otherwise the
                        // check waits until the last reused block is moved, so it runs once per
                        // placement.
                        if (shape.blocks.size() == 0) {
                            clearCompletedLines();
                        }
                    } else if (shape.blocks.size() > 0) {
                        // Later solid cells take the piece's blocks in list order, move them into
                        // blockGroup at their cell, and detach them from the piece by clearing
                        // parent and offsets.
                        Block block = shape.blocks.get(0);
                        block.remove();
                        block.rowIndex = baseRow - i;
                        block.colIndex = baseCol + j;
                        block.shapeId = shape.shapeId;
                        block.setName("" + (baseRow - i) + "" + (baseCol + j));
                        block.setPosition(gridOriginX + cellSpacing * (baseCol + j + 1) + (baseCol + j) * (cellSize), gridOriginY - cellSpacing * (baseRow - i + 1) - (baseRow - i) * (cellSize));
                        blockGroup.addActor(block);
                        block.parent = null;
                        block.offsetX = 0;
                        block.offsetY = 0;
                        block.setTouchable(Touchable.disabled);
                        shape.blocks.remove(0);
                        System.out.println(" else "+shape.blocks.size()+" "+blockGroup.getChildren().size+" pos "+block.rowIndex+block.colIndex);
                        if (shape.blocks.size() == 0) {
                            clearCompletedLines();
                        }
                    }
                }
            }
        }

    } // placeShape

    public void clearCompletedLines() {
        int i, j;

        // All three lists are static and are emptied before each scan.
        filledCells.clear();
        rowCells.clear();
        cellsToClear.clear();

        // rows
        for (i = 0; i < rows; i++) {
            rowCells.clear();
            boolean rowClear = true;

            for (j = 0; j < columns; j++) {
                if (grid[i][j] > 0 && !rowCells.contains("" + i + "" + j)) { // filled
                    rowCells.add("" + i + "" + j);
                } else if (grid[i][j] == 0) {
                    rowClear = false;
                    break;
                }
            }

            if (rowClear) {
                for (int k = 0; k < rowCells.size(); k++) {
                    filledCells.add(rowCells.get(k));
                }
            }
        }

        // columns
        for (int column = 0; column < rows; column++) {
            rowCells.clear();
            boolean rowClear = true;

            for (int row = 0; row < columns; row++) {
                if (grid[row][column] > 0 && !rowCells.contains("" + row + "" + column)) { // filled
                    rowCells.add("" + row + "" + column);
                } else if (grid[row][column] == 0) {
                    rowClear = false;
                    break;
                }
            }

            if (rowClear) {
                for (int k = 0; k < rowCells.size(); k++) {
                    filledCells.add(rowCells.get(k));
                }
            }
        }

        // With no full line the next piece is spawned straight away, with the game-over check.
        if (filledCells.size() == 0) {
            System.out.println(" no row column is filled  "+filledCells);
            spawnShape(3, true, true);
        } else {
            System.out.println(" positions after row col iteration "+filledCells);

            // Each key is matched to the Block of that name, and cellsToClear keeps each Block
            // once. Example: a full row crossing a full column gives 20 keys but 19 Blocks.
            for (int r = 0; r < filledCells.size(); r++) {
                String key = filledCells.get(r);
                insideBlock:
                for (int b = 0; b < blockGroup.getChildren().size; b++) {
                    if (key.equals(blockGroup.getChildren().get(b).getName())) {
                        if (!cellsToClear.contains(blockGroup.getChildren().get(b))) {
                            cellsToClear.add(blockGroup.getChildren().get(b));
                        }
                        break insideBlock;
                    }
                }
            }




            System.out.println("checking size "+filledCells.size()+"   "+cellsToClear.size());

            // Points are counted per key, so the crossing in the example above gives 20 ticks of
            // 10, or 200 points.
            scoreLabel.addAction(Actions.repeat(filledCells.size(), Actions.sequence(
                    Actions.delay(0.03f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            score += 10;
                            scoreLabel.setText(score+"");
                        }
                    })
            )));

            if(!soundMuted) {
                rowColSound.play();
            }

            // Grid cells are zeroed at once, while the actors shrink and spin with an extra 0.02 s
            // per position. The 10th block (child 9), for example, rotates for 0.68 s and shrinks
            // for 0.93 s.
            for (int child = 0; child < cellsToClear.size(); child++) {
                float f = child*0.02f;
                if (child < cellsToClear.size()-1) {
                    if (cellsToClear.get(child) instanceof Block) {

                        Block b = (Block) cellsToClear.get(child);

                        grid[b.rowIndex][b.colIndex] = 0;

                        b.addAction(Actions.sequence(
                                Actions.parallel(
                                Actions.rotateBy(180, 0.5f+f, Interpolation.linear),
                                Actions.scaleTo(0, 0, 0.75f+f, Interpolation.swingOut)),
                                Actions.removeActor()
                        ));
                    }
                } else {
                    // The last block has the longest animation. It removes itself and only then
                    // spawns the next piece, so the game-over check runs after every cleared block
                    // has gone.
                    if (cellsToClear.get(child) instanceof Block) {

                        final Block b = (Block) cellsToClear.get(child);

                        grid[b.rowIndex][b.colIndex] = 0;

                        b.addAction(Actions.sequence(
                                Actions.parallel(
                                Actions.rotateBy(180, 0.5f+f, Interpolation.linear),
                                Actions.scaleTo(0, 0, 0.75f+f, Interpolation.swingOut)),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        b.remove();
                                        System.out.println(" animation finished ");
                                        spawnShape(3, true, true);
                                    }
                                })
                        ));
                    }
                }
            }
        }
    } // clearCompletedLines

    public void clampShapePosition(Piece shape, Vector2 localPoint) {

        // The point, and with it the piece, is kept inside the world: x from 0 to WORLD_WIDTH
        // minus the piece width. y may rise a quarter cell above the point where the piece's top
        // would meet the top edge.
        if (localPoint.x < 0) {
            localPoint.x = 0;
        } else if (localPoint.x >= WORLD_WIDTH - shape.extent.x) {
            localPoint.x = WORLD_WIDTH - shape.extent.x;
        }

        if (localPoint.y < 0) {
            localPoint.y = 0;
        } else if (localPoint.y >= WORLD_HEIGHT - shape.extent.y + cellSize / 4) {
            localPoint.y = WORLD_HEIGHT - shape.extent.y + cellSize / 4;
        }

        // The point is changed in place, so callers hand the clamped position on to findHoverSlot
        // and dropShape.
        shape.setPosition(localPoint.x, localPoint.y);

    } // clampShapePosition

    public void discardShape(Piece shape) {

        // The discarded piece leaves the tray and frees its id, and a replacement is spawned with
        // the game-over check before delete mode is closed.
        shape.removeCopy(shape);

        if (usedIds.contains(shape.shapeId)) {
            int index = usedIds.indexOf(shape.shapeId);
            usedIds.remove(index);
        }

        spawnShape(3, true, true);

        current.deleteButton.setTouchable(Touchable.enabled);
        current.inputLocked = false;
        overlayGroup.clear();
        overlayGroup.remove();
        overlayGroup = null;
        // One power-up is spent per discarded piece, and the counter beside the delete button is
        // updated.
        powerupCount--;
        deleteLabel.setText(powerupCount+"");



    }

    public void showGameOver() {

        // When an overlay is already open, as in delete mode, no panel is shown and this call does
        // nothing.
        if (overlayGroup != null) {
            return;
        }

        System.out.println("inside passwork method");

        if (!soundMuted) {
            endSound.play();
        }

        overlayGroup = new Group();
        overlayGroup.setSize(WORLD_WIDTH, WORLD_HEIGHT);
        overlayGroup.setOrigin(overlayGroup.getWidth() / 2, overlayGroup.getHeight() / 2);
        // The panel starts one scaled world width to the left and stays untouchable until its
        // slide ends, so a tap during the slide cannot press home or retry.
        overlayGroup.setPosition(-WORLD_WIDTH*density, 0);
        overlayGroup.setTouchable(Touchable.disabled);
        current.stage.addActor(overlayGroup);
        current.inputLocked = true;

        shapeGroup.setTouchable(Touchable.disabled);

        // The best score is raised in the shared field before its label is built, so a new record
        // shows the same number twice.
        if (score > bestScore) {
            bestScore = score;
        }

        final Image dimImage = WidgetFactory.addImage(overlayGroup, ASSET_DIR + "translight.png", -WORLD_WIDTH*density, -WORLD_HEIGHT*density, WORLD_WIDTH*2*density, WORLD_HEIGHT*2*density, 1, false, Touchable.disabled, "bg", assets);
        WidgetFactory.addImage(overlayGroup, ASSET_DIR+"pop.png", WORLD_WIDTH*0.1f, WORLD_HEIGHT*0.325f, WORLD_WIDTH*0.8f, WORLD_HEIGHT*0.4f, 1, true,
                Touchable.disabled, "bg", assets);

        WidgetFactory.addLabel(overlayGroup, "GAME", fontHeader, Color.GOLDENROD, WORLD_WIDTH*0.35f, WORLD_HEIGHT*1.06f, WORLD_WIDTH*0.1f, 2, true,
                Touchable.disabled);
        WidgetFactory.addLabel(overlayGroup, "OVER", fontHeader, Color.GOLDENROD, WORLD_WIDTH*0.575f, WORLD_HEIGHT*1.06f, WORLD_WIDTH*0.1f, 2, true,
                Touchable.disabled);

        WidgetFactory.addLabel(overlayGroup, "SCORE", fontHeader, Color.GOLDENROD, WORLD_WIDTH*0.275f, WORLD_HEIGHT*0.96f, WORLD_WIDTH*0.1f, 2, true,
                Touchable.disabled);
        WidgetFactory.addLabel(overlayGroup, score+"", fontHeader, Color.GOLDENROD, WORLD_WIDTH*0.65f, WORLD_HEIGHT*0.96f, WORLD_WIDTH*0.1f, 2, true,
                Touchable.disabled);

        WidgetFactory.addLabel(overlayGroup, "BEST", fontHeader, Color.GOLDENROD, WORLD_WIDTH*0.275f, WORLD_HEIGHT*0.891f, WORLD_WIDTH*0.1f, 2, true,
                Touchable.disabled);
        WidgetFactory.addLabel(overlayGroup, bestScore+"", fontHeader, Color.GOLDENROD, WORLD_WIDTH*0.65f, WORLD_HEIGHT*0.891f, WORLD_WIDTH*0.1f, 2, true,
                Touchable.disabled);

        WidgetFactory.addImage(overlayGroup, ASSET_DIR+"home.png", WORLD_WIDTH*0.2f, WORLD_HEIGHT*0.365f, WORLD_WIDTH*0.2f, WORLD_WIDTH*0.11f, 1, true, Touchable.enabled,
                "home", assets);

        WidgetFactory.addImage(overlayGroup, ASSET_DIR+"retry.png", WORLD_WIDTH*0.6f, WORLD_HEIGHT*0.365f, WORLD_WIDTH*0.2f, WORLD_WIDTH*0.11f, 1, true, Touchable.enabled,
                "next", assets);

        overlayGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    // hit with touchable true returns only enabled actors, which here means the
                    // home and next images. A touch elsewhere lands on the group itself or on
                    // nothing, neither of which has a name, and is ignored.
                    final Actor target = overlayGroup.hit(x, y, true);
                    if (target == null || target.getName() == null) {
                        return false;
                    }

                    // The panel disables itself after the first valid tap, so a second tap cannot
                    // start two transitions.
                    overlayGroup.setTouchable(Touchable.disabled);

                    if (!soundMuted) {
                        touchSound.play();
                    }

                    Container<?> labelContainer = (Container<?>) target.getUserObject();
                    if (labelContainer != null) {
                        labelContainer.addAction(Actions.sequence(
                                Actions.scaleTo(0.95f, 0.95f, 0.1f),
                                Actions.scaleTo(1, 1, 0.1f)
                        ));
                    }

                    target.addAction(Actions.sequence(
                            Actions.scaleTo(0.95f, 0.95f, 0.1f),
                            Actions.scaleTo(1, 1, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // home fades to the menu and any other named target starts a
                                    // new game. Both tear down the overlay before setScreen so the
                                    // next screen's listeners see it as closed.
                                    if ("home".equalsIgnoreCase(target.getName())) {
                                        stage.addAction(Actions.sequence(
                                                Actions.fadeOut(0.35f),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (overlayGroup != null) {
                                                            overlayGroup.clear();
                                                            overlayGroup.remove();
                                                            overlayGroup = null;
                                                        }
                                                        instance.setScreen(new MenuScreen(stage, assets));
                                                    }
                                                }),
                                                Actions.fadeIn(0.35f)
                                        ));
                                    } else {

                                        dimImage.setVisible(false);

                                        stage.addAction(Actions.sequence(
                                                Actions.fadeOut(0.35f),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (overlayGroup != null) {
                                                            overlayGroup.clear();
                                                            overlayGroup.remove();
                                                            overlayGroup = null;
                                                        }
                                                        instance.setScreen(new GameScreen(stage, assets));
                                                    }
                                                }),
                                                Actions.fadeIn(0.35f)
                                        ));
                                    }
                                }
                            })
                    ));

                }
                return false;
            }
        });

        overlayGroup.addAction(Actions.sequence(
                Actions.moveTo(0, 0, 0.51f, Interpolation.swingOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Only after the slide lands does the panel accept touches. The dim layer
                        // is shown at that point too, and the profile is told that the game is
                        // over.
                        overlayGroup.setTouchable(Touchable.enabled);
                        dimImage.setVisible(true);
                        Profile profile = instance.profile;
                        if (profile != null) {
                            profile.onGameOver();
                        }
                    }
                })
        ));

    } // showGameOver

    public void showQuitPopup() {
        // Only one popup can exist; repeated back presses while it is open are ignored.
        if (popupGroup != null) {
            return;
        }

        inputLocked = true;

        popupGroup = new Group();
        stage.addActor(popupGroup);
        popupGroup.setTouchable(Touchable.disabled);
        // The popup starts off screen to the left and stays untouchable until its slide in ends.
        popupGroup.setPosition(-WORLD_WIDTH*density, 0);

        // The full-screen backing accepts touches but has no name, so the group listener ignores
        // taps on it. It also keeps the taps from reaching the board underneath.
        Image popupImage = WidgetFactory.addImage(popupGroup, ASSET_DIR+"popup.png", -WORLD_WIDTH*density, -WORLD_HEIGHT*density, WORLD_WIDTH*2*density, WORLD_HEIGHT*2*density, 1, false,
                Touchable.enabled, null, assets);

        WidgetFactory.addImage(popupGroup, ASSET_DIR+"pop.png", WORLD_WIDTH*0.025f, WORLD_HEIGHT*0.375f, WORLD_WIDTH*0.95f, WORLD_WIDTH*0.45f, 1, true,
                Touchable.disabled, "", assets);

        WidgetFactory.addLabel(popupGroup, " End Current Progress ? ", fontTitle, colorDark, WORLD_WIDTH*0.47f, WORLD_HEIGHT*0.535f, WORLD_WIDTH*0.05f, 1,
                true, Touchable.disabled);

        // The names double as the buttons' actor names. The listener compares them
        // case-insensitively, and the labels show them in capitals.
        String[] buttonNames = new String[] {"Yes", "Not"};

        for(byte i=0;i<2;i++) { // for button

            Image buttonImage = WidgetFactory.addImage(popupGroup, ASSET_DIR+"button.png", WORLD_WIDTH*0.15f+i*(WORLD_WIDTH*0.5f), WORLD_HEIGHT*0.4f, WORLD_WIDTH*0.2f, WORLD_WIDTH*0.12f, 1, true,
                    Touchable.enabled, buttonNames[i], assets);

            buttonImage.setUserObject(WidgetFactory.addWrappedLabel(popupGroup, buttonNames[i].toUpperCase(), fontBody, colorDark, buttonImage.getX() + buttonImage.getWidth()*0.435f, buttonImage.getY() + buttonImage.getHeight()*0.425f, WORLD_WIDTH*0.025f, true, Touchable.disabled, false, 2, ""));

        } // for button

        popupGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    final Actor target = popupGroup.hit(x, y, true);
                    // Only named, touchable children count, which leaves just the two buttons; the
                    // panel image is disabled and the backing has no name.
                    if (target == null || target.getName() == null) {
                        return false;
                    }

                    inputLocked = true;
                    popupGroup.setTouchable(Touchable.disabled);

                    if (!soundMuted) {
                        touchSound.play();
                    }

                    Container<?> labelContainer = (Container<?>) target.getUserObject();
                    if (labelContainer != null) {
                        labelContainer.addAction(Actions.sequence(
                                Actions.scaleTo(0.95f, 0.95f, 0.1f),
                                Actions.scaleTo(1, 1, 0.1f)
                        ));
                    }

                    target.addAction(Actions.sequence(
                            Actions.scaleTo(0.95f, 0.95f, 0.1f),
                            Actions.scaleTo(1, 1, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Yes fades to the menu. inputLocked stays set because this
                                    // screen is being replaced.
                                    if ("yes".equalsIgnoreCase(target.getName())) {
                                        stage.addAction(Actions.sequence(
                                                Actions.fadeOut(0.5f),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        instance.setScreen(new MenuScreen(stage, assets));
                                                    }
                                                }),
                                                Actions.fadeIn(0.5f)
                                        ));
                                    } else {
                                        // Any other button slides the popup back out, removes it,
                                        // unlocks input and re-enables the back button that its
                                        // touch handler disabled.
                                        popupImage.setVisible(false);

                                        if ("rate".equalsIgnoreCase(target.getName())) {

                                            Profile profile = instance.profile;
                                            if (profile != null) {
                                                Gdx.net.openURI(profile.getRateUrl());
                                            }
                                        }

                                        popupGroup.addAction(Actions.sequence(
                                                Actions.moveTo(-WORLD_WIDTH*density, 0, 0.5f, Interpolation.swingOut),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (popupGroup != null) {
                                                            popupGroup.clear();
                                                            popupGroup.remove();
                                                            popupGroup = null;
                                                        }
                                                        inputLocked = false;
                                                        commonGroup.findActor("back").setTouchable(Touchable.enabled);
                                                    }
                                                })
                                        ));
                                    }
                                }
                            })
                    ));

                }
                return false;
            }
        });

        popupGroup.addAction(Actions.sequence(
                Actions.moveTo(0, 0, 0.4f, Interpolation.swingOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // childrenOnly lets the buttons and backing be hit while the group itself
                        // is not. Their touches still reach the group's listener, with coordinates
                        // in the group's space.
                        popupGroup.setTouchable(Touchable.childrenOnly);
                        popupImage.setVisible(true);
                    }
                })
        ));
    } // showQuitPopup

    @Override
    public boolean keyDown(int keyCode) {
        System.out.println(" back has been pressed");
        // backspace, escape and the Android back key
        if ((keyCode == Input.Keys.BACKSPACE || keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK)) {
            // inputLocked stops a second popup while delete mode, the game-over panel or the popup
            // itself is open. Returning false passes the key on to the stage.
            if (!inputLocked) {
                inputLocked = true;
                System.out.println(" back has been pressed ");
                showQuitPopup();
            }
        }
        return false;
    }



} // GameScreen
