/*
 * Shows the cached news pages as a list with refresh and exit commands, and opens one page's text
 * when its item is chosen. enterState clears the screen's items and builds them again for the main
 * list or the page view. Read flags are set in memory on the `feeds` array and are written back
 * through PageCache.storePages before the screen is left or a refresh is posted. A status-0 reply
 * to the refresh reloads the cache and rebuilds the list. The pending page from
 * PageCache.getFeedPage is listed first under id 52, and each stored page is listed under 27 plus
 * its index in `feeds`.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Tela de feeds.
 */
public final class FeedScreen extends MenuScreen implements RequestListener {
    private final Panel panel;
    private final Button refreshCommand;
    private final Button exitCommand;

    /**
     * Pages in the order PageCache.getAllPages returns them, so a list item with id 27 + n stands
     * for feeds[n].
     */
    private RankingEntry[] feeds = new RankingEntry[0];
    /**
     * Index into `feeds` of the page being viewed, or 52 for the pending page; setState stores -1.
     */
    private byte selectedFeed = -1;

    private final static byte STATE_MAIN = 0;
    private final static byte STATE_VIEW_ITEM = 1;
    /**
     * Updated at the end of enterState, so handleEvent dispatches on the state the screen was last
     * built for.
     */
    private byte state;

    /**
     * ss is the id of the screen to go back to.
     */
    public FeedScreen(final int ss) {
        super(25); 
        setBackScreenId(ss);

        Layout panelLayout = new Layout((byte) 1, 1);
        panelLayout.spacing.setXY(3, 4);
        panel = new Panel(25, panelLayout);

        refreshCommand = GameApp.createMenuItem(39, 25, this);
        exitCommand = GameApp.createMenuItem(2, 26, this);

        // Loads the stored pages before the first build, so the initial list already shows them.
        PageCache saved = new PageCache();
        saved.load();
        feeds = saved.getAllPages();

        // Passing false builds the items without calling refresh().
        setState(STATE_MAIN, false);
    }

    /**
     * Loads a fresh cache and returns true at the first page whose isRead() is false; with no
     * stored pages the loop does not run and the result is false.
     */
    public final static boolean hasUnreadFeed() {
        PageCache opened = new PageCache();
        opened.load();

        for (byte i = 0; i < opened.getAllPages().length; ++i) {
            if (!opened.getAllPages()[i].isRead()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void handleEvent(final Event event) {
        // Source component id; only type-7 events use it.
        final int r = event.source.getId();

        // Type-2 events carry an Integer code in `data` and are handled by the current state;
        // type-7 events are dispatched on the source id.
        switch (event.type) {
            case 2:
                final int code = ((Integer) event.data).intValue();
                switch (state) {
                    case STATE_MAIN:
                        switch (code) {
                            case 16711682:
                            case 16711683:
                            case 16711685:
                                // Goes through the override below, so the read flags are stored
                                // before the base class acts.
                                activateSelected();
                                break;
                        }
                        break;

                    case STATE_VIEW_ITEM:
                        switch (code) {
                            case 8:
                            case 53:
                            case 16711681:
                            case 16711682:
                            case 16711683:
                            case 16711685:
                                try {
                                    // Any of these codes leaves the page view and rebuilds the
                                    // list with a refresh; a failure keeps the current view.
                                    setState(STATE_MAIN, true);
                                } catch (Exception e) {
                                }
                                break;
                        }
                        break;
                }
                break;

            case 7:
                switch (r) {
                    case -123:
                    // 26 is the id passed when exitCommand was created.
                    case 26:
                        activateSelected();
                        break;

                    case 53:
                        // Id 53 belongs to the link button, which enterState adds only when the
                        // viewed page has a non-empty link.
                        DateUtil.openUrl(((selectedFeed == 52) ? PageCache.getFeedPage().getLink() : feeds[selectedFeed].getLink()), true);
                        break;

                    case 25: {
                        try {
                            // Stores the read flags first: the reply's pages are merged into the stored ones.
                            PageCache.storePages(feeds);
                            // The request body is whatever GameApp.writeSave writes; any exception
                            // skips the post silently.
                            final ByteArrayOutputStream bo = new ByteArrayOutputStream();
                            final DataOutputStream o = new DataOutputStream(bo);
                            GameApp.writeSave(o);
                            o.flush();

                            // The reply is delivered to onBytes because this screen is passed as
                            // the listener.
                            Network.post("http://online.games.example/news_feeds/refresh", bo.toByteArray(), this, false);

                        } catch (Exception e) {
                        }
                    } break;
                    default:
                        //Entrando em um feed
                        try {
                            // Any other id is a list item: 52 is kept for the pending page, and
                            // any other id minus 27 gives the `feeds` index, so id 30 opens
                            // feeds[3]. If the view can't be built, for example because the index
                            // is outside `feeds`, the screen returns to the list.
                            enterState(STATE_VIEW_ITEM, true, (r == 52) ? 52 : r - 27);
                        } catch (Exception e) {
                            try {
                                setState(STATE_MAIN, true);
                            } catch (Exception er) {
                            }
                        }

                        break;
                }
                break;
        }
    }

    /**
     * Antes de fechar a tela de feeds, salva o estado de leitura.
     * @see MenuScreen#activateSelected()
     */
    protected final void activateSelected() {
        // Persists the read flags that enterState set in memory.
        PageCache.storePages(feeds);
        super.activateSelected();
    }

    /**
     * Clears the panel and adds a header and one button per page; the flag only decides whether
     * the screen and panel are refreshed afterwards.
     */
    private final void rebuildList(final boolean removeAll) {
        panel.removeAll();

        final Label headLabel = new Label(GameApp.getFont(2), 0, 0);

        //Insere a data de atualização dos feeds
        if (PageCache.getTimestamp() > 0) {
            headLabel.setText(GameApp.getString(81) + DateUtil.formatDate(PageCache.getTimestamp(), GameApp.getString(9)));
        } else {
            headLabel.setText(GameApp.getString(34));
        }

        panel.addItem(headLabel);

        final RankingEntry pendingFeed = PageCache.getFeedPage();

        RankingEntry[] feedsToAdd;

        //Adiciona o stub pendente no início da lista.
        if (pendingFeed == null) {
            feedsToAdd = feeds;
        } else {
            // With 3 stored pages this builds 4 slots, with the pending page at slot 0 and
            // feeds[0..2] at slots 1 to 3.
            feedsToAdd = new RankingEntry[feeds.length + 1];
            feedsToAdd[0] = pendingFeed;
            System.arraycopy(feeds, 0, feedsToAdd, 1, feeds.length);
        }

        if (feedsToAdd.length > 0) {
            for (byte i = 0; i < feedsToAdd.length; ++i) {
                final RankingEntry current = feedsToAdd[i];
                // With a pending page, slot 0 gets id 52 and slot 1 gets id 27, which is feeds[0];
                // without one, slot 0 gets id 27. In both cases id minus 27 is the `feeds` index.
                final Button feedItem = GameApp.createMenuItemText(describeFeed(current),
                                                                   (pendingFeed == null) ? (27 + i) : ((i == 0) ? 52 : (27 + i - 1)),
                                                                   null);
                // Read pages use theme level 0 and unread pages use level 1.
                feedItem.setStyle(GameApp.createThemeLevel(current.isRead() ? 0 : 1));
                feedItem.setListener((Listener)this);
                panel.addItem(feedItem);
            }
        }

        if (removeAll) {
            refresh();
            panel.refresh();
        }
    }

    /**
     * Formats the page date with the pattern held in string 9, followed by " - " and the title;
     * used for list items and for the status text in the page view.
     */
    private final String describeFeed(final RankingEntry feed) {
        final StringBuffer buffer = new StringBuffer();

        buffer.append(DateUtil.formatDate(feed.getTimestamp(), GameApp.getString(9)))
        .append(" - ")
        .append(feed.getTitle());
        return buffer.toString();
    }
    
    
    /**
     * Trata a resposta do servidor à atualização dos feeds.
     *
     * @param id
     * @param data
     */
    public final void onBytes(int id, byte[] data) {
        // A null reply is ignored and leaves the title bar unchanged.
        if (data != null) {
            try {
                // Status is read from key -124. A reply without it throws and shows the error status.
                final short st = ((Short) GameApp.parseSave(data).get(new Byte((byte) -124))).shortValue();
                final StringBuffer sb = new StringBuffer();

                switch (st) {
                    // -3 shows status code 112, 0 reloads the list, and any other value or parse
                    // failure shows 111.
                    case -3:
                        GameApp.getTitleBar().showStatusCode(112);
                        break;

                    // Conexão ok
                    case 0:
                        // Reads the cache again from storage, because `feeds` still holds the
                        // objects loaded before the refresh.
                        final PageCache saved = new PageCache();
                        saved.load();
                        feeds = saved.getAllPages();
                        rebuildList(true);
                        GameApp.getTitleBar().reset();
                        GameApp.getTitleBar().showStatus(sb.toString());
                        break;

                    default:
                        GameApp.getTitleBar().showStatusCode(111);
                        break;
                }
            } catch (Exception e) {
                GameApp.getTitleBar().showStatusCode(111);
            }
        }
    }

    /**
     * Altera o estado da tela.
     *
     * @param newState O novo estado.
     * @param refresh Informa se a tela deve ser "reconstruída" logo após a mudança de estado.
     */
    private final void setState(final int newState, final boolean refresh) {
        // -1 clears the selection when switching state without a page.
        enterState(newState, refresh, -1);
    }
    
    private final void enterState(final int newState, final boolean refresh, final int selectedIndex) {
        // Empties the screen so each state builds its items from scratch.
        while (size() > 0) {
            removeAt(0);
        }

        // Stored as a byte; the ids in use (52 and small indices) fit that range.
        selectedFeed = (byte) selectedIndex;

        switch (newState) {
            case STATE_MAIN:
                // The main state stacks the panel and both commands; rebuildList(false) is used
                // because refresh happens once at the end when requested.
                setLayout(new Layout((byte) 1));

                GameApp.setStatusByKey(33);
                addItem(panel);
                addItem(refreshCommand);
                addItem(exitCommand);

                rebuildList(false);
                break;
            case STATE_VIEW_ITEM: {
                setLayout(new BorderLayout());
                setScrollable(false);
                Label label = new Label(GameApp.getFont(2));
                label.setListener((Listener) this);
                label.setSize(32767, 32767);
                label.setScrollBar(GameApp.createBlankItem());
                // 52 selects the pending page; any other value indexes `feeds` and throws when it
                // is out of range.
                RankingEntry feed = (selectedIndex == 52) ? PageCache.getFeedPage() : feeds[selectedIndex];
                label.setText(feed.getText());
                label.setScrollOffset(0);
                add(label, "CENTER");

                if (feed.getLink().length() > 0) {
                    add(GameApp.createMenuItem(109, 53, this), "SOUTH");
                }
                GameApp.setStatusText(describeFeed(feed));
                // Only the in-memory object is marked; the flag reaches storage when storePages is
                // next called with `feeds`.
                feed.setRead(true);
                break;
            }
        }

        // Set only after the items are built, so an exception above leaves the previous state
        // value.
        state = (byte) newState;

        if (refresh) {
            refresh();
        }
    }

    /**
     * Both listener callbacks are forwarded unchanged to the title bar.
     */
    public final void onEvent(int i, int i1, Object o) {
        GameApp.getTitleBar().onEvent(i, i1, o);
    }

    public final void onChange(int i, int i1, Object o) {
        GameApp.getTitleBar().onChange(i, i1, o);
    }

}
