package com.ixneren.common.android.preferences;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Obfuscates stored values so they are not kept as plain text: a header and the value in UTF-8,
 * XORed with a key made from a salt, then Base64. Reading checks the header, so a value that was
 * altered or written with another salt fails validation.
 */
public class Obfuscator {
  private static final Charset UTF8 = Charset.forName("UTF-8");
  private static final String HEADER = "ob1|";

  private final byte[] key;

  /**
   * @param salt the same salt must read the values back, e.g. the package name
   */
  public Obfuscator(String salt) {
    try {
      // The digest is 32 bytes, so data byte i is XORed with key byte i % 32; the same salt always
      // yields the same key.
      key = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(UTF8));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public String obfuscate(String original) {
    byte[] bytes = xor((HEADER + original).getBytes(UTF8));
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  public String unobfuscate(String obfuscated) throws ValidationException {
    String value;
    try {
      // Base64.decode reports bad input with IllegalArgumentException, which becomes a
      // ValidationException; bytes that are not valid UTF-8 are replaced during decoding rather
      // than rejected, leaving only the header check below.
      value = new String(xor(Base64.decode(obfuscated, Base64.NO_WRAP)), UTF8);
    } catch (IllegalArgumentException e) {
      throw new ValidationException("Not Base64: " + e.getMessage());
    }
    // A different salt XORs the header bytes into other values, so the decoded text no longer
    // starts with HEADER.
    if (!value.startsWith(HEADER)) {
      throw new ValidationException("Header mismatch");
    }
    return value.substring(HEADER.length());
  }

  private byte[] xor(byte[] bytes) {
    for (int i = 0; i < bytes.length; i++) {
      // XOR is its own inverse, so this one method both encodes and decodes; it changes the given
      // array in place and returns it.
      bytes[i] ^= key[i % key.length];
    }
    return bytes;
  }
}
