/*
 * Builds the banker scene as layers in one SpriteGroup: full-width pattern strips, a centred
 * background image, graph and banker animations, a heart strip and a vault made of four
 * transformed copies of one image. The constructor adds topPattern and calls buildLayers. layout
 * then places the size-dependent layers from the screen size and computes tick marks and bar end
 * points. paint draws the group and then those bars and marks by hand. All of these share the
 * built flag: while it is false, layout and paint do only the SpriteGroup work, and release clears
 * it so buildLayers can load the layers again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

/**
 * Banker backdrop made of tiled patterns, the vault and animations, plus bars and marks drawn in
 * paint. buildLayers creates the layers and release drops them.
 */
public class BankerScreen
        extends SpriteGroup {

    private TileFill topPattern;
    private TileFill centerPattern;
    private TileFill bottomPattern1;
    private TileFill bottomPattern2;
    private ImageSprite background;
    private TiledBackground heart;
    private AnimatedSprite bankerAnim;
    private AnimatedSprite graphAnim;
    private ComponentGroup vault;
    /**
     * Left x of each of the four vertical bars that paint draws; layout sets them, with y one
     * pixel above the background's top.
     */
    private final Point[] topMarks = new Point[4];
    /**
     * Bar i in paint runs from leftPoints[i] to rightPoints[i]. Index 0 lies on the background's
     * top edge and indexes 1 to 3 lie lower down.
     */
    private final Point[] leftPoints = new Point[4];
    private final Point[] rightPoints = new Point[4];
    /**
     * True from the start of buildLayers until release; layout and paint read the layer fields
     * only while it is set.
     */
    private boolean built;

    public BankerScreen() {
        super(9);
        // Compact devices fill the top strip from a color value instead of loading a pattern
        // image.
        if (GameMIDlet.isCompact()) {
            topPattern = new TileFill(0x7B5E64);
        } else {
            topPattern = new TileFill(new ImageSprite("/banker/pattern_top.png"));
        }
        // 32767, the largest short, is the width given to each pattern strip here, in buildLayers
        // and in layout.
        topPattern.setSize(32767, 291);
        add(topPattern);

        built = false;

        // buildLayers does not touch the Point arrays, so they can be filled after it. They are
        // filled even when loading fails, so a later successful buildLayers finds them ready.
        buildLayers();

        int i;
        for (i = 0; i < 4; i++) {
            topMarks[i] = new Point();
        }

        for (i = 0; i < 4; i++) {
            leftPoints[i] = new Point();
            rightPoints[i] = new Point();
        }
    }

    public void layout(int width, int height) {
        super.layout(width, height);
        if (built) {
            int i;

            // Places background's anchor, set to HCENTER and TOP in buildLayers, at half the
            // screen width and y 90; every position below is measured from the background.
            background.setAnchor((width >> 1), 90);
            // bottomPattern2 takes all the height from its own top, which buildLayers set just
            // below bottomPattern1, down to the screen bottom.
            bottomPattern2.setSize(32767, (height - bottomPattern2.getY()));
            vault.setAnchor((width >> 1), bottomPattern2.getY() + (bottomPattern2.getImage().getHeight() >> 1));
            // heart sits 169 pixels right of background's left edge and is centred vertically
            // against graphAnim's height, both starting 15 pixels below the background's top.
            heart.moveTo(background.getX() + 169, background.getY() + 15 + ((graphAnim.getHeight() - heart.getHeight()) >> 1));
            graphAnim.moveTo(background.getX() + 97, background.getY() + 15);
            // bankerAnim's bottom-centre anchor goes on the background's left edge, at the
            // background's last pixel row.
            bankerAnim.setAnchor(background.getX(), background.getY() + background.getHeight() - 1);

            // The four marks split a 244-pixel span centred in the background into fifths: for i
            // from 0 to 3 the offsets are 48, 97, 146 and 195, and subtracting 2 centres the
            // 4-pixel-wide bars that paint draws there.
            for (i = 0; i < 4; i++) {
                topMarks[i].setXY(background.getX() + ((background.getWidth() - 244) >> 1) + (((i + 1) * 244) / 5) - 2, background.getY() - 1);
            }

            leftPoints[0].setXY(background.getX() + ((background.getWidth() - 244) >> 1), background.getY());
            rightPoints[0].setXY(background.getX() + ((background.getWidth() - 244) >> 1) + 244, leftPoints[0].y);
            int ratio;
            // Bars 1 to 3 sit at one half, two thirds and five sixths of the background height.
            // With a height of 120, ratio is 60, 80 and 100, and the percentage passed to
            // MathUtil.blend with the span edge and the background edge is 50, 66 and 83.
            for (i = 1; i < 4; i++) {
                ratio = (background.getHeight() >> 1) + ((i - 1) * (background.getHeight() >> 1)) / 3;
                leftPoints[i].setXY(MathUtil.blend(leftPoints[0].x, background.getX(), (ratio * 100) / background.getHeight()), background.getY() + ratio);
                rightPoints[i].setXY(MathUtil.blend(rightPoints[0].x, background.getX() + background.getWidth(), (ratio * 100) / background.getHeight()), background.getY() + ratio);
            }

        }

    }

    /**
     * Reverses buildLayers but keeps topPattern. heart's sprite is cleared and vault emptied, when
     * buildLayers got as far as creating them, before their references are dropped.
     */
    public final void release() {
        // Cleared first so that layout and paint stop reading the layer fields.
        built = false;
        remove(centerPattern);
        remove(bottomPattern1);
        remove(bottomPattern2);
        remove(background);
        remove(graphAnim);
        remove(heart);
        remove(bankerAnim);

        centerPattern = null;
        bottomPattern1 = null;
        bottomPattern2 = null;
        background = null;
        graphAnim = null;
        if (heart != null) {
            heart.setContent((Banner) null);
        }
        heart = null;
        bankerAnim = null;

        if (vault != null) {
            vault.removeAll();
        }
        // vault is emptied, then removed from the group, then dropped.
        remove(vault);
        vault = null;
    }

    public final void buildLayers() {
        if (!built) {
            try {
                // Set before loading so that a second call does nothing. If any load throws, even
                // an Error, the catch runs release, which clears the flag again and removes
                // whatever was added.
                built = true;
                centerPattern = new TileFill(new ImageSprite("/banker/pattern_center.png"));
                centerPattern.setSize(32767, centerPattern.getImage().getHeight());
                centerPattern.moveTo(0, 79);
                add(centerPattern);

                bottomPattern1 = new TileFill(new ImageSprite("/banker/pattern_bottom1.png"));
                bottomPattern1.setSize(32767, bottomPattern1.getImage().getHeight());
                // Starts at topPattern's bottom edge, 291 pixels below its top.
                bottomPattern1.moveTo(0, topPattern.getY() + topPattern.getHeight());
                add(bottomPattern1);

                bottomPattern2 = new TileFill(new ImageSprite("/banker/pattern_bottom2.png"));
                // Follows directly below bottomPattern1; layout sets its height to reach the
                // screen bottom.
                bottomPattern2.moveTo(0, bottomPattern1.getY() + bottomPattern1.getHeight());
                add(bottomPattern2);

                background = new ImageSprite("/banker/bkg.png");
                background.setAnchor(Graphics.HCENTER | Graphics.TOP);
                add(background);

                graphAnim = new AnimatedSprite("/banker/graph");
                graphAnim.setAnchor(Graphics.HCENTER | Graphics.BOTTOM);
                add(graphAnim);

                ImageSprite heartImage = new ImageSprite("/banker/heart.png");
                heart = new TiledBackground(heartImage, heartImage.getWidth() >> 1, 0);
                heart.setMode(1);
                heart.setSize(65, heart.getImage().getHeight());
                add(heart);

                bankerAnim = new AnimatedSprite("/banker/banker");
                bankerAnim.setAnchor(Graphics.HCENTER | Graphics.BOTTOM);
                add(bankerAnim);

                ImageSprite vaultImage = new ImageSprite("/banker/vault.png");
                vault = new ComponentGroup(4);
                // Twice the image size in both directions holds the four copies as a two-by-two
                // block.
                vault.setSize((vaultImage.getWidth() << 1), (vaultImage.getHeight() << 1));
                vault.setAnchor(Graphics.HCENTER | Graphics.TOP);
                add(vault);

                vault.add(vaultImage);

                // Each copy is made from the previous sprite and gets its own transform, 2, 3 and
                // then 1. The second copy is moved right by one width and the fourth down by one
                // height.
                ImageSprite vaultMirror = new ImageSprite(vaultImage);
                vaultMirror.setTransform(2);
                vaultMirror.moveTo(vaultMirror.getWidth(), 0);
                vault.add(vaultMirror);

                ImageSprite vaultTurned = new ImageSprite(vaultMirror);
                vaultTurned.setTransform(3);
                vaultTurned.setAnchor(vaultTurned.getTransform());
                vault.add(vaultTurned);

                ImageSprite vaultSide = new ImageSprite(vaultTurned);
                vaultSide.setTransform(1);
                vaultSide.moveTo(0, vaultSide.getHeight());
                vault.add(vaultSide);
            } catch (Throwable error) {
                release();
            }
        }
    }

    public final void paint(Graphics graphics) {
        // The sprites are drawn first, so the bars and marks below are painted over them.
        super.paint(graphics);
        if (built) {
            int i;
            // Each bar is a black band 2 pixels high ending just above its y, followed by
            // one-pixel lines of two colors at y and at y plus 1. All of it is offset by the
            // group's position.
            for (i = 0; i < 4; i++) {
                graphics.setColor(0x000000);
                graphics.fillRect(position.x + leftPoints[i].x, position.y + leftPoints[i].y - 2,
                        rightPoints[i].x - leftPoints[i].x, 2);
                graphics.setColor(0x260006);
                graphics.drawLine(position.x + leftPoints[i].x, position.y + leftPoints[i].y,
                        position.x + rightPoints[i].x - 1, position.y + rightPoints[i].y);
                graphics.setColor(0x57262E);
                graphics.drawLine(position.x + leftPoints[i].x, position.y + leftPoints[i].y + 1,
                        position.x + rightPoints[i].x - 1, position.y + rightPoints[i].y + 1);
            }

            graphics.setColor(0x000000);
            // Black vertical bars, 4 pixels wide and as tall as the background, drawn at each
            // mark.
            for (i = 0; i < 4; i++) {
                graphics.fillRect(position.x + topMarks[i].x, position.y + topMarks[i].y,
                        4, background.getHeight());
            }
        }
    }
}
