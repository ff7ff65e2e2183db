/*
 * Joins base and name by plain concatenation, so the base must end with whatever separator the
 * names need.
 */
package com.ixneren.photosuite.games;

/**
 * Resolves a game picture's name against the game server's base URL. A name that is already a
 * full URL stays as it is.
 */
public class UrlResolver {

  private final String baseUrl;

  public UrlResolver(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public String resolve(String name) {
    if (name.contains("://")) {
      return name;
    }
    return baseUrl + name;
  }
}
