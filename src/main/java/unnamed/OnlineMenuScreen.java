/*
 * Profile screen: a scrollable header with logo images, a horizontal list with one icon button per
 * stored profile, a line naming the focused profile, a footer naming the active profile, and three
 * buttons. Profile buttons carry their array index as id, so handleEvent maps focus, key and tap
 * events back to GameApp.getProfiles(). The active profile's border pulses between green and white
 * in update. The constructor sets heights and x offsets but leaves widths at zero until setSize
 * runs.
 */
package unnamed;

public final class OnlineMenuScreen extends MenuScreen {
    private final Panel contentBox;
    private final Panel scrollBox;
    private final Panel menuList;
    private final ImageSprite logoImage;
    private final ImageSprite logoIcon;
    private final TileFill avatarItem;
    private final TileFill nameLabel;
    private final TileFill divider;
    private final TileFill headerBar;
    /**
     * Logo width, which handleEvent uses as the tap zone at each side of contentBox.
     */
    private final byte iconMargin;
    private final MessageMenu versionLabel;
    private final ImageSprite cursorIcon;
    private final Ticker colorCycle;
    private final TileFill selectedSlot;

    public OnlineMenuScreen(int selectedIndex) {
        super(20);
        this.colorCycle = new Ticker(382);

        // A negative index falls back to 115 or 100 depending on GameApp.isSecondaryMode().
        setBackScreenId(selectedIndex >= 0 ? selectedIndex : GameApp.isSecondaryMode() ? 115 : 100);
        BitmapFont font = GameApp.getFont(0);
        BitmapFont smallFont = GameApp.getFont(2);

        this.contentBox = new Panel(10);
        this.contentBox.setId(14);
        // Lets taps on the content area reach handleEvent under id 14.
        this.contentBox.setListener((Listener) this);
        this.scrollBox = new Panel(1);
        this.scrollBox.addItem(this.contentBox);
        addItem(this.scrollBox);

        this.logoIcon = new ImageSprite("/online/pr.png");
        // Second sprite built from logoIcon with transform 2; it stays at x 0, while setSize moves
        // logoIcon to the right edge.
        this.logoImage = new ImageSprite(this.logoIcon);
        this.logoImage.setTransform(2);

        this.avatarItem = new TileFill(new ImageSprite("/online/pt.png"));
        this.nameLabel = new TileFill(this.avatarItem.getImage());
        this.iconMargin = (byte) this.logoImage.getWidth();

        this.headerBar = new TileFill(12580861);
        this.headerBar.setPosition(this.logoImage.getWidth(), this.avatarItem.getHeight());
        this.contentBox.add(this.headerBar);
        ImageSprite profileIcon = new ImageSprite("/online/perfil.png");
        this.cursorIcon = new ImageSprite("/online/c.png");
        this.cursorIcon.setVisible(false);

        LineBorder margin = new LineBorder();
        margin.setInsets(4, 4, 4, 4);

        Layout layout = new Layout((byte) 0);
        layout.spacing.setXY(5, 0);
        // By precedence this is (36 - cursor height) >> 1, which centres the cursor in the 36 px
        // header: a 20 px cursor gets 8 px of padding.
        layout.padding.setXY(5, 36 - this.cursorIcon.getHeight() >> 1);
        this.menuList = new Panel(14, layout);
        this.menuList.setScrollable(true);
        this.contentBox.addItem(this.menuList);

        this.contentBox.add(this.logoImage);
        this.contentBox.add(this.logoIcon);
        this.contentBox.setSize(0, this.logoImage.getHeight());

        this.avatarItem.setPosition(this.logoImage.getWidth(), 0);
        this.nameLabel.setAnchor(1);
        this.nameLabel.setPosition(this.avatarItem.getX(), this.logoImage.getHeight() - this.nameLabel.getHeight());
        this.divider = new TileFill(8487297);
        this.divider.setSize(0, 1);
        // 36 matches the header height set in setSize, so the divider lies on the header's bottom
        // edge and the name label sits just below it.
        this.divider.setPosition(this.logoImage.getWidth(), this.headerBar.getY() + 36);
        this.contentBox.add(this.divider);
        this.contentBox.add(this.avatarItem);
        this.contentBox.add(this.nameLabel);
        this.versionLabel = new MessageMenu(smallFont, null);
        this.versionLabel.setHorizontalAlign((byte) 4);
        this.versionLabel.setVerticalAlign((byte) 2);
        this.versionLabel.setPosition(this.divider.getX(), this.divider.getY() + this.divider.getHeight());
        this.contentBox.add(this.versionLabel);
        ClippedPanel highlightedEntry = null;

        CustomerRecord[] customers = GameApp.getProfiles();

        // With no profiles the label shows string 65, no buttons are made and the cursor is never
        // added.
        if (customers.length <= 0) {
            this.versionLabel.setText(GameApp.getString(65), false);
        } else {

            for (byte i = 0; i < customers.length; i++) {
                IconButton entry = new IconButton(profileIcon);
                entry.setListener((Listener) this);
                // The id is the index into customers, which handleEvent later casts back to a byte
                // index.
                entry.setId(i);
                CustomerRecord current = customers[i];

                // The active profile gets a ClippedPanel border in 65280 (pure green) that update
                // animates. Other profiles get an invisible copy of the 4 px margin, so every
                // entry keeps the same insets.
                if (current.getId() == GameApp.getCurrentProfile().getId()) {
                    ClippedPanel selection = new ClippedPanel(this, 65280);
                    highlightedEntry = selection;
                    SpriteBorder candidate = new SpriteBorder(selection);
                    candidate.setInsets(4, 4, 4, 4);
                    entry.setBorder(candidate);
                } else {
                    entry.setBorder(margin.copy());
                    entry.getBorder().setVisible(false);
                }

                this.menuList.addItem(entry);
            }
            this.menuList.add(cursorIcon);
        }

        // Null when no profile matches the active one, which turns off the pulse in update.
        this.selectedSlot = highlightedEntry;

        CustomerRecord active = GameApp.getCurrentProfile();
        Label footer = new Label(smallFont);
        // A profile id of -1 shows string 70 instead of a name.
        footer.setText(new StringBuffer().append(GameApp.getString(68)).append(": ")
                .append(active.getId() == -1 ? GameApp.getString(70) : active.getName()).toString());
        addItem(footer);

        Panel footerSpacer = new Panel(0);
        footerSpacer.setFocusable(false);
        footerSpacer.setSize(0, font.getHeight());

        addItem(footerSpacer);

        // handleEvent's type 7 cases 11, 12 and 13 match the second arguments of these three
        // buttons.
        Button uploadButton = GameApp.createMenuItem(67, 11, this);
        addItem(uploadButton);

        addItem(GameApp.createMenuItem(59, 12, this));

        Button deleteButton = GameApp.createMenuItem(2, 13, this);
        addItem(deleteButton);

        if (customers.length > 1) {
            // Wrap focus between the first and last profile entries
            this.menuList.getItem(0).setPreviousFocus(this.menuList.getItem(customers.length - 1));
            this.menuList.getItem(customers.length - 1).setNextFocus(this.menuList.getItem(0));
            short count = this.menuList.getItemCount();

            // Left and right from any list item jump to the first and last footer buttons; this
            // and the wrap are set only with at least two profiles.
            for (byte i = 0; i < count; i++) {
                this.menuList.getItem(i).setLeftFocus(uploadButton);
                this.menuList.getItem(i).setRightFocus(deleteButton);
            }
        }

    }

    public final void update(int index) {
        super.update(index);

        if (selectedSlot != null) {
            // Adds the ticker's step to the colour's blue byte; outside 0..255 the value is
            // clamped and the direction reverses, so it bounces.
            int intensity = (selectedSlot.getColor() & 255) + colorCycle.step(index);

            if (intensity < 0 || intensity > 255) {
                intensity = MathUtil.clamp(intensity, 0, 255);
                colorCycle.setSpeed(-colorCycle.getSpeed());
            }

            // Red and blue follow the intensity while green stays at 255: 0 gives 0x00FF00 and 255
            // gives 0xFFFFFF.
            selectedSlot.setColor(intensity << 16 | 0xff00 | intensity);
        }
    }

    public final void handleEvent(Event event) {
        int componentId = event.source.getId();

        switch (event.type) {
            case 2:
                // Key codes arrive as an Integer; keys 8 and 53 store the focused profile's index
                // for CustomerForm before opening screen 103.
                switch ((Integer) event.data) {
                    case 16711682:
                    case 16711683:
                    case 16711685:
                        activateSelected();
                        break;

                    case 8:
                    case 53:
                        CustomerForm.setSavedIndex(componentId);
                        GameApp.navigate(103);
                        break;
                }
                break;

            case 7:
                switch (componentId) {
                    case 11:
                        GameApp.navigateIfIdle(101, getId());
                        break;

                    case 12:
                        GameApp.navigateIfIdle(105, getId());
                        break;

                    // -123 is handled like the third footer button.
                    case -123:
                    case 13:
                        activateSelected();
                        break;
                }
                break;

            case 4:
                ScreenStack handler = GameApp.getDisplay();

                switch (componentId) {
                    case 14:
                        Point point = (Point) event.data;
                        // Taps within iconMargin of either edge of contentBox become key 2 on the
                        // left or key 5 on the right; taps on ids 0 to 9 become key 8.
                        if (point.x <= iconMargin) {
                            handler.pressKey(2);
                        } else if (point.x >= this.contentBox.getWidth() - iconMargin) {
                            handler.pressKey(5);
                        }
                        break;

                    default:
                        if (componentId >= 0 && componentId < 10) {
                            handler.pressKey(8);
                        }
                        break;
                }
                break;

            case 0:
            case 1:
                CustomerRecord[] customers = GameApp.getProfiles();
                byte customerIndex = (byte) componentId;
                // Any focus event hides the cursor first; only type 0 with an index below the
                // profile count shows it again over that entry.
                cursorIcon.setVisible(false);

                if (customers != null) {
                    if (customerIndex < customers.length) {
                        if (event.type == 0) {
                            versionLabel.setText(customers[customerIndex].getName(), false);
                            // Centres the name: a 100 px label and 60 px of text give an offset of
                            // (100 - 60) >> 1 = 20.
                            versionLabel.setTextOffset(versionLabel.getWidth()
                                    - versionLabel.getFont().getStringWidth(versionLabel.getText()) >> 1);
                            cursorIcon.setVisible(true);
                            cursorIcon.setPosition(menuList.getItem(customerIndex).getPosition());
                        }
                    }
                }
                break;
        }
    }

    public final void setSize(int width, int height) {
        super.setSize(width, height);
        // Leaves room for the scroll bar plus 6 px: width 240 with a 10 px bar gives 224.
        this.contentBox.setSize(width - getScrollBar().getWidth() - 6, this.contentBox.getHeight());
        this.logoIcon.setPosition(this.contentBox.getWidth() - this.logoIcon.getWidth(), 0);
        // The avatar strip, header, divider, name line and list all span the space between the two
        // logos.
        this.avatarItem.setSize(this.logoIcon.getX() - this.avatarItem.getX(), this.avatarItem.getHeight());
        this.nameLabel.setSize(this.avatarItem.getWidth(), this.nameLabel.getHeight());
        this.headerBar.setSize(this.avatarItem.getWidth(), 36);
        this.divider.setSize(this.avatarItem.getWidth(), this.divider.getHeight());
        this.versionLabel.setSize(this.avatarItem.getWidth(), this.versionLabel.getHeight());
        this.versionLabel.setTextOffset(this.versionLabel.getWidth()
                - this.versionLabel.getFont().getStringWidth(this.versionLabel.getText()) >> 1);
        this.menuList.setPosition(this.headerBar.getPosition());
        this.menuList.setSize(this.avatarItem.getWidth(), this.headerBar.getHeight());
        this.scrollBox.setContentSize(this.contentBox.getContentSize());
        this.scrollBox.refresh();
        this.scrollBox.setPosition(3, this.scrollBox.getY());
    }
}
