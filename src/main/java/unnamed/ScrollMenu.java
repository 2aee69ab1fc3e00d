/*
 * Shows a vertical list of Banner items under an optional title, keeps one selected index, and
 * scrolls the items so the selected one moves toward the middle of the view. Key codes go through
 * handleKey and press, and pointer events go through onPress, onDrag and onRelease. These paths
 * lead to selectIndex, which wraps the index, steers it off entries below firstSelectable, saves
 * it per menu id in the shared selectionMemory table and starts a scroll. layout places the items
 * and fills scrollBounds, which each scroll clamps the first item's y against, and update then
 * plays the scroll animation one step per frame.
 */
package unnamed;

import java.util.Hashtable;

public final class ScrollMenu extends SpriteGroup
{
    /**
     * Passes a zero-filled id array only for its length, so the item count equals items.length,
     * and passes null texts and font, so the given banners are used as they are.
     */
    public ScrollMenu(final SelectionListener parent, final int id, final Banner[] items, final int itemGap, final int firstSelectable, final int backIndex, final Banner titleItem) 
    {
        this(parent, id, null, new int[items.length], items, null, itemGap, firstSelectable, backIndex, titleItem);
    }

    /**
     * Either adds the given banners or, when items is null, builds one MenuButton per entry from
     * texts or, with texts null, from DateUtil.getString of each id.
     */
    protected ScrollMenu(final SelectionListener parent, final int id, final BitmapFont font, final int[] textIds, final Banner[] items, final String[] texts, final int itemGap, final int firstSelectable, final int backIndex, final Banner titleItem) 
    {
        // Group capacity is one slot per item, plus one for the title when there is one.
        super(((textIds == null) ? texts.length : textIds.length) + ((titleItem == null) ? 0 : 1));
        this.parent = parent;
        this.id = id;
        this.offsetDelta = 0;
        this.pendingY = 0;
        this.animator = new BarLayout();
        this.setBackIndex(backIndex);
        this.firstSelectable = (byte)firstSelectable;
        this.itemGap = (byte)itemGap;
        this.titleItem = titleItem;
        this.font = font;
        if (titleItem != null) 
        {
            this.add(titleItem);
            // Centred on the screen width for now; layout centres it again on the width it is
            // given.
            titleItem.setReferencePixel(titleItem.getWidth() >> 1, 0);
            titleItem.setAnchor(DeviceCaps.screenWidth >> 1, 0);
        }
        // Count comes from the id array, or from the strings when ids are null. items must not be
        // longer than this.
        final int n3 = (textIds == null) ? texts.length : textIds.length;
        this.items = new Banner[n3];
        this.itemCount = (byte)n3;
        if (items == null) 
        {
            for (int i = 0; i < n3; ++i) 
            {
                // texts wins when it is non-null; the ids are read only otherwise.
                final MenuButton textItem = new MenuButton((texts == null) ? DateUtil.getString(textIds[i]) : texts[i]);
                this.items[i] = textItem;
                this.add(textItem);
            }
        }
        else 
        {
            for (int j = 0; j < items.length; ++j) 
            {
                this.add(items[j]);
                this.items[j] = items[j];
            }
        }
        // With looping on, select wraps past either end, and moving up from firstSelectable jumps
        // to the last item.
        this.looping = true;
        // A remembered index equal to backIndex gives 0. With nothing remembered, selection goes to
        // firstSelectable.
        final Integer n5 = (Integer)ScrollMenu.selectionMemory.get(new Integer(id));
        if (n5 == null) 
        {
            this.selectIndex(firstSelectable);
        }
        else if (n5 == backIndex) 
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
        // Runs the selection again now that scrollBounds and followSelection are set, so the
        // scroll request it makes sees them.
        this.selectIndex(this.selectedIndex);
    }
    
    /**
     * A negative value turns off the jump-and-activate keys in handleKey.
     */
    public final void setBackIndex(final int n) 
    {
        this.lastIndex = (byte)n;
    }
    
    /**
     * Stacks the title and items top-down from y 5, each item centred on half of width n and
     * itemGap below the one before; n2 is the view height used for the scroll range. A title 20
     * high and a gap of 8 put the first item at 33.
     */
    public final void layout(final int n, final int n2) 
    {
        int n3 = 0;
        int n4 = n3 + 5;
        if (this.titleItem != null) 
        {
            this.titleItem.setReferencePixel(this.titleItem.getWidth() >> 1, 0);
            this.titleItem.setAnchor(n >> 1, 0);
            n4 += this.titleItem.getHeight();
        }
        final int n5 = n4 + this.itemGap;
        n3 = n5;
        // The step adds the height of the item just placed plus the gap, so on exit n3 is one gap
        // below the last item: items 30 high from 33 with gap 8 sit at 33 and 71, and n3 ends at
        // 109.
        for (int i = 0; i < this.items.length; ++i, n3 += this.items[i - 1].getHeight() + this.itemGap) 
        {
            this.items[i].setAnchor(17);
            this.items[i].setAnchor(n >> 1, n3);
        }
        // Lowest and highest y for the first item. E.g. view 200, layout end 350, first item at 13
        // gives x = -137. When everything fits, both ends equal the first item's layout y.
        this.scrollBounds.setXY(MathUtil.min(n2 - n3 + n5, n5), n5);
        super.layout(n, n2);
        // Re-selecting scrolls the current item into place for the new size.
        this.selectIndex(this.selectedIndex);
    }
    
    public final void handleKey(int key) 
    {
        // Codes other than the four listed go to press; the first listed code activates the
        // current item, as key 53 does.
        switch (key) 
        {
            case 16711681: 
            {
                this.press(53);
                break;
            }
            case 16711682: 
            case 16711683: 
            case 16711685: 
            {
                // The other three codes select the back index and activate it, and do nothing
                // while lastIndex is negative.
                if (this.lastIndex >= 0) 
                {
                    this.selectIndex(this.lastIndex);
                    this.press(53);
                    break;
                }
                break;
            }
            default: 
            {
                this.press(key);
                break;
            }
        }
    }
    
    public final void selectIndex(final int b) 
    {
        // select may run twice here, and each call reports focus to the parent.
        final int previous = this.selectedIndex;
        this.select(b);
        // Keeps the selection off entries below firstSelectable. With firstSelectable 2 and six
        // items, moving down from 5 wraps to 0, and since previous was the last item it lands on
        // 2. Moving up from 2 gives 1, which turns into 5 when looping and stays 2 otherwise.
        if (this.selectedIndex <= this.firstSelectable) 
        {
            if (previous < this.firstSelectable || previous == this.itemCount - 1) 
            {
                this.select(this.firstSelectable);
            }
            else if (previous == this.firstSelectable && this.selectedIndex < this.firstSelectable) 
            {
                if (this.firstSelectable == 0) 
                {
                    this.select(0);
                }
                else 
                {
                    this.select(this.looping ? (this.itemCount - 1) : this.firstSelectable);
                }
            }
        }
        // selectionMemory is static, so a later menu built with the same id starts from this
        // index.
        ScrollMenu.selectionMemory.put(new Integer(this.id), new Integer(this.selectedIndex));
        if (!this.suppressScroll) 
        {
            this.scrollToSelected();
        }
    }
    
    /**
     * Each branch aims the item's centre at half the view height. With a view 200 high and an item
     * at y 40 that is 30 high, the offset is 100 - 40 - 15 = 45.
     */
    public final void scrollToSelected() 
    {
        this.followSelection = true;
        final Banner selected = this.itemAt(this.selectedIndex);
        if (selected.getY() < this.getSize().y / 2) 
        {
            this.startScroll(this.getSize().y / 2 - selected.getY() - selected.getHeight() / 2);
        }
        else if (selected.getY() + selected.getHeight() > this.getSize().y / 2) 
        {
            this.startScroll(this.getSize().y / 2 - (selected.getY() + selected.getHeight()) + selected.getHeight() / 2);
        }
    }
    
    public final void update(final int n) 
    {
        for (int i = 0; i < this.items.length; ++i) 
        {
            if (this.items[i] instanceof Updatable) 
            {
                ((Updatable)this.items[i]).update(n);
            }
        }
        // The animation advances only while followSelection is set, so it stands still during a
        // drag. It stops on the first frame after animTime reaches the 500 ms set by startScroll.
        if (this.followSelection && this.animating) 
        {
            if (this.animTime >= this.animDuration) 
            {
                this.animating = false;
            }
            else 
            {
                this.animTime += n;
                final Point point = new Point();
                // The fraction of animTime over animDuration picks the point on the curve whose y
                // becomes the first item's new y.
                this.animator.interpolate(point, MathUtil.toFixed(this.animTime, this.animDuration));
                this.scrollTo(point.y);
            }
        }
    }
    
    /**
     * Turns an absolute target y for the first item into a relative offset.
     */
    private final void scrollTo(final int n) 
    {
        this.applyScroll(n - this.items[0].getY());
    }
    
    /**
     * Clamps the offset so the first item's y stays between scrollBounds.x and scrollBounds.y,
     * then moves every item by it; the title is not in items and stays put. When the two bounds
     * are equal, the first item is pinned to that y.
     */
    private final void applyScroll(int n) 
    {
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
                this.items[i].translate(0, n);
            }
        }
    }
    
    // Starts an animated scroll that moves the first item by the given offset, kept within the scroll bounds.
    private final void startScroll(int b) 
    {
        // Does nothing when there are no items or the view has no height yet.
        if (this.items.length > 0 && this.getSize().y > 0) 
        {
            if (this.items[0].getY() + b < this.scrollBounds.x) 
            {
                b = this.scrollBounds.x - this.items[0].getY();
            }
            else if (this.items[0].getY() + b > this.scrollBounds.y) 
            {
                b = this.scrollBounds.y - this.items[0].getY();
            }
            // offsetDelta and pendingY keep the clamped offset and the start y; the curve's first
            // control point sits on the start and the second on the end.
            this.offsetDelta = b;
            this.pendingY = this.items[0].getY();
            this.animTime = 0;
            this.animDuration = 500;
            this.animating = true;
            this.animator.start.setXY(this.items[0].getX(), this.pendingY);
            this.animator.end.setXY(this.items[0].getX(), this.pendingY + this.offsetDelta);
            this.animator.control1.setXY(this.items[0].getX(), this.pendingY);
            this.animator.control2.setXY(this.items[0].getX(), this.pendingY + this.offsetDelta);
        }
    }
    
    /**
     * Converts screen coordinates into the group's own by subtracting its position, then tests
     * items from firstSelectable up. Entries below firstSelectable can never be hit, and -1 means
     * no item was hit.
     */
    protected final int findItemAt(final int n, final int n2) 
    {
        final int n3 = n - this.getX();
        final int n4 = n2 - this.getY();
        for (byte b = this.firstSelectable; b < this.itemCount; ++b) 
        {
            if (this.items[b].containsPoint(n3, n4)) 
            {
                return b;
            }
        }
        return -1;
    }
    
    /**
     * Turning off followSelection freezes any running scroll animation, so the pointer alone moves
     * the list, clamped by applyScroll. Each call moves the list by the change since the previous
     * pointer y.
     */
    public void onDrag(final int n, final int lastDragY) 
    {
        this.followSelection = false;
        this.applyScroll(lastDragY - this.lastDragY);
        this.lastDragY = lastDragY;
    }
    
    public void onPress(final int n, final int n2) 
    {
        // pressY is kept for onRelease, which tells a tap from a drag.
        this.pressY = n2;
        final int itemAt = this.findItemAt(n, n2);
        // A press on the item already selected activates it through key 8. Otherwise it only
        // selects, with suppressScroll set so the list does not scroll under the pointer.
        if (this.selectedIndex == itemAt) 
        {
            this.handleKey(8);
        }
        else 
        {
            this.suppressScroll = true;
            this.selectIndex(itemAt);
            this.suppressScroll = false;
        }
        // Starts drag tracking from the press point, so the first onDrag moves by the distance
        // from here.
        this.lastDragY = n2;
    }
    
    public void onRelease(final int n, final int n2) 
    {
        // Ten pixels or less between the press and the last drag position counts as a tap and
        // scrolls the selection into view; a longer drag leaves the list where it was dragged.
        if (Math.abs(this.pressY - this.lastDragY) <= 10) 
        {
            this.scrollToSelected();
        }
    }
    
    // Moves the selection with up/down (or 2/8) and reports fire (or 5) to the listener.
    private final void press(final int key)
    {
        switch (key)
        {
            case 1:
            case 50:
                this.selectIndex(this.selectedIndex - 1);
                break;
            case 6:
            case 56:
                this.selectIndex(this.selectedIndex + 1);
                break;
            case 8:
            case 53:
                this.parent.handleSelect(this, this.id, this.selectedIndex);
                break;
        }
    }

    // Stores the index, wrapping past either end when looping, and tells the listener.
    private final void select(int b)
    {
        if (b < 0 || b >= this.itemCount)
        {
            // Without looping, the same test clamps instead: -1 gives 0 and itemCount gives
            // itemCount - 1.
            b = (b < 0) == this.looping ? this.itemCount - 1 : 0;
        }
        this.selectedIndex = b;
        this.parent.updateFocus(this, this.id, b);
    }

    public final Banner itemAt(final int i)
    {
        return this.items[i];
    }

    public final int getItemCount()
    {
        return this.itemCount;
    }

    public final void pageDown(final int key)
    {
    }

    private final SelectionListener parent;
    private final byte itemCount;
    private int selectedIndex;
    private boolean looping;
    /**
     * Index that the back-style keys in handleKey select and activate; set by setBackIndex, and
     * negative to disable them.
     */
    protected byte lastIndex;
    protected final byte firstSelectable;
    /**
     * Shared by every ScrollMenu: maps an Integer menu id to the Integer index last selected.
     */
    protected static final Hashtable selectionMemory = new Hashtable();
    private final Banner titleItem;
    private final BitmapFont font;
    private final Banner[] items;
    private final byte itemGap;
    /**
     * x is the lowest and y the highest y the first item may have; layout fills it.
     */
    private final Point scrollBounds;
    private int animTime;
    private int animDuration;
    /**
     * Offset and start y of the current scroll animation, set by startScroll.
     */
    private int offsetDelta;
    private int pendingY;
    private boolean animating;
    private final BarLayout animator;
    /**
     * Cleared by onDrag and set again by scrollToSelected; update animates only while it is true.
     */
    private boolean followSelection;
    /**
     * Set only around the selectIndex call in onPress.
     */
    private boolean suppressScroll;
    private int lastDragY;
    private int pressY;
}
