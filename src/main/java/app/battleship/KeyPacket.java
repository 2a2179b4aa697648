/*
 * Reads four header values from indices 5 to 8 of a byte array. It packs the bytes from index 9 on
 * into four 8-byte rows, and Draw.bytesToLong turns these into two pairs of longs.
 */
package app.battleship;

public final class KeyPacket {

	PacketReader reader;

	int typeCode;
	int flags;
	int sizeCode;
	int checkCode;
	long[] keyHalfA;
	long[] keyHalfB;

	public KeyPacket() {
	}

	/**
	 * Bytes are signed, so a header byte of 0xF0 is stored as -16. The body must fit in 32 bytes;
	 * a shorter body leaves the remaining row bytes zero.
	 */
	public KeyPacket(byte[] keyBytes) {
		reader = new PacketReader(keyBytes);
		typeCode = keyBytes[5];
		flags = keyBytes[6];
		sizeCode = keyBytes[7];
		checkCode = keyBytes[8];
		int col = 0;
		int row = 0;
		byte[][] keyRows = new byte[4][8];

		// Chia phan con lai thanh cac hang 8 byte
		for(int i = 9; i < keyBytes.length; ++i) {
			keyRows[row][col] = keyBytes[i];
			++col;
			if(col == 8) {
				col = 0;
				++row;
			}
		}

		this.keyHalfA = new long[2];
		this.keyHalfB = new long[2];
		this.keyHalfA[0] = Draw.bytesToLong(keyRows[0]);
		this.keyHalfA[1] = Draw.bytesToLong(keyRows[1]);
		this.keyHalfB[0] = Draw.bytesToLong(keyRows[2]);
		this.keyHalfB[1] = Draw.bytesToLong(keyRows[3]);
	}
}
