/*
 * Runs the game's main menu: it builds a tinted background on the shared background stage and a
 * menu group on the given stage, then acts on taps according to the tapped actor's name. The
 * menu's actions are play, rate, daily reward, sound toggle, music toggle and exit, and exit opens
 * a confirmation popup. Each group has one listener that hit-tests the touch, plays a short press
 * animation, and acts only once that animation ends. popupOpen and the groups' touchable states
 * work as a lock: each tap sets them, the chosen action's completion clears them, and the back and
 * escape keys are ignored while the lock is set. show must run before any tap works, because it
 * builds the widgets and installs the input processors.
 */
package app.menu;

import app.MainGame;
import app.game.Profile;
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

import game.GameScreen;

import com.badlogic.gdx.math.Interpolation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.assets.AssetManager;

public class MenuScreen extends InputAdapter implements Screen {
    /**
     * The exit confirmation group, or null when none is showing; showExitPopup builds a new one
     * only while this is null.
     */
    private Group popup;
    /**
     * Set by each tap and while the popup is up, and cleared by completion callbacks and dispose;
     * keyDown opens the popup only while this is false.
     */
    private boolean popupOpen;
    /**
     * Kept in a field so the callback that ends the label's rise can reach it and rewrite it.
     */
    private Label powerupLabel;
    /**
     * Set by pause and cleared by resume; while true, render still draws both stages but stops
     * advancing their actions.
     */
    boolean paused;
    private Stage stage;
    private AssetManager assets;
    private Group menu;
    /**
     * Lives on MainGame.backgroundStage rather than on stage, so render draws it beneath the menu.
     */
    private Group background;


    /**
     * Only creates and attaches the empty groups; show fills them and installs input.
     */
    public MenuScreen(Stage stage, AssetManager assets) {
        this.stage = stage;
        this.assets = assets;

        stage.addActor(menu = new Group());
        background = new Group();
        MainGame.backgroundStage.addActor(background);
    }

    /**
     * Clears, detaches and nulls every group through dispose, so this instance's widgets are gone
     * after it is hidden.
     */
    @Override public void hide() {
        dispose();
    }

    /**
     * Returns at once if a popup already exists. Both menu and popup are untouchable while the
     * popup slides in, so no tap can land mid-animation.
     */
    public void showExitPopup() {
        if (popup == null) {
            popupOpen = true;
            stage.addActor(popup = new Group());

            menu.setTouchable(Touchable.disabled);
            popup.setTouchable(Touchable.disabled);

            // The popup starts off screen to the left and slides in
            popup.setPosition(-MainGame.WORLD_WIDTH * MainGame.density, 0);
            // Twice the world size and offset by one world size, so the box covers the view from
            // the popup's final origin at 0,0; it is shown only after the slide-in ends and hidden
            // again before the slide-out.
            final Image box = WidgetFactory.addImage(popup, LoadingScreen.ASSET_DIR + "popup.png", -MainGame.WORLD_WIDTH * MainGame.density,  -MainGame.WORLD_HEIGHT * MainGame.density, MainGame.WORLD_WIDTH * 2 * MainGame.density, MainGame.WORLD_HEIGHT * 2 * MainGame.density, 1, false, Touchable.disabled, "", assets);
            WidgetFactory.addImage(popup, LoadingScreen.ASSET_DIR + "pop.png", MainGame.WORLD_WIDTH * 0.025f,  MainGame.WORLD_HEIGHT * 0.375f, MainGame.WORLD_WIDTH * 0.95f, MainGame.WORLD_WIDTH * 0.45f, 1, true, Touchable.disabled, "", assets);

            WidgetFactory.addLabel(popup, " Do You Want To Exit ? ", MainGame.fontTitle, MainGame.colorDark,
                MainGame.WORLD_WIDTH * 0.47f, MainGame.WORLD_HEIGHT * 0.535f, MainGame.WORLD_WIDTH * 0.05f,
                1, true, Touchable.disabled);

            String[] name = new String[]{"Yes", "Rate", "Not"};
            // Buttons are 0.3 world widths apart from 0.1W, so they sit at 0.1W, 0.4W and 0.7W.
            // Each button's user object is its wrapped label, which the listener casts to
            // Container so the label scales with the button.
            for (byte i = 0; i < 3; i++) {
                final Image button = WidgetFactory.addImage(popup, LoadingScreen.ASSET_DIR + "button.png", MainGame.WORLD_WIDTH * 0.1f + i * (MainGame.WORLD_WIDTH * 0.3f), MainGame.WORLD_HEIGHT * 0.4f, MainGame.WORLD_WIDTH * 0.2f, MainGame.WORLD_WIDTH * 0.12f, 1, true, Touchable.enabled, name[i], assets);
                button.setUserObject(WidgetFactory.addWrappedLabel(popup, name[i].toUpperCase(), MainGame.fontBody, MainGame.colorDark,
                    button.getX() + button.getWidth() * 0.435f, button.getY() + button.getHeight() * 0.425f, MainGame.WORLD_WIDTH * 0.025f,
                    true, Touchable.disabled, false, 2, ""));
            }

            popup.addListener(new InputListener() {
                @Override public boolean touchDown(final InputEvent event, float x, float y, int pointer, int button) {
                    // Only the first pointer counts; untouchable and unnamed actors give no named
                    // target, so touches on them do nothing.
                    if (pointer == 0) {
                        final Actor target = popup.hit(x, y, true);
                        if (target != null && target.getName() != null) {
                            popupOpen = true;
                            // Disabling the popup blocks a second tap while the press animation
                            // and the chosen action run.
                            popup.setTouchable(Touchable.disabled);
                            // The touch feedback runs only while soundMuted is false. Tapping "son"
                            // sets soundMuted to true and greys the icon.
                            if (!MainGame.soundMuted) MainGame.touchSound.play();

                            Container c = (Container)target.getUserObject();
                            if (c != null) c.addAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 0.1f), Actions.scaleTo(1, 1, 0.1f)));
                            // The press animation scales to 0.95 and back, 0.1 s each way, so the
                            // action starts about 0.2 s after the touch.
                            target.addAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 0.1f), Actions.scaleTo(1, 1, 0.1f), Actions.run(new Runnable() {
                                @Override public void run() {
                                    // "Yes" fades both stages to transparent over 0.25 s and then
                                    // exits the app; the popup is not unlocked on this path.
                                    if ("yes".equalsIgnoreCase(target.getName())) {
                                        MainGame.backgroundStage.addAction(Actions.sequence(Actions.alpha(0, 0.25f)));
                                        stage.addAction(Actions.sequence(Actions.alpha(0, 0.25f), Actions.run(new Runnable() {
                                            @Override public void run() {
                                                Gdx.app.exit();
                                            }
                                        })));
                                    } else {
                                        // "Rate" and "Not" hide the dimmer and slide the popup out
                                        // over 0.5 s; only "Rate" also opens the profile's rate
                                        // URL, and only when a profile exists.
                                        box.setVisible(false);
                                        if ("rate".equalsIgnoreCase(target.getName())) {
                                            Profile p = MainGame.instance.profile;
                                            if (p != null) Gdx.net.openURI(p.getRateUrl());
                                        }
                                        popup.addAction(Actions.sequence(Actions.moveTo(-MainGame.WORLD_WIDTH * MainGame.density, 0, 0.5f, Interpolation.swingOut), Actions.run(new Runnable() {
                                            @Override public void run() {
                                                // The null check covers the popup having been
                                                // cleared by dispose during the slide-out; the menu
                                                // is unlocked either way.
                                                if (popup != null) {
                                                    popup.clear();
                                                    popup.remove();
                                                    popup = null;
                                                }
                                                menu.setTouchable(Touchable.childrenOnly);
                                                popupOpen = false;
                                            }
                                        })));
                                    }
                                }
                            })));
                        }
                    }
                    // Returning false means this listener gets no touchUp or touchDragged for the
                    // touch.
                    return false;
                }
            });

            // Slides in over 0.4 s; the popup's children become touchable and the dimmer appears
            // only at the end, while the menu stays disabled until the popup closes.
            popup.addAction(Actions.sequence(Actions.moveTo(0, 0, 0.4f, Interpolation.swingOut), Actions.run(new Runnable() {
                @Override public void run() {
                    popup.setTouchable(Touchable.childrenOnly);
                    box.setVisible(true);
                }
            })));
        }
    }

    @Override public void pause() {
        paused = true;
    }

    @Override public void resume() {
        paused = false;
    }

    // Builds the menu widgets and installs the input processors
    @Override public void show() {
        // The profile may be absent; every use of it in this screen checks for null first.
        Profile prof = MainGame.instance.profile;
        if (prof != null) prof.onScreenShown(false, true);

        // The white texture takes on a fixed opaque tint through its actor color.
        WidgetFactory.addImage(background, LoadingScreen.ASSET_DIR + "white.png", 0, 0, MainGame.WORLD_WIDTH, MainGame.WORLD_HEIGHT, 1, true, Touchable.disabled, null, assets).setColor(0.99215686f, 0.76862746f, 0.22352941f, 1f);
        WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + "pop.png", MainGame.WORLD_WIDTH * 0.1f, MainGame.WORLD_HEIGHT * 0.68f, MainGame.WORLD_WIDTH * 0.8f, MainGame.WORLD_WIDTH * 0.4f, 1, true, Touchable.disabled, null, assets);

        // Title letters: the first four on one row, the rest on the row below
        String[] name = new String[]{"n1", "n0", "n1", "n0", "nb", "nl", "n0", "nc", "nk"};
        // Row one: x = 0.27W + i·0.1W at 0.82H. Row two: x = 0.15W + (i−4)·0.135W at 0.71H, so the
        // last letter (i = 8) sits at 0.69W. The second row's letters are slightly larger, 0.15W
        // against 0.135W.
        for (int i = 0; i < 9; i++) {
            if (i < 4) WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + name[i] + ".png", MainGame.WORLD_WIDTH * 0.27f + i * (MainGame.WORLD_WIDTH * 0.1f), MainGame.WORLD_HEIGHT * (i < 4 ? 0.82f : 0.75f), MainGame.WORLD_WIDTH * 0.135f, MainGame.WORLD_WIDTH * 0.135f, 1, true, Touchable.disabled, null, assets);
            else WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + name[i] + ".png", MainGame.WORLD_WIDTH * 0.15f + (i - 4) * (MainGame.WORLD_WIDTH * 0.135f), MainGame.WORLD_HEIGHT * 0.71f, MainGame.WORLD_WIDTH * 0.15f, MainGame.WORLD_WIDTH * 0.15f, 1, true, Touchable.disabled, null, assets);
        }

        WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + "play.png", MainGame.WORLD_WIDTH * 0.35f, MainGame.WORLD_HEIGHT * 0.5f, MainGame.WORLD_WIDTH * 0.3f, MainGame.WORLD_WIDTH * 0.15f, 1, true, Touchable.enabled, "play", assets);
        // The initial name is the opposite of the current flag. Each name states the value the
        // next tap writes: "son" sets soundMuted to true, "soff" sets it to false. The same holds for
        // "mon" and "moff" with musicMuted.
        Actor sound = WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + "sound.png", MainGame.WORLD_WIDTH * 0.15f, MainGame.WORLD_HEIGHT * 0.35f, MainGame.WORLD_WIDTH * 0.11f, MainGame.WORLD_WIDTH * 0.11f, 1, true, Touchable.enabled, MainGame.soundMuted ? "soff" : "son", assets);
        Actor music = WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + "music.png", MainGame.WORLD_WIDTH * 0.445f, MainGame.WORLD_HEIGHT * 0.35f, MainGame.WORLD_WIDTH * 0.11f, MainGame.WORLD_WIDTH * 0.11f, 1, true, Touchable.enabled, MainGame.musicMuted ? "moff" : "mon", assets);
        WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + "rate.png", MainGame.WORLD_WIDTH * 0.74f, MainGame.WORLD_HEIGHT * 0.35f, MainGame.WORLD_WIDTH * 0.11f, MainGame.WORLD_WIDTH * 0.11f, 1, true, Touchable.enabled, "rate", assets);
        // The daily reward shows up once a day has passed since it was last claimed
        if (System.currentTimeMillis() > MainGame.dailyTime + (1000 * 3600 * 24)) WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + "reward.png", MainGame.WORLD_WIDTH * 0.75f, MainGame.WORLD_HEIGHT * 0.56f, MainGame.WORLD_WIDTH * 0.15f, MainGame.WORLD_WIDTH * 0.11f, 1, true, Touchable.enabled, "daily", assets);

        // A muted start pauses any playing track and greys the icon, while muted sound only greys
        // its icon.
        if (MainGame.musicMuted) {
            if (MainGame.music != null && MainGame.music.isPlaying()) MainGame.music.pause();
            music.setColor(Color.GRAY);
        }
        if (MainGame.soundMuted) sound.setColor(Color.GRAY);

        String[] names = new String[]{"Exit"};
        // One-element loop: with i = 0 the vertical offset term is zero, so the Exit button sits
        // at 0.375W, 0.2H.
        for (byte i = 0; i < 1; i++) {
            final Image button = WidgetFactory.addImage(menu, LoadingScreen.ASSET_DIR + "button.png", MainGame.WORLD_WIDTH * 0.375f, MainGame.WORLD_HEIGHT * 0.2f - i * (MainGame.WORLD_WIDTH * 0.25f), MainGame.WORLD_WIDTH * 0.25f, MainGame.WORLD_WIDTH * 0.125f, 1, true, Touchable.enabled, names[i], assets);
            button.setUserObject(WidgetFactory.addWrappedLabel(menu, names[i].toUpperCase(), MainGame.fontTitle, MainGame.colorDark,
                button.getX() + button.getWidth() * 0.435f, button.getY() + button.getHeight() * 0.425f, MainGame.WORLD_WIDTH * 0.025f,
                true, Touchable.disabled, false, 2, ""));
        }

        // Same pattern as the popup: each named tap locks the menu, and each branch must either
        // unlock it or hand control off. "exit" hands off to showExitPopup, which keeps the menu
        // disabled until the popup closes.
        menu.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    final Actor target = menu.hit(x, y, true);
                    if (target != null && target.getName() != null) {
                        popupOpen = true;
                        menu.setTouchable(Touchable.disabled);
                        if (!MainGame.soundMuted) MainGame.touchSound.play();

                        Container c = (Container)target.getUserObject();
                        if (c != null) c.addAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 0.1f), Actions.scaleTo(1, 1, 0.1f)));
                        target.addAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 0.1f), Actions.scaleTo(1, 1, 0.1f), Actions.run(new Runnable() {
                            @Override public void run() {
                                if ("exit".equalsIgnoreCase(target.getName())) showExitPopup();
                                else if ("play".equalsIgnoreCase(target.getName())) {
                                    // The stage fades out over 0.35 s and the screen is swapped
                                    // while it is invisible; the queued fade-in then restores the
                                    // shared stage's alpha for the new screen.
                                    stage.addAction(Actions.sequence(Actions.fadeOut(0.35f), Actions.run(new Runnable() {
                                        @Override public void run() {MainGame.instance.setScreen(new GameScreen(stage, assets));}
                                    }), Actions.fadeIn(0.35f)));
                                } else if ("rate".equalsIgnoreCase(target.getName())) {
                                    // Rate opens the URL and then unlocks at once, with no other
                                    // animation.
                                    Profile p = MainGame.instance.profile;
                                    if (p != null) Gdx.net.openURI(p.getRateUrl());
                                    popupOpen = false;
                                    menu.setTouchable(Touchable.childrenOnly);
                                } else if ("daily".equalsIgnoreCase(target.getName())) {
                                    // Storing the claim time makes the time check in show hide the
                                    // button on the next build until another day passes.
                                    MainGame.dailyTime = System.currentTimeMillis();
                                    // The button takes no further taps until a new menu is built.
                                    target.setTouchable(Touchable.disabled);
                                    // nextInt(5) yields 0 to 4, so the reward is 2 to 6; a draw of
                                    // 3 gives 5 powerups.
                                    int amount = MainGame.random.nextInt(5) + 2;
                                    MainGame.powerupCount += amount;
                                    powerupLabel = WidgetFactory.addLabel(menu, "you got " + amount + " powerups", MainGame.fontMain, Color.NAVY, MainGame.WORLD_WIDTH * 0.75f, MainGame.WORLD_HEIGHT * 0.51f, MainGame.WORLD_WIDTH * 0.2f, 2, true, Touchable.disabled);
                                    // The label rises 50 units over 2 s and is then moved back to
                                    // its start with new text; the menu unlocks only after that.
                                    powerupLabel.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 50, 2.0f)), Actions.run(new Runnable() {
                                        @Override public void run() {
                                            powerupLabel.setWrap(true);
                                            powerupLabel.setPosition(MainGame.WORLD_WIDTH * 0.75f, MainGame.WORLD_HEIGHT * 0.51f);
                                            powerupLabel.setText("available on next day");
                                            popupOpen = false;
                                            menu.setTouchable(Touchable.childrenOnly);
                                        }
                                    })));
                                } else if ("soff".equalsIgnoreCase(target.getName())) {
                                    target.setName("son");
                                    MainGame.soundMuted = false;
                                    target.setColor(Color.WHITE);
                                    popupOpen = false;
                                    menu.setTouchable(Touchable.childrenOnly);
                                } else if ("son".equalsIgnoreCase(target.getName())) {
                                    target.setName("soff");
                                    MainGame.soundMuted = true;
                                    target.setColor(Color.GRAY);
                                    popupOpen = false;
                                    menu.setTouchable(Touchable.childrenOnly);
                                } else if ("moff".equalsIgnoreCase(target.getName())) {
                                    target.setName("mon");
                                    // Music is resumed only when a track exists and is not already
                                    // playing; the flag is cleared afterwards.
                                    if (MainGame.music != null && !MainGame.music.isPlaying()) MainGame.music.play();
                                    MainGame.musicMuted = false;
                                    target.setColor(Color.WHITE);
                                    popupOpen = false;
                                    menu.setTouchable(Touchable.childrenOnly);
                                } else if ("mon".equalsIgnoreCase(target.getName())) {
                                    target.setName("moff");
                                    MainGame.musicMuted = true;
                                    // Pauses rather than stops, so a later "moff" tap can resume
                                    // the track through play().
                                    if (MainGame.music != null && MainGame.music.isPlaying()) MainGame.music.pause();
                                    target.setColor(Color.GRAY);
                                    popupOpen = false;
                                    menu.setTouchable(Touchable.childrenOnly);
                                }
                            }
                        })));
                    }
                }
                return false;
            }
        });

        // The stage comes first, so widget listeners receive input before this screen's keyDown.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
        // Catching BACK routes the Android back key to keyDown.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override public void resize(int width, int height) {
        // After the viewport update, the camera centre is pinned to 360, 640 for every window
        // size.
        stage.getViewport().update(width, height);
        stage.getCamera().position.x = 360f;
        stage.getCamera().position.y = 640f;
        stage.getCamera().update();
    }

    public void dispose() {
        // The null checks make repeated calls harmless; each group is emptied, detached and
        // released.
        if (menu != null) { menu.clear(); menu.remove(); menu = null; }
        if (popup != null) { popup.clear(); popup.remove(); popup = null; }
        if (background != null) { background.clear(); background.remove(); background = null; }
        // Resetting the lock lets keyDown react again.
        popupOpen = false;
    }

    @Override public boolean keyDown(int keycode) {
        // Escape and Back open the exit popup unless an action or popup already holds the lock.
        if (Input.Keys.ESCAPE == keycode || Input.Keys.BACK == keycode) {
            if (!popupOpen) {
                System.out.println("back pressed from main page");
                popupOpen = true;
                showExitPopup();
            }
        }
        // Returning false reports the key as unhandled.
        return false;
    }

    @Override
	public void render(float delta) {
        // The frame is cleared to opaque black before anything is drawn.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (!paused) {
            // Stage.act() with no argument takes its delta from Gdx.graphics, so animations follow
            // real frame time.
            MainGame.backgroundStage.act();
            stage.act();
        }

        // backgroundStage holds the background, so it is drawn first and the menu appears above it.
        MainGame.backgroundStage.draw();
        stage.draw();
    }
}
