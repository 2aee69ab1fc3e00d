package unnamed;

/**
 * Scroll-bar piece of the game's message pages: kind 0 is the track, kind 1 the thumb, both
 * 8 px wide strips in the colours of the pages' white-on-navy text.
 */
public final class MenuStyle extends TileFill
{
    public MenuStyle(final byte kind)
    {
        super(kind == 0 ? 0x060A23 : 0xFFFFFF);
        layout(8, 0);
    }
}
