/*
 * Computes the MD5 digest of a string's bytes and returns it as 32 lowercase hex characters. hash
 * resets the state with init and feeds the bytes to update, which buffers partial 64-byte blocks
 * and calls transform on each full one. finish then appends padding and the bit length and encodes
 * the four chaining words into digest. Words are held in long fields, but only their low 32 bits
 * reach the output. One instance is shared through getInstance, and every hash call overwrites its
 * state, count, buffer, digest and result fields.
 */
package unnamed;

/*
 * MD5ハッシュを計算し、16進文字列で返す
 */
public class Md5Hasher {
    // ////////////////////////////////////定数群
    private static final byte[] PADDING = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0 };

    /**
     * Sole instance; the constructor is private, so getInstance is the only way to obtain a
     * hasher.
     */
    private static final Md5Hasher me = new Md5Hasher();

    // ////////////////////////////////////フィールド群
    private long[] state;
    /**
     * Message length in bits, low word first; update adds 8 per input byte, and the byte position
     * inside the current block is derived from it.
     */
    private long[] count;
    /**
     * Holds the bytes of a not-yet-full block between update calls.
     */
    private byte[] buffer;
    /**
     * Filled by finish with the 16 little-endian bytes of state.
     */
    private byte[] digest;
    private String result;

    // ///////////////////////////////////処理群
    private Md5Hasher() {
        this.state = new long[4];
        this.count = new long[2];
        this.buffer = new byte[64];
        this.digest = new byte[16];
        // init also runs at the start of every hash, so this call only gives the new object a
        // valid starting state.
        this.init();
    }

    public String hash(String inbuf) {
        this.init();
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // where the default differs.
        byte[] bytes = inbuf.getBytes();
        int inputLen = bytes.length;
        this.update(bytes, inputLen);
        this.finish();
        // Each of the 16 digest bytes becomes two hex chars, giving a 32-char string.
        result = "";
        for (int i = 0; i < 16; i++) {
            result += this.toHex(this.digest[i]);
        }
        return result;
    }

    public String hashPrefix(String inbuf) {
        String result = hash(inbuf);
        // Keeps the first 8 hex chars, which are the first 4 digest bytes.
        return result.substring(0, 8);
    }

    public static Md5Hasher getInstance() {
        return me;
    }

    private void init() {
        // Clearing count matters because update derives the buffered position from it; a stale
        // count would misplace the next message's bytes.
        this.count[0] = this.count[1] = 0;
        this.state[0] = 0x67452301l;
        this.state[1] = 0xefcdab89l;
        this.state[2] = 0x98badcfel;
        this.state[3] = 0x10325476l;
    }

    private long funcF(long x, long y, long z) {
        // Bitwise choose: where x has a 1 take y, else z; XOR with all ones acts as a 64-bit NOT.
        return (x & y) | ((0xFFFFFFFFFFFFFFFFL ^ x) & z);
    }

    private long funcG(long x, long y, long z) {
        // Same choose with z as the selector: bits of x where z is 1, bits of y where z is 0.
        return (x & z) | ((0xFFFFFFFFFFFFFFFFL ^ z) & y);
    }

    private long funcH(long x, long y, long z) {
        return (x ^ y ^ z);
    }

    private long funcI(long x, long y, long z) {
        // Computes y XOR (x OR NOT z); the upper 32 bits fill with junk, but the int casts and
        // encodeLongs drop them.
        return ((0xFFFFFFFFFFFFFFFFL ^ z) | x) ^ y;
    }

    /*
     * a=b+((a+(f(b,c,d)+x+ac)) <<< s).
     */
    private long stepF(long va, long vb, long vc, long vd, long x, long shift,
            long ac) {
        long sum = va + (funcF(vb, vc, vd) + x + ac);
        // Rotates left within 32 bits by working on int casts; the int result is sign-extended
        // into the long, which leaves the low 32 bits correct. stepG, stepH and stepI repeat this
        // pattern with their own function.
        sum = ((int) sum) << ((int) shift) | ((int) sum) >>> ((int) (32 - shift));
        return vb + sum;
    }

    private long stepG(long va, long vb, long vc, long vd, long x, long shift,
            long ac) {
        long sum = va + (funcG(vb, vc, vd) + x + ac);
        sum = ((int) sum) << ((int) shift) | ((int) sum) >>> ((int) (32 - shift));
        return vb + sum;
    }

    private long stepH(long va, long vb, long vc, long vd, long x, long shift,
            long ac) {
        long sum = va + (funcH(vb, vc, vd) + x + ac);
        sum = ((int) sum) << ((int) shift) | ((int) sum) >>> ((int) (32 - shift));
        return vb + sum;
    }

    private long stepI(long va, long vb, long vc, long vd, long x, long shift,
            long ac) {
        long sum = va + (funcI(vb, vc, vd) + x + ac);
        sum = ((int) sum) << ((int) shift) | ((int) sum) >>> ((int) (32 - shift));
        return vb + sum;
    }

    private void update(byte[] inbuf, int inputLen) {
        int i, index, partLen;
        byte[] block = new byte[64];
        // Number of bytes already waiting in buffer: the bit count divided by 8, modulo 64.
        index = (int) (this.count[0] >>> 3) & 63;

        // Adds the new bits to the low word and carries into the high word when the sum ends below
        // the amount added; the next line adds the bits that a 32-bit shift of inputLen would push
        // out.
        if ((this.count[0] += inputLen << 3) < (inputLen << 3))
            this.count[1]++;
        this.count[1] += (inputLen >>> 29);
        partLen = 64 - index;
        // Example: with 10 bytes buffered and 100 new ones, partLen is 54. Those 54 complete the
        // buffer and are transformed. The loop runs no full block, since 54+63 is not below 100,
        // and the last 46 bytes land at the start of buffer.
        if (inputLen >= partLen) {
            copyBytes(this.buffer, inbuf, index, 0, partLen);
            this.transform(this.buffer);
            for (i = partLen; (i + 63) < inputLen; i += 64) {
                copyBytes(block, inbuf, 0, i, 64);
                this.transform(block);
            }
            index = 0;
        } else {
            // The input is too short to complete a block, so all of it is appended after the
            // buffered bytes.
            i = 0;
        }
        copyBytes(this.buffer, inbuf, index, i, inputLen - i);
    }

    private void finish() {
        byte[] bits = new byte[8];
        int index, padLen;
        // The length is encoded before padding because the padding update calls raise count.
        encodeLongs(bits, this.count, 8);
        index = (int) (this.count[0] >>> 3) & 0x3f;
        // Pads so the buffered length becomes 56 mod 64, leaving 8 bytes for the length. A 3-byte
        // message gets 53 pad bytes; with 60 bytes buffered, 60 pad bytes make 120, one full block
        // plus 56.
        padLen = (index < 56) ? (56 - index) : (120 - index);
        // PADDING starts with -128, the byte 0x80, followed by zeros; its 64 bytes cover the
        // largest padLen, which is 64 when 56 bytes are buffered.
        this.update(PADDING, padLen);
        // These 8 bytes complete the final block, so transform has run on all data before state is
        // encoded.
        this.update(bits, 8);
        encodeLongs(this.digest, this.state, 16);
    }

    private void copyBytes(byte[] output, byte[] input, int outpos, int inpos,
            int len) {
        for (int i = 0; i < len; i++) {
            output[outpos + i] = input[inpos + i];
        }
    }

    /**
     * Mixes one 64-byte block into state. It decodes 16 little-endian words, then runs four rounds
     * of 16 steps, each round with its own function, word order and shift amounts, then adds the
     * results to the previous chaining words.
     */
    private void transform(byte[] block) {
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];
        long[] x = new long[16];
        decodeBytes(x, block, 64);

        /* Round 1 */
        a = stepF(a, b, c, d, x[0], 7, 0xd76aa478L); /* 1 */
        d = stepF(d, a, b, c, x[1], 12, 0xe8c7b756L); /* 2 */
        c = stepF(c, d, a, b, x[2], 17, 0x242070dbl); /* 3 */
        b = stepF(b, c, d, a, x[3], 22, 0xc1bdceeel); /* 4 */
        a = stepF(a, b, c, d, x[4], 7, 0xf57c0fafL); /* 5 */
        d = stepF(d, a, b, c, x[5], 12, 0x4787c62a); /* 6 */
        c = stepF(c, d, a, b, x[6], 17, 0xa8304613l); /* 7 */
        b = stepF(b, c, d, a, x[7], 22, 0xfd469501l); /* 8 */
        a = stepF(a, b, c, d, x[8], 7, 0x698098d8); /* 9 */
        d = stepF(d, a, b, c, x[9], 12, 0x8b44f7afl); /* 10 */
        c = stepF(c, d, a, b, x[10], 17, 0xffff5bb1l); /* 11 */
        b = stepF(b, c, d, a, x[11], 22, 0x895cd7bel); /* 12 */
        a = stepF(a, b, c, d, x[12], 7, 0x6b901122); /* 13 */
        d = stepF(d, a, b, c, x[13], 12, 0xfd987193l); /* 14 */
        c = stepF(c, d, a, b, x[14], 17, 0xa679438el); /* 15 */
        b = stepF(b, c, d, a, x[15], 22, 0x49b40821); /* 16 */

        /* Round 2 */
        a = stepG(a, b, c, d, x[1], 5, 0xf61e2562L); /* 17 */
        d = stepG(d, a, b, c, x[6], 9, 0xc040b340L); /* 18 */
        c = stepG(c, d, a, b, x[11], 14, 0x265e5a51); /* 19 */
        b = stepG(b, c, d, a, x[0], 20, 0xe9b6c7aal); /* 20 */
        a = stepG(a, b, c, d, x[5], 5, 0xd62f105dL); /* 21 */
        d = stepG(d, a, b, c, x[10], 9, 0x2441453); /* 22 */
        c = stepG(c, d, a, b, x[15], 14, 0xd8a1e681l); /* 23 */
        b = stepG(b, c, d, a, x[4], 20, 0xe7d3fbc8l); /* 24 */
        a = stepG(a, b, c, d, x[9], 5, 0x21e1cde6); /* 25 */
        d = stepG(d, a, b, c, x[14], 9, 0xc33707d6l); /* 26 */
        c = stepG(c, d, a, b, x[3], 14, 0xf4d50d87l); /* 27 */
        b = stepG(b, c, d, a, x[8], 20, 0x455a14edl); /* 28 */
        a = stepG(a, b, c, d, x[13], 5, 0xa9e3e905l); /* 29 */
        d = stepG(d, a, b, c, x[2], 9, 0xfcefa3f8l); /* 30 */
        c = stepG(c, d, a, b, x[7], 14, 0x676f02d9); /* 31 */
        b = stepG(b, c, d, a, x[12], 20, 0x8d2a4c8al); /* 32 */

        /* Round 3 */
        a = stepH(a, b, c, d, x[5], 4, 0xfffa3942L); /* 33 */
        d = stepH(d, a, b, c, x[8], 11, 0x8771f681l); /* 34 */
        c = stepH(c, d, a, b, x[11], 16, 0x6d9d6122); /* 35 */
        b = stepH(b, c, d, a, x[14], 23, 0xfde5380cl); /* 36 */
        a = stepH(a, b, c, d, x[1], 4, 0xa4beea44l); /* 37 */
        d = stepH(d, a, b, c, x[4], 11, 0x4bdecfa9); /* 38 */
        c = stepH(c, d, a, b, x[7], 16, 0xf6bb4b60l); /* 39 */
        b = stepH(b, c, d, a, x[10], 23, 0xbebfbc70l); /* 40 */
        a = stepH(a, b, c, d, x[13], 4, 0x289b7ec6); /* 41 */
        d = stepH(d, a, b, c, x[0], 11, 0xeaa127fal); /* 42 */
        c = stepH(c, d, a, b, x[3], 16, 0xd4ef3085l); /* 43 */
        b = stepH(b, c, d, a, x[6], 23, 0x4881d05); /* 44 */
        a = stepH(a, b, c, d, x[9], 4, 0xd9d4d039l); /* 45 */
        d = stepH(d, a, b, c, x[12], 11, 0xe6db99e5l); /* 46 */
        c = stepH(c, d, a, b, x[15], 16, 0x1fa27cf8); /* 47 */
        b = stepH(b, c, d, a, x[2], 23, 0xc4ac5665l); /* 48 */

        /* Round 4 */
        a = stepI(a, b, c, d, x[0], 6, 0xf4292244l); /* 49 */
        d = stepI(d, a, b, c, x[7], 10, 0x432aff97l); /* 50 */
        c = stepI(c, d, a, b, x[14], 15, 0xab9423a7l); /* 51 */
        b = stepI(b, c, d, a, x[5], 21, 0xfc93a039l); /* 52 */
        a = stepI(a, b, c, d, x[12], 6, 0x655b59c3); /* 53 */
        d = stepI(d, a, b, c, x[3], 10, 0x8f0ccc92l); /* 54 */
        c = stepI(c, d, a, b, x[10], 15, 0xffeff47dl); /* 55 */
        b = stepI(b, c, d, a, x[1], 21, 0x85845dd1l); /* 56 */
        a = stepI(a, b, c, d, x[8], 6, 0x6fa87e4f); /* 57 */
        d = stepI(d, a, b, c, x[15], 10, 0xfe2ce6e0l); /* 58 */
        c = stepI(c, d, a, b, x[6], 15, 0xa3014314l); /* 59 */
        b = stepI(b, c, d, a, x[13], 21, 0x4e0811a1l); /* 60 */
        a = stepI(a, b, c, d, x[4], 6, 0xf7537e82l); /* 61 */
        d = stepI(d, a, b, c, x[11], 10, 0xbd3af235L); /* 62 */
        c = stepI(c, d, a, b, x[2], 15, 0x2ad7d2bbl); /* 63 */
        b = stepI(b, c, d, a, x[9], 21, 0xeb86d391l); /* 64 */
        // Adding to state rather than replacing it chains this block onto all previous ones.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
    }

    /**
     * Writes each long's low 32 bits as 4 little-endian bytes; len is the output byte count, so 16
     * consumes 4 words and 8 consumes 2.
     */
    private void encodeLongs(byte[] output, long[] input, int len) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4) {
            output[j] = (byte) (input[i] & 255l);
            output[j + 1] = (byte) ((input[i] >>> 8) & 255);
            output[j + 2] = (byte) ((input[i] >>> 16) & 255);
            output[j + 3] = (byte) ((input[i] >>> 24) & 255);
        }
    }

    /**
     * Inverse of encodeLongs: each 4 bytes become one nonnegative word, with the first byte least
     * significant.
     */
    private void decodeBytes(long[] output, byte[] input, int len) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4)
            output[i] = (toUnsigned(input[j]))
                    | (toUnsigned(input[j + 1]) << 8)
                    | (toUnsigned(input[j + 2]) << 16)
                    | (toUnsigned(input[j + 3]) << 24);
    }

    /**
     * Maps negative bytes to 128..255, e.g. -1 becomes 255, so that shifting bytes in decodeBytes
     * does not sign-extend.
     */
    public static long toUnsigned(byte b) {
        return (b < 0) ? (long) (b & 0xFF) : (long) b;
    }

    /**
     * Returns two lowercase hex digits, high nibble first; e.g. -1 gives "ff", because masking
     * with 0xF drops the sign-extended bits left by the shift.
     */
    public static String toHex(byte ib) {
        char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f' };
        char[] ob = new char[2];
        ob[0] = Digit[(ib >>> 4) & 0xF];
        ob[1] = Digit[ib & 0xF];
        return new String(ob);
    }
}
