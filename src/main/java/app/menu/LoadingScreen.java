/*
 * Shows a background, a progress bar and a percentage label while textures load through a shared
 * AssetManager, then fades over to the menu screen. show loads the bar's own three textures
 * synchronously so they can be placed at once, then queues the main texture list. Each unpaused
 * render frame advances loading by one update step and feeds the manager's progress into the label
 * and the bar. When progress reaches one, a single fade out, screen switch and fade in runs, and
 * hide frees the two bar textures, the widgets and the font.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.MainGame;
import app.game.ProgressBar;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;

public class LoadingScreen extends InputAdapter implements Screen {
	
	
	/**
	 * Paths relative to ASSET_DIR, all queued as textures at the end of show.
	 */
	public static String[] TEXTURE_NAMES = {
    "bg.png",
    "pop.png",
    "delete.png",
    "button.png",

    "n0.png","n1.png","nb.png","nl.png","no.png",
    "nc.png","nk.png","play.png","rate.png",
    "retry.png","sound.png","music.png",

    "reward.png","video.png",

    "booster.png","translight.png","dark.png",
    "frame.png","popup.png","cross.png",
    "glow.png","dummy.png","backpanel.png",

    "0.png","1.png","2.png","3.png","4.png",
    "5.png","6.png","7.png","8.png",

    "b0.png","b1.png","b2.png","b3.png",
    "b4.png","b5.png","b6.png","b7.png",
    "b8.png",
    "home.png"
	};

    public Label percentLabel;
    public BitmapFont font;
    private ProgressBar progressBar;
    float progress;
    /**
     * Guards the transition so the menu switch is added only once, although progress stays at one
     * on later frames.
     */
    boolean finished;
    boolean paused;
	public static String ASSET_DIR = "mania/";
	private Stage stage;
    private AssetManager assets;
    private Group group;
	private InputMultiplexer inputMultiplexer;
	private Group backgroundGroup;

    public LoadingScreen(final AssetManager assets, final Stage stage) {
    	
        this.stage = stage;
        this.assets = assets;
        this.group = new Group();
        this.stage.addActor(group);
        // The stage gets input first; this screen receives what the stage leaves unhandled.
        inputMultiplexer=new InputMultiplexer();
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(this);
		
        this.backgroundGroup = new Group();
		// Relies on MainGame.backgroundStage already existing.
		MainGame.backgroundStage.addActor(backgroundGroup);
    }

 
    public static void queueAssets(String assetFolder, String[] names, AssetManager manager) {
        // Only queues; nothing loads until the manager's update or finishLoading runs. Each path
        // is folder plus name, so ASSET_DIR and "bg.png" give "mania/bg.png".
        for (int i = 0; i < names.length; i++)
        {
            String name = assetFolder + names[i];
            manager.load(name, Texture.class);
        }
    }
    
    @Override
    public void hide() {
		assets.unload(ASSET_DIR + "pinside.png");
		assets.unload(ASSET_DIR + "poutside.png");
		// Blocks until every load still queued on the manager has finished, before the screen's
		// own widgets and font are released.
		assets.finishLoading();
		dispose();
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
    public void show() 
    {
    	stage.addAction(Actions.moveTo(0, 0));
    	Gdx.input.setInputProcessor(inputMultiplexer);
    	Gdx.input.setCatchKey(Input.Keys.BACK, true);
        assets.load(ASSET_DIR + "poutside.png", Texture.class);
        assets.load(ASSET_DIR + "white.png", Texture.class);
        assets.load(ASSET_DIR + "pinside.png", Texture.class);
        // These must be fully loaded before the lookups below, because AssetManager.get throws for
        // an asset that is not loaded yet.
        assets.finishLoading();
        assets.update();
        
        font = new BitmapFont(Gdx.files.internal(ASSET_DIR + "first.fnt"));
        // Scale grows linearly with world width; a width of 720 would give 2.16.
        font.getData().setScale(0.003f * MainGame.WORLD_WIDTH);
        
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        WidgetFactory.addImage(backgroundGroup, ASSET_DIR+"white.png", 0, 0, MainGame.WORLD_WIDTH,MainGame.WORLD_HEIGHT, 1, true, Touchable.disabled, null, assets).setColor(MainGame.colorDark);
        WidgetFactory.addImage(group, ASSET_DIR+"pinside.png",0.255f* MainGame.WORLD_WIDTH, 0.33f * MainGame.WORLD_HEIGHT, 0.49f * MainGame.WORLD_WIDTH,0.08f * MainGame.WORLD_WIDTH, 1, true, Touchable.disabled, "jj", assets);
		
		// Sits inside the pinside frame: 0.005 of world width in from each side of it (0.26
		// against 0.255, width 0.48 against 0.49), at the same y and height.
		this.progressBar = new ProgressBar(this.group, WidgetFactory.loadTexture(ASSET_DIR + "poutside.png", assets), 0.26f * MainGame.WORLD_WIDTH,
				0.33f * MainGame.WORLD_HEIGHT, 0.48f * MainGame.WORLD_WIDTH, 0.08f * MainGame.WORLD_WIDTH);
	    
	    this.percentLabel = WidgetFactory.addLabel(this.group, "0%", this.font, Color.WHITE, 0.5f*MainGame.WORLD_WIDTH,0.62f*MainGame.WORLD_HEIGHT, 0.05f*MainGame.WORLD_WIDTH, 1, true, Touchable.disabled);
		
		
		// Queued last so the main textures load across render frames while the bar is already on
		// screen.
		LoadingScreen.queueAssets(ASSET_DIR, TEXTURE_NAMES, this.assets);
    }

    @Override
    public void resize(int width, int height) {
    	stage.getViewport().update(width,height);
		// Half of WORLD_WIDTH and WORLD_HEIGHT, as in MainGame.resize.
		stage.getCamera().position.x=360;
		stage.getCamera().position.y=640;
		stage.getCamera().update();
    }

    public void dispose() {
    	if(this.group != null) 
		{
			this.group.clear();
			this.group.remove();
		}
		this.backgroundGroup.remove();

		if (this.font != null) this.font.dispose();
		// Nulled after disposal so a second dispose call skips the font.
		this.font = null;
    }

	@Override
	public boolean keyDown(int keycode) {
		// Swallows every key press; together with BACK being caught in show, the back key does
		// nothing during loading.
		return true;
	}

    @Override
    public void render(float delta) 
    {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        if(!paused)
        {
        	MainGame.backgroundStage.act();
			stage.act();
			// One incremental loading step per frame; skipped while paused, so loading halts while
			// the app is in the background.
			assets.update();
        }
		MainGame.backgroundStage.draw();
		stage.draw();
		
		this.progress = this.assets.getProgress();
		if(percentLabel != null)
			percentLabel.setText((int)(this.assets.getProgress()*100)+"%");
			
		if(progressBar != null)
			this.progressBar.positionAt(this.progress * this.progressBar.getWidth(), this.progressBar.getY());
		
		
        if (this.assets.getProgress() == 1.0f && !finished) {
            finished = true;
            
			// Widgets fade out over 0.4 seconds and the group is cleared. The menu screen is then
			// set on the same stage and manager, and the group fades back in.
			this.group.addAction(Actions.sequence(Actions.fadeOut(0.4f), Actions.run(new Runnable() {

				@Override
				public void run() {
					group.clear();
					MainGame.instance.setScreen(new MenuScreen(stage, assets));
				}
				
			}),Actions.fadeIn(0.4f)));
        }
    }
}
