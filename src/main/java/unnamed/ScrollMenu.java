package unnamed;

import java.util.Hashtable;

/**
 * Vertically stacked items scrolled by animation, dragging and selection. The chosen index is
 * remembered per menu id.
 */
public final class ScrollMenu extends Menu 
{
    public ScrollMenu(final Parent parent, final int n, final Item[] array, final int n2, final int n3, final int n4, final Item item) 
    {
        // The zero array only sets the count; the given items are used as they are.
        this(parent, n, null, new int[array.length], array, null, n2, n3, n4, item);
    }

    protected ScrollMenu(final Parent parent, final int n, final Font font, final int[] array, final Item[] array2, final String[] array3, final int itemGap, final int n2, final int index, final Item titleItem) 
    {
        // One extra slot for the title when there is one.
        super(parent, n, ((array == null) ? array3.length : array.length) + ((titleItem == null) ? 0 : 1));
        this.offsetDelta = 0;
        this.pendingY = 0;
        this.animator = new Animator();
        this.setLastIndex(index);
        this.firstSelectable = (byte)n2;
        this.itemGap = (byte)itemGap;
        this.titleItem = titleItem;
        this.callback = font;
        if (titleItem != null) 
        {
            this.add(titleItem);
            titleItem.setPivot(titleItem.getWidth() >> 1, 0);
            titleItem.moveTo(Alignment.centerX, 0);
        }
        // Count comes from the id array, or from the strings when ids are null. array2 must not be
        // longer than this.
        final int n3 = (array == null) ? array3.length : array.length;
        this.items = new Item[n3];
        if (array2 == null) 
        {
            for (int i = 0; i < n3; ++i) 
            {
                final TextItem textItem = new TextItem(this.callback, (array3 == null) ? Strings.get(array[i]) : array3[i]);
                this.items[i] = textItem;
                this.add(textItem);
            }
        }
        else 
        {
            for (int j = 0; j < array2.length; ++j) 
            {
                this.add(array2[j]);
                this.items[j] = array2[j];
            }
        }
        this.setLooping(true);
        // A remembered index equal to index gives 0. With nothing remembered, selection goes to
        // firstSelectable.
        final Integer n5 = (Integer)ScrollMenu.selectionMemory.get(new Integer(n));
        if (n5 == null) 
        {
            this.selectIndex(n2);
        }
        else if (n5 == index) 
        {
            this.selectIndex(0);
        }
        else 
        {
            this.selectIndex(n5);
        }
        this.scrollBounds = new Point();
        this.followSelection = true;
        this.lastDragY = 0;
        this.suppressScroll = false;
        // Runs the selection again now that scrollBounds and the flags are set.
        this.selectIndex(this.selectedIndex);
    }
    
    public final void setLastIndex(final int n) 
    {
        this.lastIndex = (byte)n;
    }
    
    public final void resize(final int n, final int n2) 
    {
        // Half of how much the cursor is taller than an item, e.g. 30 against 20 gives 5.
        int n3 = ((this.getCursor() == null) ? 0 : Math.max(this.getCursor().getHeight() - this.items[0].getHeight(), 0)) >> 1;
        int n4 = n3 + 5;
        if (this.titleItem != null) 
        {
            this.titleItem.setPivot(this.titleItem.getWidth() >> 1, 0);
            this.titleItem.moveTo(Alignment.centerX, 0);
            n4 += this.titleItem.getHeight();
        }
        final int n5 = n4 + this.itemGap;
        n3 = n5;
        // After each item, the next y grows by that item's height plus the gap.
        for (int i = 0; i < this.items.length; ++i, n3 += this.items[i - 1].getHeight() + this.itemGap) 
        {
            this.items[i].setAnchor(17);
            this.items[i].moveTo(Alignment.centerX, n3);
        }
        // Lowest and highest y for the first item. E.g. view 200, layout end 350, gap 4 gives x =
        // -146. When everything fits, both ends equal the gap.
        this.scrollBounds.set(MathUtil.min(n2 - n3 + this.itemGap, this.itemGap), this.itemGap);
        super.resize(n, n2);
        this.selectIndex(this.selectedIndex);
    }
    
    public final void handleKey(int key) 
    {
        switch (key) 
        {
            case 16711681: 
            {
                super.handleKey(53);
                break;
            }
            case 16711682: 
            case 16711683: 
            case 16711685: 
            {
                // A negative lastIndex makes these keys do nothing.
                if (this.lastIndex >= 0) 
                {
                    this.selectIndex(this.lastIndex);
                    super.handleKey(53);
                    break;
                }
                break;
            }
            default: 
            {
                super.handleKey(key);
                break;
            }
        }
    }
    
    public final void selectIndex(final int b) 
    {
        final int previous = this.selectedIndex;
        super.selectIndex(b);
        // Keeps selection at or below firstSelectable. Coming from above it, or from the last
        // entry, lands on firstSelectable. Moving up from it wraps to the last entry only when
        // looping.
        if (this.selectedIndex <= this.firstSelectable) 
        {
            if (previous < this.firstSelectable || previous == this.itemCount - 1) 
            {
                super.selectIndex(this.firstSelectable);
            }
            else if (previous == this.firstSelectable && this.selectedIndex < this.firstSelectable) 
            {
                if (this.firstSelectable == 0) 
                {
                    super.selectIndex(0);
                }
                else 
                {
                    super.selectIndex(this.looping ? (this.itemCount - 1) : this.firstSelectable);
                }
            }
        }
        ScrollMenu.selectionMemory.put(new Integer(this.id), new Integer(this.selectedIndex));
        if (!this.suppressScroll) 
        {
            this.scrollToSelected();
        }
    }
    
    public final void scrollToSelected() 
    {
        this.followSelection = true;
        final Item selected = this.getItem(this.selectedIndex);
        // Both branches aim the item's centre at the middle of the view, e.g. view 200, y 300,
        // height 20 gives -210.
        if (selected.getY() < this.getViewSize().y / 2) 
        {
            this.startScroll(this.getViewSize().y / 2 - selected.getY() - selected.getHeight() / 2);
        }
        else if (selected.getY() + selected.getHeight() > this.getViewSize().y / 2) 
        {
            this.startScroll(this.getViewSize().y / 2 - (selected.getY() + selected.getHeight()) + selected.getHeight() / 2);
        }
    }
    
    public final void update(final int n) 
    {
        for (int i = 0; i < this.items.length; ++i) 
        {
            if (this.items[i] instanceof Tickable) 
            {
                ((Tickable)this.items[i]).update(n);
            }
        }
        // A drag clears followSelection, which stops this animation.
        if (this.followSelection && this.animating) 
        {
            if (this.animStart >= this.animTarget) 
            {
                this.animating = false;
            }
            else 
            {
                this.animStart += n;
                final Point point = new Point();
                this.animator.evaluate(point, MathUtil.fraction(this.animStart, this.animTarget));
                this.scrollTo(point.y);
            }
        }
    }
    
    private final void scrollTo(final int n) 
    {
        this.applyScroll(n - this.items[0].getY());
    }
    
    private final void applyScroll(int n) 
    {
        // Clamps so the first item stays between scrollBounds.x and scrollBounds.y; all items move
        // together.
        if (this.items[0].getY() + n - this.scrollBounds.y > 0) 
        {
            n = this.scrollBounds.y - this.items[0].getY();
        }
        if (this.items[0].getY() + n - this.scrollBounds.x < 0) 
        {
            n = this.scrollBounds.x - this.items[0].getY();
        }
        this.items[0].getY();
        if (n != 0) 
        {
            for (int i = 0; i < this.items.length; ++i) 
            {
                this.items[i].moveBy(0, n);
            }
        }
    }
    
    // Starts an animated scroll that moves the first item by the given offset, kept within the scroll bounds.
    private final void startScroll(int b) 
    {
        if (this.items.length > 0 && this.getViewSize().y > 0) 
        {
            if (this.items[0].getY() + b < this.scrollBounds.x) 
            {
                b = this.scrollBounds.x - this.items[0].getY();
            }
            else if (this.items[0].getY() + b > this.scrollBounds.y) 
            {
                b = this.scrollBounds.y - this.items[0].getY();
            }
            this.offsetDelta = b;
            this.pendingY = this.items[0].getY();
            this.animStart = 0;
            // Scroll animations last 500 ms.
            this.animTarget = 500;
            this.animating = true;
            // p1 and p2 sit on p0 and p3, and x stays fixed; only y changes.
            this.animator.p0.set(this.items[0].getX(), this.pendingY);
            this.animator.p3.set(this.items[0].getX(), this.pendingY + this.offsetDelta);
            this.animator.p1.set(this.items[0].getX(), this.pendingY);
            this.animator.p2.set(this.items[0].getX(), this.pendingY + this.offsetDelta);
        }
    }
    
    protected final int findItemAt(final int n, final int n2) 
    {
        // Converts to local coordinates. Entries above firstSelectable are never hit; -1 means
        // none.
        final int n3 = n - Item.originX;
        final int n4 = n2 - Item.originY;
        for (byte b = this.firstSelectable; b < this.itemCount; ++b) 
        {
            if (this.entries[b].contains(n3, n4)) 
            {
                return b;
            }
        }
        return -1;
    }
    
    public void dragged(final int n, final int lastDragY) 
    {
        this.followSelection = false;
        this.applyScroll(lastDragY - this.lastDragY);
        this.lastDragY = lastDragY;
    }
    
    public void pressed(final int n, final int n2) 
    {
        this.pressY = n2;
        final int itemAt = this.findItemAt(n, n2);
        if (this.selectedIndex == itemAt) 
        {
            // A tap on the already selected item acts as key 8. Any other tap selects without
            // scrolling.
            this.handleKey(8);
        }
        else 
        {
            this.suppressScroll = true;
            this.selectIndex(itemAt);
            this.suppressScroll = false;
        }
        // Drag deltas start from the press point.
        this.lastDragY = n2;
    }
    
    public void released(final int n, final int n2) 
    {
        // A movement of up to 10 pixels counts as a tap and recentres the selection.
        if (MathUtil.abs(this.pressY - this.lastDragY) <= 10) 
        {
            this.scrollToSelected();
        }
    }
    
    protected byte lastIndex;
    protected final byte firstSelectable;
    /**
     * Static, so remembered selections outlive each menu instance.
     */
    protected static final Hashtable selectionMemory = new Hashtable();
    private final Item titleItem;
    private final Font callback;
    private final Item[] items;
    private final byte itemGap;
    private final Point scrollBounds;
    private int animStart;
    private int animTarget;
    private int offsetDelta;
    private int pendingY;
    private boolean animating;
    private final Animator animator;
    private boolean followSelection;
    private boolean suppressScroll;
    private int lastDragY;
    private int pressY;
}
