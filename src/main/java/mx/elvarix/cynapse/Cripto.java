/*
 * Encrypts and decrypts saved strings with AES-256-GCM under a key kept in the Android Keystore
 * and created on first use under a fixed alias. cifrar puts the random IV in front of the
 * ciphertext and encodes both in Base64, and descifrar splits them apart again. Both map null or
 * empty input to an empty string. Only encryption failures throw; decryption failures also yield
 * an empty string.
 */
package mx.elvarix.cynapse;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/** Cifrado de datos guardados. La clave vive dentro del Android Keystore
 *  (se genera la primera vez) y los datos se cifran con AES-256-GCM. */
final class Cripto {
    // Alias de la clave en el Keystore.
    private static final String ALIAS = "cynapse-datos";
    private Cripto() {}

    /**
     * Returns the stored key and generates one only when no secret-key entry exists under ALIAS;
     * synchronized so two threads cannot both find it missing and generate it twice.
     */
    private static synchronized SecretKey llave() throws Exception {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore"); ks.load(null);
        KeyStore.Entry e = ks.getEntry(ALIAS, null);
        if (e instanceof KeyStore.SecretKeyEntry) return ((KeyStore.SecretKeyEntry) e).getSecretKey();
        KeyGenerator g = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to GCM with no padding, matching the AES/GCM/NoPadding transformation
        // both methods use.
        g.init(new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256).build());
        return g.generateKey();
    }

    /** Cifra el texto; devuelve IV+datos en Base64. Vacío si no hay nada. */
    static String cifrar(String texto) {
        if (texto == null || texto.isEmpty()) return "";
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher makes a fresh one on each call, and it must be read
            // back with getIV to be stored.
            c.init(Cipher.ENCRYPT_MODE, llave());
            byte[] iv = c.getIV();
            // GCM output is the ciphertext followed by a 128-bit tag, so datos is the UTF-8 length
            // plus 16 bytes.
            byte[] datos = c.doFinal(texto.getBytes(StandardCharsets.UTF_8));
            // The layout is IV, then ciphertext and tag; for example, a 12-byte IV and 5 bytes of
            // text give 12 + 5 + 16 = 33 bytes before Base64.
            byte[] todo = new byte[iv.length + datos.length];
            System.arraycopy(iv, 0, todo, 0, iv.length);
            System.arraycopy(datos, 0, todo, iv.length, datos.length);
            return Base64.getEncoder().encodeToString(todo);
        } catch (Exception e) { throw new IllegalStateException("No se pudo cifrar: " + e.getMessage(), e); }
    }

    /** Descifra; cadena vacía si falta el dato o no se puede descifrar. */
    static String descifrar(String cifrado) {
        if (cifrado == null || cifrado.isEmpty()) return "";
        try {
            byte[] todo = Base64.getDecoder().decode(cifrado);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, llave(),
                    new GCMParameterSpec(128, todo, 0, 12));
            return new String(c.doFinal(todo, 12, todo.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) { return ""; }
    }
}
