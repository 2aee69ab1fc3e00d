/*
 * Moves a large animated case through a cycle driven by the state byte and timer: it slides in
 * along a BarLayout path, waits, reveals a number and a text label, and slides back out. open sets
 * the path and enters state 1. update advances timer on each frame and acts at 850 or 700 ms,
 * telling the FrameListener from the constructor the current state at each of those points. As the
 * case sprite's own listener, onSequenceEnd chains its animation sequences and moves the state
 * from 3 to 4 and from 5 to 6. Any state that uses caseAnim first calls loadAssets; compact
 * devices load on demand and free the assets through unloadAssets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class CaseScreen
        extends SpriteGroup
        implements FrameListener {

    private byte state;
    private int timer;
    private ComponentGroup insideImage;
    private AnimatedSprite caseAnim;
    /**
     * One slot past the one add returned for labelSprite; loadAssets inserts caseAnim there.
     */
    private final byte insideDepth;
    private final WrappedLabel numberLabel;
    private final WrappedLabel labelSprite;
    private final BarLayout layout = new BarLayout();
    private final FrameListener listener;
    /**
     * Distance from the case's top to the middle of frame 0, set by loadAssets and used as the
     * anchor y and in open's path.
     */
    private int slideOffset;
    private final int centerOffset;
    private final Point target;
    /**
     * Start of the path. refreshPosition copies it into layout.start on each call, and the exit
     * modes in setState overwrite it.
     */
    private final Point position = new Point();
    /**
     * Stays -1 until setMessage runs, which keeps state 2 silent.
     */
    private byte lastResult = -1;
    private byte exitMode;
    private boolean autoExit;

    public CaseScreen(FrameListener listener, Point target, int width) {
        super(6);
        this.listener = listener;
        this.target = target;
        // The negated width is shifted, so a width of 240 gives -120 and an odd 241 gives -121.
        centerOffset = -width >> 1;
        labelSprite = new WrappedLabel(3, null, getWidth());
        labelSprite.moveTo(0, 99);
        labelSprite.setVisible(false);
        insideDepth = (byte) (add(labelSprite) + 1);

        numberLabel = new WrappedLabel(4, null, getWidth());
        numberLabel.setVisible(false);
        add(numberLabel);

        // Full devices load the sprite once here; compact devices wait for open or setState.
        if (!GameMIDlet.isCompact()) {
            loadAssets();
        }
        setState(0);
    }

    public final void open(Point start, byte exitMode, boolean autoExit) {
        position.setPoint(start);
        // Compact mode loads the assets here, as the path start below reads slideOffset and height.
        loadAssets();
        layout.topPoint.setXY(DeviceCaps.originX, (DeviceCaps.originY + centerOffset) + (slideOffset - (getHeight() >> 1)));
        layout.bottomPoint.setXY(DeviceCaps.originX, DeviceCaps.screenHeight);
        layout.endPoint.setXY(DeviceCaps.originX, DeviceCaps.originY);
        this.exitMode = exitMode;
        this.autoExit = autoExit;
        setState(1);
    }

    public final void setState(int newState) {
        switch (newState) {
            case 0:
                setVisible(false);
                timer = 0;
                refreshPosition();
                break;
            case 1:
                // Entering is refused in states 2 to 4, and state stays unchanged. From any other
                // state the case is shown, the label and inside are hidden, sequence 1 plays and,
                // unless autoExit is set, sound 1 plays.
                switch (state) {
                    case 2:
                    case 3:
                    case 4:
                        return;
                    default:
                        setVisible(true);
                        labelSprite.setVisible(false);
                        loadAssets();
                        insideImage.setVisible(false);
                        caseAnim.setSequence(1);
                        refreshPosition();
                        if (!autoExit) {
                            SoundPlayer.play(1);
                        }
                        state = (byte) newState;
                        return;
                }
            case 2:
                setVisible(true);
                // timer is set to 850 only so that refreshPosition puts the case at the path's
                // end. It is then reset to 0 to time the 700 ms wait in update.
                timer = 850;
                refreshPosition();
                timer = 0;
                if (!autoExit && lastResult >= 0) {
                    SoundPlayer.play(0);
                }
                break;

            case 4:
                timer = 0;
                loadAssets();
                caseAnim.setSequence(4);
                break;

            case 3:
                loadAssets();
                timer = 0;
                break;

            case 5:
            case 6:
                // Exit requests are ignored while hidden. timer starts at 850 because state 6
                // counts it down, walking the path back with a falling fraction toward
                // layout.start, which is the point set below.
                if (state == 0) {
                    return;
                }
                timer = 850;
                loadAssets();
                // Mode 1 restarts the path at two thirds of frame 0's width and height, so 90 by
                // 60 gives (60, 40). Mode 2 keeps x and puts y one case height above zero. Any
                // other mode keeps the current position.
                switch (exitMode) {
                    case 1:
                        Rect w = caseAnim.getBounds(0);
                        position.setXY((w.width << 1) / 3, (w.height << 1) / 3);
                        break;

                    case 2:
                        position.setXY(position.x, -getHeight());
                        break;
                }

                // The sequence number matches the new state.
                caseAnim.setSequence((newState == 5) ? 5 : 6);
                setVisible(true);
                break;
        }

        state = (byte) newState;
    }

    public final void loadAssets() {
        // Runs once per load: a non-null caseAnim means everything below already exists.
        if (caseAnim == null) {
            GameMIDlet.log("BigCase load antes");
            try {
                caseAnim = new AnimatedSprite("/case_big");
                caseAnim.setListener(this, 0);
                insert(caseAnim, insideDepth);
                int frameHeight = caseAnim.getBounds(0).height;
                // A frame 0 at y 10 with a bounds height of 80 gives a slideOffset of 50.
                slideOffset = caseAnim.getFrame(0).y + (frameHeight >> 1);
                setSize(caseAnim.getSize());
                setAnchor(getWidth() >> 1, slideOffset);

                // The inside picture is one image plus a copy with transform 2 placed to its
                // right, held in a group twice as wide and inserted at slot 0.
                insideImage = new ComponentGroup(2);
                ImageSprite inImage = new ImageSprite("/case_in.png");
                insideImage.setSize((inImage.getWidth() << 1), inImage.getHeight());
                insideImage.add(inImage);

                ImageSprite inMirror = new ImageSprite(inImage);
                inMirror.setTransform(2);
                inMirror.moveTo(inMirror.getWidth(), 0);
                insideImage.add(inMirror);
                insert(insideImage, 0);
                insideImage.setAnchor(Graphics.HCENTER | Graphics.TOP);
                insideImage.setAnchor(getWidth() >> 1, 0);

                labelSprite.setSize(getWidth(), labelSprite.getFont().getHeight());
                numberLabel.setFontIndex(4);
                numberLabel.setSize(getWidth(), GameMIDlet.getFontById(4).getHeight());
            } catch (Exception error) {
            }
            GameMIDlet.log("BigCase load depois");
        }
    }

    public final void unloadAssets() {
        // Only compact devices free the sprites. The number label is switched to font 3 so that
        // font 4 can be released, and loadAssets sets font 4 back.
        if (GameMIDlet.isCompact()) {
            GameMIDlet.log("BigCase UNload antes");
            remove(caseAnim);
            caseAnim = null;
            remove(insideImage);
            insideImage = null;
            numberLabel.setFontIndex(3);
            GameMIDlet.releaseFont4();
            GameMIDlet.log("BigCase UNload depois");
        }
    }

    public final void update(int delta) {
        // A hidden case does nothing, not even the frame checks below.
        if (this.visible) {
            super.update(delta);
            switch (state) {
                case 0:
                    return;
                case 1:
                    // timer counts up while refreshPosition moves the case along the path. At 850
                    // the listener hears state 1 and setState(2) snaps the case to the path's end.
                    timer += delta;
                    refreshPosition();
                    if (timer >= 850) {
                        listener.onSequenceEnd(0, state);
                        setState(2);
                    }
                    break;

                case 2:
                    // The listener is told once, on the frame where timer crosses 700; later
                    // frames skip the block.
                    if (timer < 700) {
                        timer += delta;
                        if (timer >= 700) {
                            listener.onSequenceEnd(0, state);
                        }
                    }
                    break;
                case 3:
                    // After 750 ms, or at once with autoExit, this shows the label and starts
                    // sequence 3. The sequence check stops it repeating. lastResult doubles as the
                    // sound effect id, and a result of 3 also vibrates.
                    if ((autoExit || timer < 750) && caseAnim.getSequence() != 3) {
                        timer += delta;
                        if (autoExit || timer >= 750) {
                            labelSprite.setVisible(true);
                            caseAnim.setSequence(3);
                            if (!autoExit) {
                                SoundPlayer.play(lastResult);
                                if (lastResult == 3) {
                                    SoundPlayer.vibrate(300);
                                }
                            }
                        }
                    }
                    break;

                case 4:
                    // Waits until timer passes 700 and then, only with autoExit, starts the exit.
                    if (timer <= 700) {
                        timer += delta;
                    } else if (autoExit) {
                        setState(5);
                    }
                    break;
                case 6:
                    // Counts 850 down to 0 while moving back along the path. At 0 the listener
                    // hears state 6 and the case hides.
                    timer -= delta;
                    refreshPosition();
                    if (timer <= 0) {
                        listener.onSequenceEnd(0, state);
                        setState(0);
                    }
                default:
                    break;
            }
            if (caseAnim != null) {
                // Frames 0 and 1 put the number low with font 2 and hide the inside. Frames 2 to 4
                // raise the number with font 4 and show the inside from frame 3 on.
                switch (caseAnim.getFrameNumber()) {
                    case 0:
                    case 1:
                        numberLabel.moveTo(0, 98);
                        numberLabel.setFontIndex(2);
                        insideImage.setVisible(false);
                        numberLabel.setVisible(true);
                        break;

                    case 2:
                    case 3:
                    case 4:
                        insideImage.setVisible(caseAnim.getFrameNumber() != 2);
                        numberLabel.setVisible(true);
                        numberLabel.moveTo(0, 70);
                        numberLabel.setFontIndex(4);
                        break;

                    default:
                        numberLabel.setVisible(false);
                        break;
                }
            }
            numberLabel.setAutoSize(false);
        }
    }

    public final boolean isReady() {
        // In state 4 the case is ready once timer reaches 700. Case 2 falls through into that same
        // check, but only while the label is hidden.
        switch (state) {
            case 2:
                if (labelSprite.isVisible()) {
                    return false;
                }
            case 4:
                return timer >= 700;
            default:
                return false;
        }
    }

    private final void refreshPosition() {
        // Builds a new Point on each call. The path fraction is timer out of 850 in
        // MathUtil.toFixed form, so 425 gives one half. layout.start is refreshed from position
        // first so that exit modes take effect.
        Point v = new Point();
        layout.start.setPoint(position);
        layout.interpolate(v, MathUtil.toFixed(timer, 850));
        setPosition(v);
    }

    public final void setMessage(int value, String text, int result) {
        // Both texts get the same leading tag before going to their labels, so a value of 7
        // becomes "<ALN_H>7".
        numberLabel.setText(new StringBuffer().append("<ALN_H>").append(value).toString());
        // Stored as a byte and later used as the sound id when the label is revealed.
        lastResult = (byte) result;
        if (text != null) {
            labelSprite.setText(new StringBuffer().append("<ALN_H>").append(text).toString());
            labelSprite.setVisible(true);
        } else {
            labelSprite.setVisible(false);
        }
    }

    public final void onSequenceEnd(int id, int sequence) {
        // Called by caseAnim as its sequences end. 1 leads to sequence 2. 3 leads to sequence 4
        // and state 4, after the listener is told state 3. 5 hides the label and starts the slide
        // out. 6 returns to sequence 0.
        switch (sequence) {
            case 1:
                caseAnim.setSequence(2);
                break;

            case 3:
                caseAnim.setSequence(4);
                listener.onSequenceEnd(0, state);
                setState(4);
                break;

            case 5:
                labelSprite.setVisible(false);
                setState(6);
                break;

            case 6:
                caseAnim.setSequence(0);
                break;
            default:
                break;
        }
    }

    public final void onFrameChanged(int id, int frame) {
    }
}
