/*
 * Keeps one shared helper that takes the system clipboard from the main activity's context. It
 * copies the "room" field of a JSON object to the clipboard, or reads plain text back out of it.
 * The constructor is private, so callers go through getInstance, which is also the only place the
 * static clipboard field gets set. Reads return the string "null" when no plain-text clip is
 * available.
 */
package com.tx.common.unity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class ClipboardTools {
    private static final String TAG = "ClipboardTools";

    static ClipboardTools mInstance = null;
    /**
     * Public and static, but it stays null until the first getInstance call builds the instance.
     */
    public static ClipboardManager clipboard = null;

    private Context activity;

    private ClipboardTools() {
        Log.e(TAG, "ClipboardTools....");
        // MainActivity.mainActivity must already be assigned when getInstance first runs, or the
        // next line fails.
        activity = MainActivity.mainActivity;
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardTools getInstance() {
        if (mInstance == null)
        {
            mInstance = new ClipboardTools();
        }
        return mInstance;
    }

    public void CopyTextToClipboard(JSONObject data) {
        String text = "";

        // Prepares a Looper when the calling thread has none, which lets code running off the main
        // thread call in.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        try {
            // If the "room" key is missing, the exception is printed and text stays empty, so an
            // empty string is copied.
            text = data.getString("room");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClipData clip = ClipData.newPlainText("data", text);
        clipboard.setPrimaryClip(clip);
        Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
    }



    public String GetTextFromClipboard() {
        Log.e(TAG, "getTextFromClipboard");
        if (clipboard == null)
        {
            Log.e(TAG,"clipboard is null!!!!");
            // Callers get the four-letter string "null", not a Java null, so they must compare
            // against that text.
            return "null";
        }
        if (!clipboard.hasPrimaryClip())
        {
            Log.e(TAG,"!clipboard.hasPrimaryClip()");
            return "null";
        }
        if(!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
        {
            Log.e(TAG,"!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)");
            return "null";
        }

        if (clipboard == null
                || !clipboard.hasPrimaryClip()
                || !clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return "null";
        }
        ClipData clipData = clipboard.getPrimaryClip();
        // Only the first item is read, and any later items in the clip are ignored.
        ClipData.Item item = clipData.getItemAt(0);
        return item.getText().toString();
    }




}
