/*
 * Turns a 64-bit key into a string taken from a packed table of masked characters. The key's low
 * half is hashed and passed through mix to form a state. The key's high half, combined with mix
 * output, picks a start position. The table character at that position, folded into the state,
 * gives the length, and each following character is unmasked with the next mix output. Positions
 * are split into an array index and an offset by 8191, so the table can span several strings.
 */
package codec;

public abstract class StringDecoder {
    /**
     * Each entry is a length character followed by its masked characters, addressed by array index
     * d and offset m.
     */
    public static final String[] encodedStrings =
            {"\ue224\u09e1\u85aa\u75e3\u8dab\u7fef\ue22b\u09d7\u85b1\u75e7\u8db0\u7fac\u8583\u75e5\u8da7\u7fef\u85b6\ue20c\u09c6\u85bb\u75ec\u8da3\u7fec\u85ab\u75e1\u8de2\u7fc8\u85b1\u75ee\u8da3\u7fef\u85a6\u75ad\u8df1\u7fb3\u85ec\u75b2\u8de2\u7fa9\u85b1\u75eb\u8db6\u7fe4\u85b1\u75f6\u8dab\u7fef\u85a5\u75b0\u8df2\u7fb3\u85f2\u75c2\u8da5\u7fec\u85a3\u75eb\u8dae\u7faf\u85a1\u75ed\u8daf\u7fa8\ue227\u09c3\u85a1\u75e1\u8da7\u7ff1\u85b6\ue231\u09e3\u85b2\u75f2\u8dae\u7fe8\u85a1\u75e3\u8db6\u7fe8\u85ad\u75ec\u8ded\u7feb\u85b1\u75ed\u8dac\ue22e\u09c3\u85a1\u75e1\u8da7\u7ff1\u85b6\u75af\u8d8e\u7fe0\u85ac\u75e5\u8db7\u7fe0\u85a5\u75e7\ue223\u09e7\u85ac\ue22c\u09e5\u85a7\u75f6\u8d94\u7fe0\u85ae\u75f7\u8da7\u7fa9\u85ec\u75ac\u8dec\u7fa8\ue23c\u09ea\u85b6\u75f6\u8db2\u7ff2\u85f8\u75ad\u8ded\u7fe0\u85b2\u75eb\u8dec\u7fe3\u85ab\u75e5\u8da6\u7fe0\u85b6\u75e3\u8da1\u7fed\u85ad\u75f7\u8da6\u7faf\u85ac\u75e7\u8db6\u7fae\ue23c\u09ea\u85b6\u75f6\u8db2\u7ff2\u85f8\u75ad\u8ded\u7fe0\u85b2\u75eb\u8dec\u7fe3\u85ab\u75e5\u8da6\u7fe0\u85b6\u75e3\u8da1\u7fed\u85ad\u75f7\u8da6\u7faf\u85ac\u75e7\u8db6\u7fae\ue23f\u09ea\u85b6\u75f6\u8db2\u7ff2\u85f8\u75ad\u8ded\u7fe0\u85b2\u75eb\u8dec\u7fee\u85b2\u75e7\u8dac\u7fac\u85af\u75e7\u8db6\u7fe4\u85ad\u75ac\u8da1\u7fee\u85af\u75ad\u8db4\u7fb0\u85ed\ue205\u09ea\u85b6\u75f6\u8db2\u7ff2\u85f8\u75ad\u8ded\u7fef\u85ad\u75ef\u8dab\u7fef\u85a3\u75f6\u8dab\u7fec\u85ec\u75ed\u8db2\u7fe4\u85ac\u75f1\u8db6\u7ff3\u85a7\u75e7\u8db6\u7fec\u85a3\u75f2\u8dec\u7fee\u85b0\u75e5\u8ded\ue23f\u09ea\u85b6\u75f6\u8db2\u7ff2\u85f8\u75ad\u8ded\u7fe0\u85b2\u75eb\u8dec\u7fee\u85b2\u75e7\u8dac\u7fac\u85af\u75e7\u8db6\u7fe4\u85ad\u75ac\u8da1\u7fee\u85af\u75ad\u8db4\u7fb0\u85ed\ue22a\u09e1\u85b0\u75e7\u8da3\u7ff5\u85a7\u75aa\u8dec\u7faf\u85ec\u75ab\ue205\u09ea\u85b6\u75f6\u8db2\u7ff2\u85f8\u75ad\u8ded\u7fef\u85ad\u75ef\u8dab\u7fef\u85a3\u75f6\u8dab\u7fec\u85ec\u75ed\u8db2\u7fe4\u85ac\u75f1\u8db6\u7ff3\u85a7\u75e7\u8db6\u7fec\u85a3\u75f2\u8dec\u7fee\u85b0\u75e5\u8ded\ue22a\u09e1\u85b0\u75e7\u8da3\u7ff5\u85a7\u75aa\u8dec\u7faf\u85ec\u75ab"};


    // Derives the start position and length of an entry from the key, then unmasks its characters.
    public static String decode(long necessaryString) {
        // The low 32 bits go through two xor-shift-multiply rounds, and the top 32 bits of the
        // product become the starting state.
        long k = 0xffffffffL & necessaryString;
        k = (k ^ (k >>> 33)) * 7109453100751455733L;
        k = (k ^ (k >>> 28)) * -3808689974395783757L;
        k = k >>> 32;
        k = mix(k);
        long initialMixVar = k;
        k = mix(k);
        // Start position: the key's high 32 bits, xored with bits 32-47 of the first mix result in
        // the low 16 bits and with bits 32-47 of the second mix result in the upper 16 bits.
        int i = (int) (necessaryString >>> 32 ^ (initialMixVar >>> 32) & 0x0000FFFF ^ k >>> 16 & 0xFFFF0000);
        k = mix(k);
        // For example, i = 9000 gives d = 1 and m = 809.
        int d = i / 8191;
        int m = i % 8191;
        k = k ^ ((long) encodedStrings[d].charAt(m) << 32);


        // The length is bits 32-47 of the state after the character at i is folded in, so it lies
        // in 0..65535; zero yields an empty string.
        int size = (int) (k >>> 32 & 0x0000FFFF);

        char[] resultArray = new char[size];

        // Each step advances the state with mix and xors in the next table character, so every
        // character depends on all earlier ones; the loop reads positions i+1 through i+size.
        for (int index = 0; index < size; index++) {
            int nextIndex = i + 1 + index;
            d = nextIndex / 8191;
            m = nextIndex % 8191;
            long mixResult = mix(k);
            long charMask = (long)encodedStrings[d].charAt(m) << 32;
            k = mixResult ^ charMask;


            long extractedChar = (k >>> 32) & 0x0000FFFF;
            resultArray[index] = (char) extractedChar;
        }

        return new String(resultArray);
    }

    // Scrambles the low 32 bits of the state into a new state value.
    public static long mix(long k) {
        // Only the input's low 32 bits matter: their two 16-bit halves, together with their sum
        // and xor, are shifted and recombined into the result.
        short i = (short) (k & 0xFFFF);
        short j = (short) ((k >>> 16) & 0xFFFF);
        short t = (short) (i + j);
        short x = (short) (j ^ i);
        short high = (short) (x >>> 22 | x << 10);
        short middle = (short) ((short) (t >>> 23 | t << 9) + i);
        short low = (short) ((short) ((short) (i << 13 | i >>> 19) ^ x) ^ x << 5);
        return (high | (long) middle << 16) << 16 | low;
    }
}
