/*
 * Builds client packets as byte arrays. Each public factory creates one Protocol for its command:
 * the constructor writes the header into a fresh in-memory buffer, the factory appends the body
 * fields in order through the private write helpers, and toBytes patches the total length into the
 * first four bytes. Each construction reads Game.lastSequence and advances the shared
 * Config.clientSequence counter, so building a packet uses up a sequence number whether or not it
 * is sent. The ofInt, ofByte, ofString, ofInts and empty helpers cover bodies of zero, one or two
 * fields.
 */
package app.battleship;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import vn.com.garvador.bigone2.Game;

/**
 * Client packets: 17-byte header (length, command = request id, flag, ack, sequence, short 0),
 * then the body, big-endian, strings as UTF.
 */
public final class Protocol {

    /**
     * 64 bytes is only the starting capacity; the buffer grows as fields are appended.
     */
    private final ByteArrayOutputStream buffer;
    /**
     * Wraps buffer so that short and int values are written big-endian; the private write helpers
     * go through it.
     */
    private final DataOutputStream out;

    /**
     * One instance serves one packet: the header is written here, then the caller appends the body
     * and calls toBytes.
     */
    private Protocol(int command) {
        buffer = new ByteArrayOutputStream(64);
        out = new DataOutputStream(buffer);
        // Placeholder for the total length. It must stay the first field, because toBytes
        // overwrites bytes 0 to 3 once the body size is known.
        writeInt(0);
        // The command goes out as a two-byte short right after the length.
        writeShort(command);
        writeByte(0);
        // Ack: the last sequence Game holds at the moment the packet is built, not when it is
        // later sent.
        writeInt(Game.lastSequence);
        // Pre-increment, so a counter at 0 gives this packet sequence 1. Every construction
        // advances the counter, including for packets that are never sent.
        writeInt(++Config.clientSequence);
        // Ends the header at 4 + 2 + 1 + 4 + 4 + 2 = 17 bytes.
        writeShort(0);
    }

    /**
     * The target is an in-memory buffer, so these helpers catch and drop the IOException that
     * DataOutputStream declares.
     */
    private void writeByte(int value) {
        try {
            // Only the low 8 bits of value are written, which lets callers pass an int or a byte.
            out.writeByte(value);
        } catch (IOException e) {
        }
    }

    private void writeShort(int value) {
        try {
            // Writes the low 16 bits big-endian; a short argument widened to int comes out
            // unchanged.
            out.writeShort(value);
        } catch (IOException e) {
        }
    }

    private void writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
        }
    }

    private void writeUTF(String value) {
        try {
            // A null string goes out as the empty string, which is a two-byte zero count.
            // Otherwise writeUTF writes a two-byte byte count and then the modified UTF-8 bytes.
            out.writeUTF(value == null ? "" : value);
        } catch (IOException e) {
        }
    }

    /**
     * Raw bytes with no length prefix. Callers that need a count write a short first, as
     * bytesPacket and movePacket do. A null array throws NullPointerException, which this catch
     * does not stop.
     */
    private void writeBytes(byte[] data) {
        try {
            out.write(data);
        } catch (IOException e) {
        }
    }

    /**
     * Returns the buffer contents with the big-endian total length in the first four bytes. tail
     * is added to the length without adding bytes to the array. For example, a header-only packet
     * gives 0,0,0,17, while command59 with size 1000 returns 22 bytes whose length field reads
     * 1022.
     */
    private byte[] toBytes(int tail) {
        byte[] packet = buffer.toByteArray();
        // The length counts the whole packet, the 17 header bytes included.
        int length = packet.length + tail;
        // Big-endian, the same byte order as the fields DataOutputStream wrote after it.
        packet[0] = (byte) (length >> 24);
        packet[1] = (byte) (length >> 16);
        packet[2] = (byte) (length >> 8);
        packet[3] = (byte) length;
        return packet;
    }

    /**
     * With no tail, the length field equals the array size.
     */
    private byte[] toBytes() {
        return toBytes(0);
    }

    /**
     * Header only: 17 bytes.
     */
    private static byte[] empty(int command) {
        return new Protocol(command).toBytes();
    }

    /**
     * Header plus one int: 21 bytes.
     */
    private static byte[] ofInt(int command, int value) {
        Protocol p = new Protocol(command);
        p.writeInt(value);
        return p.toBytes();
    }

    /**
     * Header plus one byte: 18 bytes.
     */
    private static byte[] ofByte(int command, byte value) {
        Protocol p = new Protocol(command);
        p.writeByte(value);
        return p.toBytes();
    }

    /**
     * 17 bytes, plus 2 for the string count, plus the encoded text; a null value gives 19 bytes.
     */
    private static byte[] ofString(int command, String value) {
        Protocol p = new Protocol(command);
        p.writeUTF(value);
        return p.toBytes();
    }

    /**
     * Two ints in argument order: 25 bytes.
     */
    private static byte[] ofInts(int command, int first, int second) {
        Protocol p = new Protocol(command);
        p.writeInt(first);
        p.writeInt(second);
        return p.toBytes();
    }

    // GameConnection

    public static byte[] loginPacket(byte loginType, byte platform, short gameId, String version, String userName, String password, String lang, short width, short height, String deviceName, String deviceId, String partnerId) {
        // The order of the writes is the wire layout, so reordering them changes what each
        // position carries. With all seven strings null the packet is 17 + 1 + 1 + 2 + 7 × 2 + 2 +
        // 2 = 39 bytes.
        Protocol p = new Protocol(1);
        p.writeByte(loginType);
        p.writeByte(platform);
        p.writeShort(gameId);
        p.writeUTF(version);
        p.writeUTF(userName);
        p.writeUTF(password);
        p.writeUTF(lang);
        // width and height go out as shorts between the two groups of strings.
        p.writeShort(width);
        p.writeShort(height);
        p.writeUTF(deviceName);
        p.writeUTF(deviceId);
        p.writeUTF(partnerId);
        return p.toBytes();
    }

    public static byte[] resumePacket(int userId, String password) {
        // userId as an int, then the password string; a null password is sent empty.
        Protocol p = new Protocol(6);
        p.writeInt(userId);
        p.writeUTF(password);
        return p.toBytes();
    }

    public static byte[] pongPacket() {
        // Header only; it differs from idlePacket and keepAlivePacket only in the command.
        return empty(8);
    }

    public static byte[] imagePacket(int id, byte type) {
        // An int id, then a one-byte type: 22 bytes.
        Protocol p = new Protocol(63);
        p.writeInt(id);
        p.writeByte(type);
        return p.toBytes();
    }

    public static byte[] codePacket(short code) {
        // One short body: 19 bytes.
        Protocol p = new Protocol(17);
        p.writeShort(code);
        return p.toBytes();
    }

    public static byte[] withFlagPacket(int code, byte flag) {
        // An int, then one flag byte: 22 bytes.
        Protocol p = new Protocol(9);
        p.writeInt(code);
        p.writeByte(flag);
        return p.toBytes();
    }

    public static byte[] invitePacket(int userId, int value, byte gameId, byte second) {
        // Two ints, then two bytes: 17 + 4 + 4 + 1 + 1 = 27 bytes.
        Protocol p = new Protocol(7);
        p.writeInt(userId);
        p.writeInt(value);
        p.writeByte(gameId);
        p.writeByte(second);
        return p.toBytes();
    }

    public static byte[] requestPacket() {
        return empty(13);
    }

    public static byte[] bytesPacket(byte code, byte value, byte[] data) {
        // Two bytes, then data.length as a short, then the raw bytes, the shape
        // PacketReader.readBytes consumes. With 10 data bytes the packet is 17 + 1 + 1 + 2 + 10 =
        // 31 bytes.
        Protocol p = new Protocol(26);
        p.writeByte(code);
        p.writeByte(value);
        p.writeShort(data.length);
        p.writeBytes(data);
        return p.toBytes();
    }

    public static byte[] movePacket(byte action, byte[] data, int sequence) {
        // The sequence argument follows the data. It is separate from the header sequence the
        // constructor takes from Config.clientSequence.
        Protocol p = new Protocol(14);
        p.writeByte(action);
        p.writeShort(data.length);
        p.writeBytes(data);
        p.writeInt(sequence);
        return p.toBytes();
    }

    public static byte[] stringPacket(String text) {
        return ofString(29, text);
    }

    public static byte[] textPacket(String text) {
        // Same string body as stringPacket, but command 33.
        return ofString(33, text);
    }

    public static byte[] intPacket(int value) {
        return ofInt(30, value);
    }

    public static byte[] bytePacket(byte value) {
        return ofByte(34, value);
    }

    public static byte[] boolPacket(byte value) {
        // Same one-byte body as bytePacket, but command 35.
        return ofByte(35, value);
    }

    public static byte[] idlePacket() {
        return empty(37);
    }

    public static byte[] flagPacket(byte flag) {
        return ofByte(39, flag);
    }

    public static byte[] byteValuePacket(byte value) {
        return ofByte(70, value);
    }

    public static byte[] keepAlivePacket() {
        // Header only, under command 15.
        return empty(15);
    }

    public static byte[] valuePacket(int value) {
        return ofInt(38, value);
    }

    public static byte[] triplePacket(int code, byte b, int value) {
        // int, byte, int: 26 bytes.
        Protocol p = new Protocol(43);
        p.writeInt(code);
        p.writeByte(b);
        p.writeInt(value);
        return p.toBytes();
    }

    public static byte[] requestCodePacket(int code) {
        return ofInt(3, code);
    }

    public static byte[] pairPacket(int code, int value) {
        // Two ints under command 72: 25 bytes.
        return ofInts(72, code, value);
    }

    public static byte[] bytePairPacket(int code, byte b1, byte b2) {
        // An int, then two bytes: 23 bytes.
        Protocol p = new Protocol(104);
        p.writeInt(code);
        p.writeByte(b1);
        p.writeByte(b2);
        return p.toBytes();
    }

    // WaitDialog

    public static byte[] command2(byte gameId) {
        // gameId as a single byte: 18 bytes.
        return ofByte(2, gameId);
    }

    public static byte[] command4(int gameId) {
        // Here the game id is a four-byte int: 21 bytes.
        return ofInt(4, gameId);
    }

    public static byte[] command5() {
        return empty(5);
    }

    public static byte[] command7(int userId) {
        return ofInt(7, userId);
    }

    public static byte[] command10(byte gameId, short tableId) {
        // A byte, then the table id as a short: 20 bytes.
        Protocol p = new Protocol(10);
        p.writeByte(gameId);
        p.writeShort(tableId);
        return p.toBytes();
    }

    public static byte[] command11() {
        return empty(11);
    }

    public static byte[] command12(int id, String name, byte mode) {
        // int, string, byte; a null name is written as the empty string.
        Protocol p = new Protocol(12);
        p.writeInt(id);
        p.writeUTF(name);
        p.writeByte(mode);
        return p.toBytes();
    }

    public static byte[] command16(int id, String name, byte value) {
        // Same field layout as command12, under command 16.
        Protocol p = new Protocol(16);
        p.writeInt(id);
        p.writeUTF(name);
        p.writeByte(value);
        return p.toBytes();
    }

    public static byte[] command18(int userId) {
        return ofInt(18, userId);
    }

    public static byte[] command19(String nick, String password, byte sex, String name, byte day, byte month, byte year, String email, String phone, String address, String intro, String status) {
        // Eight strings and four bytes in wire order; day, month and year are one byte each. With
        // every string null the packet is 17 + 8 × 2 + 4 = 37 bytes.
        Protocol p = new Protocol(19);
        p.writeUTF(nick);
        p.writeUTF(password);
        p.writeByte(sex);
        p.writeUTF(name);
        p.writeByte(day);
        p.writeByte(month);
        p.writeByte(year);
        p.writeUTF(email);
        p.writeUTF(phone);
        p.writeUTF(address);
        p.writeUTF(intro);
        p.writeUTF(status);
        return p.toBytes();
    }

    public static byte[] command20(int photoId) {
        return ofInt(20, photoId);
    }

    public static byte[] command21(int id, byte flag, short value) {
        // int, byte, short: 24 bytes.
        Protocol p = new Protocol(21);
        p.writeInt(id);
        p.writeByte(flag);
        p.writeShort(value);
        return p.toBytes();
    }

    public static byte[] command22(int id, byte flag) {
        Protocol p = new Protocol(22);
        p.writeInt(id);
        p.writeByte(flag);
        return p.toBytes();
    }

    public static byte[] command23(int id, int value, String text) {
        // Two ints, then a string; 27 bytes with an empty text.
        Protocol p = new Protocol(23);
        p.writeInt(id);
        p.writeInt(value);
        p.writeUTF(text);
        return p.toBytes();
    }

    public static byte[] command24(int index, int count) {
        // index first, then count, both as ints.
        return ofInts(24, index, count);
    }

    public static byte[] command25(String text) {
        return ofString(25, text);
    }

    public static byte[] command27(int id) {
        return ofInt(27, id);
    }

    public static byte[] command28(String nick, byte sex, byte ageFrom, byte ageTo, int minBet, byte level, byte online) {
        // A string, three bytes, an int, then two bytes. With a null nick: 17 + 2 + 3 + 4 + 2 = 28
        // bytes.
        Protocol p = new Protocol(28);
        p.writeUTF(nick);
        p.writeByte(sex);
        p.writeByte(ageFrom);
        p.writeByte(ageTo);
        p.writeInt(minBet);
        p.writeByte(level);
        p.writeByte(online);
        return p.toBytes();
    }

    public static byte[] command31(int id) {
        return ofInt(31, id);
    }

    public static byte[] command32(byte chat, int gameMask, byte chatLock, byte refuseInvite) {
        // byte, int, byte, byte: 24 bytes.
        Protocol p = new Protocol(32);
        p.writeByte(chat);
        p.writeInt(gameMask);
        p.writeByte(chatLock);
        p.writeByte(refuseInvite);
        return p.toBytes();
    }

    public static byte[] command36(byte gameId) {
        return ofByte(36, gameId);
    }

    public static byte[] command40(String phone) {
        return ofString(40, phone);
    }

    public static byte[] command41(int id, byte mode) {
        Protocol p = new Protocol(41);
        p.writeInt(id);
        p.writeByte(mode);
        return p.toBytes();
    }

    public static byte[] command42(byte value) {
        return ofByte(42, value);
    }

    public static byte[] command45(int offset, byte online, byte gameId) {
        // An int offset, then two bytes: 23 bytes.
        Protocol p = new Protocol(45);
        p.writeInt(offset);
        p.writeByte(online);
        p.writeByte(gameId);
        return p.toBytes();
    }

    public static byte[] command46(byte gameId) {
        return ofByte(46, gameId);
    }

    public static byte[] command47(byte type, int value) {
        // A type byte, then an int: 22 bytes.
        Protocol p = new Protocol(47);
        p.writeByte(type);
        p.writeInt(value);
        return p.toBytes();
    }

    public static byte[] command49(int userId) {
        return ofInt(49, userId);
    }

    public static byte[] command50() {
        return empty(50);
    }

    public static byte[] command51(int userId) {
        return ofInt(51, userId);
    }

    public static byte[] command52(byte platform) {
        return ofByte(52, platform);
    }

    public static byte[] command54() {
        return empty(54);
    }

    public static byte[] command55() {
        return empty(55);
    }

    public static byte[] command56() {
        return empty(56);
    }

    public static byte[] command58(int first, int second) {
        return ofInts(58, first, second);
    }

    public static byte[] command59(byte type, int size) {
        // Only the type and size go into the array; toBytes(size) adds size to the length field.
        // The declared length therefore counts size more bytes than are returned; only with size 0
        // do the field and the array agree at 22.
        Protocol p = new Protocol(59);
        p.writeByte(type);
        p.writeInt(size);
        return p.toBytes(size);
    }

    public static byte[] command61(int first, int second, byte type, int value) {
        // int, int, byte, int: 30 bytes.
        Protocol p = new Protocol(61);
        p.writeInt(first);
        p.writeInt(second);
        p.writeByte(type);
        p.writeInt(value);
        return p.toBytes();
    }

    public static byte[] command62(int first, int second, byte type, String text, int value) {
        // Same as command61, but with a string between the type byte and the final int.
        Protocol p = new Protocol(62);
        p.writeInt(first);
        p.writeInt(second);
        p.writeByte(type);
        p.writeUTF(text);
        p.writeInt(value);
        return p.toBytes();
    }

    public static byte[] command64(int itemId, int page) {
        return ofInts(64, itemId, page);
    }

    public static byte[] command65(int first, int second, String text) {
        Protocol p = new Protocol(65);
        p.writeInt(first);
        p.writeInt(second);
        p.writeUTF(text);
        return p.toBytes();
    }

    public static byte[] command67(int photoId, int userId, int ownerId, byte type, int value) {
        // Three ints, a byte, then an int: 17 + 12 + 1 + 4 = 34 bytes.
        Protocol p = new Protocol(67);
        p.writeInt(photoId);
        p.writeInt(userId);
        p.writeInt(ownerId);
        p.writeByte(type);
        p.writeInt(value);
        return p.toBytes();
    }

    public static byte[] command68(int first, int second) {
        return ofInts(68, first, second);
    }

    public static byte[] command69(int id) {
        return ofInt(69, id);
    }

    public static byte[] command71(int first, int second) {
        return ofInts(71, first, second);
    }

    public static byte[] command73(int first, int second) {
        return ofInts(73, first, second);
    }

    public static byte[] command74(int first, int second) {
        return ofInts(74, first, second);
    }

    public static byte[] command75(int first, int second) {
        return ofInts(75, first, second);
    }

    public static byte[] command76(int first, int second) {
        return ofInts(76, first, second);
    }

    public static byte[] command77(int first, int second, byte type, String text) {
        // Two ints, a type byte, then a string; 28 bytes with an empty text.
        Protocol p = new Protocol(77);
        p.writeInt(first);
        p.writeInt(second);
        p.writeByte(type);
        p.writeUTF(text);
        return p.toBytes();
    }

    public static byte[] command78(int first, int second) {
        return ofInts(78, first, second);
    }

    public static byte[] command79(int first, int second, String text) {
        Protocol p = new Protocol(79);
        p.writeInt(first);
        p.writeInt(second);
        p.writeUTF(text);
        return p.toBytes();
    }

    public static byte[] command80(String text) {
        return ofString(80, text);
    }

    public static byte[] command81(int id, String text) {
        // An int, then a string; 23 bytes with an empty text.
        Protocol p = new Protocol(81);
        p.writeInt(id);
        p.writeUTF(text);
        return p.toBytes();
    }

    public static byte[] command82(int first, int second) {
        return ofInts(82, first, second);
    }

    public static byte[] command83(int id, byte type) {
        Protocol p = new Protocol(83);
        p.writeInt(id);
        p.writeByte(type);
        return p.toBytes();
    }

    public static byte[] command84(int id, String first, String second) {
        // An int, then two strings in argument order.
        Protocol p = new Protocol(84);
        p.writeInt(id);
        p.writeUTF(first);
        p.writeUTF(second);
        return p.toBytes();
    }

    public static byte[] command91(int id) {
        return ofInt(91, id);
    }

    public static byte[] command92(byte id, int userId) {
        // A byte, then an int, the reverse of command83's order.
        Protocol p = new Protocol(92);
        p.writeByte(id);
        p.writeInt(userId);
        return p.toBytes();
    }

    public static byte[] command93(int photoId) {
        return ofInt(93, photoId);
    }

    public static byte[] command94(int userId) {
        return ofInt(94, userId);
    }

    public static byte[] command95(int userId, short start) {
        // userId as an int, then start as a short: 23 bytes; command96 has the same layout.
        Protocol p = new Protocol(95);
        p.writeInt(userId);
        p.writeShort(start);
        return p.toBytes();
    }

    public static byte[] command96(int userId, short start) {
        Protocol p = new Protocol(96);
        p.writeInt(userId);
        p.writeShort(start);
        return p.toBytes();
    }

    public static byte[] command97(int giftId) {
        return ofInt(97, giftId);
    }

    public static byte[] command98(int photoId) {
        return ofInt(98, photoId);
    }

    public static byte[] command99(int userId, int photoId) {
        return ofInts(99, userId, photoId);
    }

    public static byte[] command100(int id, String text) {
        // An int, then a string; the same layout as command81 and command119.
        Protocol p = new Protocol(100);
        p.writeInt(id);
        p.writeUTF(text);
        return p.toBytes();
    }

    public static byte[] command101(int id, byte first, byte second) {
        // An int, then two bytes: 23 bytes.
        Protocol p = new Protocol(101);
        p.writeInt(id);
        p.writeByte(first);
        p.writeByte(second);
        return p.toBytes();
    }

    public static byte[] command103(int first, int second) {
        return ofInts(103, first, second);
    }

    public static byte[] command106(byte type, short value) {
        // A type byte, then a short: 20 bytes.
        Protocol p = new Protocol(106);
        p.writeByte(type);
        p.writeShort(value);
        return p.toBytes();
    }

    public static byte[] command113(int id, String first, String second, byte type, int value) {
        // int, two strings, byte, int; with both strings null: 17 + 4 + 4 + 1 + 4 = 30 bytes.
        Protocol p = new Protocol(113);
        p.writeInt(id);
        p.writeUTF(first);
        p.writeUTF(second);
        p.writeByte(type);
        p.writeInt(value);
        return p.toBytes();
    }

    public static byte[] command114(int id) {
        return ofInt(114, id);
    }

    public static byte[] command115(int id, byte first, byte second, byte third, String text, int value) {
        // An int, three bytes, a string, then an int; 30 bytes with an empty text.
        Protocol p = new Protocol(115);
        p.writeInt(id);
        p.writeByte(first);
        p.writeByte(second);
        p.writeByte(third);
        p.writeUTF(text);
        p.writeInt(value);
        return p.toBytes();
    }

    public static byte[] command117(int first, int second, byte type) {
        Protocol p = new Protocol(117);
        p.writeInt(first);
        p.writeInt(second);
        p.writeByte(type);
        return p.toBytes();
    }

    public static byte[] command118(int first, int second, int third) {
        // Three ints: 29 bytes.
        Protocol p = new Protocol(118);
        p.writeInt(first);
        p.writeInt(second);
        p.writeInt(third);
        return p.toBytes();
    }

    public static byte[] command119(int id, String text) {
        Protocol p = new Protocol(119);
        p.writeInt(id);
        p.writeUTF(text);
        return p.toBytes();
    }

    public static byte[] command120(int itemId, int userId, byte type, String text) {
        // Two ints, a type byte, then a string.
        Protocol p = new Protocol(120);
        p.writeInt(itemId);
        p.writeInt(userId);
        p.writeByte(type);
        p.writeUTF(text);
        return p.toBytes();
    }

    public static byte[] command121(int id, String first, String second) {
        Protocol p = new Protocol(121);
        p.writeInt(id);
        p.writeUTF(first);
        p.writeUTF(second);
        return p.toBytes();
    }

    public static byte[] command122(short type, int length, byte[] data) {
        // length is written as passed, apart from data.length, and the data follows raw with no
        // other count. The packet is 17 + 2 + 4 + data.length bytes.
        Protocol p = new Protocol(122);
        p.writeShort(type);
        p.writeInt(length);
        p.writeBytes(data);
        return p.toBytes();
    }

    public static byte[] command123(int id) {
        return ofInt(123, id);
    }

    public static byte[] command124() {
        return empty(124);
    }

    public static byte[] command125(String code) {
        return ofString(125, code);
    }

    public static byte[] command126(int receiverId, int amount, byte fromProfile) {
        // receiverId and amount as ints, then one byte: 26 bytes.
        Protocol p = new Protocol(126);
        p.writeInt(receiverId);
        p.writeInt(amount);
        p.writeByte(fromProfile);
        return p.toBytes();
    }

    public static byte[] command127() {
        return empty(127);
    }

    public static byte[] command130() {
        return empty(130);
    }

    public static byte[] command132(int listId, int page, byte mode, String filter) {
        // list id and page as ints, a mode byte, then the filter string; with a null filter: 17 +
        // 4 + 4 + 1 + 2 = 28 bytes.
        Protocol p = new Protocol(132);
        p.writeInt(listId);
        p.writeInt(page);
        p.writeByte(mode);
        p.writeUTF(filter);
        return p.toBytes();
    }

    public static byte[] command135() {
        return empty(135);
    }

    public static byte[] command137(int userId, byte dislike) {
        // An int, then one byte: 22 bytes.
        Protocol p = new Protocol(137);
        p.writeInt(userId);
        p.writeByte(dislike);
        return p.toBytes();
    }
}
