/*
 * Derives a user's keys from email and password, encrypts and decrypts text with AES-GCM, builds
 * opaque HMAC identifiers, and fingerprints JSON. derivar salts Scrypt with the normalized email,
 * then splits the 32-byte master into a hex auth token and a raw encryption key using HMAC labels.
 * That encryption key is what rid, sellar and abrir take. huella serializes JSON with sorted keys
 * through canonico and hashes it with sha256, so equal content hashes equally regardless of key
 * order.
 */
package mx.elvarix.cynapse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class Llaves {

    private Llaves() {}

    /**
     * Holds derivar's two outputs: auth is 64 hex characters of HMAC-SHA256, and enc is the 32 raw
     * bytes used as the AES and HMAC key.
     */
    static final class Derivadas {
        final String auth;
        final byte[] enc;

        Derivadas(String auth, byte[] enc) {
            this.auth = auth;
            this.enc = enc;
        }
    }

    /** Trim + minúsculas. */
    static String normalizarCorreo(String correo) {
        // String.valueOf turns null into "null" instead of throwing, and Locale.ROOT keeps case
        // folding independent of the device locale.
        return String.valueOf(correo).trim().toLowerCase(Locale.ROOT);
    }

    /** Deriva auth_token (hex) y clave de cifrado desde contraseña + correo con scrypt. */
    static Derivadas derivar(String correo, String contrasena) throws Exception {
        byte[] salt = Scrypt.utf8("cynapse:" + normalizarCorreo(correo));
        // These cost numbers, the 32-byte length and the salt prefix fix every derived value, so
        // changing any of them makes earlier tokens and ciphertexts unmatchable.
        byte[] maestra = Scrypt.derivar(Scrypt.utf8(contrasena), salt,
                32768, 8, 1, 32);
        // The distinct labels "auth" and "enc" produce two different outputs from the same master.
        String auth = hex(hmac(maestra, Scrypt.utf8("auth")));
        byte[] enc = hmac(maestra, Scrypt.utf8("enc"));
        return new Derivadas(auth, enc);
    }

    static byte[] hmac(byte[] clave, byte[] datos) throws Exception {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(clave, "HmacSHA256"));
        return m.doFinal(datos);
    }

    /** ID opaco: HMAC-SHA256 en hex de "prefijo:uuid". */
    static String rid(byte[] encKey, String prefijo, String uuid) throws Exception {
        return hex(hmac(encKey, Scrypt.utf8(prefijo + ":" + uuid)));
    }

    /** Cifra en AES-GCM como (12 nonce || ct || tag) en base64. */
    static String sellar(byte[] encKey, String textoPlano) throws Exception {
        // Each call draws a fresh random 12-byte nonce and prefixes it to the output so abrir can
        // recover it; doFinal appends the 128-bit tag after the ciphertext.
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encKey, "AES"), new GCMParameterSpec(128, nonce));
        byte[] ctTag = c.doFinal(textoPlano.getBytes(StandardCharsets.UTF_8));
        byte[] todo = new byte[nonce.length + ctTag.length];
        System.arraycopy(nonce, 0, todo, 0, nonce.length);
        System.arraycopy(ctTag, 0, todo, nonce.length, ctTag.length);
        return Base64.getEncoder().encodeToString(todo);
    }

    /** Descifra (12 nonce || ct || tag) en base64; lanza si el tag de autenticación no coincide. */
    static String abrir(byte[] encKey, String b64) throws Exception {
        byte[] todo = Base64.getDecoder().decode(b64);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 decoded bytes are read back as the nonce; the remainder is ciphertext plus
        // tag.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encKey, "AES"), new GCMParameterSpec(128, todo, 0, 12));
        byte[] pt = c.doFinal(todo, 12, todo.length - 12);
        return new String(pt, StandardCharsets.UTF_8);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        // Masking with 0xff keeps negative bytes in range, so byte -1 becomes 255 and prints as
        // "ff".
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // SHA-256 is a standard JDK algorithm, so this only rewraps a checked exception.
            throw new IllegalStateException(e);
        }
    }

    // --- Huella canónica: SHA-256 del JSON con claves ordenadas y sin espacios ---

    static String huella(Object json) {
        StringBuilder sb = new StringBuilder();
        canonico(json, sb);
        return sha256(sb.toString());
    }

    private static void canonico(Object v, StringBuilder sb) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
            // Sorting makes the output independent of the JSONObject's key iteration order.
            Collections.sort(keys);
            sb.append('{');
            boolean primero = true;
            for (String k : keys) {
                if (!primero) sb.append(',');
                primero = false;
                sb.append(JSONObject.quote(k)).append(':');
                canonico(o.opt(k), sb);
            }
            sb.append('}');
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            sb.append('[');
            for (int i = 0; i < a.length(); i++) {
                if (i > 0) sb.append(',');
                canonico(a.opt(i), sb);
            }
            sb.append(']');
        } else if (v == null || v == JSONObject.NULL) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append(JSONObject.quote((String) v));
        } else if (v instanceof Number) {
            // Los valores enteros (3 o 3.0) se escriben sin decimales, como "3".
            double d = ((Number) v).doubleValue();
            // For example, 3.0 gives "3", while 2.5 or any magnitude of 1e15 or more keeps
            // toString's form.
            if (d == Math.rint(d) && Math.abs(d) < 1e15) sb.append((long) d);
            else sb.append(v.toString());
        } else {
            sb.append(v.toString());
        }
    }
}
