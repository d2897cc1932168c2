package ru.calbero.wallpapers;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "ru.calbero.wallpapers";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "Wallpapers_Google";

  public static final int VERSION_CODE = 164;

  public static final String VERSION_NAME = "2.8-google";

  public static final boolean GOOGLE = true;

  public static final boolean HUAWEI = false;

  public static final boolean NASHSTORE = false;

  public static final boolean RUSTORE = false;

  public static final boolean SAMSUNG = false;
}
