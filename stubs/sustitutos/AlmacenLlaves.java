/*
 * Test stand-in for the Android Keystore, which Robolectric lacks (not the real device keystore):
 * a provider named "AndroidKeyStore" with an in-memory KeyStore and an AES KeyGenerator that reads
 * KeyGenParameterSpec, so Cripto runs unchanged. Keys live in a static map for this class loader.
 */
package sustitutos;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AlmacenLlaves extends Provider {
    static final Map<String, SecretKey> LLAVES = new ConcurrentHashMap<>();

    public AlmacenLlaves() {
        super("AndroidKeyStore", "1.0", "Sustituto del Android Keystore para pruebas");
        put("KeyStore.AndroidKeyStore", Almacen.class.getName());
        put("KeyGenerator.AES", Generador.class.getName());
    }

    /** Registra el proveedor; quita uno con el mismo nombre de otra clase (otro cargador de Robolectric). */
    public static synchronized void instalar() {
        Provider p = Security.getProvider("AndroidKeyStore");
        if (p != null && p.getClass() == AlmacenLlaves.class) return;
        if (p != null) Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AlmacenLlaves());
    }

    public static final class Almacen extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] clave) { return LLAVES.get(alias); }
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            SecretKey k = LLAVES.get(alias);
            return k == null ? null : new KeyStore.SecretKeyEntry(k);
        }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return LLAVES.containsKey(alias) ? new Date() : null; }
        public void engineSetKeyEntry(String alias, Key k, char[] clave, Certificate[] c) {
            LLAVES.put(alias, (SecretKey) k);
        }
        public void engineSetKeyEntry(String alias, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String alias, Certificate c) { throw new UnsupportedOperationException(); }
        public void engineDeleteEntry(String alias) { LLAVES.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(LLAVES.keySet()); }
        public boolean engineContainsAlias(String alias) { return LLAVES.containsKey(alias); }
        public int engineSize() { return LLAVES.size(); }
        public boolean engineIsKeyEntry(String alias) { return LLAVES.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate c) { return null; }
        public void engineStore(OutputStream o, char[] clave) {}
        public void engineLoad(InputStream i, char[] clave) {}
    }

    public static final class Generador extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom azar = new SecureRandom();

        protected void engineInit(SecureRandom r) { throw new IllegalStateException("Falta KeyGenParameterSpec"); }
        protected void engineInit(int n, SecureRandom r) { throw new IllegalStateException("Falta KeyGenParameterSpec"); }
        protected void engineInit(AlgorithmParameterSpec s, SecureRandom r)
                throws java.security.InvalidAlgorithmParameterException {
            if (!(s instanceof KeyGenParameterSpec))
                throw new java.security.InvalidAlgorithmParameterException("Se esperaba KeyGenParameterSpec");
            KeyGenParameterSpec g = (KeyGenParameterSpec) s;
            alias = g.getKeystoreAlias();
            if (g.getKeySize() > 0) bits = g.getKeySize();
            if (r != null) azar = r;
        }
        protected SecretKey engineGenerateKey() {
            byte[] b = new byte[bits / 8];
            azar.nextBytes(b);
            SecretKey k = new SecretKeySpec(b, "AES");
            LLAVES.put(alias, k);
            return k;
        }
    }
}
