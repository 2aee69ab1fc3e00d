package unnamed;

import java.util.Vector;

/** A message box with Justus at the bottom of the screen, for conversations. */
public final class SpeechBox extends SpriteGroup
{
    protected byte state;

    private long lastTypeTime;

    protected int stateTimer;

    private ImageSprite justusImage;

    private byte justusType;

    private final WrappedLabel textField;

    private int textHeight;

    private final ComponentGroup boxGroup;

    private final ImageSprite boxLeft;

    private final ImageSprite boxRight;

    private final TileFill boxFill;

    private final SpriteGroup boxTail;

    private final BarLayout barLayout = new BarLayout();

    private final Vector textQueue = new Vector();

    private final short topY;

    private short bottomY;

    private int charIndex;

    private String currentText;

    private boolean typing;

    private byte bounceState;

    private short bounceTimer;

    private final Ticker ticker;

    private final Mutex lock = new Mutex();

    private final Rect bounds;

    /** Idle state, when the conversation box is not showing. */
    public final static byte STATE_IDLE = 0;

    /** The state where the message box rolls in from the screen bottom. */
    public final static byte STATE_SHOWING = 1;

    /** The state when the message box is rolled in and visible. */
    public final static byte STATE_OPEN = 2;

    /** The state when the message box rolls off the screen. */
    public final static byte STATE_HIDING = 3;

    private static final int SHOW_DURATION = 620;

    static final short BOUNCE_DURATION = 1650;

    static final byte BOUNCE_NONE = 0;

    static final byte BOUNCE_UP = 1;

    static final byte BOUNCE_DOWN = 2;

    static final byte BOUNCE_PAUSE = 3;

    private final static int TEXT_TYPE_MSEC = 33;

    private static final int TYPE_DELAY_MS = 500;

    private final ImageSprite createJustusImage(byte variant)
    {
        // For example, variant 2 loads "/justus2.png".
        return new ImageSprite(new StringBuffer().append("/justus").append(variant).append(".png").toString());
    }

    /** Changes Justus's displayed image. */
    public final boolean setJustus(byte variant)
    {
        // The same variant returns true without reloading.
        if (variant != justusType)
        {
            // Locked so update and layout never see the image while it is removed or half placed.
            lock.lock();
            try
            {
                ImageSprite image = createJustusImage(variant);
                remove(justusImage);
                justusImage = image;
                justusImage.setLocation(getWidth() - justusImage.getWidth(), getHeight() - justusImage
                        .getHeight());
                // The path's control points and end share the image's x, so the image slides in to
                // where it now sits.
                barLayout.control1.x = justusImage.getX();
                barLayout.control2.x = barLayout.control1.x;
                barLayout.end.x = barLayout.control1.x;
                updateLayout(false);
                this.add(justusImage);
                justusType = variant;
                reflowText();
            }
            catch (Exception e)
            {
                // Any failure while loading or placing returns false, and the finally block still
                // releases the lock. A failed load keeps the old image.
                return false;
            }
            finally
            {
                lock.unlock();
            }
        }
        return true;
    }

    /** Returns true if the box is idle or hiding. */
    public final boolean isIdle()
    {
        switch (state)
        {
            case STATE_IDLE:
            case STATE_HIDING:
                return true;
        }
        return false;
    }

    /** Creates a new speech box; the y of the given bounds is kept at most at the box offset. */
    public SpeechBox(Rect bounds)
    {
        super(5);
        this.bounds = bounds;
        boxGroup = new ComponentGroup(5);
        this.add(boxGroup);
        boxLeft = new ImageSprite("/box_left.png");
        boxGroup.add(boxLeft);
        boxFill = new TileFill(new ImageSprite("/box_fill.png"));
        boxFill.setLocation(boxLeft.getWidth(), 0);
        boxGroup.add(boxFill);
        boxRight = new ImageSprite(boxLeft);
        boxRight.setTransform(2);
        boxGroup.add(boxRight);
        boxTail = new SpriteGroup(1);
        boxTail.setLocation(boxFill.getX() - 1, boxFill.getY() + 2);
        boxGroup.add(boxTail);
        textField = new WrappedLabel(1, null, 0);
        boxTail.add(textField);
        topY = 0;
        // The text scroll speed is three quarters of a font line height.
        ticker = new Ticker(textField.getFont().getHeight() * 3 / 4);
        justusImage = createJustusImage((byte) 1);
        justusType = 1;
        this.add(justusImage);
        typing = false;
        charIndex = 0;
        setVisible(false);
        // state is already 0 here, so this returns at once. The hiding is done by the setVisible
        // call above.
        requestState(STATE_IDLE);
    }

    /** Returns the height of the text box. */
    public final int getBoxHeight()
    {
        // Fixed 51, the same height layout gives the box group.
        return 51;
    }

    /** Returns the height of the displayed Justus picture. */
    public final int getPanelHeight()
    {
        return justusImage.getHeight();
    }

    private final void requestState(int newState)
    {
        setState(newState, true);
    }

    /** Sets the speech box state. */
    private final void setState(int newState, boolean lock)
    {
        // The lock flag lets update switch state while it already holds the mutex. The early
        // returns still unlock through the finally block.
        try
        {
            if (lock)
            {
                this.lock.lock();
            }
            if (newState == state)
            {
                return;
            }
            switch (newState)
            {
                case STATE_IDLE:
                    setVisible(false);
                    stateTimer = 0;
                    updateLayout(false);
                    break;
                case STATE_SHOWING:
                    // Showing is ignored while fully open, so the state stays open.
                    if (state == STATE_OPEN)
                    {
                        return;
                    }
                    setVisible(true);
                    break;
                case STATE_OPEN:
                    setVisible(true);
                    // stateTimer at SHOW_DURATION puts the box at the end of its path, and hiding
                    // counts down from this value.
                    stateTimer = SHOW_DURATION;
                    updateLayout(false);
                    break;
                case STATE_HIDING:
                    // Hiding from idle or from hiding is ignored.
                    if (isIdle())
                    {
                        return;
                    }
                    setVisible(true);
                    break;
            }
            state = (byte) newState;
        }
        finally
        {
            if (lock)
            {
                this.lock.unlock();
            }
        }
    }

    /** Starts hiding the box unless it is already idle or hiding. */
    public final void startHiding()
    {
        if (!isIdle())
        {
            requestState(STATE_HIDING);
        }
    }

    /** Starts showing the box if it is idle or hiding. */
    public final void resumeIfIdle()
    {
        if (isIdle())
        {
            requestState(STATE_SHOWING);
        }
    }

    /** Returns the number of queued messages. */
    public final int getQueueSize()
    {
        return textQueue.size();
    }

    /**
     * Returns true if the message queue is empty and, when asked, the current message is typed
     * fully and the delay has passed.
     */
    public final boolean isReadyFor(boolean checkImmediateAction)
    {
        // && binds tighter than ||, so typing and the delay are checked only when
        // checkImmediateAction is true.
        return textQueue.size() <= 0 && (!checkImmediateAction || canAdvanceText() && !typing);
    }

    /** Lays out the box for the given size. */
    public final void layout(int a, int b)
    {
        super.layout(a, b);
        lock.lock();
        boxGroup.layout(a, 51);
        boxRight.setLocation(a - boxRight.getWidth(), 0);
        boxFill.layout(boxRight.getX() - boxFill.getX(), boxFill
                .getHeight());
        textField.layout(a - justusImage.getWidth() - boxTail.getX() + 2, boxGroup.getHeight());
        boxTail.layout(textField.getWidth(), boxFill.getHeight() - 2);
        justusImage.setLocation(0, b - justusImage.getHeight());
        int x = a, xEnd = a - justusImage.getWidth();
        lock.unlock();
        int y = b, yEnd = b - boxGroup.getHeight();
        barLayout.start.setXY(x, y);
        // For a 240 by 320 box with a 60 wide image: x 240, xEnd 180, yEnd 269, giving control1
        // (180 + 30, 269 + 34) = (210, 303).
        barLayout.control1.setXY(xEnd - (xEnd - x >> 1), yEnd - (yEnd - y) * 2 / 3);
        barLayout.control2.setXY(xEnd, yEnd);
        barLayout.end.setXY(xEnd, yEnd);
        refreshLayout();
        if (currentText != null)
        {
            // A relayout restarts typing of the current text from its first character.
            showText(currentText);
        }
    }

    private final void refreshLayout()
    {
        updateLayout(true);
    }

    /** Updates the position of the box and of the Justus image for the current state time. */
    private final void updateLayout(boolean lock)
    {
        // Progress is 0 at the path start, below the screen, and 65536 at SHOW_DURATION, fully
        // shown.
        int progress = MathUtil.clamp(MathUtil.toFixed(stateTimer, SHOW_DURATION), 0, 65536);
        Point tempOffset = new Point();
        barLayout.interpolate(tempOffset, progress);
        // Caps bounds.y at the box offset.
        bounds.y = Math.min(tempOffset.y, bounds.y);
        // The box moves only vertically, and the Justus image only horizontally.
        boxGroup.setLocation(boxGroup.getX(), tempOffset.y);
        if (lock)
        {
            this.lock.lock();
        }

        justusImage.setLocation(tempOffset.x, justusImage.getY());

        if (lock)
        {
            this.lock.unlock();
        }
    }

    /** Sets the displayed text in the box, immediately. */
    private final void setText(String text)
    {
        textField.setText(text);
    }

    private final void showText(String text)
    {
        currentText = text;
        typing = true;
        charIndex = 0;
        // The full text is set first so its height can be measured, then cleared so typing reveals
        // it.
        textField.setText(text);
        textHeight = textField.getTextHeight();
        reflowText();
        textField.setText("");
        lastTypeTime = System.currentTimeMillis();
    }

    private final void reflowText()
    {
        textField.layout(getWidth() - justusImage.getWidth() - boxTail.getX() + 2, boxGroup.getHeight());

        boxTail.layout(textField.getWidth(), boxTail.getHeight());
        // For text 80 high in the 51 box, bottomY = -80 + 51 - 0 - 4 = -33. Text up to 47 high
        // gives 0, equal to topY, so it does not scroll.
        bottomY = (short) Math.min(-textHeight + boxGroup.getHeight() - topY - 4, topY);
        textField.setLocation(textField.getX(), topY);
        textField.layout(textField.getWidth(), textHeight);
        if (bottomY == topY)
        {
            bounceState = BOUNCE_NONE;
        }
        else
        {
            // The text starts with a pause at the top before it scrolls.
            bounceState = BOUNCE_PAUSE;
        }
    }

    private final boolean canAdvanceText()
    {
        // The delay runs from when the current text was shown.
        return System.currentTimeMillis() - lastTypeTime >= TYPE_DELAY_MS;
    }

    /** Queues the message with the given id. */
    public final void queueMessage(int id)
    {
        enqueue(DateUtil.getString(id));
    }

    public final void enqueue(String str)
    {
        textQueue.addElement(str);
    }

    /** Clears the message queue, and optionally starts showing an empty message. */
    public final void clearQueue(boolean hideAtOnce)
    {
        textQueue.removeAllElements();
        if (hideAtOnce)
        {
            showText("");
        }
    }

    /** Finishes typing the current message or shows the next one, once the delay has passed. */
    public final void skipTyping()
    {
        nextFromQueue(false);
    }

    /**
     * Once the delay has passed, or when forced: a message still being typed is completed unless
     * forced, otherwise the next queued message is shown.
     */
    public final void nextFromQueue(boolean fastForward)
    {
        lock.lock();
        // Forcing skips the delay and goes straight to the next message, even while typing.
        if (canAdvanceText() || fastForward)
        {
            if (typing && !fastForward)
            {
                // Complete the current string for now
                charIndex = 32767;
            }
            else
            {
                if (textQueue.size() > 0)
                {
                    // The head is removed only after it is shown, under the lock.
                    showText((String) textQueue.elementAt(0));
                    textQueue.removeElementAt(0);
                }
            }
        }
        lock.unlock();
    }

    /** Returns true if the box or the Justus image contains the point. */
    public final boolean containsPoint(int x, int y)
    {
        return boxGroup.containsPoint(x, y) || justusImage.containsPoint(x, y);
    }

    public final void update(int delta)
    {
        super.update(delta);
        lock.lock();

        switch (state)
        {
            case STATE_IDLE:
                break;
            case STATE_SHOWING:
                // When the roll-in time is reached the box opens; the lock flag is false because
                // update already holds the mutex.
                stateTimer += delta;
                updateLayout(false);
                if (stateTimer >= SHOW_DURATION)
                {
                    setState(STATE_OPEN, false);
                }
                break;
            case STATE_OPEN:
                switch (bounceState)
                {
                    case BOUNCE_NONE:
                        break;
                    case BOUNCE_UP:
                        textField.translate(0, -ticker.step(delta));
                        if (textField.getY() <= bottomY)
                        {
                            textField.setLocation(textField.getX(), bottomY);
                            bounceState = BOUNCE_PAUSE;
                        }
                        break;
                    case BOUNCE_DOWN:
                        textField.translate(0, ticker.step(delta));
                        if (textField.getY() >= topY)
                        {
                            textField.setLocation(textField.getX(), topY);
                            bounceState = BOUNCE_PAUSE;
                        }
                        break;
                    case BOUNCE_PAUSE:
                        bounceTimer += delta;
                        if (bounceTimer >= BOUNCE_DURATION)
                        {
                            bounceTimer = 0;
                            // After each pause the text scrolls up when it is at the top and back
                            // down otherwise.
                            bounceState = textField.getY() >= topY ? BOUNCE_UP : BOUNCE_DOWN;
                        }
                        break;
                }
                break;
            case STATE_HIDING:
                stateTimer -= delta;
                updateLayout(false);
                if (stateTimer <= 0)
                {
                    setState(STATE_IDLE, false);
                }
                break;
        }

        // Typing advances in every state, even while the box is hidden.
        if (typing)
        {
            charIndex += delta;
            // One character per 33 ms; after 330 ms, 10 characters show.
            if (charIndex / TEXT_TYPE_MSEC >= currentText.length())
            {
                typing = false;
                setText(currentText);
            }
            else
            {
                setText(currentText.substring(0, charIndex / TEXT_TYPE_MSEC));
            }
        }
        lock.unlock();
    }
}
