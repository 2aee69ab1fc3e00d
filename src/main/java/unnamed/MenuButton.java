/*
 * Draws a menu button from a shared frame animation, a label, optional shine sprites and a
 * background fill, and animates it when pressed and released. setPressed picks a press or release
 * sequence on the frame, and while either runs, update squeezes the label's clip according to the
 * frame number. onSequenceEnd, called back by the frame and the shine sprite, settles the button
 * in its next state and clears that clip. Shared images stay in static fields until clearImages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

/** A main menu button. */
public class MenuButton extends SpriteGroup implements FrameListener
{
    private static AnimatedSprite menuBoxImage;

    private static AnimatedSprite shineImage;

    private static AnimatedSprite shineImage2;

    private final MessageMenu label;

    private boolean pressed;

    private final AnimatedSprite frame;

    private final AnimatedSprite shineSprite;

    private final AnimatedSprite shineSprite2;

    private final TileFill background;

    private Banner menu;

    private boolean enabled = true;

    /**
     * Later constructors reload the images, while existing buttons keep the sprite objects they
     * already built.
     */
    public static final void clearImages()
    {
        shineImage = null;
        shineImage2 = null;
        menuBoxImage = null;
    }

    public final void setEnabled(boolean newEnabled)
    {
        enabled = newEnabled;
        // Disabling shows frame sequence 2 and font 2. Enabling changes neither, until setPressed
        // or setLabel is called.
        if (!enabled)
        {
            setFrame(2);
            updateLabel();
        }
        if (shineSprite != null)
        {
            shineSprite.setVisible(enabled);
        }
    }

    public final void setPressed(boolean newPressed)
    {
        // A disabled button ignores the press, but the second shine and the background are still
        // hidden below.
        if (enabled)
        {
            background.setVisible(false);
            pressed = newPressed;
            // A release only counts after a press sequence (1 or 2), and a press only from the
            // other sequences, so repeated calls with the same value restart nothing.
            switch (frame.getSequence())
            {
                case FRAME_PRESSED:
                case FRAME_AFTER_PRESS:
                    if (!pressed)
                    {
                        setFrame(FRAME_AFTER_UNPRESS);
                        if (shineSprite != null)
                        {
                            shineSprite.setSequence(0);
                            shineSprite.setFrame(2);
                            shineSprite.setVisible(true);
                        }
                    }
                    break;
                default:
                    if (pressed)
                    {
                        setFrame(FRAME_PRESSED);
                        if (shineSprite != null)
                        {
                            shineSprite.setSequence(0);
                            shineSprite.setFrame(0);
                            shineSprite.setVisible(true);
                        }
                    }
                    break;
            }
            updateLabel();
        }
        shineSprite2.setVisible(false);
        background.setVisible(false);
        shineSprite2.setSequence(0);
    }

    /** Updates the label clip, style and centering. */
    private final void updateLabel()
    {
        // A full-size clip is set so that update has one to shrink during the squeeze.
        label.setClip(new Rect(0, 0, 32767, 32767));
        label.setFontIndex(!pressed && enabled ? 1 : 2);
        // Shift binds looser than minus, so this is half the spare width: a 100-pixel label with
        // 60-pixel text gets offset 20, and text wider than the label gets 0.
        label.setTextOffset(Math.max(0, label.getWidth() - label.getFont().getStringWidth(label.getText()) >> 1));
    }

    public final void setLabelById(int id)
    {
        setLabel(GameMIDlet.getString(id));
    }

    /** Sets the button label text. */
    public final void setLabel(String text)
    {
        label.setText(text, false);
        updateLabel();
    }

    private static final int FRAME_RELEASED = 0;

    private static final int FRAME_PRESSED = 1;

    private static final int FRAME_AFTER_PRESS = 2;

    private static final int FRAME_AFTER_UNPRESS = 3;

    public void update(int delta)
    {
        super.update(delta);
        switch (frame.getSequence())
        {
            case FRAME_PRESSED:
            case FRAME_AFTER_UNPRESS:
            {
                int percent;
                // Frames 0 to 5 keep 100, 50, 20, 0, 20 and 50 percent of the label height,
                // closing the label and opening it again.
                switch (frame.getFrameNumber())
                {
                    case 1:
                    case 5:
                        percent = 50;
                        break;
                    case 2:
                    case 4:
                        percent = 20;
                        break;
                    case 3:
                        percent = 0;
                        break;
                    case 0:
                    default:
                        percent = 100;
                        break;
                }
                // onSequenceEnd clears the clip, which stops the squeeze.
                if (label.getClip() != null)
                {
                    int height = percent * label.getHeight() / 100;
                    label.getClip().height = height;
                    int menuY = menu == null ? 0 : menu.getY();
                    // The clipped strip is centred on the label's middle. For a 20-pixel label at
                    // frame 2, height 4 starts 10 - 2 = 8 pixels below the label top.
                    label.getClip().y = menuY + getY() + label.getY() + (label.getHeight() >> 1) - (height >> 1);
                }
                break;
            }
        }
    }

    /** Sets the component whose y offset is added when clipping the label. */
    public final void setMenuListener(Banner menuController)
    {
        this.menu = menuController;
    }

    private final void setFrame(int id)
    {
        frame.setSequence(id);
    }

    public final void onSequenceEnd(int sequenceId, int frameId)
    {
        // The first argument is the id given to setListener: 0 for the frame, 1 for the shine
        // sprite.
        switch (sequenceId)
        {
            case 0:
                switch (frameId)
                {
                    // After the press sequence, the button holds on sequence 2, shows the label
                    // whole, and starts the second shine and the background.
                    case 1:
                        setFrame(2);
                        label.setClip((Rect) null);
                        shineSprite2.setVisible(true);
                        shineSprite2.setSequence(1);
                        background.setVisible(true);
                        break;
                    // After the release sequence, the button goes back to sequence 0 with the
                    // label whole.
                    case 3:
                        setFrame(0);
                        label.setClip((Rect) null);
                        break;
                }
                break;
            case 1:
                if (shineSprite != null)
                {
                    // Hide the shine
                    shineSprite.setVisible(false);
                }
                break;
        }
    }

    public final void onFrameChanged(int sequenceId, int lastFrameId)
    {
    }

    public MenuButton(int labelKey)
    {
        this(GameMIDlet.getString(labelKey));
    }

    public MenuButton(String caption)
    {
        super(7);
        if (menuBoxImage == null)
        {
            menuBoxImage = new AnimatedSprite("/menubox");
        }
        background = new TileFill(16119367);
        this.add(background);
        frame = new AnimatedSprite(menuBoxImage);
        frame.setListener(this, 0);
        this.add(frame);
        frame.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
        Rect w = frame.getBounds(0);
        // The fill is two pixels larger than the frame's first bounds each way and is centred like
        // the frame.
        background.layout(frame.getWidth() + 2, w.height + 2);
        background.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
        label = new MessageMenu(0, caption);
        label.setHorizontalAlign((byte) 4);
        this.add(label);
        // In compact mode the first shine is neither loaded nor created, so every use of
        // shineSprite checks for null.
        if (shineImage == null && !GameMIDlet.isCompact())
        {
            shineImage = new AnimatedSprite("/menu_shine");
        }
        if (shineImage2 == null)
        {
            shineImage2 = new AnimatedSprite("/menu_shine_2");
        }
        if (GameMIDlet.isCompact())
        {
            shineSprite = null;
        }
        else
        {
            shineSprite = new AnimatedSprite(shineImage);
            shineSprite.setListener(this, 1);
            shineSprite.setVisible(false);
            shineSprite.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
            this.add(shineSprite);
        }
        shineSprite2 = new AnimatedSprite(shineImage2);
        shineSprite2.setVisible(true);
        shineSprite2.setSequence(1);
        add(shineSprite2);
        // The button takes the second shine's size, and the frame is centred in it.
        setSize(shineSprite2.getSize());
        frame.setAnchorPosition(getWidth() >> 1, getHeight() >> 1);
        setAnchor(Graphics.HCENTER | Graphics.VCENTER);
        if (shineSprite != null)
        {
            shineSprite.setSequence(frame.getSequence());
        }
        background.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
        // The label sits 4 pixels inside the frame on each side and is vertically centred.
        label.setLocation(frame.getX() + 4, frame.getY() + (frame.getHeight() - label.getHeight() >> 1));
        label.layout(frame.getWidth() - 8, label.getHeight());
        setLabel(caption);
        // This also hides the second shine and the background set up above, so a new button starts
        // with both hidden.
        setPressed(false);
    }
}
