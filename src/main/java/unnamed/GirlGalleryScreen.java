/*
 * Gallery item. A framed picture panel shows a number, and each showGirl call pairs it with a
 * value and a name. The sprites and the 271-entry name table are static. loadSprites must run
 * before any instance or panel is created, and shuffleNames before showGirl. Each showGirl call
 * marks a randomly chosen, unused name slot, and shuffleNames clears all the marks. The picture is
 * the case panel from createGirlPanel, whose first child is the case sprite; setLevel and
 * setHighlighted drive it.
 */
package unnamed;

import screens.GameMIDlet;

public final class GirlGalleryScreen extends ComponentGroup {
    private static AnimatedSprite girlsSprite;
    private static AnimatedSprite caseSprite;
    /**
     * Name table shared by all instances; shuffleNames fills it and reorders it.
     */
    private static String[] names;
    /**
     * Marks name slots already given out since the last shuffleNames call.
     */
    private static boolean[] used;
    private final AnimatedSprite frame;
    private int amount;
    /**
     * Null until showGirl; setLevel, setHighlighted, getPictureCenter and containsPoint all need
     * it set.
     */
    private ComponentGroup picture;
    private int slot;

    public GirlGalleryScreen() {
        super(4);
        this.frame = new AnimatedSprite(girlsSprite);
        this.frame.setPosition(31, 0);
        this.add(this.frame);
        // The group is as wide as the frame plus its 31 px left offset.
        this.layout(this.frame.getX() + this.frame.getWidth(), this.frame.getHeight());
        // Reference point at the horizontal center, 7 px above the bottom.
        this.setReferencePixel(this.getWidth() >> 1, this.getHeight() - 7);
    }

    public final void showGirl(int index, int amount) {
        this.amount = amount;
        if (this.picture != null) {
            this.remove(this.picture);
            this.picture = null;
        }

        // Any previous panel was removed above, so each call leaves exactly one picture in the
        // group.
        this.picture = createGirlPanel(index, false);
        this.picture.setAlignment(3);
        this.add(this.picture);
        // Random frame from the first five.
        this.frame.setFrame(MathUtil.random(5));
        // The panel's bottom edge sits at y 58.
        this.picture.setPosition(0, 58 - this.picture.getHeight());

        // Pick a name slot that has not been used yet
        int id;
        // Draws slots again until it finds one not yet marked used.
        for (id = MathUtil.random(271); used[id]; id = MathUtil.random(271)) {
            ;
        }

        used[id] = true;
        slot = id;
        this.setVisible(true);
    }

    public final String getName() {
        return names[slot];
    }

    public final Point getCenter() {
        return new Point(this.getX() + (this.getWidth() >> 1), this.getY() + (this.getHeight() >> 1));
    }

    public static final void shuffleNames() {
        // The names are read from /girls.dat only on the first call. A load failure is swallowed
        // and leaves the remaining entries null.
        if (names == null) {
            names = new String[271];
            used = new boolean[271];

            try {
                GameMIDlet.loadStrings(names, "/girls.dat");
            } catch (Exception e) {
            }
        }

        for (int i = 0; i < 271; i++) {
            used[i] = false;
        }

        // Twice as many swaps as names, each between two distinct random slots.
        final int swaps = 542;
        for (int n = 0; n < swaps; n++) {
            int first = MathUtil.random(271);
            int second;
            do {
                second = MathUtil.random(271);
            } while (first == second);

            String name = names[first];
            names[first] = names[second];
            names[second] = name;
        }
    }

    public static final void loadSprites() {
        girlsSprite = new AnimatedSprite("/girls");
        caseSprite = new AnimatedSprite("/" + (GameMIDlet.isCompact() ? "case_low" : "case"));
    }

    public static final SpriteGroup createGirlPanel(int id, boolean active) {
        SpriteGroup group = new SpriteGroup(2);
        AnimatedSprite frameSprite = new AnimatedSprite(caseSprite);
        group.add(frameSprite);
        TextLabel label = new TextLabel(2);
        label.setText(String.valueOf(id));
        label.setAlignment(17);
        // Number centered over the case, at y 18.
        label.setAnchor((frameSprite.getWidth() >> 1) + 0, 18);
        group.add(label);
        group.setSize(frameSprite.getSize());
        if (active) {
            // Sequence 1 is the same state that setHighlighted(true) sets.
            frameSprite.setSequence(1);
        }

        return group;
    }

    public final String getLabel() {
        // Returns the second showGirl argument formatted as a short money string.
        return GameMIDlet.formatMoneyShort(amount, false);
    }

    public final int getIndex() {
        return amount;
    }

    public final void setLevel(int level) {
        ((AnimatedSprite) this.picture.get(0)).update(level);
    }

    public final void setHighlighted(boolean highlighted) {
        ((AnimatedSprite) this.picture.get(0)).setSequence(highlighted ? 1 : 0);
    }

    public final Point getPictureCenter() {
        return this.getPosition().addPoint(this.picture.getCenterPoint());
    }

    public final boolean containsPoint(int x, int y) {
        x -= this.getX();
        y -= this.getY();
        // Works in local coordinates, and testing y - 10 and y + 10 as well extends the hit area
        // 10 px above and below the picture.
        return this.picture.containsPoint(x, y) || this.picture.containsPoint(x, y - 10) || this.picture.containsPoint(x, y + 10);
    }
}
