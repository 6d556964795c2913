/*
 * Converts byte strings made of ASCII bytes, two-byte EUC-JP characters and cells from a few extra
 * rows into Java Strings, swapping each extra-row cell for UTF-8 bytes held in a static lookup
 * table. aribToUtf passes the range to aribToUtf_, which runs the four-argument replace twice:
 * first with a null buffer to count the output bytes, then to fill an array of exactly that size.
 * For each two-byte unit, the two-argument replace looks the cell up in altTable, with has_ku
 * filtering out rows that have no entries, and a unit that finds no entry is decoded on its own by
 * to_utf8_from_e2 through eucToUtf. When no unit in the whole range hits the table, the range is
 * instead decoded in a single EUC-JP call, and the resulting string loses its line continuation
 * markers if it ends with one. altTable is filled once by the static initializers and the shown
 * code only reads it afterwards; most failures are printed and swallowed, so callers get null
 * instead of an exception.
 */
package com.fenlavo.brengine;

import java.io.UnsupportedEncodingException;

/**
 * Every member is static, so no instance is needed and all callers share the same table, flags and
 * marker strings.
 */
public class ARIBString {

    /**
     * One table row: a cell's row value (ku) and column value (ten), plus the bytes written in
     * place of that cell. ku and ten are not the raw input bytes but the small values replace
     * derives from them by clearing the high bit and subtracting 0x20, so they must be stored in
     * that form for the comparison to match.
     */
    static class ARIBTable {
        /**
         * Row value as replace computes it; for example a first byte of 0xAD becomes (0x2D - 0x20)
         * = 0x0D.
         */
        public byte ku;
        /**
         * Column value, derived from the second byte the same way. The same (ku, ten) pair can
         * occupy more than one slot, and only the first of them is ever found.
         */
        public byte ten;
        /**
         * Copied byte for byte into the output buffer, and its length is exactly what the cell
         * adds to the byte count, so lengths may differ from entry to entry without any further
         * handling.
         */
        public byte[] alt_utf8;

        /**
         * The varargs call builds a new array for each entry, and that array is kept directly as
         * alt_utf8. Because ku and ten are bytes, a value of 0x80 or more would become negative
         * when compared with the int computed in replace; every entry in this table stays below
         * 0x80.
         */
        ARIBTable(byte ku, byte ten, byte... altUtf8) {
            this.ku  = ku;
            this.ten = ten;
            this.alt_utf8 =  altUtf8;
        }
    }

    // Selects the fallback for characters missing from the table: 0 = EUC-JP decoding, 1 = space, 2 = white square, 3 = black square
    private static final int missingChar = 0;

    /**
     * Turns on the self-check loop in the static initializer and an extra encode step in
     * aribToUtf. Neither keeps what it computes, so enabling it adds work and possible stack
     * traces but does not change any returned string.
     */
    private static boolean debug = false;
    /**
     * Read by both static blocks below: one shrinks ARIBTable_length and the other skips the
     * matching entry, and the two must agree because the array is sized before it is filled. It
     * has to stay declared above those blocks, since static initializers run in textual order.
     */
    private static boolean disable9389 = true;

    /**
     * These three arrays are read only by the switch in the four-argument replace, and only when
     * missingChar selects one of them; each then adds exactly two bytes to the output.
     */
    static byte[] spaceReplacement = {(byte)0xa1, (byte)0xa1}; // ideographic space
    static byte[] whiteBoxReplacement = {(byte)0xa2, (byte)0xa2}; // white square
    static byte[] blackBoxReplacement = {(byte)0xa2, (byte)0xa3}; // black square

    /**
     * Must equal the number of slots the filling block assigns. 553 counts every entry, including
     * the conditional one, and the block below lowers it to 552 when that entry is skipped. Adding
     * an entry without raising this number makes the static initializer throw
     * ArrayIndexOutOfBoundsException, so the class fails to load; raising it without adding an
     * entry leaves null slots that the lookup scan would dereference.
     */
    static int ARIBTable_length = 553;
    static {
        // Has to run before altTable is created just below, because the array is sized from
        // ARIBTable_length at that moment; run later, it would leave the array one slot too long.
        if (disable9389) {
            ARIBTable_length--;
        }
    }

    // ARIB additional characters (ku, ten) and their UTF-8 replacements
    static ARIBTable[] altTable = new ARIBTable[ARIBTable_length];
    static {
        // i is the next free slot. After the last assignment it equals ARIBTable_length if the
        // count is right, and the debug loop below reuses it as its own counter.
        int i = 0;
        // Entries are grouped by ku and then ordered by ten. The lookup is a linear scan, so the
        // order only matters where a pair appears twice, and then the earlier slot wins. Row 0x01
        // has only this entry: bytes 0xA1 0xC1 give ku 0x01 and ten 0x21 and match it, while any
        // other cell in that row falls through to EUC-JP decoding.
        altTable[i++] = new ARIBTable((byte) 0x01, (byte) 0x21, (byte) 0xef, (byte) 0xbd, (byte) 0x9e);
        // Row 0x0d fills ten 0x01 through 0x14 with no gaps. Worked example: bytes 0xAD 0xA1 give
        // (0xAD & 0x7f) - 0x20 = 0x0D and (0xA1 & 0x7f) - 0x20 = 0x01, so this entry's three bytes
        // are emitted for that pair.
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x01, (byte) 0xe2, (byte) 0x91, (byte) 0xa0);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x02, (byte) 0xe2, (byte) 0x91, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x03, (byte) 0xe2, (byte) 0x91, (byte) 0xa2);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x04, (byte) 0xe2, (byte) 0x91, (byte) 0xa3);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x05, (byte) 0xe2, (byte) 0x91, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x06, (byte) 0xe2, (byte) 0x91, (byte) 0xa5);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x07, (byte) 0xe2, (byte) 0x91, (byte) 0xa6);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x08, (byte) 0xe2, (byte) 0x91, (byte) 0xa7);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x09, (byte) 0xe2, (byte) 0x91, (byte) 0xa8);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x0a, (byte) 0xe2, (byte) 0x91, (byte) 0xa9);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x0b, (byte) 0xe2, (byte) 0x91, (byte) 0xaa);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x0c, (byte) 0xe2, (byte) 0x91, (byte) 0xab);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x0d, (byte) 0xe2, (byte) 0x91, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x0e, (byte) 0xe2, (byte) 0x91, (byte) 0xad);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x0f, (byte) 0xe2, (byte) 0x91, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x10, (byte) 0xe2, (byte) 0x91, (byte) 0xaf);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x11, (byte) 0xe2, (byte) 0x91, (byte) 0xb0);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x12, (byte) 0xe2, (byte) 0x91, (byte) 0xb1);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x13, (byte) 0xe2, (byte) 0x91, (byte) 0xb2);
        altTable[i++] = new ARIBTable((byte) 0x0d, (byte) 0x14, (byte) 0xe2, (byte) 0x91, (byte) 0xb3);
        // Row 0x55 starts here and runs through ten 0x5e. Some entries are four bytes long and
        // most are three, and because the buffer size comes from each entry's actual length,
        // mixing lengths needs no special care. Example: bytes 0xF5 0xA1 map to ku 0x55, ten 0x01.
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x01, (byte) 0xe3, (byte) 0x90, (byte) 0x82);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x02, (byte) 0xf0, (byte) 0xa0, (byte) 0x85, (byte) 0x98);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x03, (byte) 0xe4, (byte) 0xbb, (byte) 0xbd);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x04, (byte) 0xe4, (byte) 0xbb, (byte) 0xbf);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x05, (byte) 0xe4, (byte) 0xbe, (byte) 0x9a);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x06, (byte) 0xe4, (byte) 0xbf, (byte) 0x89);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x07, (byte) 0xe5, (byte) 0x82, (byte) 0x9c);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x08, (byte) 0xe5, (byte) 0x84, (byte) 0x9e);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x09, (byte) 0xe5, (byte) 0x86, (byte) 0xbc);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x0a, (byte) 0xe3, (byte) 0x94, (byte) 0x9f);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x0b, (byte) 0xe5, (byte) 0x8c, (byte) 0x87);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x0c, (byte) 0xe5, (byte) 0x8d, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x0d, (byte) 0xe5, (byte) 0x8d, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x0e, (byte) 0xe8, (byte) 0xa9, (byte) 0xb9);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x0f, (byte) 0xf0, (byte) 0xa0, (byte) 0xae, (byte) 0xb7);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x10, (byte) 0xe5, (byte) 0x91, (byte) 0x8d);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x11, (byte) 0xe5, (byte) 0x92, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x12, (byte) 0xe5, (byte) 0x92, (byte) 0x9c);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x13, (byte) 0xe5, (byte) 0x92, (byte) 0xa9);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x14, (byte) 0xe5, (byte) 0x94, (byte) 0x8e);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x15, (byte) 0xe5, (byte) 0x95, (byte) 0x8a);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x16, (byte) 0xe5, (byte) 0x99, (byte) 0xb2);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x17, (byte) 0xe5, (byte) 0x9b, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x18, (byte) 0xe5, (byte) 0x9c, (byte) 0xb3);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x19, (byte) 0xe5, (byte) 0x9c, (byte) 0xb4);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x1a, (byte) 0xe5, (byte) 0xa1, (byte) 0x9a);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x1b, (byte) 0xe5, (byte) 0xa2, (byte) 0x80);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x1c, (byte) 0xe5, (byte) 0xa7, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x1d, (byte) 0xe5, (byte) 0xa8, (byte) 0xa3);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x1e, (byte) 0xe5, (byte) 0xa9, (byte) 0x95);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x1f, (byte) 0xe5, (byte) 0xaf, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x20, (byte) 0xef, (byte) 0xa8, (byte) 0x91);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x21, (byte) 0xe3, (byte) 0x9f, (byte) 0xa2);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x22, (byte) 0xe5, (byte) 0xba, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x23, (byte) 0xe5, (byte) 0xbc, (byte) 0xb4);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x24, (byte) 0xe5, (byte) 0xbd, (byte) 0x85);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x25, (byte) 0xe5, (byte) 0xbe, (byte) 0xb7);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x26, (byte) 0xe6, (byte) 0x80, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x27, (byte) 0xef, (byte) 0xa9, (byte) 0xab);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x28, (byte) 0xe6, (byte) 0x84, (byte) 0xb0);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x29, (byte) 0xe6, (byte) 0x98, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x2a, (byte) 0xe6, (byte) 0x9b, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x2b, (byte) 0xe6, (byte) 0x9b, (byte) 0x99);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x2c, (byte) 0xe6, (byte) 0x9b, (byte) 0xba);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x2d, (byte) 0xe6, (byte) 0x9b, (byte) 0xbb);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x2e, (byte) 0xe6, (byte) 0xa1, (byte) 0x92);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x2f, (byte) 0xe9, (byte) 0xbf, (byte) 0x84);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x30, (byte) 0xe6, (byte) 0xa4, (byte) 0x91);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x31, (byte) 0xe6, (byte) 0xa4, (byte) 0xbb);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x32, (byte) 0xe6, (byte) 0xa9, (byte) 0x85);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x33, (byte) 0xe6, (byte) 0xaa, (byte) 0x91);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x34, (byte) 0xe6, (byte) 0xab, (byte) 0x9b);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x35, (byte) 0xf0, (byte) 0xa3, (byte) 0x8f, (byte) 0x8c);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x36, (byte) 0xf0, (byte) 0xa3, (byte) 0x8f, (byte) 0xbe);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x37, (byte) 0xf0, (byte) 0xa3, (byte) 0x97, (byte) 0x84);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x38, (byte) 0xe6, (byte) 0xaf, (byte) 0xb1);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x39, (byte) 0xe6, (byte) 0xb3, (byte) 0xa0);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x3a, (byte) 0xe6, (byte) 0xb4, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x3b, (byte) 0xe6, (byte) 0xb5, (byte) 0xb7);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x3c, (byte) 0xe6, (byte) 0xb6, (byte) 0xbf);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x3d, (byte) 0xe6, (byte) 0xb7, (byte) 0x8a);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x3e, (byte) 0xe6, (byte) 0xb7, (byte) 0xb8);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x3f, (byte) 0xe6, (byte) 0xb8, (byte) 0x9a);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x40, (byte) 0xe6, (byte) 0xbd, (byte) 0x9e);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x41, (byte) 0xe6, (byte) 0xbf, (byte) 0xb9);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x42, (byte) 0xe7, (byte) 0x81, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x43, (byte) 0xef, (byte) 0xa9, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x44, (byte) 0xf0, (byte) 0xa4, (byte) 0x8b, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x45, (byte) 0xe7, (byte) 0x85, (byte) 0x87);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x46, (byte) 0xe7, (byte) 0x87, (byte) 0x81);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x47, (byte) 0xe7, (byte) 0x88, (byte) 0x80);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x48, (byte) 0xe7, (byte) 0x8e, (byte) 0x9f);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x49, (byte) 0xe7, (byte) 0x8e, (byte) 0xa8);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x4a, (byte) 0xe7, (byte) 0x8f, (byte) 0x89);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x4b, (byte) 0xe7, (byte) 0x8f, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x4c, (byte) 0xe7, (byte) 0x90, (byte) 0x9b);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x4d, (byte) 0xe7, (byte) 0x90, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x4e, (byte) 0xe7, (byte) 0x90, (byte) 0xa2);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x4f, (byte) 0xe7, (byte) 0x90, (byte) 0xa6);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x50, (byte) 0xe7, (byte) 0x90, (byte) 0xaa);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x51, (byte) 0xe7, (byte) 0x90, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x52, (byte) 0xe7, (byte) 0x90, (byte) 0xb9);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x53, (byte) 0xe7, (byte) 0x91, (byte) 0x8b);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x54, (byte) 0xe3, (byte) 0xbb, (byte) 0x9a);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x55, (byte) 0xe7, (byte) 0x95, (byte) 0xb5);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x56, (byte) 0xe7, (byte) 0x96, (byte) 0x81);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x57, (byte) 0xe7, (byte) 0x9d, (byte) 0xb2);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x58, (byte) 0xe4, (byte) 0x82, (byte) 0x93);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x59, (byte) 0xe7, (byte) 0xa3, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x5a, (byte) 0xe7, (byte) 0xa3, (byte) 0xa0);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x5b, (byte) 0xe7, (byte) 0xa5, (byte) 0x87);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x5c, (byte) 0xe7, (byte) 0xa6, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x5d, (byte) 0xe9, (byte) 0xbf, (byte) 0x86);
        altTable[i++] = new ARIBTable((byte) 0x55, (byte) 0x5e, (byte) 0xe4, (byte) 0x84, (byte) 0x83);
        // Row 0x56 starts here and stops at ten 0x2b, so cells later in this row find no entry and
        // are decoded as plain EUC-JP.
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x01, (byte) 0xe9, (byte) 0xbf, (byte) 0x85);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x02, (byte) 0xe7, (byte) 0xa7, (byte) 0x9a);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x03, (byte) 0xe7, (byte) 0xa8, (byte) 0x9e);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x04, (byte) 0xe7, (byte) 0xad, (byte) 0xbf);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x05, (byte) 0xe7, (byte) 0xb0, (byte) 0xb1);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x06, (byte) 0xe4, (byte) 0x89, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x07, (byte) 0xe7, (byte) 0xb6, (byte) 0x8b);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x08, (byte) 0xe7, (byte) 0xbe, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x09, (byte) 0xe8, (byte) 0x84, (byte) 0x98);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x0a, (byte) 0xe8, (byte) 0x84, (byte) 0xba);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x0b, (byte) 0xef, (byte) 0xa9, (byte) 0xad);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x0c, (byte) 0xe8, (byte) 0x8a, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x0d, (byte) 0xe8, (byte) 0x91, (byte) 0x9b);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x0e, (byte) 0xe8, (byte) 0x93, (byte) 0x9c);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x0f, (byte) 0xe8, (byte) 0x93, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x10, (byte) 0xe8, (byte) 0x95, (byte) 0x99);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x11, (byte) 0xe8, (byte) 0x97, (byte) 0x8e);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x12, (byte) 0xe8, (byte) 0x9d, (byte) 0x95);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x13, (byte) 0xe8, (byte) 0x9f, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x14, (byte) 0xe8, (byte) 0xa0, (byte) 0x8b);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x15, (byte) 0xe8, (byte) 0xa3, (byte) 0xb5);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x16, (byte) 0xe8, (byte) 0xa7, (byte) 0x92);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x17, (byte) 0xe8, (byte) 0xab, (byte) 0xb6);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x18, (byte) 0xe8, (byte) 0xb7, (byte) 0x8e);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x19, (byte) 0xe8, (byte) 0xbe, (byte) 0xbb);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x1a, (byte) 0xe8, (byte) 0xbf, (byte) 0xb6);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x1b, (byte) 0xe9, (byte) 0x83, (byte) 0x9d);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x1c, (byte) 0xe9, (byte) 0x84, (byte) 0xa7);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x1d, (byte) 0xe9, (byte) 0x84, (byte) 0xad);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x1e, (byte) 0xe9, (byte) 0x86, (byte) 0xb2);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x1f, (byte) 0xe9, (byte) 0x88, (byte) 0xb3);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x20, (byte) 0xe9, (byte) 0x8a, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x21, (byte) 0xe9, (byte) 0x8c, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x22, (byte) 0xe9, (byte) 0x8d, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x23, (byte) 0xe9, (byte) 0x96, (byte) 0x92);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x24, (byte) 0xe9, (byte) 0x9b, (byte) 0x9e);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x25, (byte) 0xe9, (byte) 0xa4, (byte) 0x83);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x26, (byte) 0xe9, (byte) 0xa5, (byte) 0x80);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x27, (byte) 0xe9, (byte) 0xab, (byte) 0x99);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x28, (byte) 0xe9, (byte) 0xaf, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x29, (byte) 0xe9, (byte) 0xb7, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x2a, (byte) 0xe9, (byte) 0xba, (byte) 0xb4);
        altTable[i++] = new ARIBTable((byte) 0x56, (byte) 0x2b, (byte) 0xe9, (byte) 0xba, (byte) 0xb5);
        // Row 0x5a starts here, and its ten values have gaps. For instance 0x07 is absent, so
        // bytes 0xFA 0xA7 (ku 0x5a, ten 0x07) miss the table and that pair goes to EUC-JP
        // decoding.
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x01, (byte) 0xe2, (byte) 0x9b, (byte) 0x8c);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x02, (byte) 0xe2, (byte) 0x9b, (byte) 0x8d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x03, (byte) 0xe2, (byte) 0x9d, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x04, (byte) 0xe2, (byte) 0x9b, (byte) 0x8f);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x05, (byte) 0xe2, (byte) 0x9b, (byte) 0x90);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x06, (byte) 0xe2, (byte) 0x9b, (byte) 0x91);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x08, (byte) 0xe2, (byte) 0x9b, (byte) 0x92);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x09, (byte) 0xe2, (byte) 0x9b, (byte) 0x95);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x0a, (byte) 0xe2, (byte) 0x9b, (byte) 0x93);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x0b, (byte) 0xe2, (byte) 0x9b, (byte) 0x94);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x10, (byte) 0xf0, (byte) 0x9f, (byte) 0x85, (byte) 0xbf);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x11, (byte) 0xf0, (byte) 0x9f, (byte) 0x86, (byte) 0x8a);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x14, (byte) 0xe2, (byte) 0x9b, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x15, (byte) 0xe2, (byte) 0x9b, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x16, (byte) 0xe2, (byte) 0x9b, (byte) 0x98);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x17, (byte) 0xe2, (byte) 0x9b, (byte) 0x99);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x18, (byte) 0xe2, (byte) 0x9b, (byte) 0x9a);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x19, (byte) 0xe2, (byte) 0x9b, (byte) 0x9b);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x1a, (byte) 0xe2, (byte) 0x9b, (byte) 0x9c);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x1b, (byte) 0xe2, (byte) 0x9b, (byte) 0x9d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x1c, (byte) 0xe2, (byte) 0x9b, (byte) 0x9e);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x1d, (byte) 0xe2, (byte) 0x9b, (byte) 0x9f);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x1e, (byte) 0xe2, (byte) 0x9b, (byte) 0xa0);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x1f, (byte) 0xe2, (byte) 0x9b, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x20, (byte) 0xe2, (byte) 0xad, (byte) 0x95);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x21, (byte) 0xe3, (byte) 0x89, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x22, (byte) 0xe3, (byte) 0x89, (byte) 0x89);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x23, (byte) 0xe3, (byte) 0x89, (byte) 0x8a);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x24, (byte) 0xe3, (byte) 0x89, (byte) 0x8b);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x25, (byte) 0xe3, (byte) 0x89, (byte) 0x8c);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x26, (byte) 0xe3, (byte) 0x89, (byte) 0x8d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x27, (byte) 0xe3, (byte) 0x89, (byte) 0x8e);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x28, (byte) 0xe3, (byte) 0x89, (byte) 0x8f);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x2d, (byte) 0xe2, (byte) 0x92, (byte) 0x91);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x2e, (byte) 0xe2, (byte) 0x92, (byte) 0x92);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x2f, (byte) 0xe2, (byte) 0x92, (byte) 0x93);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x30, (byte) 0x5b, (byte) 0x48, (byte) 0x56, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x31, (byte) 0x5b, (byte) 0x53, (byte) 0x44, (byte) 0x5d);
        // Repeats the ku and ten of the entry above. Because the scan stops at its first match,
        // the entry above is the one returned for this cell.
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x31, (byte) 0xf0, (byte) 0x9f, (byte) 0x85, (byte) 0x8c);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x32, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xb0, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x33, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xb7, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x34, (byte) 0x5b, (byte) 0x4d, (byte) 0x56, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x35, (byte) 0x5b, (byte) 0xe6, (byte) 0x89, (byte) 0x8b, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x36, (byte) 0x5b, (byte) 0xe5, (byte) 0xad, (byte) 0x97, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x37, (byte) 0x5b, (byte) 0xe5, (byte) 0x8f, (byte) 0x8c, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x38, (byte) 0x5b, (byte) 0xe3, (byte) 0x83, (byte) 0x87, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x39, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xb3, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x3a, (byte) 0x5b, (byte) 0xe4, (byte) 0xba, (byte) 0x8c, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x3b, (byte) 0x5b, (byte) 0xe5, (byte) 0xa4, (byte) 0x9a, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x3c, (byte) 0x5b, (byte) 0xe8, (byte) 0xa7, (byte) 0xa3, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x3d, (byte) 0x5b, (byte) 0x53, (byte) 0x53, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x3e, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xa2, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x3f, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xae, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x40, (byte) 0xe2, (byte) 0xac, (byte) 0x9b);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x41, (byte) 0xe2, (byte) 0xac, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x42, (byte) 0x5b, (byte) 0xe5, (byte) 0xa4, (byte) 0xa9, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x43, (byte) 0x5b, (byte) 0xe4, (byte) 0xba, (byte) 0xa4, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x44, (byte) 0x5b, (byte) 0xe6, (byte) 0x98, (byte) 0xa0, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x45, (byte) 0x5b, (byte) 0xe7, (byte) 0x84, (byte) 0xa1, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x46, (byte) 0x5b, (byte) 0xe6, (byte) 0x96, (byte) 0x99, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x47, (byte) 0xe2, (byte) 0x9a, (byte) 0xbf);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x48, (byte) 0x5b, (byte) 0xe5, (byte) 0x89, (byte) 0x8d, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x49, (byte) 0x5b, (byte) 0xe5, (byte) 0xbe, (byte) 0x8c, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x4a, (byte) 0x5b, (byte) 0xe5, (byte) 0x86, (byte) 0x8d, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x4b, (byte) 0x5b, (byte) 0xe6, (byte) 0x96, (byte) 0xb0, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x4c, (byte) 0x5b, (byte) 0xe5, (byte) 0x88, (byte) 0x9d, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x4d, (byte) 0x5b, (byte) 0xe7, (byte) 0xb5, (byte) 0x82, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x4e, (byte) 0x5b, (byte) 0xe7, (byte) 0x94, (byte) 0x9f, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x4f, (byte) 0x5b, (byte) 0xe8, (byte) 0xb2, (byte) 0xa9, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x50, (byte) 0x5b, (byte) 0xe5, (byte) 0xa3, (byte) 0xb0, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x51, (byte) 0x5b, (byte) 0xe5, (byte) 0x90, (byte) 0xb9, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x52, (byte) 0x5b, (byte) 0x50, (byte) 0x50, (byte) 0x56, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x53, (byte) 0xe3, (byte) 0x8a, (byte) 0x99);
        // This entry spans two source lines but still fills a single slot and counts once toward
        // ARIBTable_length.
        altTable[i++] = new ARIBTable((byte) 0x5a, (byte) 0x54, (byte) 0xe3, (byte) 0x81, (byte) 0xbb, (byte) 0xe3,
                (byte) 0x81, (byte) 0x8b);
        // Row 0x5b starts here; ten 0x1b is missing between 0x1a and 0x1c, so that cell falls back
        // to EUC-JP decoding.
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x01, (byte) 0xe2, (byte) 0x9b, (byte) 0xa3);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x02, (byte) 0xe2, (byte) 0xad, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x03, (byte) 0xe2, (byte) 0xad, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x04, (byte) 0xe2, (byte) 0xad, (byte) 0x98);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x05, (byte) 0xe2, (byte) 0xad, (byte) 0x99);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x06, (byte) 0xe2, (byte) 0x98, (byte) 0x93);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x07, (byte) 0xe3, (byte) 0x8a, (byte) 0x8b);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x08, (byte) 0xe3, (byte) 0x80, (byte) 0x92);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x09, (byte) 0xe2, (byte) 0x9b, (byte) 0xa8);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x0a, (byte) 0xe3, (byte) 0x89, (byte) 0x86);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x0b, (byte) 0xe3, (byte) 0x89, (byte) 0x85);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x0c, (byte) 0xe2, (byte) 0x9b, (byte) 0xa9);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x0d, (byte) 0xe0, (byte) 0xbf, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x0e, (byte) 0xe2, (byte) 0x9b, (byte) 0xaa);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x0f, (byte) 0xe2, (byte) 0x9b, (byte) 0xab);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x10, (byte) 0xe2, (byte) 0x9b, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x11, (byte) 0xe2, (byte) 0x99, (byte) 0xa8);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x12, (byte) 0xe2, (byte) 0x9b, (byte) 0xad);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x13, (byte) 0xe2, (byte) 0x9b, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x14, (byte) 0xe2, (byte) 0x9b, (byte) 0xaf);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x15, (byte) 0xe2, (byte) 0x9a, (byte) 0x93);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x16, (byte) 0xe2, (byte) 0x9c, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x17, (byte) 0xe2, (byte) 0x9b, (byte) 0xb0);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x18, (byte) 0xe2, (byte) 0x9b, (byte) 0xb1);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x19, (byte) 0xe2, (byte) 0x9b, (byte) 0xb2);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x1a, (byte) 0xe2, (byte) 0x9b, (byte) 0xb3);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x1c, (byte) 0xe2, (byte) 0x9b, (byte) 0xb5);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x1d, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xa8, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x1e, (byte) 0xe2, (byte) 0x92, (byte) 0xb9);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x1f, (byte) 0xe2, (byte) 0x93, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x20, (byte) 0xe2, (byte) 0x9b, (byte) 0xb6);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x21, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xb0, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x22, (byte) 0x5b, (byte) 0x49, (byte) 0x43, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x23, (byte) 0x5b, (byte) 0x53, (byte) 0x41, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x24, (byte) 0x5b, (byte) 0x50, (byte) 0x41, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x25, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xaa, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x26, (byte) 0xe2, (byte) 0x9b, (byte) 0xb7);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x27, (byte) 0xe2, (byte) 0x9b, (byte) 0xb8);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x28, (byte) 0xe2, (byte) 0x9b, (byte) 0xb9);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x29, (byte) 0xe2, (byte) 0x9b, (byte) 0xba);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x2a, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xac, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x2b, (byte) 0xe2, (byte) 0x98, (byte) 0x8e);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x2c, (byte) 0xe2, (byte) 0x9b, (byte) 0xbb);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x2d, (byte) 0xe2, (byte) 0x9b, (byte) 0xbc);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x2e, (byte) 0xe2, (byte) 0x9b, (byte) 0xbd);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x2f, (byte) 0xe2, (byte) 0x9b, (byte) 0xbe);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x30, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xad, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5b, (byte) 0x31, (byte) 0xe2, (byte) 0x9b, (byte) 0xbf);
        // Row 0x5c starts here and runs through ten 0x5b, with three pairs listed twice further
        // down.
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x01, (byte) 0xe2, (byte) 0x9e, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x02, (byte) 0xe2, (byte) 0xac, (byte) 0x85);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x03, (byte) 0xe2, (byte) 0xac, (byte) 0x86);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x04, (byte) 0xe2, (byte) 0xac, (byte) 0x87);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x05, (byte) 0xe2, (byte) 0xac, (byte) 0xaf);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x06, (byte) 0xe2, (byte) 0xac, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x07, (byte) 0xe5, (byte) 0xb9, (byte) 0xb4);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x08, (byte) 0xe6, (byte) 0x9c, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x09, (byte) 0xe6, (byte) 0x97, (byte) 0xa5);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x0a, (byte) 0xe5, (byte) 0x86, (byte) 0x86);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x0b, (byte) 0xe3, (byte) 0x8e, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x0c, (byte) 0xe3, (byte) 0x8e, (byte) 0xa5);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x0d, (byte) 0xe3, (byte) 0x8e, (byte) 0x9d);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x0e, (byte) 0xe3, (byte) 0x8e, (byte) 0xa0);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x0f, (byte) 0xe3, (byte) 0x8e, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x10, (byte) 0x30, (byte) 0x2e);
        // Shares ku 0x5c and ten 0x10 with the two-byte entry above, which the first-match scan
        // returns instead of this one.
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x10, (byte) 0xf0, (byte) 0x9f, (byte) 0x84, (byte) 0x80);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x11, (byte) 0xe2, (byte) 0x92, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x12, (byte) 0xe2, (byte) 0x92, (byte) 0x89);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x13, (byte) 0xe2, (byte) 0x92, (byte) 0x8a);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x14, (byte) 0xe2, (byte) 0x92, (byte) 0x8b);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x15, (byte) 0xe2, (byte) 0x92, (byte) 0x8c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x16, (byte) 0xe2, (byte) 0x92, (byte) 0x8d);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x17, (byte) 0xe2, (byte) 0x92, (byte) 0x8e);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x18, (byte) 0xe2, (byte) 0x92, (byte) 0x8f);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x19, (byte) 0xe2, (byte) 0x92, (byte) 0x90);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x1a, (byte) 0xe6, (byte) 0xb0, (byte) 0x8f);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x1b, (byte) 0xe5, (byte) 0x89, (byte) 0xaf);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x1c, (byte) 0xe5, (byte) 0x85, (byte) 0x83);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x1d, (byte) 0xe6, (byte) 0x95, (byte) 0x85);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x1e, (byte) 0xe5, (byte) 0x89, (byte) 0x8d);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x1f, (byte) 0xe6, (byte) 0x96, (byte) 0xb0);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x20, (byte) 0x30, (byte) 0x2c);
        // Shares its pair with the entry above, which is the one returned.
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x20, (byte) 0xf0, (byte) 0x9f, (byte) 0x84, (byte) 0x81);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x21, (byte) 0x31, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x22, (byte) 0x32, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x23, (byte) 0x33, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x24, (byte) 0x34, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x25, (byte) 0x35, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x26, (byte) 0x36, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x27, (byte) 0x37, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x28, (byte) 0x38, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x29, (byte) 0x39, (byte) 0x2c);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x2a, (byte) 0xe3, (byte) 0x88, (byte) 0xb3);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x2b, (byte) 0xe3, (byte) 0x88, (byte) 0xb6);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x2c, (byte) 0xe3, (byte) 0x88, (byte) 0xb2);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x2d, (byte) 0xe3, (byte) 0x88, (byte) 0xb1);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x2e, (byte) 0xe3, (byte) 0x88, (byte) 0xb9);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x2f, (byte) 0xe3, (byte) 0x89, (byte) 0x84);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x30, (byte) 0xe2, (byte) 0x96, (byte) 0xb6);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x31, (byte) 0xe2, (byte) 0x97, (byte) 0x80);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x32, (byte) 0xe3, (byte) 0x80, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x33, (byte) 0xe3, (byte) 0x80, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x34, (byte) 0xe2, (byte) 0x9f, (byte) 0x90);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x35, (byte) 0xc2, (byte) 0xb2);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x36, (byte) 0xc2, (byte) 0xb3);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x37, (byte) 0x28, (byte) 0x43, (byte) 0x44, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x38, (byte) 0x28, (byte) 0x76, (byte) 0x6e, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x39, (byte) 0x28, (byte) 0x6f, (byte) 0x62, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x3a, (byte) 0x28, (byte) 0x63, (byte) 0x62, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x3b, (byte) 0x28, (byte) 0x63, (byte) 0x65);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x3c, (byte) 0x6d, (byte) 0x62, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x3d, (byte) 0x28, (byte) 0x68, (byte) 0x70, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x3e, (byte) 0x28, (byte) 0x62, (byte) 0x72, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x3f, (byte) 0x28, (byte) 0x70, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x40, (byte) 0x28, (byte) 0x73, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x41, (byte) 0x28, (byte) 0x6d, (byte) 0x73, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x42, (byte) 0x28, (byte) 0x74, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x43, (byte) 0x28, (byte) 0x62, (byte) 0x73, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x44, (byte) 0x28, (byte) 0x62, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x45, (byte) 0x28, (byte) 0x74, (byte) 0x62, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x46, (byte) 0x28, (byte) 0x74, (byte) 0x70, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x47, (byte) 0x28, (byte) 0x64, (byte) 0x73, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x48, (byte) 0x28, (byte) 0x61, (byte) 0x67, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x49, (byte) 0x28, (byte) 0x65, (byte) 0x67, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x4a, (byte) 0x28, (byte) 0x76, (byte) 0x6f, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x4b, (byte) 0x28, (byte) 0x66, (byte) 0x6c, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x4c, (byte) 0x28, (byte) 0x6b, (byte) 0x65);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x4d, (byte) 0x79, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x4e, (byte) 0x28, (byte) 0x73, (byte) 0x61);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x4f, (byte) 0x78, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x50, (byte) 0x28, (byte) 0x73, (byte) 0x79);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x51, (byte) 0x6e, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x52, (byte) 0x28, (byte) 0x6f, (byte) 0x72);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x53, (byte) 0x67, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x54, (byte) 0x28, (byte) 0x70, (byte) 0x65);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x55, (byte) 0x72, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x56, (byte) 0xc2, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x57, (byte) 0xc2, (byte) 0xa9);
        // Shares ku 0x5c and ten 0x57 with the entry above, which the lookup returns first.
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x57, (byte) 0xf0, (byte) 0x9f, (byte) 0x84, (byte) 0xab);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x58, (byte) 0xe3, (byte) 0x89, (byte) 0x87);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x59, (byte) 0x44, (byte) 0x4a);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x5a, (byte) 0x5b, (byte) 0xe6, (byte) 0xbc, (byte) 0x94, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5c, (byte) 0x5b, (byte) 0xe2, (byte) 0x84, (byte) 0xbb);
        // Row 0x5d starts here. Ten values 0x1e, 0x2e, 0x2f and 0x57 have no entry, so those cells
        // are decoded as EUC-JP.
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x01, (byte) 0xe3, (byte) 0x88, (byte) 0xaa);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x02, (byte) 0xe3, (byte) 0x88, (byte) 0xab);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x03, (byte) 0xe3, (byte) 0x88, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x04, (byte) 0xe3, (byte) 0x88, (byte) 0xad);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x05, (byte) 0xe3, (byte) 0x88, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x06, (byte) 0xe3, (byte) 0x88, (byte) 0xaf);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x07, (byte) 0xe3, (byte) 0x88, (byte) 0xb0);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x08, (byte) 0xe3, (byte) 0x88, (byte) 0xb7);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x09, (byte) 0xe3, (byte) 0x8d, (byte) 0xbe);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x0a, (byte) 0xe3, (byte) 0x8d, (byte) 0xbd);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x0b, (byte) 0xe3, (byte) 0x8d, (byte) 0xbc);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x0c, (byte) 0xe3, (byte) 0x8d, (byte) 0xbb);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x0d, (byte) 0xe2, (byte) 0x84, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x0e, (byte) 0xe2, (byte) 0x84, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x0f, (byte) 0xe3, (byte) 0x80, (byte) 0xb6);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x10, (byte) 0xe2, (byte) 0x9a, (byte) 0xbe);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x11, (byte) 0x5b, (byte) 0xe6, (byte) 0x9c, (byte) 0xac, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x12, (byte) 0x5b, (byte) 0xe4, (byte) 0xb8, (byte) 0x89, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x13, (byte) 0x5b, (byte) 0xe4, (byte) 0xba, (byte) 0x8c, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x14, (byte) 0x5b, (byte) 0xe5, (byte) 0xae, (byte) 0x89, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x15, (byte) 0x5b, (byte) 0xe7, (byte) 0x82, (byte) 0xb9, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x16, (byte) 0x5b, (byte) 0xe6, (byte) 0x89, (byte) 0x93, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x17, (byte) 0x5b, (byte) 0xe7, (byte) 0x9b, (byte) 0x97, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x18, (byte) 0x5b, (byte) 0xe5, (byte) 0x8b, (byte) 0x9d, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x19, (byte) 0x5b, (byte) 0xe6, (byte) 0x95, (byte) 0x97, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x1a, (byte) 0x5b, (byte) 0xef, (byte) 0xbc, (byte) 0xb3, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x1b, (byte) 0x5b, (byte) 0xe6, (byte) 0x8a, (byte) 0x95, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x1c, (byte) 0x28, (byte) 0xe6, (byte) 0x8d, (byte) 0x95, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x1d, (byte) 0x5b, (byte) 0xe4, (byte) 0xb8, (byte) 0x80, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x1f, (byte) 0x5b, (byte) 0xe4, (byte) 0xb8, (byte) 0x89, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x20, (byte) 0x5b, (byte) 0xe9, (byte) 0x81, (byte) 0x8a, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x21, (byte) 0x5b, (byte) 0xe5, (byte) 0xb7, (byte) 0xa6, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x22, (byte) 0x5b, (byte) 0xe4, (byte) 0xb8, (byte) 0xad, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x23, (byte) 0x28, (byte) 0xe5, (byte) 0x8f, (byte) 0xb3, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x24, (byte) 0x5b, (byte) 0xe6, (byte) 0x8c, (byte) 0x87, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x25, (byte) 0x5b, (byte) 0xe8, (byte) 0xb5, (byte) 0xb0, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x26, (byte) 0x28, (byte) 0xe6, (byte) 0x89, (byte) 0x93, (byte) 0x5d);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x27, (byte) 0xe2, (byte) 0x84, (byte) 0x93);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x28, (byte) 0xe3, (byte) 0x8e, (byte) 0x8f);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x29, (byte) 0xe3, (byte) 0x8e, (byte) 0x90);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x2a, (byte) 0xe3, (byte) 0x8f, (byte) 0x8a);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x2b, (byte) 0xe3, (byte) 0x8e, (byte) 0x9e);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x2c, (byte) 0xe3, (byte) 0x8e, (byte) 0xa2);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x2d, (byte) 0xe3, (byte) 0x8d, (byte) 0xb1);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x30, (byte) 0xc2, (byte) 0xbd);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x31, (byte) 0xe2, (byte) 0x86, (byte) 0x89);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x32, (byte) 0xe2, (byte) 0x85, (byte) 0x93);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x33, (byte) 0xe2, (byte) 0x85, (byte) 0x94);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x34, (byte) 0xc2, (byte) 0xbc);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x35, (byte) 0xc2, (byte) 0xbe);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x36, (byte) 0xe2, (byte) 0x85, (byte) 0x95);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x37, (byte) 0xe2, (byte) 0x85, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x38, (byte) 0xe2, (byte) 0x85, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x39, (byte) 0xe2, (byte) 0x85, (byte) 0x98);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x3a, (byte) 0xe2, (byte) 0x85, (byte) 0x99);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x3b, (byte) 0xe2, (byte) 0x85, (byte) 0x9a);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x3c, (byte) 0xe2, (byte) 0x85, (byte) 0x90);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x3d, (byte) 0xe2, (byte) 0x85, (byte) 0x9b);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x3e, (byte) 0xe2, (byte) 0x85, (byte) 0x91);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x3f, (byte) 0xe2, (byte) 0x85, (byte) 0x92);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x40, (byte) 0xe2, (byte) 0x98, (byte) 0x80);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x41, (byte) 0xe2, (byte) 0x98, (byte) 0x81);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x42, (byte) 0xe2, (byte) 0x98, (byte) 0x82);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x43, (byte) 0xe2, (byte) 0x9b, (byte) 0x84);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x44, (byte) 0xe2, (byte) 0x98, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x45, (byte) 0xe2, (byte) 0x98, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x46, (byte) 0xe2, (byte) 0x9b, (byte) 0x89);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x47, (byte) 0xe2, (byte) 0x9b, (byte) 0x8a);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x48, (byte) 0xe2, (byte) 0x99, (byte) 0xa6);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x49, (byte) 0xe2, (byte) 0x99, (byte) 0xa5);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x4a, (byte) 0xe2, (byte) 0x99, (byte) 0xa3);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x4b, (byte) 0xe2, (byte) 0x99, (byte) 0xa0);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x4c, (byte) 0xe2, (byte) 0x9b, (byte) 0x8b);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x4d, (byte) 0xe2, (byte) 0xa8, (byte) 0x80);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x4e, (byte) 0xe2, (byte) 0x80, (byte) 0xbc);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x4f, (byte) 0xe2, (byte) 0x81, (byte) 0x89);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x50, (byte) 0xe2, (byte) 0x9b, (byte) 0x85);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x51, (byte) 0xe2, (byte) 0x98, (byte) 0x94);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x52, (byte) 0xe2, (byte) 0x9b, (byte) 0x86);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x53, (byte) 0xe2, (byte) 0x98, (byte) 0x83);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x54, (byte) 0xe2, (byte) 0x9b, (byte) 0x87);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x55, (byte) 0xe2, (byte) 0x9a, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x56, (byte) 0xe2, (byte) 0x9b, (byte) 0x88);
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x58, (byte) 0xe2, (byte) 0x9a, (byte) 0x9e);
        // cell 93-89 is only added when disable9389 is off
        if (!disable9389) {
            // With disable9389 true this assignment is skipped and i stays one lower, which
            // matches the reduced ARIBTable_length. The pair (0x5d, 0x59) then finds no entry and
            // is decoded as EUC-JP.
            altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x59, (byte) 0xe2, (byte) 0x9a, (byte) 0x9f);
        }
        altTable[i++] = new ARIBTable((byte) 0x5d, (byte) 0x5a, (byte) 0xe2, (byte) 0x99, (byte) 0xac);
        // Row 0x5e starts here and runs without gaps from ten 0x01 to 0x5d.
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x01, (byte) 0xe2, (byte) 0x85, (byte) 0xa0);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x02, (byte) 0xe2, (byte) 0x85, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x03, (byte) 0xe2, (byte) 0x85, (byte) 0xa2);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x04, (byte) 0xe2, (byte) 0x85, (byte) 0xa3);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x05, (byte) 0xe2, (byte) 0x85, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x06, (byte) 0xe2, (byte) 0x85, (byte) 0xa5);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x07, (byte) 0xe2, (byte) 0x85, (byte) 0xa6);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x08, (byte) 0xe2, (byte) 0x85, (byte) 0xa7);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x09, (byte) 0xe2, (byte) 0x85, (byte) 0xa8);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x0a, (byte) 0xe2, (byte) 0x85, (byte) 0xa9);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x0b, (byte) 0xe2, (byte) 0x85, (byte) 0xaa);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x0c, (byte) 0xe2, (byte) 0x85, (byte) 0xab);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x0d, (byte) 0xe2, (byte) 0x91, (byte) 0xb0);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x0e, (byte) 0xe2, (byte) 0x91, (byte) 0xb1);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x0f, (byte) 0xe2, (byte) 0x91, (byte) 0xb2);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x10, (byte) 0xe2, (byte) 0x91, (byte) 0xb3);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x11, (byte) 0xe2, (byte) 0x91, (byte) 0xb4);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x12, (byte) 0xe2, (byte) 0x91, (byte) 0xb5);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x13, (byte) 0xe2, (byte) 0x91, (byte) 0xb6);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x14, (byte) 0xe2, (byte) 0x91, (byte) 0xb7);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x15, (byte) 0xe2, (byte) 0x91, (byte) 0xb8);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x16, (byte) 0xe2, (byte) 0x91, (byte) 0xb9);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x17, (byte) 0xe2, (byte) 0x91, (byte) 0xba);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x18, (byte) 0xe2, (byte) 0x91, (byte) 0xbb);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x19, (byte) 0xe2, (byte) 0x91, (byte) 0xbc);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x1a, (byte) 0xe2, (byte) 0x91, (byte) 0xbd);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x1b, (byte) 0xe2, (byte) 0x91, (byte) 0xbe);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x1c, (byte) 0xe2, (byte) 0x91, (byte) 0xbf);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x1d, (byte) 0xe3, (byte) 0x89, (byte) 0x91);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x1e, (byte) 0xe3, (byte) 0x89, (byte) 0x92);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x1f, (byte) 0xe3, (byte) 0x89, (byte) 0x93);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x20, (byte) 0xe3, (byte) 0x89, (byte) 0x94);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x21, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa1, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x22, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa2, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x23, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa3, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x24, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa4, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x25, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa5, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x26, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa6, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x27, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa7, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x28, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa8, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x29, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xa9, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x2a, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xaa, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x2b, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xab, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x2c, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xac, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x2d, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xad, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x2e, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xae, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x2f, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xaf, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x30, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb0, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x31, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb1, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x32, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb2, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x33, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb3, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x34, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb4, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x35, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb5, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x36, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb6, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x37, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb7, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x38, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb8, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x39, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xb9, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x3a, (byte) 0x28, (byte) 0xef, (byte) 0xbc, (byte) 0xba, (byte) 0x29);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x3b, (byte) 0xe3, (byte) 0x89, (byte) 0x95);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x3c, (byte) 0xe3, (byte) 0x89, (byte) 0x96);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x3d, (byte) 0xe3, (byte) 0x89, (byte) 0x97);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x3e, (byte) 0xe3, (byte) 0x89, (byte) 0x98);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x3f, (byte) 0xe3, (byte) 0x89, (byte) 0x99);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x40, (byte) 0xe3, (byte) 0x89, (byte) 0x9a);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x41, (byte) 0xe2, (byte) 0x91, (byte) 0xa0);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x42, (byte) 0xe2, (byte) 0x91, (byte) 0xa1);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x43, (byte) 0xe2, (byte) 0x91, (byte) 0xa2);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x44, (byte) 0xe2, (byte) 0x91, (byte) 0xa3);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x45, (byte) 0xe2, (byte) 0x91, (byte) 0xa4);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x46, (byte) 0xe2, (byte) 0x91, (byte) 0xa5);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x47, (byte) 0xe2, (byte) 0x91, (byte) 0xa6);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x48, (byte) 0xe2, (byte) 0x91, (byte) 0xa7);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x49, (byte) 0xe2, (byte) 0x91, (byte) 0xa8);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x4a, (byte) 0xe2, (byte) 0x91, (byte) 0xa9);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x4b, (byte) 0xe2, (byte) 0x91, (byte) 0xaa);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x4c, (byte) 0xe2, (byte) 0x91, (byte) 0xab);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x4d, (byte) 0xe2, (byte) 0x91, (byte) 0xac);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x4e, (byte) 0xe2, (byte) 0x91, (byte) 0xad);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x4f, (byte) 0xe2, (byte) 0x91, (byte) 0xae);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x50, (byte) 0xe2, (byte) 0x91, (byte) 0xaf);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x51, (byte) 0xe2, (byte) 0x9d, (byte) 0xb6);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x52, (byte) 0xe2, (byte) 0x9d, (byte) 0xb7);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x53, (byte) 0xe2, (byte) 0x9d, (byte) 0xb8);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x54, (byte) 0xe2, (byte) 0x9d, (byte) 0xb9);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x55, (byte) 0xe2, (byte) 0x9d, (byte) 0xba);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x56, (byte) 0xe2, (byte) 0x9d, (byte) 0xbb);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x57, (byte) 0xe2, (byte) 0x9d, (byte) 0xbc);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x58, (byte) 0xe2, (byte) 0x9d, (byte) 0xbd);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x59, (byte) 0xe2, (byte) 0x9d, (byte) 0xbe);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x5a, (byte) 0xe2, (byte) 0x9d, (byte) 0xbf);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x5b, (byte) 0xe2, (byte) 0x93, (byte) 0xab);
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x5c, (byte) 0xe2, (byte) 0x93, (byte) 0xac);
        // Last slot. i now equals ARIBTable_length: 553 when the conditional entry is included and
        // 552 when it is not.
        altTable[i++] = new ARIBTable((byte) 0x5e, (byte) 0x5d, (byte) 0xe3, (byte) 0x89, (byte) 0x9b);

        // The self-check has to follow the filling code, because it reads every slot up to
        // ARIBTable_length. It builds a hex listing for each entry but keeps nothing, and while
        // debug is false the whole loop is skipped.
        if (debug) {
            for (i = 0; i < ARIBTable_length; i++) {
                try {
                    // Decodes the entry's bytes as UTF-8. The catch prints any exception,
                    // including the checked encoding one, and the loop carries on with the next
                    // entry.
                    String s = new String(altTable[i].alt_utf8, 0, altTable[i].alt_utf8.length, "UTF-8");
                    // getBytes() with no argument uses the platform default charset, so on a
                    // platform whose default is not UTF-8 the listed bytes can differ from
                    // alt_utf8.
                    byte[] b = s.getBytes();
                    String bs = new String();
                    for (int ii = 0; ii < b.length; ii++) {
                        // %1$2x pads to width two with a space, so 0x41 appends ", 0x41" and 0x05
                        // appends ", 0x 5". A negative byte such as (byte)0xe2 is printed as the
                        // unsigned digits "e2".
                        bs += String.format(", 0x%1$2x", b[ii]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // rows (ku) that have entries in the replacement table
    static boolean has_ku(int n) {
        // A cheap check that keeps the linear scan to rows that actually appear in altTable; the
        // values it accepts are exactly the ku values the entries use. First bytes from 0x80 to
        // 0x9F give negative values and fail here: for example 0x8E gives 0x0E - 0x20 = -18. A new
        // table row must also be added to this test, or its entries are never reached.
        return (n == 0x01 || n == 0x0d ||
                n == 0x55 || n == 0x56 ||
                0x5a <= n && n <= 0x5e);
    }
    /**
     * Decodes length bytes starting at offset with the EUC-JP charset; a zero length gives an
     * empty string. It returns null for a null array, or when the runtime lacks EUC-JP (after
     * printing that exception). A range that runs past the array throws IndexOutOfBoundsException
     * from the String constructor, and this method does not catch it.
     */
    public static String eucToUtf(byte bytes[], int offset, int length) {
        String utf8 = null;

        if (null != bytes) {
            int n = (bytes.length);
            try {
                // EUC-JP is not one of the charsets every Java platform must provide, which is why
                // the constructor declares the checked exception handled below.
                utf8 = new String(bytes, offset, length, "EUC-JP");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return (utf8);
    }

    /**
     * EUC-JPのバイト列の指定範囲を文字列に変換する。
     *
     * @param in EUCバイト列
     * @param offset 文字コード開始位置
     * @param length バイト長
     * @return 変換した文字列。変換できない場合はnull
     */
    public static String arrayToString(byte[] in, int offset, int length) {
        // Passes straight through to eucToUtf, so null input, an empty range and an out-of-range
        // range behave exactly as described there.
        return eucToUtf(in, offset, length);
    }

    /**
     * EUC-JPのバイト列全体を文字列に変換する。
     *
     * @param in EUCバイト列
     * @return 変換した文字列。inがnullの場合はnull
     */
    public static String arrayToString(byte[] in) {
        String result = null;
        // Checking for null first avoids reading in.length; an empty array still goes through
        // decoding and comes back as an empty string.
        if (in != null) {
            result = arrayToString(in, 0, in.length);
        }
        return result;
    }

    /**
     * Copies every byte of from into to, starting at to_offset. A null destination or a copy that
     * would run past its end throws inside System.arraycopy, which checks bounds before copying
     * anything, and the error is printed and swallowed. Example: 3 bytes into a 5-byte array at
     * offset 3 writes nothing, leaving the destination unchanged.
     */
    private static void copy_from_to(byte[] from, byte[] to, int to_offset) {


        int from_len = (from.length);
        int to_len = (to.length);
        try {
            System.arraycopy(from, 0, to, to_offset, from.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes one 2-byte EUC-JP character from arib at arib_offset and writes its UTF-8 bytes to utf8_out at utf8_offset
    static int to_utf8_from_e2(byte[] utf8_out, int utf8_offset, byte[] arib, int arib_offset) {

        // The caller guarantees both bytes lie inside its range, so this decodes exactly one
        // two-byte unit.
        String inputString = eucToUtf(arib, arib_offset, 2);

        int result_length = 0;
        // When decoding yields null the method returns 0, so that pair adds nothing to the output
        // in either pass.
        if (inputString != null) {
            try {
                // The count comes from the re-encoded string rather than from the input, because
                // one two-byte cell can become a different number of UTF-8 bytes (commonly three).
                byte[] utf8 = inputString.getBytes("UTF-8");

                // A null buffer marks the counting pass. The length is still returned in that
                // case, so the counting and writing passes of replace arrive at the same
                // positions.
                if (utf8_out != null) {
                    copy_from_to(utf8, utf8_out, utf8_offset);
                }
                result_length = utf8.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result_length;
        }

        return result_length;
    }

    /**
     * Turns the two bytes at offset into the row and column values the table is keyed on, and
     * returns the matching entry's own byte array without copying it, so callers must only read
     * from it; null means no entry. Worked example: 0xFE 0xDD gives 0x7E - 0x20 = 0x5E and 0x5D -
     * 0x20 = 0x3D, which matches the (0x5e, 0x3d) entry.
     */
    private static byte[] replace(byte[] arib, int offset) {
        byte[] result = null;

        // Masking before the cast keeps the byte in 0..0x7f, so after subtracting 0x20 the int
        // lies between -32 and 95. Clearing the high bit of the second byte means 0xA1 and 0x21
        // produce the same ten.
        int ku  = (byte)(arib[offset + 0] & 0x7f) - 0x20;
        int ten = (byte)(arib[offset + 1] & 0x7f) - 0x20;


        // check for ARIB alternate character set
        if (has_ku(ku)) {
            // Scans slot by slot and breaks at the first match, so for a pair listed twice the
            // earlier slot is returned. A miss costs ARIBTable_length comparisons, which is why
            // has_ku screens out rows that have no entries.
            for (int i = 0; i < ARIBTable_length; i++) {
                if (ku  == altTable[i].ku &&
                        ten == altTable[i].ten) {
                    result =  altTable[i].alt_utf8;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * ARIBの2バイト文字を表の代替UTF-8に置き換え、必要なバイト数を返す。
     * arib_utf8がnullの場合は複写せずにバイト数だけを数える。
     * 表による置き換えが一つも無かった場合は0を返す。
     *
     * @param arib ARIB文字列
     * @param arib_offset 開始位置
     * @param arib_length バイト長
     * @param arib_utf8 結果を書き込むバイト列、又はnull
     * @return UTF-8のバイト数
     */
    private static int replace(byte[] arib, int arib_offset, int arib_length, byte[] arib_utf8) {

        // challenge records whether any cell came from the table or from a fixed replacement. utf8
        // serves as both the write position in the buffer and the running byte count that is
        // returned.
        boolean challenge = false;
        int utf8 = 0;

        // Walks the half-open range from arib_offset up to arib_offset + arib_length. An empty
        // range leaves utf8 at 0 and challenge false, so the caller falls back to whole-range
        // decoding.
        for (int i = arib_offset; i < arib_offset + arib_length; i++) {

            // A byte with the high bit set starts a two-byte unit only if the next byte is still
            // inside the range. A high-bit byte in the last position takes the else branch and is
            // copied as a single byte: for {0x41, 0xB0}, both bytes are copied one for one.
            if ((arib[i] & 0x80) != 0 && i + 1 < arib_offset + arib_length) {
                byte[] utf8_alt;
                int to_utf8_len = 0;

                utf8_alt = replace(arib, i);
                if (utf8_alt != null) {

                    // Both passes reach this point for the same input, so the length is added even
                    // when the buffer is null; that keeps the count from the first pass equal to
                    // the bytes written in the second.
                    challenge = true;
                    if (arib_utf8 != null) {
                        copy_from_to(utf8_alt, arib_utf8, utf8);
                    }
                    utf8 += utf8_alt.length;

                } else {
                    byte[] replacement = null;
                    // missingChar is the constant 0, so this switch always reaches default and
                    // replacement stays null, sending the miss to EUC-JP decoding below. Setting
                    // it to 1, 2 or 3 would instead emit the matching two-byte array and count it
                    // as a replacement.
                    switch (missingChar) {
                        case 1:
                            replacement = spaceReplacement;
                            break;
                        case 2:
                            replacement = whiteBoxReplacement;
                            break;
                        case 3:
                            replacement = blackBoxReplacement;
                            break;
                        default:
                    }
                    if (replacement != null) {
                        challenge = true;
                        copy_from_to(replacement, arib_utf8, utf8);
                        utf8 += replacement.length;
                    } else {
                        // Decoding a pair as plain EUC-JP does not set challenge, so a range whose
                        // units all miss the table still ends with a return value of 0.
                        to_utf8_len = to_utf8_from_e2(arib_utf8, utf8, arib, i);
                        utf8 += to_utf8_len;
                    }
                }
                // Skips the second byte, which was consumed as part of the pair.
                i++;
            } else {
                // Bytes without the high bit pass through unchanged, one byte in and one byte out,
                // because ASCII bytes are identical in UTF-8.
                if (arib_utf8 != null) {
                    arib_utf8[utf8] = arib[i];
                }
                utf8++;
            }
        }
        // A return of 0 tells aribToUtf_ to decode the whole range in one EUC-JP call and ignore
        // this count. Worked examples: {0x41, 0xAD, 0xA1, 0x42} gives 1 + 3 + 1 = 5 with challenge
        // set, so 5 is returned; {0x41, 0xB0, 0xA1} has no table hit, so 0 is returned.
        if (challenge != true) {
            utf8 = 0;
        }
        return utf8;
    }

    /**
     * Decodes the whole array as UTF-8. UTF-8 is a standard charset on every Java platform, so the
     * catch is not expected to run. A null array throws NullPointerException at in.length. This is
     * used for the filled output buffer and, while the class initializes, for the two marker
     * strings.
     */
    private static String utf8String(byte[] in) {
        String utf8 = null;
        try {
            utf8 = new String(in, 0, in.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return utf8;
    }

    private static String aribToUtf_(byte[] in, int inOffset, int inLength) {
        String str = null;
        // The counting pass: a null buffer makes replace compute the exact output size without
        // writing anything.
        int n_E2_codes = replace(in, inOffset, inLength, null);
        // Zero covers both an empty range and a range with no table hit; in both cases the input
        // is decoded directly as EUC-JP.
        if (n_E2_codes == 0) {
            str = arrayToString(in, inOffset, inLength);
        }
        else {
            // Sized exactly from the counting pass. The second pass takes the same branches over
            // the same bytes, so it writes exactly this many bytes; any difference would make
            // copy_from_to fail and drop bytes silently.
            byte[] utf8 = new byte[n_E2_codes];
            replace(in, inOffset, inLength, utf8);
            str = utf8String(utf8);
        }
        return str;
    }

    /**
     * Builds a space-separated hex listing of length bytes from offset, with a leading space on
     * every item. Example: {0x41, (byte)0xE2} with offset 0 and length 2 gives " 0x41 0xe2"; a
     * negative byte prints as two unsigned digits. A range past the array end throws.
     */
    private static String hexString(byte[] bytes, int offset, int length) {
        String dump = new String();
        for (int i = 0; i < length; i++) {
            dump += " " + String.format("0x%02x", bytes[offset + i]);
        }
        return dump;
    }

    /**
     * The two markers aribToUtf strips from the end of a result. Each is a three-byte UTF-8
     * sequence that encodes a single character.
     */
    static private final byte[] arrow1 = {(byte)0xe2, (byte)0x87, (byte)0x92};
    static private final byte[] arrow2 = {(byte)0xe2, (byte)0x86, (byte)0x92};
    /**
     * Static fields initialize in textual order, so these must stay below the two byte arrays they
     * decode.
     */
    static private final String lineContinuationArrow1 = utf8String(arrow1);
    static private final String lineContinuationArrow2 = utf8String(arrow2);


    /**
     * 字幕を文字変換し、行継続の矢印で終わる場合はその矢印をすべて取り除く。
     *
     * @param in 字幕の区点基本表（ARIB EUC）のバイト列
     * @param offset バイトオフセット　通常は0を指定する。
     * @param length バイト長
     * @return UTF8文字列
     */
    public static String aribToUtf(byte[] in, int offset, int length) {
        for (int i = 0; i < length; i++) {
            if (in[i + offset] != '[') {
                byte b = in[i + offset];
            }
        }

        String str = null;
        if (in != null) {
            try{
                // Any runtime exception thrown during conversion, such as a range that runs past
                // the end of in, is printed here and leaves str as null.
                str = aribToUtf_(in, offset, length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (str != null) {
            // The encoded bytes are thrown away, so this debug step only prints an error if
            // encoding fails.
            if (debug) {
                try {
                    str.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
            // endsWith decides whether to strip, and replaceAll then removes every occurrence, not
            // just the last one. With M standing for the marker, "A"+M+"B"+M becomes "AB", while
            // "A"+M+"B" is left unchanged because it does not end with M. replaceAll reads its
            // first argument as a regex, but a single non-ASCII character has no special meaning
            // in regex syntax, so it matches literally.
            if (str.endsWith(lineContinuationArrow1)) {
                str = str.replaceAll(lineContinuationArrow1, "");
            }
            else if (str.endsWith(lineContinuationArrow2)) {
                    str = str.replaceAll(lineContinuationArrow2, "");
            }
        }
        return str;
    }

    /**
     * 字幕を文字変換し、行継続の矢印で終わる場合はその矢印をすべて取り除く。
     *
     * @param in 字幕の区点基本表（ARIB EUC）のバイト列
     * @return UTF8文字列
     */
    public static String aribToUtf(byte[] in) {
        // in must not be null, because in.length is read before any null check; the whole array is
        // converted.
        return aribToUtf(in, 0, in.length);
    }
}
