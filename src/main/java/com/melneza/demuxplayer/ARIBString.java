/*
 * Converts ARIB-style two-byte text into Java Strings by putting a substitution table in front of
 * the platform's EUC-JP decoder. aribToUtf hands the bytes to aribToUtf_, which runs the
 * four-argument replace twice: first with no buffer to measure the output, then into an array of
 * exactly that size. During each pass, a pair whose row/cell (ku/ten) is in the table gets that
 * entry's stored UTF-8 bytes, any other pair is decoded through EUC-JP on its own, and a lone byte
 * is copied unchanged. If no pair hits the table, the whole range is decoded as EUC-JP in one call
 * instead. The table is filled once by the class initializer and nothing here writes to it
 * afterwards, so calls keep no state between them.
 */
package com.melneza.demuxplayer;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Every member is static, so the class is used only through its static methods and is never
 * instantiated for state.
 */
public class ARIBString {
    /**
     * A compile-time false constant, so the table dump in the initializer and the hex logging in
     * aribToUtf never run unless this is changed.
     */
    private static final boolean debug = false;

    /**
     * Selects what replace writes for a high-bit pair that has no table entry. With 0 the switch
     * in replace picks no substitute, so such pairs go through EUC-JP conversion; 1, 2 and 3 pick
     * spaceChar, whiteSquare and blackSquare.
     */
    private static final int missingChar = 0;
    // when set, the entry for ku 93 / ten 89 is left out of the table
    private static boolean disable9389 = true;

    /**
     * Two-byte pair copied as-is into the output when missingChar is 1; replace reads it and never
     * changes it.
     */
    static final byte[] spaceChar = new byte[] { (byte)0xa1, (byte)0xa1 };
    /**
     * Two-byte pair copied as-is into the output when missingChar is 2.
     */
    static final byte[] whiteSquare = new byte[] { (byte)0xa2, (byte)0xa2 };
    /**
     * Two-byte pair copied as-is into the output when missingChar is 3.
     */
    static final byte[] blackSquare = new byte[] { (byte)0xa2, (byte)0xa3 };

    /**
     * The number of slots in ariTables, and the bound on every loop over the table. It must equal
     * the number of entries the initializer writes. With more entries, the write past the end
     * throws during class initialization. With fewer, the trailing slots stay null and the lookup
     * in replace throws on them.
     */
    static int ARIBTable_length = 553;

    static {
        // Static initializers run in textual order, so this runs before ariTables is sized from
        // ARIBTable_length. Keeping the size and the conditional ku 93 / ten 89 entry tied to the
        // same flag keeps the count right in either setting: 552 with the flag set, 553 without.
        if (disable9389) {
            ARIBTable_length--;
        }
    }

    /**
     * A fast filter run before the linear table scan. It accepts exactly the rows that appear in
     * ariTables: 1, 13, 85, 86 and 90 through 94. A new entry in any other row is never found
     * unless that row is added here too.
     */
    static boolean has_ku(int ku) {
        return ku == 1 || ku == 13 || ku == 85 || ku == 86 || (90 <= ku && ku <= 94);
    }

    /**
     * Decodes eucCount bytes starting at eucoffset as EUC-JP. Every non-table conversion in this
     * class goes through here: whole strings from aribToUtf_ and single pairs from
     * to_utf8_from_e2.
     */
    public static String eucToUtf(byte[] euc, int eucoffset, int eucCount) {
        // Logs only; it does not stop the call. An out-of-range slice then makes the String
        // constructor below throw IndexOutOfBoundsException, which this method does not catch.
        if (eucoffset + eucCount > euc.length) {
            Log.e("ARIBString", "eucToUtf euc[" + eucoffset + " / " + euc.length + "]");
        }
        String utf = null;
        // A null array yields null instead of a String.
        if (euc != null) {
            try {
                // Only UnsupportedEncodingException is caught. On that failure the method returns
                // null, and callers such as to_utf8_from_e2 then treat the pair as producing zero
                // bytes.
                utf = new String(euc, eucoffset, eucCount, "EUC-JP");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return utf;
    }

    /**
     * A plain alias for eucToUtf. It is used by aribToUtf_ when no table substitution was needed.
     */
    public static String arrayToString(byte[] b, int offset, int count) {
        return eucToUtf(b, offset, count);
    }

    /**
     * Converts a whole array. A null array returns null instead of throwing, and an empty array
     * decodes to an empty String.
     */
    public static String arrayToString(byte[] b) {
        String d = null;
        if (b != null) {
            d = arrayToString(b, 0, b.length);
        }
        return d;
    }

    /**
     * One table row: a ku/ten code pair and the UTF-8 bytes that stand in for it.
     */
    static class ARIBTable {
        /**
         * The varargs parameter lets each table line list its replacement bytes inline, in any
         * length. The array itself is kept, not a copy of it.
         */
        public ARIBTable(byte _ku, byte _ten, byte... utf) {
            ku = _ku;
            ten = _ten;
            alt_utf8 = utf;
        }

        /**
         * Row and cell numbers, both already offset by 0x20, so they compare directly with what
         * replace computes from the input bytes. Every value used (1 to 94) fits in a signed byte.
         */
        public byte ku;
        public byte ten;
        /**
         * Stored UTF-8 bytes for this code. They are copied into the output by replace and never
         * modified.
         */
        public byte[] alt_utf8;
    }

    // ARIB additional symbols (ku/ten) and their UTF-8 replacements
    static ARIBTable[] ariTables = new ARIBTable[ARIBTable_length];
    static {
        // Write index into ariTables. After the last entry it holds the number of entries written,
        // which the check after the table compares with ARIBTable_length.
        int ii = 0;
        // Worked example: input bytes 0xa1 0xc1 give ku (0x21 - 0x20) = 1 and ten (0x41 - 0x20) =
        // 33, so replace copies this entry's three bytes.
        ariTables[ii++] = new ARIBTable((byte)   1, (byte)  33, (byte)0xef, (byte)0xbd, (byte)0x9e);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   1, (byte)0xe2, (byte)0x91, (byte)0xa0);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   2, (byte)0xe2, (byte)0x91, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   3, (byte)0xe2, (byte)0x91, (byte)0xa2);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   4, (byte)0xe2, (byte)0x91, (byte)0xa3);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   5, (byte)0xe2, (byte)0x91, (byte)0xa4);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   6, (byte)0xe2, (byte)0x91, (byte)0xa5);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   7, (byte)0xe2, (byte)0x91, (byte)0xa6);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   8, (byte)0xe2, (byte)0x91, (byte)0xa7);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)   9, (byte)0xe2, (byte)0x91, (byte)0xa8);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  10, (byte)0xe2, (byte)0x91, (byte)0xa9);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  11, (byte)0xe2, (byte)0x91, (byte)0xaa);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  12, (byte)0xe2, (byte)0x91, (byte)0xab);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  13, (byte)0xe2, (byte)0x91, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  14, (byte)0xe2, (byte)0x91, (byte)0xad);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  15, (byte)0xe2, (byte)0x91, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  16, (byte)0xe2, (byte)0x91, (byte)0xaf);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  17, (byte)0xe2, (byte)0x91, (byte)0xb0);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  18, (byte)0xe2, (byte)0x91, (byte)0xb1);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  19, (byte)0xe2, (byte)0x91, (byte)0xb2);
        ariTables[ii++] = new ARIBTable((byte)  13, (byte)  20, (byte)0xe2, (byte)0x91, (byte)0xb3);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   1, (byte)0xe3, (byte)0x90, (byte)0x82);
        // Replacement sequences are not fixed-length. This one is four bytes, so output size is
        // always summed from alt_utf8.length and never taken as the input byte count.
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   2, (byte)0xf0, (byte)0xa0, (byte)0x85, (byte)0x98);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   3, (byte)0xe4, (byte)0xbb, (byte)0xbd);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   4, (byte)0xe4, (byte)0xbb, (byte)0xbf);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   5, (byte)0xe4, (byte)0xbe, (byte)0x9a);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   6, (byte)0xe4, (byte)0xbf, (byte)0x89);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   7, (byte)0xe5, (byte)0x82, (byte)0x9c);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   8, (byte)0xe5, (byte)0x84, (byte)0x9e);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)   9, (byte)0xe5, (byte)0x86, (byte)0xbc);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  10, (byte)0xe3, (byte)0x94, (byte)0x9f);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  11, (byte)0xe5, (byte)0x8c, (byte)0x87);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  12, (byte)0xe5, (byte)0x8d, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  13, (byte)0xe5, (byte)0x8d, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  14, (byte)0xe8, (byte)0xa9, (byte)0xb9);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  15, (byte)0xf0, (byte)0xa0, (byte)0xae, (byte)0xb7);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  16, (byte)0xe5, (byte)0x91, (byte)0x8d);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  17, (byte)0xe5, (byte)0x92, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  18, (byte)0xe5, (byte)0x92, (byte)0x9c);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  19, (byte)0xe5, (byte)0x92, (byte)0xa9);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  20, (byte)0xe5, (byte)0x94, (byte)0x8e);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  21, (byte)0xe5, (byte)0x95, (byte)0x8a);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  22, (byte)0xe5, (byte)0x99, (byte)0xb2);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  23, (byte)0xe5, (byte)0x9b, (byte)0xa4);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  24, (byte)0xe5, (byte)0x9c, (byte)0xb3);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  25, (byte)0xe5, (byte)0x9c, (byte)0xb4);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  26, (byte)0xe5, (byte)0xa1, (byte)0x9a);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  27, (byte)0xe5, (byte)0xa2, (byte)0x80);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  28, (byte)0xe5, (byte)0xa7, (byte)0xa4);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  29, (byte)0xe5, (byte)0xa8, (byte)0xa3);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  30, (byte)0xe5, (byte)0xa9, (byte)0x95);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  31, (byte)0xe5, (byte)0xaf, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  32, (byte)0xef, (byte)0xa8, (byte)0x91);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  33, (byte)0xe3, (byte)0x9f, (byte)0xa2);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  34, (byte)0xe5, (byte)0xba, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  35, (byte)0xe5, (byte)0xbc, (byte)0xb4);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  36, (byte)0xe5, (byte)0xbd, (byte)0x85);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  37, (byte)0xe5, (byte)0xbe, (byte)0xb7);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  38, (byte)0xe6, (byte)0x80, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  39, (byte)0xef, (byte)0xa9, (byte)0xab);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  40, (byte)0xe6, (byte)0x84, (byte)0xb0);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  41, (byte)0xe6, (byte)0x98, (byte)0xa4);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  42, (byte)0xe6, (byte)0x9b, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  43, (byte)0xe6, (byte)0x9b, (byte)0x99);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  44, (byte)0xe6, (byte)0x9b, (byte)0xba);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  45, (byte)0xe6, (byte)0x9b, (byte)0xbb);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  46, (byte)0xe6, (byte)0xa1, (byte)0x92);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  47, (byte)0xe9, (byte)0xbf, (byte)0x84);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  48, (byte)0xe6, (byte)0xa4, (byte)0x91);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  49, (byte)0xe6, (byte)0xa4, (byte)0xbb);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  50, (byte)0xe6, (byte)0xa9, (byte)0x85);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  51, (byte)0xe6, (byte)0xaa, (byte)0x91);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  52, (byte)0xe6, (byte)0xab, (byte)0x9b);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  53, (byte)0xf0, (byte)0xa3, (byte)0x8f, (byte)0x8c);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  54, (byte)0xf0, (byte)0xa3, (byte)0x8f, (byte)0xbe);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  55, (byte)0xf0, (byte)0xa3, (byte)0x97, (byte)0x84);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  56, (byte)0xe6, (byte)0xaf, (byte)0xb1);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  57, (byte)0xe6, (byte)0xb3, (byte)0xa0);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  58, (byte)0xe6, (byte)0xb4, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  59, (byte)0xe6, (byte)0xb5, (byte)0xb7);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  60, (byte)0xe6, (byte)0xb6, (byte)0xbf);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  61, (byte)0xe6, (byte)0xb7, (byte)0x8a);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  62, (byte)0xe6, (byte)0xb7, (byte)0xb8);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  63, (byte)0xe6, (byte)0xb8, (byte)0x9a);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  64, (byte)0xe6, (byte)0xbd, (byte)0x9e);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  65, (byte)0xe6, (byte)0xbf, (byte)0xb9);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  66, (byte)0xe7, (byte)0x81, (byte)0xa4);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  67, (byte)0xef, (byte)0xa9, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  68, (byte)0xf0, (byte)0xa4, (byte)0x8b, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  69, (byte)0xe7, (byte)0x85, (byte)0x87);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  70, (byte)0xe7, (byte)0x87, (byte)0x81);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  71, (byte)0xe7, (byte)0x88, (byte)0x80);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  72, (byte)0xe7, (byte)0x8e, (byte)0x9f);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  73, (byte)0xe7, (byte)0x8e, (byte)0xa8);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  74, (byte)0xe7, (byte)0x8f, (byte)0x89);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  75, (byte)0xe7, (byte)0x8f, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  76, (byte)0xe7, (byte)0x90, (byte)0x9b);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  77, (byte)0xe7, (byte)0x90, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  78, (byte)0xe7, (byte)0x90, (byte)0xa2);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  79, (byte)0xe7, (byte)0x90, (byte)0xa6);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  80, (byte)0xe7, (byte)0x90, (byte)0xaa);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  81, (byte)0xe7, (byte)0x90, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  82, (byte)0xe7, (byte)0x90, (byte)0xb9);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  83, (byte)0xe7, (byte)0x91, (byte)0x8b);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  84, (byte)0xe3, (byte)0xbb, (byte)0x9a);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  85, (byte)0xe7, (byte)0x95, (byte)0xb5);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  86, (byte)0xe7, (byte)0x96, (byte)0x81);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  87, (byte)0xe7, (byte)0x9d, (byte)0xb2);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  88, (byte)0xe4, (byte)0x82, (byte)0x93);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  89, (byte)0xe7, (byte)0xa3, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  90, (byte)0xe7, (byte)0xa3, (byte)0xa0);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  91, (byte)0xe7, (byte)0xa5, (byte)0x87);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  92, (byte)0xe7, (byte)0xa6, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  93, (byte)0xe9, (byte)0xbf, (byte)0x86);
        ariTables[ii++] = new ARIBTable((byte)  85, (byte)  94, (byte)0xe4, (byte)0x84, (byte)0x83);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   1, (byte)0xe9, (byte)0xbf, (byte)0x85);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   2, (byte)0xe7, (byte)0xa7, (byte)0x9a);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   3, (byte)0xe7, (byte)0xa8, (byte)0x9e);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   4, (byte)0xe7, (byte)0xad, (byte)0xbf);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   5, (byte)0xe7, (byte)0xb0, (byte)0xb1);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   6, (byte)0xe4, (byte)0x89, (byte)0xa4);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   7, (byte)0xe7, (byte)0xb6, (byte)0x8b);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   8, (byte)0xe7, (byte)0xbe, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)   9, (byte)0xe8, (byte)0x84, (byte)0x98);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  10, (byte)0xe8, (byte)0x84, (byte)0xba);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  11, (byte)0xef, (byte)0xa9, (byte)0xad);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  12, (byte)0xe8, (byte)0x8a, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  13, (byte)0xe8, (byte)0x91, (byte)0x9b);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  14, (byte)0xe8, (byte)0x93, (byte)0x9c);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  15, (byte)0xe8, (byte)0x93, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  16, (byte)0xe8, (byte)0x95, (byte)0x99);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  17, (byte)0xe8, (byte)0x97, (byte)0x8e);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  18, (byte)0xe8, (byte)0x9d, (byte)0x95);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  19, (byte)0xe8, (byte)0x9f, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  20, (byte)0xe8, (byte)0xa0, (byte)0x8b);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  21, (byte)0xe8, (byte)0xa3, (byte)0xb5);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  22, (byte)0xe8, (byte)0xa7, (byte)0x92);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  23, (byte)0xe8, (byte)0xab, (byte)0xb6);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  24, (byte)0xe8, (byte)0xb7, (byte)0x8e);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  25, (byte)0xe8, (byte)0xbe, (byte)0xbb);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  26, (byte)0xe8, (byte)0xbf, (byte)0xb6);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  27, (byte)0xe9, (byte)0x83, (byte)0x9d);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  28, (byte)0xe9, (byte)0x84, (byte)0xa7);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  29, (byte)0xe9, (byte)0x84, (byte)0xad);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  30, (byte)0xe9, (byte)0x86, (byte)0xb2);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  31, (byte)0xe9, (byte)0x88, (byte)0xb3);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  32, (byte)0xe9, (byte)0x8a, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  33, (byte)0xe9, (byte)0x8c, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  34, (byte)0xe9, (byte)0x8d, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  35, (byte)0xe9, (byte)0x96, (byte)0x92);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  36, (byte)0xe9, (byte)0x9b, (byte)0x9e);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  37, (byte)0xe9, (byte)0xa4, (byte)0x83);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  38, (byte)0xe9, (byte)0xa5, (byte)0x80);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  39, (byte)0xe9, (byte)0xab, (byte)0x99);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  40, (byte)0xe9, (byte)0xaf, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  41, (byte)0xe9, (byte)0xb7, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  42, (byte)0xe9, (byte)0xba, (byte)0xb4);
        ariTables[ii++] = new ARIBTable((byte)  86, (byte)  43, (byte)0xe9, (byte)0xba, (byte)0xb5);
        // Cells missing from a row, such as ten 7 here, have no entry. replace then returns null
        // for them and the pair is converted through EUC-JP instead.
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)   1, (byte)0xe2, (byte)0x9b, (byte)0x8c);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)   2, (byte)0xe2, (byte)0x9b, (byte)0x8d);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)   3, (byte)0xe2, (byte)0x9d, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)   4, (byte)0xe2, (byte)0x9b, (byte)0x8f);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)   5, (byte)0xe2, (byte)0x9b, (byte)0x90);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)   6, (byte)0xe2, (byte)0x9b, (byte)0x91);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)   8, (byte)0xe2, (byte)0x9b, (byte)0x92);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)   9, (byte)0xe2, (byte)0x9b, (byte)0x95);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  10, (byte)0xe2, (byte)0x9b, (byte)0x93);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  11, (byte)0xe2, (byte)0x9b, (byte)0x94);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  16, (byte)0xf0, (byte)0x9f, (byte)0x85, (byte)0xbf);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  17, (byte)0xf0, (byte)0x9f, (byte)0x86, (byte)0x8a);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  20, (byte)0xe2, (byte)0x9b, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  21, (byte)0xe2, (byte)0x9b, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  22, (byte)0xe2, (byte)0x9b, (byte)0x98);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  23, (byte)0xe2, (byte)0x9b, (byte)0x99);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  24, (byte)0xe2, (byte)0x9b, (byte)0x9a);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  25, (byte)0xe2, (byte)0x9b, (byte)0x9b);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  26, (byte)0xe2, (byte)0x9b, (byte)0x9c);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  27, (byte)0xe2, (byte)0x9b, (byte)0x9d);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  28, (byte)0xe2, (byte)0x9b, (byte)0x9e);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  29, (byte)0xe2, (byte)0x9b, (byte)0x9f);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  30, (byte)0xe2, (byte)0x9b, (byte)0xa0);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  31, (byte)0xe2, (byte)0x9b, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  32, (byte)0xe2, (byte)0xad, (byte)0x95);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  33, (byte)0xe3, (byte)0x89, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  34, (byte)0xe3, (byte)0x89, (byte)0x89);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  35, (byte)0xe3, (byte)0x89, (byte)0x8a);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  36, (byte)0xe3, (byte)0x89, (byte)0x8b);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  37, (byte)0xe3, (byte)0x89, (byte)0x8c);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  38, (byte)0xe3, (byte)0x89, (byte)0x8d);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  39, (byte)0xe3, (byte)0x89, (byte)0x8e);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  40, (byte)0xe3, (byte)0x89, (byte)0x8f);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  45, (byte)0xe2, (byte)0x92, (byte)0x91);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  46, (byte)0xe2, (byte)0x92, (byte)0x92);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  47, (byte)0xe2, (byte)0x92, (byte)0x93);
        // An entry may be plain ASCII text instead of a single encoded character. It is copied
        // into the output the same way as any other entry.
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  48, (byte)'[', (byte)'H', (byte)'V', (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  49, (byte)'[', (byte)'S', (byte)'D', (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  49, (byte)0xf0, (byte)0x9f, (byte)0x85, (byte)0x8c);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  50, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xb0, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  51, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xb7, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  52, (byte)'[', (byte)'M', (byte)'V', (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  53, (byte)'[', (byte)0xe6, (byte)0x89, (byte)0x8b, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  54, (byte)'[', (byte)0xe5, (byte)0xad, (byte)0x97, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  55, (byte)'[', (byte)0xe5, (byte)0x8f, (byte)0x8c, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  56, (byte)'[', (byte)0xe3, (byte)0x83, (byte)0x87, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  57, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xb3, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  58, (byte)'[', (byte)0xe4, (byte)0xba, (byte)0x8c, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  59, (byte)'[', (byte)0xe5, (byte)0xa4, (byte)0x9a, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  60, (byte)'[', (byte)0xe8, (byte)0xa7, (byte)0xa3, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  61, (byte)'[', (byte)'S', (byte)'S', (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  62, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xa2, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  63, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xae, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  64, (byte)0xe2, (byte)0xac, (byte)0x9b);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  65, (byte)0xe2, (byte)0xac, (byte)0xa4);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  66, (byte)'[', (byte)0xe5, (byte)0xa4, (byte)0xa9, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  67, (byte)'[', (byte)0xe4, (byte)0xba, (byte)0xa4, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  68, (byte)'[', (byte)0xe6, (byte)0x98, (byte)0xa0, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  69, (byte)'[', (byte)0xe7, (byte)0x84, (byte)0xa1, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  70, (byte)'[', (byte)0xe6, (byte)0x96, (byte)0x99, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  71, (byte)0xe2, (byte)0x9a, (byte)0xbf);
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  72, (byte)'[', (byte)0xe5, (byte)0x89, (byte)0x8d, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  73, (byte)'[', (byte)0xe5, (byte)0xbe, (byte)0x8c, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  74, (byte)'[', (byte)0xe5, (byte)0x86, (byte)0x8d, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  75, (byte)'[', (byte)0xe6, (byte)0x96, (byte)0xb0, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  76, (byte)'[', (byte)0xe5, (byte)0x88, (byte)0x9d, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  77, (byte)'[', (byte)0xe7, (byte)0xb5, (byte)0x82, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  78, (byte)'[', (byte)0xe7, (byte)0x94, (byte)0x9f, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  79, (byte)'[', (byte)0xe8, (byte)0xb2, (byte)0xa9, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  80, (byte)'[', (byte)0xe5, (byte)0xa3, (byte)0xb0, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  81, (byte)'[', (byte)0xe5, (byte)0x90, (byte)0xb9, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  82, (byte)'[', (byte)'P', (byte)'P', (byte)'V', (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  83, (byte)0xe3, (byte)0x8a, (byte)0x99);
        // A single code may expand to several characters; this entry holds two three-byte
        // sequences, so six output bytes come from two input bytes.
        ariTables[ii++] = new ARIBTable((byte)  90, (byte)  84, (byte)0xe3, (byte)0x81, (byte)0xbb, (byte)0xe3, (byte)0x81, (byte)0x8b);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   1, (byte)0xe2, (byte)0x9b, (byte)0xa3);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   2, (byte)0xe2, (byte)0xad, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   3, (byte)0xe2, (byte)0xad, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   4, (byte)0xe2, (byte)0xad, (byte)0x98);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   5, (byte)0xe2, (byte)0xad, (byte)0x99);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   6, (byte)0xe2, (byte)0x98, (byte)0x93);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   7, (byte)0xe3, (byte)0x8a, (byte)0x8b);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   8, (byte)0xe3, (byte)0x80, (byte)0x92);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)   9, (byte)0xe2, (byte)0x9b, (byte)0xa8);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  10, (byte)0xe3, (byte)0x89, (byte)0x86);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  11, (byte)0xe3, (byte)0x89, (byte)0x85);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  12, (byte)0xe2, (byte)0x9b, (byte)0xa9);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  13, (byte)0xe0, (byte)0xbf, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  14, (byte)0xe2, (byte)0x9b, (byte)0xaa);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  15, (byte)0xe2, (byte)0x9b, (byte)0xab);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  16, (byte)0xe2, (byte)0x9b, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  17, (byte)0xe2, (byte)0x99, (byte)0xa8);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  18, (byte)0xe2, (byte)0x9b, (byte)0xad);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  19, (byte)0xe2, (byte)0x9b, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  20, (byte)0xe2, (byte)0x9b, (byte)0xaf);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  21, (byte)0xe2, (byte)0x9a, (byte)0x93);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  22, (byte)0xe2, (byte)0x9c, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  23, (byte)0xe2, (byte)0x9b, (byte)0xb0);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  24, (byte)0xe2, (byte)0x9b, (byte)0xb1);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  25, (byte)0xe2, (byte)0x9b, (byte)0xb2);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  26, (byte)0xe2, (byte)0x9b, (byte)0xb3);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  28, (byte)0xe2, (byte)0x9b, (byte)0xb5);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  29, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xa8, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  30, (byte)0xe2, (byte)0x92, (byte)0xb9);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  31, (byte)0xe2, (byte)0x93, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  32, (byte)0xe2, (byte)0x9b, (byte)0xb6);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  33, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xb0, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  34, (byte)'[', (byte)'I', (byte)'C', (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  35, (byte)'[', (byte)'S', (byte)'A', (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  36, (byte)'[', (byte)'P', (byte)'A', (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  37, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xaa, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  38, (byte)0xe2, (byte)0x9b, (byte)0xb7);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  39, (byte)0xe2, (byte)0x9b, (byte)0xb8);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  40, (byte)0xe2, (byte)0x9b, (byte)0xb9);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  41, (byte)0xe2, (byte)0x9b, (byte)0xba);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  42, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xac, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  43, (byte)0xe2, (byte)0x98, (byte)0x8e);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  44, (byte)0xe2, (byte)0x9b, (byte)0xbb);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  45, (byte)0xe2, (byte)0x9b, (byte)0xbc);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  46, (byte)0xe2, (byte)0x9b, (byte)0xbd);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  47, (byte)0xe2, (byte)0x9b, (byte)0xbe);
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  48, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xad, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  91, (byte)  49, (byte)0xe2, (byte)0x9b, (byte)0xbf);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   1, (byte)0xe2, (byte)0x9e, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   2, (byte)0xe2, (byte)0xac, (byte)0x85);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   3, (byte)0xe2, (byte)0xac, (byte)0x86);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   4, (byte)0xe2, (byte)0xac, (byte)0x87);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   5, (byte)0xe2, (byte)0xac, (byte)0xaf);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   6, (byte)0xe2, (byte)0xac, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   7, (byte)0xe5, (byte)0xb9, (byte)0xb4);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   8, (byte)0xe6, (byte)0x9c, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)   9, (byte)0xe6, (byte)0x97, (byte)0xa5);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  10, (byte)0xe5, (byte)0x86, (byte)0x86);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  11, (byte)0xe3, (byte)0x8e, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  12, (byte)0xe3, (byte)0x8e, (byte)0xa5);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  13, (byte)0xe3, (byte)0x8e, (byte)0x9d);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  14, (byte)0xe3, (byte)0x8e, (byte)0xa0);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  15, (byte)0xe3, (byte)0x8e, (byte)0xa4);
        // When a ku/ten pair has more than one entry, replace returns the one with the lowest
        // index, so the order of lines decides which replacement is used.
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  16, (byte)'0', (byte)'.');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  16, (byte)0xf0, (byte)0x9f, (byte)0x84, (byte)0x80);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  17, (byte)0xe2, (byte)0x92, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  18, (byte)0xe2, (byte)0x92, (byte)0x89);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  19, (byte)0xe2, (byte)0x92, (byte)0x8a);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  20, (byte)0xe2, (byte)0x92, (byte)0x8b);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  21, (byte)0xe2, (byte)0x92, (byte)0x8c);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  22, (byte)0xe2, (byte)0x92, (byte)0x8d);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  23, (byte)0xe2, (byte)0x92, (byte)0x8e);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  24, (byte)0xe2, (byte)0x92, (byte)0x8f);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  25, (byte)0xe2, (byte)0x92, (byte)0x90);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  26, (byte)0xe6, (byte)0xb0, (byte)0x8f);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  27, (byte)0xe5, (byte)0x89, (byte)0xaf);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  28, (byte)0xe5, (byte)0x85, (byte)0x83);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  29, (byte)0xe6, (byte)0x95, (byte)0x85);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  30, (byte)0xe5, (byte)0x89, (byte)0x8d);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  31, (byte)0xe6, (byte)0x96, (byte)0xb0);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  32, (byte)'0', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  32, (byte)0xf0, (byte)0x9f, (byte)0x84, (byte)0x81);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  33, (byte)'1', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  34, (byte)'2', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  35, (byte)'3', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  36, (byte)'4', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  37, (byte)'5', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  38, (byte)'6', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  39, (byte)'7', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  40, (byte)'8', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  41, (byte)'9', (byte)',');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  42, (byte)0xe3, (byte)0x88, (byte)0xb3);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  43, (byte)0xe3, (byte)0x88, (byte)0xb6);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  44, (byte)0xe3, (byte)0x88, (byte)0xb2);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  45, (byte)0xe3, (byte)0x88, (byte)0xb1);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  46, (byte)0xe3, (byte)0x88, (byte)0xb9);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  47, (byte)0xe3, (byte)0x89, (byte)0x84);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  48, (byte)0xe2, (byte)0x96, (byte)0xb6);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  49, (byte)0xe2, (byte)0x97, (byte)0x80);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  50, (byte)0xe3, (byte)0x80, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  51, (byte)0xe3, (byte)0x80, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  52, (byte)0xe2, (byte)0x9f, (byte)0x90);
        // Two-byte replacement sequence; each row is copied with its own length, whatever that is.
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  53, (byte)0xc2, (byte)0xb2);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  54, (byte)0xc2, (byte)0xb3);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  55, (byte)'(', (byte)'C', (byte)'D', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  56, (byte)'(', (byte)'v', (byte)'n', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  57, (byte)'(', (byte)'o', (byte)'b', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  58, (byte)'(', (byte)'c', (byte)'b', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  59, (byte)'(', (byte)'c', (byte)'e');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  60, (byte)'m', (byte)'b', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  61, (byte)'(', (byte)'h', (byte)'p', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  62, (byte)'(', (byte)'b', (byte)'r', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  63, (byte)'(', (byte)'p', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  64, (byte)'(', (byte)'s', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  65, (byte)'(', (byte)'m', (byte)'s', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  66, (byte)'(', (byte)'t', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  67, (byte)'(', (byte)'b', (byte)'s', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  68, (byte)'(', (byte)'b', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  69, (byte)'(', (byte)'t', (byte)'b', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  70, (byte)'(', (byte)'t', (byte)'p', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  71, (byte)'(', (byte)'d', (byte)'s', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  72, (byte)'(', (byte)'a', (byte)'g', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  73, (byte)'(', (byte)'e', (byte)'g', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  74, (byte)'(', (byte)'v', (byte)'o', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  75, (byte)'(', (byte)'f', (byte)'l', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  76, (byte)'(', (byte)'k', (byte)'e');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  77, (byte)'y', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  78, (byte)'(', (byte)'s', (byte)'a');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  79, (byte)'x', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  80, (byte)'(', (byte)'s', (byte)'y');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  81, (byte)'n', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  82, (byte)'(', (byte)'o', (byte)'r');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  83, (byte)'g', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  84, (byte)'(', (byte)'p', (byte)'e');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  85, (byte)'r', (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  86, (byte)0xc2, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  87, (byte)0xc2, (byte)0xa9);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  87, (byte)0xf0, (byte)0x9f, (byte)0x84, (byte)0xab);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  88, (byte)0xe3, (byte)0x89, (byte)0x87);
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  89, (byte)'D', (byte)'J');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  90, (byte)'[', (byte)0xe6, (byte)0xbc, (byte)0x94, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  92, (byte)  91, (byte)0xe2, (byte)0x84, (byte)0xbb);
        // Worked example: input bytes 0xfd 0xa1 give ku (0x7d - 0x20) = 93 and ten (0x21 - 0x20) =
        // 1, which selects this entry.
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   1, (byte)0xe3, (byte)0x88, (byte)0xaa);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   2, (byte)0xe3, (byte)0x88, (byte)0xab);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   3, (byte)0xe3, (byte)0x88, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   4, (byte)0xe3, (byte)0x88, (byte)0xad);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   5, (byte)0xe3, (byte)0x88, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   6, (byte)0xe3, (byte)0x88, (byte)0xaf);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   7, (byte)0xe3, (byte)0x88, (byte)0xb0);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   8, (byte)0xe3, (byte)0x88, (byte)0xb7);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)   9, (byte)0xe3, (byte)0x8d, (byte)0xbe);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  10, (byte)0xe3, (byte)0x8d, (byte)0xbd);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  11, (byte)0xe3, (byte)0x8d, (byte)0xbc);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  12, (byte)0xe3, (byte)0x8d, (byte)0xbb);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  13, (byte)0xe2, (byte)0x84, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  14, (byte)0xe2, (byte)0x84, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  15, (byte)0xe3, (byte)0x80, (byte)0xb6);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  16, (byte)0xe2, (byte)0x9a, (byte)0xbe);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  17, (byte)'[', (byte)0xe6, (byte)0x9c, (byte)0xac, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  18, (byte)'[', (byte)0xe4, (byte)0xb8, (byte)0x89, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  19, (byte)'[', (byte)0xe4, (byte)0xba, (byte)0x8c, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  20, (byte)'[', (byte)0xe5, (byte)0xae, (byte)0x89, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  21, (byte)'[', (byte)0xe7, (byte)0x82, (byte)0xb9, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  22, (byte)'[', (byte)0xe6, (byte)0x89, (byte)0x93, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  23, (byte)'[', (byte)0xe7, (byte)0x9b, (byte)0x97, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  24, (byte)'[', (byte)0xe5, (byte)0x8b, (byte)0x9d, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  25, (byte)'[', (byte)0xe6, (byte)0x95, (byte)0x97, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  26, (byte)'[', (byte)0xef, (byte)0xbc, (byte)0xb3, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  27, (byte)'[', (byte)0xe6, (byte)0x8a, (byte)0x95, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  28, (byte)'(', (byte)0xe6, (byte)0x8d, (byte)0x95, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  29, (byte)'[', (byte)0xe4, (byte)0xb8, (byte)0x80, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  31, (byte)'[', (byte)0xe4, (byte)0xb8, (byte)0x89, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  32, (byte)'[', (byte)0xe9, (byte)0x81, (byte)0x8a, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  33, (byte)'[', (byte)0xe5, (byte)0xb7, (byte)0xa6, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  34, (byte)'[', (byte)0xe4, (byte)0xb8, (byte)0xad, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  35, (byte)'(', (byte)0xe5, (byte)0x8f, (byte)0xb3, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  36, (byte)'[', (byte)0xe6, (byte)0x8c, (byte)0x87, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  37, (byte)'[', (byte)0xe8, (byte)0xb5, (byte)0xb0, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  38, (byte)'(', (byte)0xe6, (byte)0x89, (byte)0x93, (byte)']');
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  39, (byte)0xe2, (byte)0x84, (byte)0x93);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  40, (byte)0xe3, (byte)0x8e, (byte)0x8f);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  41, (byte)0xe3, (byte)0x8e, (byte)0x90);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  42, (byte)0xe3, (byte)0x8f, (byte)0x8a);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  43, (byte)0xe3, (byte)0x8e, (byte)0x9e);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  44, (byte)0xe3, (byte)0x8e, (byte)0xa2);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  45, (byte)0xe3, (byte)0x8d, (byte)0xb1);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  48, (byte)0xc2, (byte)0xbd);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  49, (byte)0xe2, (byte)0x86, (byte)0x89);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  50, (byte)0xe2, (byte)0x85, (byte)0x93);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  51, (byte)0xe2, (byte)0x85, (byte)0x94);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  52, (byte)0xc2, (byte)0xbc);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  53, (byte)0xc2, (byte)0xbe);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  54, (byte)0xe2, (byte)0x85, (byte)0x95);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  55, (byte)0xe2, (byte)0x85, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  56, (byte)0xe2, (byte)0x85, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  57, (byte)0xe2, (byte)0x85, (byte)0x98);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  58, (byte)0xe2, (byte)0x85, (byte)0x99);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  59, (byte)0xe2, (byte)0x85, (byte)0x9a);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  60, (byte)0xe2, (byte)0x85, (byte)0x90);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  61, (byte)0xe2, (byte)0x85, (byte)0x9b);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  62, (byte)0xe2, (byte)0x85, (byte)0x91);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  63, (byte)0xe2, (byte)0x85, (byte)0x92);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  64, (byte)0xe2, (byte)0x98, (byte)0x80);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  65, (byte)0xe2, (byte)0x98, (byte)0x81);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  66, (byte)0xe2, (byte)0x98, (byte)0x82);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  67, (byte)0xe2, (byte)0x9b, (byte)0x84);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  68, (byte)0xe2, (byte)0x98, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  69, (byte)0xe2, (byte)0x98, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  70, (byte)0xe2, (byte)0x9b, (byte)0x89);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  71, (byte)0xe2, (byte)0x9b, (byte)0x8a);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  72, (byte)0xe2, (byte)0x99, (byte)0xa6);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  73, (byte)0xe2, (byte)0x99, (byte)0xa5);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  74, (byte)0xe2, (byte)0x99, (byte)0xa3);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  75, (byte)0xe2, (byte)0x99, (byte)0xa0);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  76, (byte)0xe2, (byte)0x9b, (byte)0x8b);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  77, (byte)0xe2, (byte)0xa8, (byte)0x80);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  78, (byte)0xe2, (byte)0x80, (byte)0xBC);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  79, (byte)0xe2, (byte)0x81, (byte)0x89);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  80, (byte)0xe2, (byte)0x9b, (byte)0x85);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  81, (byte)0xe2, (byte)0x98, (byte)0x94);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  82, (byte)0xe2, (byte)0x9b, (byte)0x86);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  83, (byte)0xe2, (byte)0x98, (byte)0x83);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  84, (byte)0xe2, (byte)0x9b, (byte)0x87);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  85, (byte)0xe2, (byte)0x9a, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  86, (byte)0xe2, (byte)0x9b, (byte)0x88);
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  88, (byte)0xe2, (byte)0x9a, (byte)0x9e);
        // Written only when disable9389 is false. The static block above adds one to the length in
        // that case too, so the count check still passes.
        if (!disable9389) {
            ariTables[ii++] = new ARIBTable((byte)  93, (byte)  89, (byte)0xe2, (byte)0x9a, (byte)0x9f);
        }
        ariTables[ii++] = new ARIBTable((byte)  93, (byte)  90, (byte)0xe2, (byte)0x99, (byte)0xac);
        // The last row accepted by has_ku. Its entries run to the end of the table.
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   1, (byte)0xe2, (byte)0x85, (byte)0xA0);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   2, (byte)0xe2, (byte)0x85, (byte)0xA1);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   3, (byte)0xe2, (byte)0x85, (byte)0xA2);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   4, (byte)0xe2, (byte)0x85, (byte)0xA3);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   5, (byte)0xe2, (byte)0x85, (byte)0xA4);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   6, (byte)0xe2, (byte)0x85, (byte)0xA5);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   7, (byte)0xe2, (byte)0x85, (byte)0xA6);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   8, (byte)0xe2, (byte)0x85, (byte)0xA7);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)   9, (byte)0xe2, (byte)0x85, (byte)0xA8);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  10, (byte)0xe2, (byte)0x85, (byte)0xA9);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  11, (byte)0xe2, (byte)0x85, (byte)0xAA);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  12, (byte)0xe2, (byte)0x85, (byte)0xAB);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  13, (byte)0xe2, (byte)0x91, (byte)0xb0);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  14, (byte)0xe2, (byte)0x91, (byte)0xb1);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  15, (byte)0xe2, (byte)0x91, (byte)0xb2);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  16, (byte)0xe2, (byte)0x91, (byte)0xb3);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  17, (byte)0xe2, (byte)0x91, (byte)0xb4);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  18, (byte)0xe2, (byte)0x91, (byte)0xb5);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  19, (byte)0xe2, (byte)0x91, (byte)0xb6);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  20, (byte)0xe2, (byte)0x91, (byte)0xb7);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  21, (byte)0xe2, (byte)0x91, (byte)0xb8);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  22, (byte)0xe2, (byte)0x91, (byte)0xb9);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  23, (byte)0xe2, (byte)0x91, (byte)0xba);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  24, (byte)0xe2, (byte)0x91, (byte)0xbb);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  25, (byte)0xe2, (byte)0x91, (byte)0xbc);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  26, (byte)0xe2, (byte)0x91, (byte)0xbd);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  27, (byte)0xe2, (byte)0x91, (byte)0xbe);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  28, (byte)0xe2, (byte)0x91, (byte)0xbf);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  29, (byte)0xe3, (byte)0x89, (byte)0x91);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  30, (byte)0xe3, (byte)0x89, (byte)0x92);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  31, (byte)0xe3, (byte)0x89, (byte)0x93);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  32, (byte)0xe3, (byte)0x89, (byte)0x94);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  33, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa1, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  34, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa2, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  35, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa3, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  36, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa4, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  37, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa5, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  38, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa6, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  39, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa7, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  40, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa8, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  41, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xa9, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  42, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xaa, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  43, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xab, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  44, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xac, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  45, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xad, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  46, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xae, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  47, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xaf, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  48, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb0, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  49, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb1, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  50, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb2, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  51, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb3, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  52, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb4, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  53, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb5, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  54, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb6, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  55, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb7, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  56, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb8, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  57, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xb9, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  58, (byte)'(', (byte)0xef, (byte)0xbc, (byte)0xba, (byte)')');
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  59, (byte)0xe3, (byte)0x89, (byte)0x95);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  60, (byte)0xe3, (byte)0x89, (byte)0x96);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  61, (byte)0xe3, (byte)0x89, (byte)0x97);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  62, (byte)0xe3, (byte)0x89, (byte)0x98);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  63, (byte)0xe3, (byte)0x89, (byte)0x99);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  64, (byte)0xe3, (byte)0x89, (byte)0x9a);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  65, (byte)0xe2, (byte)0x91, (byte)0xa0);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  66, (byte)0xe2, (byte)0x91, (byte)0xa1);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  67, (byte)0xe2, (byte)0x91, (byte)0xa2);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  68, (byte)0xe2, (byte)0x91, (byte)0xa3);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  69, (byte)0xe2, (byte)0x91, (byte)0xa4);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  70, (byte)0xe2, (byte)0x91, (byte)0xa5);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  71, (byte)0xe2, (byte)0x91, (byte)0xa6);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  72, (byte)0xe2, (byte)0x91, (byte)0xa7);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  73, (byte)0xe2, (byte)0x91, (byte)0xa8);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  74, (byte)0xe2, (byte)0x91, (byte)0xa9);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  75, (byte)0xe2, (byte)0x91, (byte)0xaa);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  76, (byte)0xe2, (byte)0x91, (byte)0xab);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  77, (byte)0xe2, (byte)0x91, (byte)0xac);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  78, (byte)0xe2, (byte)0x91, (byte)0xad);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  79, (byte)0xe2, (byte)0x91, (byte)0xae);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  80, (byte)0xe2, (byte)0x91, (byte)0xaf);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  81, (byte)0xe2, (byte)0x9d, (byte)0xb6);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  82, (byte)0xe2, (byte)0x9d, (byte)0xb7);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  83, (byte)0xe2, (byte)0x9d, (byte)0xb8);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  84, (byte)0xe2, (byte)0x9d, (byte)0xb9);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  85, (byte)0xe2, (byte)0x9d, (byte)0xba);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  86, (byte)0xe2, (byte)0x9d, (byte)0xbb);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  87, (byte)0xe2, (byte)0x9d, (byte)0xbc);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  88, (byte)0xe2, (byte)0x9d, (byte)0xbd);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  89, (byte)0xe2, (byte)0x9d, (byte)0xbe);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  90, (byte)0xe2, (byte)0x9d, (byte)0xbf);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  91, (byte)0xe2, (byte)0x93, (byte)0xab);
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  92, (byte)0xe2, (byte)0x93, (byte)0xac);
        // The final entry. ii must now equal ARIBTable_length.
        ariTables[ii++] = new ARIBTable((byte)  94, (byte)  93, (byte)0xe3, (byte)0x89, (byte)0x9b);

        // Only logs a count mismatch. A shortfall leaves null slots that the lookup loop in
        // replace dereferences, and an excess has already thrown before this point.
        if (ii != ARIBTable_length) {
            Log.e("ARIBString", "initialization failure");
        }

        // Dumps every entry to the log in constructor-call form, with each replacement re-encoded
        // to bytes. It runs only when debug is true.
        if (debug) {
            for (ii = 0; ii < ARIBTable_length; ii++) {
                try {
                    // Each stored replacement is decoded as UTF-8 so it can be re-encoded below.
                    String r = new String(ariTables[ii].alt_utf8, 0, ariTables[ii].alt_utf8.length, "UTF-8");
                    // getBytes with no argument uses the platform default charset, so the dumped
                    // bytes match the table only where that default is UTF-8.
                    byte[] b = r.getBytes();
                    String d = new String();
                    for (int k = 0; k < b.length; k++) {
                        // %1$2x pads to width two with spaces, not zeros. For example, a byte 0x05
                        // prints as ", 0x 5", and a negative byte prints as its unsigned value,
                        // such as 0xe2.
                        d = d + String.format(", 0x%1$2x", b[k]);
                    }
                    // The dumped line has the form of a table constructor call, for example new
                    // ARIBTable(1, 33, 0x.., ...);, built from the entry's ku, ten and bytes.
                    Log.i("ARIBString", "new ARIBTable("
                            + ariTables[ii].ku + ", "
                            + ariTables[ii].ten
                            + d + ");");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the table replacement for the two bytes at offset and offset+1. The caller must
     * make sure both indexes exist. The result is the entry's own array, or null when the row is
     * not accepted by has_ku or no entry matches.
     */
    private static byte[] replace(byte[] arib, int offset) {
        byte[] utf = null;
        // Masking with 0x7f makes high-bit and 7-bit forms map to the same number. Bytes 0x80 to
        // 0x9f give negative values, which has_ku rejects.
        byte ku = (byte) ((arib[offset+0] & 0x7f) - 0x20);
        byte ten = (byte) ((arib[offset+1] & 0x7f) - 0x20);
        // Skips the scan for rows that have no entries at all. This is the common case for
        // ordinary text pairs.
        if (!has_ku(ku)) {
            return utf;
        }
        int r = 0;
        // A linear scan over every entry. It stops at the first match, so with 552 entries a miss
        // in an accepted row costs a full pass.
        for (int ii = 0; ii < ARIBTable_length; ii++) {
            if (ku == ariTables[ii].ku && ten == ariTables[ii].ten) {
                r = ii;
                // Returns the shared array, not a copy. Callers only read it through
                // System.arraycopy.
                utf = ariTables[r].alt_utf8;
                break;
            }
        }
        return utf;
    }

    /**
     * Copies all of src into dst starting at offset. dst must not be null, because the length
     * check before the try reads dst.length.
     */
    private static void copy_from_to(byte[] src, byte[] dst, int offset) {
        // Only a diagnostic log. The bounds failure itself surfaces from arraycopy below.
        if (src.length + offset > dst.length) {
            Log.e("ARIBString", "copy_from_to src[" + src.length + "] -> dst[" + offset + "/" + dst.length + "]");
        }
        try {
            // On bad bounds, arraycopy throws before it changes dst. The exception is caught and
            // printed, so those bytes are left as they were in dst. The caller still advances its
            // position by src.length.
            System.arraycopy(src, 0, dst, offset, src.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the single EUC-JP pair at arib[offset2] to UTF-8 and writes it at utf[offset]. It
     * returns the number of UTF-8 bytes produced. With utf null nothing is written, but the same
     * length is returned, which is what the sizing pass relies on.
     */
    static int to_utf8_from_e2(byte[] utf, int offset, byte[] arib, int offset2) {
        // Always exactly two bytes, because replace only calls this for a high-bit byte that has a
        // following byte within the range.
        String r = eucToUtf(arib, offset2, 2);
        int len = 0;
        if (r != null) {
            try {
                // The byte count depends on the decoded characters. It is measured from the actual
                // encoding and not assumed from the input width.
                byte[] b = r.getBytes("UTF-8");
                // Null during the sizing pass, in which only the length is needed.
                if (utf != null) {
                    copy_from_to(b, utf, offset);
                }
                // A failed decode or encode adds zero bytes. Both passes get the same zero, so
                // their totals still agree.
                len += b.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return len;
    }

    // Returns the UTF-8 length when any table replacement occurred, else 0.
    // With utf8 == null only the length is computed.
    private static int replace(byte[] arib, int offset, int count, byte[] utf8) {
        // Output position and running length. In the filling pass it is the next index to write in
        // utf8. After the loop it is the total UTF-8 length.
        int r = 0;

        // Set only when a table entry or a missingChar substitute is used. If it stays false, the
        // caller decodes the whole range in one call instead.
        boolean changed = false;

        // Both passes must take exactly the same branches for the same input. Otherwise the length
        // from the sizing pass would not fit the bytes written in the filling pass.
        for (int ii = offset; ii < offset + count; ii++) {
            // A pair starts at any byte with its high bit set, whatever the second byte is. A
            // high-bit byte in the last position of the range has no partner, so it falls to the
            // single-byte branch and is copied unchanged.
            if ((arib[ii] & 0x80) != 0 && ii + 1 < offset + count) {
                // Worked example: for 0x41 0xa1 0xc1, the 'A' is copied as one byte, the pair maps
                // to ku 1 / ten 33 with three bytes, so r ends at 4 and changed is true.
                byte[] alt = replace(arib, ii);
                if (alt != null) {
                    changed = true;
                    // Skipped in the sizing pass, but r still grows by the same amount there so
                    // both passes end on the same total.
                    if (utf8 != null) {
                        copy_from_to(alt, utf8, r);
                    }
                    // The output advances by the replacement's own length, from 2 to 7 bytes in
                    // the table, not by the two input bytes.
                    r += alt.length;
                } else {
                    byte[] subst = null;
                    // With missingChar at 0 no case matches, subst stays null, and control goes to
                    // the EUC-JP branch below.
                    switch (missingChar) {
                    case 1:
                        subst = spaceChar;
                        break;
                    case 2:
                        subst = whiteSquare;
                        break;
                    case 3:
                        subst = blackSquare;
                        break;
                    }
                    // A substitute also counts as a change. With missingChar set, any unmatched
                    // pair switches the whole conversion to the per-pair path.
                    if (subst != null) {
                        changed = true;
                        copy_from_to(subst, utf8, r);
                        r += subst.length;
                    } else {
                        // Unmatched pairs are decoded one pair at a time through EUC-JP. Their
                        // length comes back the same way in both passes.
                        r += to_utf8_from_e2(utf8, r, arib, ii);
                    }
                }
                // Skips the second byte of the pair, since the loop's own increment moves past
                // only the first.
                ii += 1;
            } else {
                if (utf8 != null) {
                    // Single bytes, both 7-bit and an unpaired trailing high-bit byte, are copied
                    // without conversion.
                    utf8[r] = arib[ii];
                }
                r += 1;
            }
        }

        // A zero result means no table hit, and also covers an empty range. The caller uses 0 as
        // the signal to take the plain EUC-JP path.
        if (!changed) {
            r = 0;
        }
        return r;
    }

    // arrows marking a line continuation, stripped from decoded text
    private static final byte[] arrow1 = { (byte)0xe2, (byte)0x87, (byte)0x92 };
    /**
     * The two arrow strings are built once at class load, so aribToUtf only compares Strings and
     * never re-decodes bytes per call.
     */
    private static final byte[] arrow2 = { (byte)0xe2, (byte)0x86, (byte)0x92 };
    /**
     * Every byte of these sequences has its high bit set, so the decoded strings contain no ASCII
     * regex metacharacters. That lets replaceAll in aribToUtf match them literally.
     */
    private static final String lineContinuationArrow1 = utf8String(arrow1);
    private static final String lineContinuationArrow2 = utf8String(arrow2);

    /**
     * Decodes bytes as UTF-8. It returns null only if the charset is reported unsupported, which
     * is caught here.
     */
    private static String utf8String(byte[] utf8) {
        String sb = null;
        try {
            sb = new String(utf8, 0, utf8.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * The two-pass core of aribToUtf. The sizing pass decides the path, and the filling pass
     * builds the UTF-8 bytes. Any exception thrown here propagates to aribToUtf, which catches it.
     */
    private static String aribToUtf_(byte[] arib, int arib_offset, int arib_count) {
        String result = null;

        // A sizing pass with no buffer: it returns the exact UTF-8 length, or 0 when nothing
        // needed table substitution.
        int len_utf8 = replace(arib, arib_offset, arib_count, null);
        // No substitution was needed, so the range is decoded in one EUC-JP call. An empty range
        // decodes to an empty String.
        if (len_utf8 == 0) {
            result = arrayToString(arib, arib_offset, arib_count);
        } else {
            // Sized exactly from the first pass, so the filling pass writes every byte and leaves
            // no unused tail.
            byte[] u = new byte[len_utf8];
            // A mismatch would mean the two passes took different branches. It is only logged, and
            // the decoded buffer is still returned.
            if (replace(arib, arib_offset, arib_count, u) != len_utf8) {
                Log.e("ARIBString", "replace() mismatch");
            }
            // The buffer holds table bytes, per-pair EUC-JP conversions and copied single bytes,
            // all read back as one UTF-8 sequence.
            result = utf8String(u);
        }
        return result;
    }

    /**
     * Formats count bytes from offset as space-separated two-digit hex. For example, {0x41, 0xa1}
     * gives " 0x41 0xa1", with negative bytes shown unsigned. Used only for debug logging.
     */
    private static String hexString(byte[] b, int offset, int count) {
        String d = new String();
        for (int ii = 0; ii < count; ii++) {
            // Appends to a String on each pass, so cost grows with the square of count. It only
            // runs under the debug flag.
            d = d + " " + String.format("0x%02x", b[offset + ii]);
        }
        return d;
    }

    /**
     * Public entry point: converts arib_count bytes from arib_offset, then strips
     * line-continuation arrows. Returns null when arib is null or when any exception is thrown
     * during conversion.
     */
    public static String aribToUtf(byte[] arib, int arib_offset, int arib_count) {
        // A diagnostic scan only. Bracket bytes are logged, but the input is left unchanged and
        // conversion goes on.
        for (int ii = 0; ii < arib_count; ii++) {
            if (arib[ii + arib_offset] == '[' || arib[ii + arib_offset] == ']') {
                Log.e("ARIBString", "Huh?");
            }
        }

        String result = null;
        // A conversion failure, such as an out-of-range slice, is caught and printed, and result
        // stays null.
        if (arib != null) {
            try {
                // From here on, result is the converted text, or null when conversion failed.
                result = aribToUtf_(arib, arib_offset, arib_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Post-processing is skipped for a null result, so callers must handle null.
        if (result != null) {
            // Logs the text along with the input and output bytes in hex for comparison. It runs
            // only when debug is true.
            if (debug) {
                Log.i("ARIBString", "aribToUtf: " + result);
                Log.i("ARIBString", "aribToUtf: [in]" + hexString(arib, arib_offset, arib_count));
                try {
                    byte[] u = result.getBytes("UTF-8");
                    Log.i("ARIBString", "aribToUtf: [out]" + hexString(u, 0, u.length));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The check looks only at the end of the String, but replaceAll then removes every
            // occurrence of that arrow. Only one of the two arrows is handled, with the first
            // taking priority.
            if (result.endsWith(lineContinuationArrow1)) {
                // The pattern is treated as a regex, which is safe here because the arrow strings
                // contain no ASCII.
                result = result.replaceAll(lineContinuationArrow1, "");
            } else if (result.endsWith(lineContinuationArrow2)) {
                // Reached only when the text does not end with the first arrow. Occurrences of the
                // first arrow elsewhere are then left in place.
                result = result.replaceAll(lineContinuationArrow2, "");
            }
        }
        return result;
    }

    /**
     * Converts the whole array. arib must not be null, since arib.length is read before the null
     * check in the three-argument form.
     */
    public static String aribToUtf(byte[] arib) {
        return aribToUtf(arib, 0, arib.length);
    }
}
