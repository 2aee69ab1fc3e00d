/*
 * Callbacks keyed by request id, receiving raw bytes or a stage with an object.
 */
package unnamed;

public interface RequestListener
{
	public void onBytes( final int id, final byte[] bytes );

	public void onEvent( final int id, final int stage, final Object payload );
	
	public void onChange( final int id, final int stage, final Object error );
}
