/*
 * Shared UI helpers. alertUser shows either a non-cancelable dialog with a custom message layout
 * or a long Toast. configureSwipeRefresh colors a SwipeRefreshLayout. storeButton and
 * storeButtonInverse give any view a rounded, padded background colored from the app button color.
 */
package com.valreren.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;

/**
 * Class with Tools
 */
public class UITools {

    /**
     * modal chooses the path, and a null Boolean throws on unboxing. The Toast path ignores both
     * listeners and okText.
     */
    public static void alertUser(Context context, String text, Boolean modal, DialogInterface.OnClickListener onClickListenerOk, DialogInterface.OnClickListener onClickListenerCancel, String okText) {
        if (modal) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A null OK listener still shows the button, which then only closes the dialog.
            builder.setPositiveButton(okText, onClickListenerOk);
            View view = LayoutInflater.from(context).inflate(R.layout.alert, null, false);

            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(text);
            builder.setView(view);

            // The Cancel button appears only when a cancel listener is given.
            if (onClickListenerCancel != null) {
                builder.setNegativeButton(context.getString(R.string.cancel), onClickListenerCancel);
            }
            // Not cancelable, so back presses and outside touches do not dismiss it; the user must
            // press a button.
            builder.setCancelable(false);
            builder.show();
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void alertUser(Context context, String text, Boolean modal, DialogInterface.OnClickListener onClickListenerOk, DialogInterface.OnClickListener onClickListenerCancel) {
        // Uses the R.string.ok label for the positive button.
        UITools.alertUser(context, text, modal, onClickListenerOk, onClickListenerCancel, context.getString(R.string.ok));
    }
    public static void configureSwipeRefresh(Context ctx,SwipeRefreshLayout swipeRefreshLayout)
    {
        // The spinner circle takes the theme UI color and all four arrow colors are final_color_3,
        // so the arrow color does not cycle.
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        swipeRefreshLayout.setColorSchemeColors(ctx.getResources().getColor(R.color.final_color_3),ctx.getResources().getColor(R.color.final_color_3),
                ctx.getResources().getColor(R.color.final_color_3),ctx.getResources().getColor(R.color.final_color_3));
    }
    public static void storeButton(View view, Context context, int cornerRadius, int padding) {
        // The color string must be one that Color.parseColor accepts, or parsing throws
        // IllegalArgumentException.
        String button_color = ValrerenContext.getInstance().getAppButtonColor();
        StateListDrawable  res = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Tools.dpToPx(context, cornerRadius));
        gradientDrawable.setColor(Color.parseColor(button_color));
        // The same dp padding is applied on all four sides after conversion to pixels.
        view.setPadding(
            Tools.dpToPx(context, padding),
            Tools.dpToPx(context, padding),
            Tools.dpToPx(context, padding),
            Tools.dpToPx(context, padding)
        );
        GradientDrawable gradientDrawablePressed = new GradientDrawable();
        gradientDrawablePressed.setCornerRadius(Tools.dpToPx(context, cornerRadius));
        // The pressed shape uses the same fill as the normal one, so pressing shows no color
        // change.
        gradientDrawablePressed.setColor(Color.parseColor(button_color));
        res.addState(new int[] { android.R.attr.state_pressed }, gradientDrawablePressed);
        res.addState(new int[] {}, gradientDrawable);
        view.setBackgroundDrawable(res);
    }

    /**
     * Outlined variant: a white fill with a 1 dp stroke in the button color, with the same look
     * when pressed.
     */
    public static void storeButtonInverse(View view, Context context, int cornerRadius, int padding) {
        String button_color = ValrerenContext.getInstance().getAppButtonColor();
        StateListDrawable  res = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(Tools.dpToPx(context, 1), Color.parseColor(button_color));
        gradientDrawable.setCornerRadius(Tools.dpToPx(context, cornerRadius));
        gradientDrawable.setColor(Color.WHITE);
        view.setPadding(
                Tools.dpToPx(context, padding),
                Tools.dpToPx(context, padding),
                Tools.dpToPx(context, padding),
                Tools.dpToPx(context, padding)
        );
        // Only a Button gets its text recolored; other views just receive the background and
        // padding.
        if (view instanceof Button) {
            ((Button) view).setTextColor(Color.parseColor(button_color));
        }
        GradientDrawable gradientDrawablePressed = new GradientDrawable();
        gradientDrawablePressed.setCornerRadius(Tools.dpToPx(context, cornerRadius));
        gradientDrawablePressed.setStroke(Tools.dpToPx(context, 1), Color.parseColor(button_color));
        gradientDrawablePressed.setColor(Color.WHITE);
        // Pressed goes in first, because the empty state set matches every state and would hide
        // any entry added after it.
        res.addState(new int[] { android.R.attr.state_pressed }, gradientDrawablePressed);
        res.addState(new int[] {}, gradientDrawable);
        view.setBackgroundDrawable(res);
    }
}
