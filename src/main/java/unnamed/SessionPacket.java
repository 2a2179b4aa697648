/*
 * Parses a received byte array into four header values at offsets 5 to 8 and two pairs of longs
 * built from up to 32 bytes starting at offset 9. Header offsets past the end of the array read as
 * 0.
 */
package unnamed;

public final class SessionPacket
{

    ByteReader     reader;
    int                   version;
    int                 flags;
    int                 counter;
    int                 checksum;
    long                keyA[];
    long                keyB[];

    public SessionPacket (byte data[])
    {
        reader = new ByteReader(data);
        // Java bytes are signed, so a header byte above 127 yields a negative int.
        version = data.length > 5 ? data[5] : 0;
        flags = data.length > 6 ? data[6] : 0;
        counter = data.length > 7 ? data[7] : 0;
        checksum = data.length > 8 ? data[8] : 0;
        int column = 0;
        int row = 0;
        // Bytes from offset 9 on are split into four 8-byte blocks
        byte blocks[][] = new byte[4][8];
        // Copying stops after 32 bytes even if the array is longer. With a 25-byte array, offsets
        // 9 to 24 fill blocks 0 and 1, and blocks 2 and 3 keep the array's default zeros.
        for (int index = 9; index < data.length && row < blocks.length; index++)
        {
            blocks[row][column] = data[index];
            if (++column == 8)
            {
                row++;
                column = 0;
            }
        }

        keyA = new long[2];
        keyB = new long[2];
        keyA[0] = GeometryUtil.bytesToLong(blocks[0]);
        keyA[1] = GeometryUtil.bytesToLong(blocks[1]);
        keyB[0] = GeometryUtil.bytesToLong(blocks[2]);
        keyB[1] = GeometryUtil.bytesToLong(blocks[3]);
    }

    public SessionPacket ()
    {
    }
}
