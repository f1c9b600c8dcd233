package org.valrivik.plugin.beacons.android;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The BLE reader exchange's cipher: AES on the 16-byte challenges, one block each, with the shared
 * master key.
 */
class CryptoUtils {
	private static final String TRANSFORMATION = "AES/ECB/NoPadding";

	static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		return run(Cipher.ENCRYPT_MODE, key, data);
	}

	static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] run(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
