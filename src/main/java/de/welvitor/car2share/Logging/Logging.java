/*
 * Static helpers that write a message to the debug log under one fixed tag, or show it as a short
 * or long toast; a null message appears as "null".
 */
package de.welvitor.car2share.Logging;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logging {

  public static void m(String message) {
    Log.d("APP_MESSAGE", "" + message);
  }

  public static void t(Context context, String message) {
    Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
  }

  public static void T(Context context, String message) {
    Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
  }
}
