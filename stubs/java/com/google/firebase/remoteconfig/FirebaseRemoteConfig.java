package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

/**
 * Stand-in for Firebase Remote Config. There is no config server here, so it holds no fetched
 * values and answers the defaults ("", 0, false), or the values of the local JSON file
 * ({"key": value, ...}) that the system property "remote.config.file" names.
 */
public class FirebaseRemoteConfig {

  private final JsonObject values = new JsonObject();

  /** The file is read on each call, so a run sees the file its setting names now. */
  public static FirebaseRemoteConfig getInstance() {
    return new FirebaseRemoteConfig(System.getProperty("remote.config.file"));
  }

  private FirebaseRemoteConfig(String path) {
    if (path != null) {
      try (Reader reader = new FileReader(path)) {
        JsonObject file = JsonParser.parseReader(reader).getAsJsonObject();
        for (String key : file.keySet()) {
          values.add(key, file.get(key));
        }
      } catch (Exception e) {
        Log.w("FirebaseRemoteConfig", "Cannot read " + path, e);
      }
    }
  }

  public String getString(String key) {
    JsonElement value = values.get(key);
    if (value == null || value.isJsonNull()) return "";
    return value.isJsonPrimitive() ? value.getAsString() : value.toString();
  }

  public long getLong(String key) {
    try {
      return Long.parseLong(getString(key));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public boolean getBoolean(String key) {
    // Only "true", in any case, is true here; Firebase also takes "1", "yes", "on" and others.
    return Boolean.parseBoolean(getString(key));
  }
}
