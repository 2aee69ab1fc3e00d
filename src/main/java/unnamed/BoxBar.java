/*
 * Wraps one copied animated bar sprite in a two-slot group sized to it; the state is that sprite's
 * sequence, and attach sends its animation events to a ValueBoxes with an index.
 */
package unnamed;

final class BoxBar extends SpriteGroup {
		private final AnimatedSprite bar;

		public BoxBar() { this(new AnimatedSprite("/bar")); }
		
		public BoxBar(AnimatedSprite sprite) {
			super(2);
			bar = new AnimatedSprite(sprite);
			add(bar);
			setSize(bar.getSize());
		}
		public final void setState(int state) {
			bar.setSequence(state);
		}
		public final void attach(ValueBoxes valueBoxes, int i) {
			bar.setListener(valueBoxes, i);
		}
		public final byte getState() {
			return bar.getSequence();
		}
		static AnimatedSprite getBar(BoxBar boxBar) {
			return boxBar.bar;
		}
	}
