/*
 * Menu that chooses which ranking to show. In type 0, items 0 and 1 open a type 1 or type 2
 * submenu when RankingScreen reports more than one ranking, and otherwise open ranking 0 directly.
 * Types 1 and 2 open a RankingScreen for the chosen score type, with the boolean flag true only
 * for type 2.
 */
package unnamed;

public class ChoiceMenu extends BaseMenu {
    private final byte mode;

    public ChoiceMenu() {
        this((byte) 0);
    }

    public ChoiceMenu(byte mode) {
        this(mode, -1);
    }

    /**
     * Type 0 lists two entries plus back. Types 1 and 2 list one entry per score type plus back.
     * cancelIndex holds the back position, and parentId defaults to 100 or 114.
     */
    public ChoiceMenu(byte type, int parentId) {
        // The capacity is the ranking count, but never below 10.
        super(Math.max(RankingScreen.getRankingCount(), 10));
        this.mode = type;
        // Every ChoiceMenu has id 114, which the screens it opens receive as their parent id.
        setId(114);
        this.backScreenId = parentId;
        String[] items = null;

        switch (type) {
            case 0:
                if (this.backScreenId < 0) {
                    this.backScreenId = 100;
                }

                items = new String[] { GameApp.getString(84), GameApp.getString(85), GameApp.getString(2) };
                this.cancelIndex = 2;
                break;

            case 1:
            case 2:
                if (this.backScreenId < 0) {
                    this.backScreenId = 114;
                }

                int[] scoreTypes = RankingScreen.getScoreTypes();
                items = new String[scoreTypes.length + 1];

                for (byte i = 0; i < scoreTypes.length; i++) {
                    items[i] = DateUtil.getString(scoreTypes[i]);
                }

                // Back is always the last item: with three score types it sits at index 3.
                this.cancelIndex = (byte) (items.length - 1);
                items[this.cancelIndex] = GameApp.getString(2);
                break;
        }

        addItems(items);
    }

    protected void onItemSelected(int selectedIndex) {
        // Any exception from building or showing the next screen is swallowed, and the current
        // screen stays.
        try {
            switch (this.mode) {
                case 0:
                    switch (selectedIndex) {
                        case 0:
                            if (RankingScreen.getRankingCount() > 1) {
                                GameApp.getDisplay().setScreen(new ChoiceMenu((byte) 1, 100));
                            } else {
                                GameApp.getDisplay().setScreen(new RankingScreen(false, 0, this.getId()));
                            }
                            break;

                        case 1:
                            if (RankingScreen.getRankingCount() > 1) {
                                GameApp.getDisplay().setScreen(new ChoiceMenu((byte) 2, 100));
                            } else {
                                GameApp.getDisplay().setScreen(new RankingScreen(true, 0, this.getId()));
                            }
                            break;

                        case 2:
                            this.activateSelected();
                            break;
                    }
                    break;

                case 1:
                case 2:
                    // Back here navigates straight to 100 rather than through backScreenId; a
                    // negative index falls through to activateSelected.
                    if (selectedIndex == this.cancelIndex) {
                        GameApp.navigate(100);
                    } else if (selectedIndex >= 0) {
                        GameApp.getDisplay().setScreen(
                                new RankingScreen(this.mode == 2, selectedIndex, this.getId()));
                        // After a ranking opens, this menu's back target becomes its own id.
                        this.setBackScreenId(this.getId());
                    } else {
                        this.activateSelected();
                    }
                    break;
            }

        } catch (Exception e) {
            return;
        }
    }
}
