/*
 * Objects that save themselves to a DataOutputStream and restore from a DataInputStream; only
 * write may throw IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Storable {

    public void write(DataOutputStream stream) throws IOException;

    public void read(DataInputStream stream);
}
