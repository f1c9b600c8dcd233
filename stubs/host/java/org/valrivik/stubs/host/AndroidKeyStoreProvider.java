package org.valrivik.stubs.host;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks (used by the
 * tests and the start program, never by the app). It offers what SecureModel calls: a KeyStore
 * "AndroidKeyStore" (load(null), containsAlias, getEntry(alias, null) as a SecretKeyEntry) and a
 * KeyGenerator "AES" initialised with a KeyGenParameterSpec, whose key is kept in the store under
 * the spec's alias. Keys are plain AES keys held in memory for the life of the JVM, as the device
 * keeps them across app restarts; the app's Cipher "AES/GCM/NoPadding" works on them as is.
 */
public final class AndroidKeyStoreProvider extends Provider {
	public static final String NAME = "AndroidKeyStore";

	/** The device's key store: alias -> key. */
	private static final Map<String, SecretKey> KEYS = Collections.synchronizedMap(new HashMap<>());

	private AndroidKeyStoreProvider() {
		super(NAME, "1.0", "Stand-in for the Android key store");
		put("KeyStore." + NAME, Store.class.getName());
		put("KeyGenerator.AES", AesKeyGenerator.class.getName());
	}

	/**
	 * Installs the provider, replacing one installed before (Robolectric may load this class
	 * again for another test, while the JVM's provider list is shared).
	 */
	public static void install() {
		Security.removeProvider(NAME);
		Security.addProvider(new AndroidKeyStoreProvider());
	}

	public static final class Store extends KeyStoreSpi {
		@Override
		public void engineLoad(InputStream stream, char[] password) {
			// The device's store is always there and takes no input.
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return KEYS.get(alias);
		}

		@Override
		public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
			SecretKey key = KEYS.get(alias);
			return key == null ? null : new KeyStore.SecretKeyEntry(key);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("Keys are made by the key store's own KeyGenerator");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("Keys are made by the key store's own KeyGenerator");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			throw new KeyStoreException("No certificates here");
		}

		@Override
		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			synchronized (KEYS) {
				return Collections.enumeration(new HashMap<>(KEYS).keySet());
			}
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return KEYS.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}
	}

	public static final class AesKeyGenerator extends KeyGeneratorSpi {
		private final SecureRandom random = new SecureRandom();
		private KeyGenParameterSpec spec;

		@Override
		protected void engineInit(SecureRandom random) {
			throw new IllegalStateException("The Android key store needs a KeyGenParameterSpec");
		}

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			if (!(params instanceof KeyGenParameterSpec)) {
				throw new InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec");
			}
			spec = (KeyGenParameterSpec) params;
		}

		@Override
		protected void engineInit(int keySize, SecureRandom random) {
			throw new IllegalStateException("The Android key store needs a KeyGenParameterSpec");
		}

		@Override
		protected SecretKey engineGenerateKey() {
			// 256 bits unless the spec gives a size, as the device's key store does for AES.
			byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
			random.nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			KEYS.put(spec.getKeystoreAlias(), key);
			return key;
		}
	}
}
