/*
 * Stores and reads the app's settings in one private SharedPreferences file, "sunstar_mobile",
 * through a single shared instance. Typed getters and setters go through that one preferences
 * object and one editor, and each setter commits right away. Named helpers wrap the session token,
 * the device registration ID, the last home page and menu position, and cached feed JSON. The
 * token also feeds per-user file names, and the clear methods wipe all keys, all but "categories",
 * or just the saved screen positions.
 */
package com.ph.sunstar.app.utils;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
  private static final String TOKEN_KEY = "my_sunstar_session_token";
  private static final String GCM_REGISTRATION_KEY = "my_sunstar_device_token";

  private static final String HOME_FRAGMENT_KEY_PAGE = "lastSelectedPage";
  private static final String MAIN_ACTIVITY_KEY_MENU_POSITION = "lastSelectedMenuPosition";

  private static final String KEY_FEEDS = "lastFeeds";

  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;

  private Context context;

  private static PreferenceHelper ourInstance;

  /**
   * Only the first call's context builds the instance; every later call returns that instance and
   * ignores its argument.
   */
  public static PreferenceHelper getInstance(Context context) {
    if (ourInstance == null) {
      ourInstance = new PreferenceHelper(context);
    }
    return ourInstance;
  }

  private PreferenceHelper(Context context) {
    this.context = context;
    // Every method below reads and writes this one file, so keys from all callers share one
    // namespace.
    this.preferences = context.getSharedPreferences("sunstar_mobile", Context.MODE_PRIVATE);
    // This single editor is reused by all setters and clear methods, so any pending edits it holds
    // go out with the next commit.
    this.editor = this.preferences.edit();
  }

  private PreferenceHelper(Fragment fragment){
    this.context = fragment.getContext();
    this.preferences = context.getSharedPreferences("sunstar_mobile", Context.MODE_PRIVATE);
    this.editor = this.preferences.edit();
  }

  public void setString(String key, String data) {
    this.editor.putString(key, data);
    // commit() writes synchronously before returning, so a following get sees the new value.
    this.editor.commit();
  }

  public String getString(String key, String defaultValue) {
    return this.preferences.getString(key, defaultValue);
  }

  public void setBoolean(String key, boolean data) {
    this.editor.putBoolean(key, data);
    this.editor.commit();
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return this.preferences.getBoolean(key, defaultValue);
  }

  public void setInt(String key, int data){
    this.editor.putInt(key, data);
    this.editor.commit();
  }

  public int getInt(String key, int defaultValue){
    return this.preferences.getInt(key, defaultValue);
  }

  public void clearPreferences(){
    // The value is read before clear() because clearing the editor would lose it, and it is
    // written back afterwards.
    String categoryList = this.preferences.getString("categories", null);
    this.editor.clear();
    this.editor.commit();
    // If "categories" was never set, categoryList is null, and putString with null removes the
    // key, so nothing is restored.
    this.editor.putString("categories", categoryList);
    this.editor.commit();
  }

  public void clearSavedInstance(){
    // Only the two position keys are removed, so getLastHomePage and getLastMenuPosition fall back
    // to -1 afterwards.
    this.editor.remove(HOME_FRAGMENT_KEY_PAGE);
    this.editor.remove(MAIN_ACTIVITY_KEY_MENU_POSITION);
    this.editor.commit();
  }

  public void clearAllPreferences(){
    this.editor.clear();
    this.editor.commit();
  }

  public String getToken() {
    return this.preferences.getString(TOKEN_KEY, "");
  }

  public void setToken(String token) {
    this.editor.putString(TOKEN_KEY, token);
    this.editor.commit();
  }

  public String getGCMRegistrationID(){
    return this.preferences.getString(GCM_REGISTRATION_KEY, "");
  }

  public void setGCMRegistrationID(String deviceToken){
    this.editor.putString(GCM_REGISTRATION_KEY, deviceToken);
    this.editor.commit();
  }

  public String getCategoryFileName(){
    // The name is tied to the current token; for token "abc" it is
    // "sunstar-mobile-saved-categories---abc", so each session gets its own file.
    return "sunstar-mobile-saved-categories---" + getToken();
  }

  public String getBookmarkNewsFileName(){
    return "sunstar-mobile-bookmark-news---" + getToken();
  }

  public String getBookmarkServiceFileName(){
    return "sunstar-mobile-bookmark-service---" + getToken();
  }

  public int getLastHomePage(){
    // -1 signals that no page has been saved.
    return this.preferences.getInt(HOME_FRAGMENT_KEY_PAGE, -1);
  }

  public void setLastHomePage(int page){
    this.editor.putInt(HOME_FRAGMENT_KEY_PAGE, page);
    this.editor.commit();
  }

  public int getLastMenuPosition(){
    return this.preferences.getInt(MAIN_ACTIVITY_KEY_MENU_POSITION, -1);
  }

  public void setLastMenuPosition(int position){
    this.editor.putInt(MAIN_ACTIVITY_KEY_MENU_POSITION, position);
    this.editor.commit();
  }

  public String getLastFeeds(String savedCategoryJSON){
    // The key joins the category JSON and KEY_FEEDS, e.g. "[1,2]" gives "[1,2]:::lastFeeds"; it
    // returns null if nothing was cached for that category set.
    return this.preferences.getString(savedCategoryJSON + ":::" + KEY_FEEDS, null);
  }

  public void setLastFeeds(String savedCategoryJSON, String json){
    this.editor.putString(savedCategoryJSON + ":::" + KEY_FEEDS, json);
    this.editor.commit();
  }

}
