/*
 * setConfigReader swaps the static configReader, which is read again on every call. One reader
 * serves the whole process, and a swap applies from the next read. volatile makes the swap visible
 * across threads. The instance holds no state and lets callers pass it wherever a ConfigReader is
 * expected.
 */
package com.ixneren.common.android;

/**
 * The app's configuration values, read through the current ConfigReader. Until the app sets one
 * (AppInitializer sets RemoteConfig), every key reads as false, zero or null.
 */
public class AppPreferences implements ConfigReader {
  private static final AppPreferences instance = new AppPreferences();
  /**
   * The fallback reader gives the same answer for every key, whatever the name.
   */
  private static volatile ConfigReader configReader = new ConfigReader() {
    @Override
    public boolean getBoolean(String name) {
      return false;
    }

    @Override
    public float getFloat(String name) {
      return 0;
    }

    @Override
    public int getInt(String name) {
      return 0;
    }

    @Override
    public long getLong(String name) {
      return 0;
    }

    @Override
    public String getString(String name) {
      return null;
    }
  };

  private AppPreferences() {
  }

  public static AppPreferences getInstance() {
    return instance;
  }

  public static void setConfigReader(ConfigReader reader) {
    configReader = reader;
  }

  @Override
  public boolean getBoolean(String name) {
    return configReader.getBoolean(name);
  }

  @Override
  public float getFloat(String name) {
    return configReader.getFloat(name);
  }

  @Override
  public int getInt(String name) {
    return configReader.getInt(name);
  }

  @Override
  public long getLong(String name) {
    return configReader.getLong(name);
  }

  @Override
  public String getString(String name) {
    return configReader.getString(name);
  }
}
