package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.User;
import com.valreren.app.model.base.BaseDocument;

import net.gcardone.junidecode.Junidecode;

import java.util.Locale;

/**
 * Static helpers shared by screens, adapters and tasks.
 */
public class Tools {
    private static final String TAG = "Valreren";

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Tints the image's opaque pixels with the colour. */
    public static void applyColor(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Paints an item's category strip; the strip is hidden when the item has no category colour. */
    public static void applyColorCategory(View view, BaseDocument document) {
        String color = document.getCategoryColor();
        if (color == null || color.isEmpty()) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Joins the non-null parts with spaces, transliterated to ASCII (accents removed, as the
     * search text is) and lower-cased, for the "_search" LIKE column.
     */
    public static String createSearchField(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return Junidecode.unidecode(sb.toString()).toLowerCase(Locale.ROOT);
    }

    public static boolean existConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logErrorMessage(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Shows the message as a toast (and logs it) only in debug builds (CONFIG_DEBUG). */
    public static void debugMessage(Context context, String message) {
        if (ValrerenContext.getInstance(context).isDebugMode()) {
            logMessage(message);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The session can no longer be renewed: the user is logged out, the token dropped, and after
     * the alert the login screen opens in place of the activity.
     */
    public static void sessionExpired(ValrerenContext valrerenContext, final Activity activity) {
        User user = valrerenContext.getUserManager().getUser();
        user.setLogged(false);
        valrerenContext.getUserManager().saveUser(user);
        valrerenContext.getApiManager().deleteToken();
        UITools.alertUser(activity, activity.getString(R.string.session_expired), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        }, null);
    }

    /** "hello WORLD" becomes "Hello World". */
    public static String wordFirstCap(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    public static void populateFromHTML(TextView textView, String html) {
        textView.setText(Html.fromHtml(html == null ? "" : html));
    }
}
