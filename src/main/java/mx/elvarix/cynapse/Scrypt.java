/*
 * Derives a key from a password with scrypt. PBKDF2-HMAC-SHA256 expands password and salt into p
 * blocks of 128·r bytes, smix mixes each block in place through a table of n saved states, and a
 * final PBKDF2 pass with the same password takes the mixed bytes as salt to give dkLen bytes. smix
 * works on the blocks as little-endian 32-bit words, and each of its mixing steps is blockMix,
 * which runs salsa8 over 16-word chunks.
 */
package mx.elvarix.cynapse;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scrypt (RFC 7914) sobre PBKDF2-HMAC-SHA256, implementado con la primitiva
 * HMAC-SHA256 del sistema (Mac) y el bloque Salsa20/8.
 */
final class Scrypt {
    private Scrypt() {
    }

    /** scrypt → dkLen bytes, derivados con la sal indicada. */
    static byte[] derivar(byte[] pass, byte[] sal, int n, int r, int p, int dkLen) throws Exception {
        // n must be a power of two, at least 2, because smix picks table rows with the mask n - 1;
        // n = 1024 gives mask 1023 and rows 0..1023.
        if (n < 2 || (n & (n - 1)) != 0) throw new IllegalArgumentException("N debe ser potencia de 2");
        // With r = 8 and p = 1 this is 1024 bytes; block i starts at byte i·128·r.
        byte[] b = pbkdf2(pass, sal, p * 128 * r);
        // Scratch passed to smix as y; blockMix writes only its first 32·r words.
        int[] x = new int[r * 64];
        // n snapshots of 32·r words, reused and overwritten by every smix call; r = 8 and n =
        // 16384 need 4,194,304 ints, 16 MiB.
        int[] v = new int[r * 32 * n];
        // Blocks are mixed one after another, each written back in place into b before the final
        // pass reads all of b.
        for (int i = 0; i < p; i++) smix(b, i * 128 * r, r, n, v, x);
        return pbkdf2(pass, b, dkLen);
    }

    /** PBKDF2-HMAC-SHA256 de un solo pase: dkLen bytes. */
    static byte[] pbkdf2(byte[] pass, byte[] sal, int dkLen) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // SecretKeySpec throws on an empty key array, so an empty password is swapped for a
        // 64-byte array.
        mac.init(new SecretKeySpec(pass.length > 0 ? pass : new byte[64], "HmacSHA256"));
        byte[] dk = new byte[dkLen];
        byte[] bloque = new byte[4];
        // Block index i is appended big-endian after the salt and each HMAC gives 32 bytes, so
        // dkLen = 80 takes blocks 1, 2 and 3 and copies 32, 32 and 16 bytes; each block is a
        // single HMAC with no further iterations.
        for (int i = 1, off = 0; off < dkLen; i++) {
            bloque[0] = (byte) (i >>> 24);
            bloque[1] = (byte) (i >>> 16);
            bloque[2] = (byte) (i >>> 8);
            bloque[3] = (byte) i;
            // doFinal resets the Mac, so the salt has to be fed again for every block.
            mac.update(sal);
            byte[] u = mac.doFinal(bloque);
            int n = Math.min(u.length, dkLen - off);
            System.arraycopy(u, 0, dk, off, n);
            off += n;
        }
        return dk;
    }

    // ── RFC 7914 §4 ────────────────────────────────────────────────────────────
    private static void smix(byte[] b, int boff, int r, int n, int[] v, int[] y) {
        int m = r * 32;                       // palabras de 32 bits por bloque
        int[] x = new int[m];
        for (int i = 0; i < m; i++) {         // lee LE en palabras de 32 bits
            int o = boff + i * 4;
            x[i] = (b[o] & 0xff) | ((b[o + 1] & 0xff) << 8) | ((b[o + 2] & 0xff) << 16) | ((b[o + 3] & 0xff) << 24);
        }
        // First pass: each state is stored before it is mixed, so row i of v holds the state after
        // i mixes.
        for (int i = 0; i < n; i++) {
            System.arraycopy(x, 0, v, i * m, m);
            blockMix(x, r, y);
        }
        for (int i = 0; i < n; i++) {
            // The row comes from the first word of the last 64-byte sub-block, masked to 0..n-1;
            // with r = 8 that is word 240.
            int j = x[(2 * r - 1) * 16] & (n - 1);
            for (int k = 0; k < m; k++) x[k] ^= v[j * m + k];
            blockMix(x, r, y);
        }
        for (int i = 0; i < m; i++) {         // escribe LE
            int o = boff + i * 4;
            b[o] = (byte) x[i];
            b[o + 1] = (byte) (x[i] >>> 8);
            b[o + 2] = (byte) (x[i] >>> 16);
            b[o + 3] = (byte) (x[i] >>> 24);
        }
    }

    /**
     * The running state x starts as the last chunk; each of the 2r chunks is XORed into it, put
     * through salsa8 and stored in y. y goes back to b with even chunks in the first half and odd
     * ones in the second, so for r = 2 b becomes y0, y2, y1, y3.
     */
    private static void blockMix(int[] b, int r, int[] y) {
        int[] x = new int[16];
        System.arraycopy(b, (2 * r - 1) * 16, x, 0, 16);
        for (int i = 0; i < 2 * r; i++) {
            for (int k = 0; k < 16; k++) x[k] ^= b[i * 16 + k];
            salsa8(x);
            System.arraycopy(x, 0, y, i * 16, 16);
        }
        for (int i = 0; i < r; i++) System.arraycopy(y, 2 * i * 16, b, i * 16, 16);
        for (int i = 0; i < r; i++) System.arraycopy(y, (2 * i + 1) * 16, b, (r + i) * 16, 16);
    }

    /**
     * bits must be 1..31; callers only pass 7, 9, 13 and 18.
     */
    private static int rotl(int a, int bits) {
        return (a << bits) | (a >>> (32 - bits));
    }

    /** Salsa20/8 (ocho rondas), in-place sobre 16 palabras de 32 bits (RFC 7914). */
    private static void salsa8(int[] b) {
        // Rounds run on a copy so the input stays for the final add; each pass is a column round
        // then a row round, so four passes give eight rounds.
        int[] x = b.clone();
        for (int i = 8; i > 0; i -= 2) {
            x[4] ^= rotl(x[0] + x[12], 7); x[8] ^= rotl(x[4] + x[0], 9); x[12] ^= rotl(x[8] + x[4], 13); x[0] ^= rotl(x[12] + x[8], 18);
            x[9] ^= rotl(x[5] + x[1], 7); x[13] ^= rotl(x[9] + x[5], 9); x[1] ^= rotl(x[13] + x[9], 13); x[5] ^= rotl(x[1] + x[13], 18);
            x[14] ^= rotl(x[10] + x[6], 7); x[2] ^= rotl(x[14] + x[10], 9); x[6] ^= rotl(x[2] + x[14], 13); x[10] ^= rotl(x[6] + x[2], 18);
            x[3] ^= rotl(x[15] + x[11], 7); x[7] ^= rotl(x[3] + x[15], 9); x[11] ^= rotl(x[7] + x[3], 13); x[15] ^= rotl(x[11] + x[7], 18);
            x[1] ^= rotl(x[0] + x[3], 7); x[2] ^= rotl(x[1] + x[0], 9); x[3] ^= rotl(x[2] + x[1], 13); x[0] ^= rotl(x[3] + x[2], 18);
            x[6] ^= rotl(x[5] + x[4], 7); x[7] ^= rotl(x[6] + x[5], 9); x[4] ^= rotl(x[7] + x[6], 13); x[5] ^= rotl(x[4] + x[7], 18);
            x[11] ^= rotl(x[10] + x[9], 7); x[8] ^= rotl(x[11] + x[10], 9); x[9] ^= rotl(x[8] + x[11], 13); x[10] ^= rotl(x[9] + x[8], 18);
            x[12] ^= rotl(x[15] + x[14], 7); x[13] ^= rotl(x[12] + x[15], 9); x[14] ^= rotl(x[13] + x[12], 13); x[15] ^= rotl(x[14] + x[13], 18);
        }
        // The original words are added back, wrapping modulo 2^32.
        for (int i = 0; i < 16; i++) b[i] += x[i];
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
