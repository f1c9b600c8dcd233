/*
 * Encrypts and decrypts strings with an AES key that init23 creates once in the Android key store
 * under AES_KEY_ALIAS and reuses afterwards. encrypt uses a fresh 12-byte iv for each call and
 * returns JSON holding the Base64 iv and ciphertext. decrypt accepts that JSON, or a bare Base64
 * ciphertext, which it pairs with the fixed IV. Both call init23 first, which on first use loads
 * the key store into the shared keyStore field. The RSA helpers wrap and unwrap bytes with the key
 * pair under PK_KEY_ALIAS and read keyStore without loading it themselves.
 */
package org.valrivik.platform.android.secure;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import org.valrivik.platform.android.core.GlobalModel;

import timber.log.Timber;

/**
 * SecureModel is responsible for encrypting/decrypting
 * data such as saved tokens, using an AES key kept in the Android key store.
 */
public class SecureModel {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String PK_KEY_ALIAS = "PK_KEY_ALIAS";
    private static final String AES_KEY_ALIAS = "AES_KEY_ALIAS";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    /**
     * This mode must match the key spec in init23, which allows only GCM with no padding.
     */
    private static final String AES_MODE_23 = "AES/GCM/NoPadding";
    private static final Gson GSON = new Gson();

    // Fixed iv used for encrypted data that was stored without its own iv
    private static final String IV = "WyB7cVHG4PxIwqMr";

    /**
     * Shared across instances; it supplies the iv bytes and the random bytes used by
     * generateSymmetricKey.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private GlobalModel globalModel;
    /**
     * Stays null until init23 runs, and every entry lookup in this class reads through it.
     */
    private KeyStore keyStore;

    public SecureModel(GlobalModel globalModel) {
        this.globalModel = globalModel;
    }

    private static KeyStore getKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android key store has to be loaded, with no stream or password, before its aliases
        // or entries can be read.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Synchronized so that two threads on the same instance can't both find the alias missing and
     * each generate a key; once the alias exists, later calls only reuse it.
     */
    private synchronized void init23() throws GeneralSecurityException, IOException {
        if (keyStore == null) {
            keyStore = getKeyStore();
        }

        if (!keyStore.containsAlias(AES_KEY_ALIAS)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(AES_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build();
            keyGenerator.init(spec);
            keyGenerator.generateKey();
        }
    }

    /**
     * 12 bytes (96 bits) is the standard GCM iv length, and a new iv for each encryption keeps
     * ciphertexts under the same key from sharing one.
     */
    private byte[] generateIv() {
        byte[] bytes = new byte[12];
        SECURE_RANDOM.nextBytes(bytes);
        return bytes;
    }

    public String encrypt(String data) {
        String tag = "SecureModel.encrypt";
        try {
            init23();

            byte[] iv = generateIv();

            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(AES_KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance(AES_MODE_23);
            // doFinal appends the 128-bit authentication tag to the ciphertext, and decrypt must
            // use the same tag length to verify it.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyEntry.getSecretKey(), new GCMParameterSpec(128, iv));

            // getBytes uses the platform default charset, as does new String in decrypt, so a
            // round trip relies on both using the same one.
            byte[] rawEncryptedValue = cipher.doFinal(data.getBytes());
            // The suffix is set only after doFinal has returned, so the success log shows it and
            // an earlier failure logs the plain tag.
            tag = "SecureModel.encrypt-23";

            Timber.v("%s Success", tag);

            EncryptedTokenTuple tokenTuple = new EncryptedTokenTuple();
            tokenTuple.iv = Base64.encodeToString(iv, Base64.DEFAULT);
            tokenTuple.data = Base64.encodeToString(rawEncryptedValue, Base64.DEFAULT);

            // The result has the shape {"iv":"...","data":"..."}; Base64.DEFAULT may add line
            // breaks to each value, which Base64.decode in decrypt accepts.
            return GSON.toJson(tokenTuple);
        } catch (GeneralSecurityException e) {
            Timber.e(e, "could not encrypt because of GeneralSecurityException");
        } catch (IOException e) {
            Timber.e(e, "could not encrypt because of IOException");
        }

        Timber.v("%s Failure", tag);
        // Unlike decrypt, which returns null on failure, a failed encryption reaches the caller as
        // an unchecked exception.
        throw new RuntimeException("We failed to encrypt!! Sorry but we have to crash :-(");
    }

    /**
     * Returns null when the ciphertext does not decrypt, including a GCM tag mismatch caused by
     * altered data, a different key or a wrong iv.
     */
    public String decrypt(String encrypted) {
        String tag = "SecureModel.decrypt";
        EncryptedTokenTuple encryptedTokenTuple;

        // Data not stored as a JSON tuple is the raw encrypted value and uses the fixed iv.
        if (encrypted.startsWith("{")) {
            encryptedTokenTuple = GSON.fromJson(encrypted, EncryptedTokenTuple.class);
        } else {
            encryptedTokenTuple = new EncryptedTokenTuple();
            encryptedTokenTuple.data = encrypted;
            encryptedTokenTuple.iv = IV;
        }

        try {
            init23();
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(AES_KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance(AES_MODE_23);
            // The iv comes from the tuple, or from the fixed IV for bare input, and is
            // Base64-decoded the same way in both cases.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyEntry.getSecretKey(), new GCMParameterSpec(128, Base64.decode(encryptedTokenTuple.iv, Base64.DEFAULT)));

            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedTokenTuple.data, Base64.DEFAULT));
            tag = "SecureModel.decrypt-23";

            Timber.v("%s Success", tag);
            return new String(decryptedBytes);
        } catch (GeneralSecurityException e) {
            Timber.e(e, "could not decrypt because of GeneralSecurityException");
        } catch (IOException e) {
            Timber.e(e, "could not decrypt because of IOException");
        }

        Timber.v("%s Failure", tag);
        return null;
    }


    // Encrypted value together with its iv, both Base64 encoded.
    public static class EncryptedTokenTuple {
        // Initialization vector
        public String iv;

        public String data;
    }

    /**
     * Returns the wrapped key that globalModel holds, creating and saving one when globalModel has
     * none.
     */
    private String getSymmetricKey() throws GeneralSecurityException, IOException {
        String authAesKey = globalModel.getAuthAesKey();
        if (authAesKey == null) {
            authAesKey = generateSymmetricKey();
            globalModel.setAuthAesKey(authAesKey);
        }
        return authAesKey;
    }

    /**
     * The value returned is the RSA-wrapped, Base64 form of 16 random bytes, never the raw key
     * bytes.
     */
    private String generateSymmetricKey() throws GeneralSecurityException, IOException {
        // Generate a 128 bit AES key
        byte[] randomBytes = new byte[128 / 8];
        SECURE_RANDOM.nextBytes(randomBytes);

        return rsaEncrypt(randomBytes);
    }
    /**
     * Encrypts with the public key from the certificate of the PK_KEY_ALIAS entry, so only the
     * matching private key used in rsaDecrypt can unwrap the result; keyStore must already have
     * been loaded by init23.
     */
    private String rsaEncrypt(byte[] encData)
    throws GeneralSecurityException, IOException {
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(PK_KEY_ALIAS, null);
        Cipher rsaEncryptCipher = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL");
        rsaEncryptCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(bytes, rsaEncryptCipher);
        cipherOutputStream.write(encData);
        // Closing the stream finishes the cipher, so the output array holds the complete RSA block
        // only after this line.
        cipherOutputStream.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reverses rsaEncrypt: it Base64-decodes the input, then reads it through the private-key
     * cipher one byte at a time until read returns -1 at the end.
     */
    private byte[] rsaDecrypt(String encData)
    throws GeneralSecurityException, IOException {
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(PK_KEY_ALIAS, null);
        Cipher output = Cipher.getInstance(RSA_MODE, "AndroidOpenSSL");
        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(Base64.decode(encData, Base64.DEFAULT)), output);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }
        // Copies the boxed bytes into a primitive array of exactly the decrypted length.
        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }
        return bytes;
    }
}
