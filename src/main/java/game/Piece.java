/*
 * Builds a draggable multi-cell shape as a scene2d Image plus sibling Block actors in the same
 * group. The constructor picks a 0/1 grid by shapeId and lets the Image itself stand for the first
 * cell. It creates one Block for each further filled cell, at a fixed offset that the block's act
 * follows every frame. It then measures the grid's bounding box into extent and derives
 * homeX/homeY, the position that centres the shape in a slot. createCopy and removeCopy rebuild or
 * detach a piece together with its blocks, and updateBlocks snaps the whole shape back home.
 */
package game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.MainGame;
import com.badlogic.gdx.graphics.Texture;
import app.menu.LoadingScreen;

import java.util.ArrayList;

import com.badlogic.gdx.math.Vector2;

/**
 * A draggable shape made of blocks.
 */
public class Piece extends Image {
    public int col;
    public int row;
    public Texture texture;
    /**
     * Sibling actors for each filled cell except the first; they live in the parent group, not
     * inside this Image, so removeCopy and updateBlocks must handle them explicitly.
     */
    public ArrayList<Block> blocks;
    /**
     * Rows of 1 (filled) and 0 (empty); a row shorter than the widest one has its missing trailing
     * cells treated as empty.
     */
    public int shape[][];
    /**
     * Bounding width and height of the grid in world units, filled in at the end of the
     * constructor.
     */
    public Vector2 extent;
    public int shapeId;
    public int unusedH;
    public int boardSize;
    public float slotSize;
    public Color tint;
    /**
     * Resting position computed once in the constructor; updateBlocks moves the piece back here.
     */
    public float homeX;
    public float homeY;

    public Piece(int shapeId, Texture texture, int col, int row, Color color, float x, float y,float width,float height,float scaleX, Group parent, float slotSize) {
        super(texture);
        this.texture = texture;
        this.col = col;
        this.row = row;
        this.boardSize = shapeId;
        this.slotSize = slotSize;
        this.shapeId = shapeId;
        blocks = new ArrayList<Block>();
        tint = color;
        setColor(color);
        setPosition(x,y);
        setSize(width,height);
        setOrigin(getWidth()/2, getHeight()/2);
        setScale(scaleX);
        parent.addActor(this);
        extent = new Vector2();
        // shapeId must be 1 to 32; any other value leaves shape null, and the loop below then
        // throws a NullPointerException.
        if (shapeId == 1) {
            // 1 dot
            shape = new int[][]{
                    {1},
            };
        } else if (shapeId == 2) {
            // 2 dot vertical
            shape = new int[][]{
                    {1},
                    {1},
            };
        } else if (shapeId == 3) {
            // 3 dot vertical
            shape = new int[][]{
                    {1},
                    {1},
                    {1},
            };
        } else if (shapeId == 4) {
            // 2 dot horizontal
            shape = new int[][]{
                    {1, 1},
            };
        } else if (shapeId == 5) {
            // 3 dot horizontal
            shape = new int[][]{
                    {1, 1, 1},
            };
        } else if (shapeId == 6) {
            // 2*2 squre
            shape = new int[][]{
                    {1, 1},
                    {1, 1},
            };
        } else if (shapeId == 7) {
            // 2*3 row squre
            shape = new int[][]{
                    {1, 1},
                    {1, 1},
                    {1, 1},
            };
        } else if (shapeId == 8) {
            // 3*2 col squre
            shape = new int[][]{
                    {1, 1, 1},
                    {1, 1, 1},
            };
        } else if (shapeId == 9) {
            // 3*3 triangle
            shape = new int[][]{
                    {1, 1, 1},
                    {1, 1},
                    {1}
            };
        } else if (shapeId == 10) {
            // L3 dot
            shape = new int[][]{
                    {1, 1, 1},
                    {1},
            };
        } else if (shapeId == 11) {
            // L3 dot
            shape = new int[][]{
                    {1},
                    {1, 1, 1},
            };
        } else if (shapeId == 12) {
            // L3 dot
            shape = new int[][]{
                    {1, 1 ,1},
                    {0, 0 ,1},
            };
        } else if (shapeId == 13) {
            // L3 dot
            shape = new int[][]{
                    {1},
                    {1},
                    {1, 1},
            };
        } else if (shapeId == 14) {
            // L3 dot
            shape = new int[][]{
                    {1, 1},
                    {1},
                    {1},
            };
        } else if (shapeId == 15) {
            shape = new int[][]{
                    {1},
                    {1, 1},
                    {0, 1},
            };
        } else if (shapeId == 16) {
            // L3 dot
            shape = new int[][]{
                    {1},
                    {1},
                    {1, 1, 1},
            };
        } else if (shapeId == 17) {
            // L3 dot
            shape = new int[][]{
                    {1, 1, 1},
                    {1},
                    {1},
            };
        } else if (shapeId == 18) {
            // L3 dot
            shape = new int[][]{
                    {1, 1, 1},
                    {0, 0, 1},
                    {0, 0, 1}
            };
        } else if (shapeId == 19) {
            shape = new int[][]{
                    {1, 1, 1},
                    {0, 1, 0},
                    {0, 1, 0}
            };
        } else if (shapeId == 20) {
            shape = new int[][]{
                    {1, 1, 1},
                    {0, 1, 0},
            };
        } else if (shapeId == 21) {
            shape = new int[][]{
                    {1, 1},
                    {1, 0},
                    {1, 1},
            };
        } else if (shapeId == 22) {
            shape = new int[][]{
                    {1, 1},
                    {0, 1},
                    {1, 1},
            };
        } else if (shapeId == 23) {
            shape = new int[][]{
                    {1},
                    {1, 1, 1},
                    {1},
            };
        }else if (shapeId == 24) {  //small corner
            shape = new int[][]{
                    {1, 1},
                    {1},
            };
        }else if (shapeId == 25) {  //small corner
            shape = new int[][]{
                    {1},
                    {1, 1},
            };
        }else if (shapeId == 26) {  //small corner
            shape = new int[][]{
                    {1, 1},
                    {0, 1},
            };
        }else if (shapeId == 27) {
            shape = new int[][]{
                    {1, 1, 0},
                    {0, 1, 1},
            };
        }
        else if (shapeId == 28) {
            shape = new int[][]{
                    {1, 1, 1},
                    {0, 1, 1},
            };
        }else if (shapeId == 29) {
            shape = new int[][]{
                    {1, 1, 1},
                    {1, 1, 0},
            };
        }else if (shapeId == 30) {
            shape = new int[][]{
                    {1, 1, 1},
                    {1, 0, 1},
            };
        }else if (shapeId == 31) {
            shape = new int[][]{
                    {1, 0, 1},
                    {1, 1, 1},
            };
        }else if (shapeId == 32) {
            shape = new int[][]{
                    {1, 1, 1},
                    {1},
                    {1, 1, 1},
            };
        }

        MainGame.cellSize = 32;

        int pieceW = 1;
        int pieceH = 1;
        // Counts every visited cell, zeros included, so block names follow grid position: shape 12
        // ({1,1,1},{0,0,1}) yields child1, child2 and child5. Every grid here starts with 1, so
        // the first cell always falls to the piece image.
        int blockIndex = 0;
        // rows of the shape run along y, columns along x
        for (int gridY = 0; gridY < shape.length; gridY++) {
            // pieceH ends as the row count and pieceW as the longest row; for shape 9 both end as
            // 3.
            if (shape.length > pieceH) {
                pieceH = shape.length;
            }

            if (shape[gridY].length > pieceW) {
                pieceW = shape[gridY].length;
            }

            for (int gridX = 0; gridX < shape[gridY].length; gridX++) {

                int isBlock = shape[gridY][gridX];

                if (isBlock == 1 && blockIndex == 0) {
                    // the first block is drawn by the piece itself
                    setColor(color);
                    setPosition(x,y);
                    setSize(width,height);
                    setOrigin(getWidth() / 2, getHeight() / 2);
                    setScale(scaleX);
                    setName("parent");
                    parent.addActor(this);
                } else if (isBlock == 1) {

                    // Offsets grow by one cell plus spacing per column and per row; since scene2d
                    // y grows upward, later array rows sit higher on screen.
                    Block block = new Block(texture,this,
                            gridX * (GameScreen.cellSize + GameScreen.cellSpacing),
                            gridY * (GameScreen.cellSize + GameScreen.cellSpacing));
                    // Placed at once so the block shows in the right spot before its first act
                    // call; each block takes the piece's size.
                    block.setPosition(getX() + block.offsetX, getY() + block.offsetY);
                    block.setSize(getWidth(),getHeight());
                    block.setName(" child"+blockIndex);
                    parent.addActor(block);
                    blocks.add(block);
                }

                blockIndex++;

            }
        }

        // Example: shape 8, two rows of three, gives extent.x = 3 and extent.y = 2 times (cellSize
        // + cellSpacing).
        extent.x = pieceW * (GameScreen.cellSize + GameScreen.cellSpacing);
        extent.y = pieceH * (GameScreen.cellSize + GameScreen.cellSpacing);


        // The space left when the shape is set into a slot of size slotSize; half of it goes on each
        // side to centre the shape.
        float margin = slotSize - extent.x;
        float marginY = slotSize - extent.y;

        // Example: slotSize 300 and extent.x 200 give margin 100, so homeX = x - 480 + 50; homeY
        // sits at 12% of world height plus half the vertical margin.
        homeX = x - 480 + margin / 2;
        homeY = MainGame.WORLD_HEIGHT*.12f + marginY / 2;
    }
    @Override
    public void act(float delta) {
        // Actions run first and the color is then reset to tint, so any color or alpha change an
        // action makes is overwritten each frame; blocks then copy this color in their own act.
        super.act(delta);
        setColor(tint);
    }
    /**
     * Builds a new piece from copyPiece's shape, cell, tint and transform, but uses this piece's
     * slotSize.
     */
    public Piece createCopy(Piece copyPiece, Group group){
        System.out.println("inside create copy method ");
        // The copy always takes the dummy.png texture from the loaded assets, not copyPiece's
        // texture, but keeps copyPiece's shape, cell, tint and transform.
        Piece piece = new Piece(copyPiece.shapeId,
                TextureLoader.loadTexture(LoadingScreen.ASSET_DIR+ "dummy.png"),
                copyPiece.col,copyPiece.row,copyPiece.tint,copyPiece.getX(),copyPiece.getY(),
                copyPiece.getWidth(),copyPiece.getHeight(),copyPiece.getScaleX(),group,this.slotSize);
        // The constructor appended the copy and its blocks on top of group; removing them and
        // reinserting with addActorBefore puts the copy just below copyPiece in drawing order.
        removeCopy(piece);
        group.addActorBefore(copyPiece,piece);
        // Each block is inserted directly before the copy, so the blocks keep their list order and
        // draw beneath the copy's image.
        for (int j=0;j<piece.blocks.size();j++){
            group.addActorBefore(piece,piece.blocks.get(j));
        }
        return piece;
    }

    /**
     * Detaches the blocks and then the piece from their parents, but leaves the blocks list
     * intact, so the piece can be added back with all its cells.
     */
    public void removeCopy(Piece copyPiece){
        System.out.println("inside remove copy method ");
        for (int i=0;i<copyPiece.blocks.size();i++){
            copyPiece.blocks.get(i).remove();
        }
        copyPiece.remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }


    /**
     * Moves the piece home and places each block at once, so they line up before their own act
     * runs.
     */
    public void updateBlocks() {
        setPosition(homeX, homeY);

        for (int i=0; i<blocks.size(); i++) {
            Block block = blocks.get(i);
            block.setPosition(getX() + block.offsetX, getY()+ block.offsetY);
        }
    }
}
