/*
 * Wraps a mutable StringBuilder. A null input becomes an empty set, and asString returns the
 * characters in the order they were first added: adding 'b', then 'a', then 'b' gives "ba".
 */
package com.ixneren.common;

/**
 * A set of single-character flags, stored as a string of those characters.
 */
public class FlagString {
  private final StringBuilder flags;

  private FlagString(String flags) {
    this.flags = new StringBuilder(flags);
  }

  public static FlagString fromString(String s) {
    return new FlagString(s == null ? "" : s);
  }

  public String asString() {
    return flags.toString();
  }

  /**
   * Adds the flag once; adding it again changes nothing.
   */
  public void add(char c) {
    if (!contains(c)) {
      flags.append(c);
    }
  }

  public boolean contains(char c) {
    return flags.indexOf(String.valueOf(c)) >= 0;
  }
}
