package com.ph.sunstar.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of objects into the app's private files.
 */
public class ObjectSerializer {
  private static final String TAG = "ObjectSerializer";

  public static void saveSerializedObject(Context context, Object object, String fileName) {
    try {
      ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
      out.writeObject(object);
      out.close();
    } catch (IOException e) {
      Log.d(TAG, "could not save " + fileName + ": " + e);
    }
  }

  /**
   * Returns the saved object, or null when the file is missing or unreadable. Every caller passes
   * false for the unused flag.
   */
  public static Object loadSerializedObject(Context context, String fileName, boolean flag) {
    try {
      ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
      Object object = in.readObject();
      in.close();
      return object;
    } catch (IOException | ClassNotFoundException e) {
      Log.d(TAG, "could not load " + fileName + ": " + e);
      return null;
    }
  }

  public static void removeSerializedObject(Context context, String fileName) {
    context.deleteFile(fileName);
  }
}
