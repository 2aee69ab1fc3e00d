package unnamed;

/**
 * Callbacks from AnimatedSprite.update, each carrying the id passed to setListener.
 */
public interface FrameListener
{
	/**
	 * Called each time the frame timer elapses and the animation advances a frame.
	 * @param id listener id given to the sprite
	 * @param frame index of the new frame within the sequence
	 */
	public void onFrameChanged( int id, int frame );
	
	/**
	 * Called when the animation returns to the first frame of its sequence.
	 * @param id listener id given to the sprite
	 * @param sequence current sequence
	 */
	public void onSequenceEnd( int id, int sequence );
}
