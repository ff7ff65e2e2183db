/*
 * Draws each character independently and uniformly from the alphabet, using one SecureRandom
 * shared by every instance. The only alphabet is the 36 lowercase letters and digits.
 */
package com.ixneren.common;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random strings drawn from an alphabet.
 */
public class RandomStringGenerator {
  public enum Alphabet {
    ALPHANUMERIC("abcdefghijklmnopqrstuvwxyz0123456789");

    final String chars;

    Alphabet(String chars) {
      this.chars = chars;
    }
  }

  private static final Random random = new SecureRandom();
  private final Alphabet alphabet;

  public RandomStringGenerator(Alphabet alphabet) {
    this.alphabet = alphabet;
  }

  public String generate(int length) {
    return generateRandom(alphabet, length);
  }

  public static String generateRandom(Alphabet alphabet, int length) {
    // Length 8 makes eight draws of an index from 0 to 35. Length 0 gives "", and a negative
    // length makes the StringBuilder constructor throw.
    StringBuilder sb = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      sb.append(alphabet.chars.charAt(random.nextInt(alphabet.chars.length())));
    }
    return sb.toString();
  }
}
