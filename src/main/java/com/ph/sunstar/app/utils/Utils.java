/*
 * Static helpers shared across screens: a network check, toasts and Material dialogs, text and dp
 * conversion, the screen diagonal, post-date reformatting, Fresco controllers that decode images
 * to a square size, and picked-image path lookup and downsampling for upload. No helper keeps
 * state; the only shared values are the constant category and location lists and the upload side
 * limit.
 */
package com.ph.sunstar.app.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class Utils {

  /**
   * The upload bound in pixels for the longer side of a decoded picture.
   */
  private static final int UPLOAD_MAX_SIDE = 1024;

  public static class AppConstants {
    // Cebuano-language categories; they pair only with the locations below.
    public static List<String> superBCategories = Arrays.asList("Balita", "Opinyon", "Isports", "Kalingawan");
    public static List<String> superBLocations = Arrays.asList("Cebu", "Davao");
  }

  public static class NetworkConnection {
    /**
     * False when there is no active network, or when there is one that is not yet connected.
     */
    public static boolean hasNetworkConnection(Context context) {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager.getActiveNetworkInfo();
      return info != null && info.isConnected();
    }
  }

  public static void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Shown at once with a single OK button that only dismisses it.
   */
  public static void showSimpleDialog(Context context, String message) {
    new MaterialDialog.Builder(context)
        .content(message)
        .positiveText("OK")
        .show();
  }

  /**
   * An indeterminate progress dialog; the caller shows it.
   */
  public static MaterialDialog createLoadingDialog(Context context, String title, String content) {
    // cancelable(false) keeps Back and outside taps from closing it, so the caller must dismiss it
    // too.
    return new MaterialDialog.Builder(context)
        .title(title)
        .content(content)
        .progress(true, 0)
        .cancelable(false)
        .build();
  }

  public static String stringValue(TextView textView) {
    // Trimmed, so text made only of spaces gives an empty string.
    return textView.getText().toString().trim();
  }

  public static int sizeInDp(Context context, int dp) {
    // Truncates toward zero: at density 1.5, 5 dp gives 7.5 px and returns 7.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * The screen's diagonal in inches.
   */
  public static double screenSize(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Pixels over dots per inch give inches per side, for example 1080 px at 480 dpi is 2.25 in.
    double width = metrics.widthPixels / metrics.xdpi;
    double height = metrics.heightPixels / metrics.ydpi;
    // Pythagoras on the two sides: 2.25 in and 4 in give about 4.59 in.
    return Math.sqrt(width * width + height * height);
  }

  /**
   * A post_date "yyyy-MM-dd HH:mm:ss" as "MMM dd, yyyy".
   */
  public static String formatDate(String postDate) {
    return reformatPostDate(postDate, "MMM dd, yyyy");
  }

  /**
   * A post_date "yyyy-MM-dd HH:mm:ss" as "h:mm a".
   */
  public static String formatTime(String postDate) {
    // A time of 13:05:00 prints as "1:05 PM", with the AM/PM marker taken from the default locale.
    return reformatPostDate(postDate, "h:mm a");
  }

  // Returns "" for null and the input unchanged when it cannot be parsed.
  private static String reformatPostDate(String postDate, String pattern) {
    if (postDate == null) {
      return "";
    }
    try {
      // Both formats use the default locale and time zone, so parsing and formatting cancel out
      // the zone.
      return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(postDate));
    } catch (ParseException e) {
      return postDate;
    }
  }

  public static DraweeController getCustomController(SimpleDraweeView view, String url, int size) {
    // Both controller helpers share buildController; only the source uri differs.
    return buildController(view, Uri.parse(url), size);
  }

  public static DraweeController getCustomControllerRes(SimpleDraweeView view, int drawableId, int size) {
    // Turns a drawable id into a resource uri, so local images go through the same resized
    // pipeline.
    return buildController(view, UriUtil.getUriForResourceId(drawableId), size);
  }

  // Decodes the image down to size x size and replaces the view's old controller.
  private static DraweeController buildController(SimpleDraweeView view, Uri uri, int size) {
    // setOldController lets Fresco reuse the view's current controller instead of building a fresh
    // one on every bind.
    return Fresco.newDraweeControllerBuilder()
        .setOldController(view.getController())
        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
            .setResizeOptions(new ResizeOptions(size, size))
            .build())
        .build();
  }

  /**
   * The file path of a picked image: a file uri's own path, or the media store's DATA column.
   */
  public static String getPath(Context context, Uri uri) {
    // The scheme check ignores case; a file uri needs no query.
    if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    String path = null;
    String[] projection = {MediaStore.Images.Media.DATA};
    // Other uris are looked up through the content resolver; a null cursor or an empty result
    // leaves the path null.
    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        // getColumnIndexOrThrow throws when the provider has no DATA column.
        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
      }
      // The cursor is closed whether or not a row was found.
      cursor.close();
    }
    return path;
  }

  /**
   * Decodes the picture with a power-of-two sample size so its longer side is at most 1024 px.
   */
  public static Bitmap imageResizeForUpload(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass fills only outWidth and outHeight, without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);

    int sampleSize = 1;
    // Doubles until the longer side fits: for 4000 px, 4000/1 and 4000/2 are too big and 4000/4 =
    // 1000, so sampleSize is 4. A file that cannot be decoded leaves both sizes at -1, the loop
    // does not run and the second decode returns null.
    while (Math.max(options.outWidth, options.outHeight) / sampleSize > UPLOAD_MAX_SIDE) {
      sampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    // Decoders round a sample size down to a power of two, so keeping powers of two makes the 1024
    // px bound exact; a picture at or under 1024 px is decoded whole.
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeFile(path, options);
  }
}
