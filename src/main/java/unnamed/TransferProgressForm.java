/*
 * Shows a transfer as a strip. A tiled image grows from the left over barWidth pixels while a
 * coloured fill covers the rest, with an upper-cased status line over the bar and the button at
 * the right edge. onEvent turns transfer events into text and byte counts, and onChange reports
 * failures. Every status change goes through setStatusText, which also picks the fill colour. The
 * bar has no width until setSize runs, because refreshBar scales against barWidth.
 */
package unnamed;

/**
 * Transfer status strip with a progress bar, an upper-cased status line and one button. It
 * receives transfer callbacks through RequestListener.
 */
public final class TransferProgressForm extends Panel implements RequestListener {
    /**
     * Indexed by the state given to setStatusText; this class passes 0, 2 and 3, and a state above
     * 3 would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] BAR_COLORS = { 33425, 16776960, 65280, 16711680 };
    private final MessageMenu statusLabel;
    private final TiledBackground progressBar;
    private final TileFill progressFill;
    private final Border progressFrame;
    private short barWidth;
    private final ImageSprite closeIcon;
    public final Button cancelButton;
    private int totalBytes;
    private int doneBytes;

    public TransferProgressForm() {
        super(10);

        TileFill track = new TileFill(new ImageSprite("/online/bl.png"));
        // 32767 px wide, so the background covers any strip width.
        track.setSize(32767, track.getHeight());
        add(track);
        this.progressBar = new TiledBackground(new ImageSprite("/online/bar.png"), 20, 0);
        // Centres the bar vertically: a 30 px track and a 10 px bar put it at y 10.
        this.progressBar.setPosition(6, track.getHeight() - this.progressBar.getHeight() >> 1);
        this.progressBar.setMode(1);
        add(this.progressBar);
        this.progressFill = new TileFill(BAR_COLORS[0]);
        this.progressFill.setSize(0, this.progressBar.getHeight());
        this.progressFill.setPosition(this.progressBar.getPosition());
        add(this.progressFill);
        this.progressFrame = new LineBorder(8947848, 5);
        this.progressFrame.setPosition(this.progressBar.getX() - 1, this.progressBar.getY() - 1);
        add(this.progressFrame);
        this.closeIcon = new ImageSprite("/online/d.png");
        add(this.closeIcon);
        this.statusLabel = new MessageMenu(GameApp.getFont(3), null);
        this.statusLabel.setPosition(this.progressBar.getX() + 2,
                this.progressBar.getY() + (this.progressBar.getHeight() - this.statusLabel.getHeight() >> 1));
        this.statusLabel.setHorizontalAlign((byte) 4);
        this.statusLabel.setVerticalAlign((byte) 2);
        add(this.statusLabel);
        this.cancelButton = new Button(GameApp.getFont(0), null);
        this.cancelButton.setFocusable(false);
        // ActionHandler reads this button's caption to choose what a press does.
        this.cancelButton.setListener(new ActionHandler(this));
        addItem(this.cancelButton);

        setBorder(new SpriteBorder(new TileFill(new ImageSprite("/online/bl.png"))));
        setSize(0, track.getHeight());
    }

    public final void setSize(int width, int height) {
        super.setSize(width, height);
        this.cancelButton.setPosition(width - this.cancelButton.getWidth() - 3, height - this.cancelButton.getHeight() >> 1);
        this.closeIcon.setPosition(this.cancelButton.getX() - this.closeIcon.getWidth() - 3,
                height - this.closeIcon.getHeight() >> 1);
        // The bar runs from x 6 to 6 px left of the icon: with width 240, a 50 px button and a 16
        // px icon, the button sits at 187, the icon at 168, and barWidth is 156.
        this.barWidth = (short) (this.closeIcon.getX() - 12);
        this.progressFrame.setSize(this.barWidth + 2, this.progressBar.getHeight() + 2);
        this.statusLabel.setSize(this.barWidth - 4, this.statusLabel.getHeight());
        refreshBar();
    }

    public final void onBytes(int messageId, byte[] data) {
    }

    public final void onEvent(int messageId, int type, Object payload) {
        StringBuffer message = new StringBuffer();
        // Type 5 stores the total and type 6 the done count, each payload an Integer; type 7
        // changes nothing, and an unlisted type sets an empty status.
        switch (type) {
            case 0:
                message.append(GameApp.getString(53));
                break;

            case 1:
            case 2:
                message.append(GameApp.getString(55));
                break;

            case 3:
                message.append(GameApp.getString(54));
                message.append(((Integer) payload).intValue());
                break;

            case 4:
                message.append(GameApp.getString(56));
                break;

            case 5:
                this.totalBytes = (Integer) payload;
                refreshBar();
                appendSizes(message);
                break;

            case 6:
                this.doneBytes = (Integer) payload;
                refreshBar();
                message.append(GameApp.getString(56));
                appendSizes(message);
                break;

            case 7:
                return;
        }
        setStatusText((byte) 0, message.toString());
        refresh();
    }

    public final void onChange(int code, int category, Object detail) {
        // Categories 0 to 6 expect an Exception as detail and show string 110, the category and
        // the exception's message in the state 3 colour; other categories are ignored.
        switch (category) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Exception exception = (Exception) detail;
                setStatusText((byte) 3, new StringBuffer().append(GameApp.getString(110)).append(category).append(": ")
                        .append(exception.getMessage()).toString());
                break;
        }
    }

    /**
     * With barWidth 156, 300 of 1200 bytes give a 39 px image and a 117 px fill starting at x 45;
     * without a total, the fill spans the whole bar.
     */
    private final void refreshBar() {
        if (this.totalBytes > 0) {
            this.progressBar.setSize(this.barWidth * this.doneBytes / this.totalBytes, this.progressBar.getHeight());
        } else {
            this.progressBar.setSize(0, this.progressBar.getHeight());
        }
        this.progressFill.setSize(this.barWidth - this.progressBar.getWidth(), this.progressFill.getHeight());
        this.progressFill.setPosition(this.progressBar.getX() + this.progressBar.getWidth(), this.progressFill.getY());
    }

    /**
     * The first number and the unit depend on doneBytes below 512, shown as a raw count, and
     * otherwise on totalBytes: below 65536 the value is kB via toFixed(n, 1024), else n / 1024 is
     * converted again as MB and passed to formatPrecision with 4. The total follows its own
     * thresholds and is left out when unknown.
     */
    private final void appendSizes(StringBuffer builder) {
        builder.append(' ');
        String unit = "";
        if (this.doneBytes < 512) {
            builder.append(this.doneBytes);
            unit = " bytes";
        } else if (this.totalBytes < 65536) {
            builder.append(MathUtil.formatFixed(MathUtil.toFixed(this.doneBytes, 1024)));
            unit = " kB";
        } else {
            builder.append(MathUtil.formatPrecision(MathUtil.toFixed(this.doneBytes / 1024, 1024), 4));
            unit = "  MB";
        }

        if (this.totalBytes > 0) {
            builder.append('/');
            if (this.totalBytes < 512) {
                builder.append(this.totalBytes);
            } else if (this.totalBytes < 65536) {
                builder.append(MathUtil.formatFixed(MathUtil.toFixed(this.totalBytes, 1024)));
            } else {
                builder.append(MathUtil.formatPrecision(MathUtil.toFixed(this.totalBytes / 1024, 1024), 4));
            }
        }

        builder.append(unit);
    }

    /**
     * ActionHandler compares the caption set here, and the same text also becomes a state 0
     * status.
     */
    public final void setTitle(String text) {
        this.cancelButton.setText(text, true);
        showStatus(text);
    }

    public final void showStatusCode(int code) {
        setStatusId((byte) 3, code);
    }

    public final void showStatus(String message) {
        setStatusText((byte) 0, message);
    }

    public final void showStatusId(int messageId) {
        setStatusId((byte) 2, messageId);
    }

    public final void setStatusId(byte state, int messageId) {
        setStatusText(state, GameApp.getString(messageId));
    }

    public final void setStatusText(byte state, String text) {
        this.statusLabel.setText(text == null ? null : text.toUpperCase(), false);
        this.statusLabel.setTextOffset(0);
        this.progressFill.setColor(BAR_COLORS[state]);
        // States 2 and 3 zero doneBytes, so the bar empties and the fill, in that state's colour,
        // spans the whole bar.
        switch (state) {
            case 2:
            case 3:
                this.doneBytes = 0;
                break;
        }
        refreshBar();
    }

    /**
     * Clears the label and both counts, so the bar shows empty in colour 0.
     */
    public final void reset() {
        setStatusText((byte) 0, null);
        this.doneBytes = 0;
        this.totalBytes = 0;
        refreshBar();
    }

}
