/*
 * Opens encrypted files as streams for reading and writing, using a fixed AES key. A file is its
 * 16 IV bytes followed by the ciphertext. getEncryptOutputStream writes that header, and
 * getDecryptInputStream consumes it before handing back a decrypting stream, so the two must agree
 * on IV_LENGTH and TRANSFORMATION. One instance is shared through getInstance.
 */
package com.velrerix.cruzr.encrypt;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over files, with the key the user app shares with this SDK. A file holds a random IV, then
 * the content in AES/CBC with PKCS5 padding.
 */
public class AESHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final byte[] KEY = "calrorex-user-ae".getBytes(StandardCharsets.US_ASCII);

    private static AESHelper sInstance;

    private final SecretKeySpec mKey = new SecretKeySpec(KEY, "AES");

    private AESHelper() {
    }

    public static synchronized AESHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AESHelper();
        }
        return sInstance;
    }

    /**
     * @return the file's content, decrypted as it is read; the caller closes it
     */
    public InputStream getDecryptInputStream(String encryptFilePath) throws Exception {
        InputStream in = new FileInputStream(encryptFilePath);
        byte[] iv = new byte[IV_LENGTH];
        try {
            // readFully throws EOFException when the file is shorter than 16 bytes. The file is
            // closed before rethrowing, because no stream is returned that the caller could close.
            new DataInputStream(in).readFully(iv);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(iv));
        return new CipherInputStream(in, cipher);
    }

    /**
     * @return a stream that writes the file encrypted, as the user app does; the caller closes it
     */
    public OutputStream getEncryptOutputStream(String encryptFilePath) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV per file means encrypting the same content twice gives different
        // bytes. It is stored in the clear at the start of the file because the reader needs it.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
        OutputStream out = new FileOutputStream(encryptFilePath);
        out.write(iv);
        return new CipherOutputStream(out, cipher);
    }
}
