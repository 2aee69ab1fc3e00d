package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

/** The page list (pages of a channel, refresh) rests on the tagged page block of the server's reply. */
public class RankingEntryTest {

    @Test
    public void readTaggedKeepsUnsentFieldsAndStopsAtTagTen() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(3);
        out.writeLong(1234L);
        out.writeByte(6);
        out.writeUTF("Título");
        out.writeByte(13);
        out.writeInt(7);
        out.writeByte(10);
        out.writeByte(5); // after the end tag: not read
        RankingEntry page = new RankingEntry();
        page.setComment("antigo");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        page.readTagged(in);
        assertEquals(1234L, page.getTimestamp());
        assertEquals("Título", page.getPlayerName());
        assertEquals(7, page.getRank());
        assertEquals("antigo", page.getComment());
        assertEquals(1, in.available());
    }
}
