/*
 * Builds an icon followed by a label in its constructor, then styles both in configure().
 * configure() sets a 5dp-rounded background in bgColor, writes the text in fgColor and tints the
 * icon with that same colour. It can be called again to restyle the button.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.utils.Tools;

/**
 * Rounded button with an icon followed by a label, coloured by configure().
 */
public class ButtonType3View extends CustomButtonView {
    private final ImageView icon;
    private final TextView label;

    public ButtonType3View(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The same 10dp serves as the outer padding and as the gap to the left of the label.
        int padding = Tools.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        int iconSize = Tools.dpToPx(context, 24);
        // The icon is fixed at 24dp square, whatever the size of the drawable.
        addView(icon, new LayoutParams(iconSize, iconSize));
        label = new TextView(context);
        label.setPadding(padding, 0, 0, 0);
        addView(label);
    }

    /** Shows the text and the icon in fgColor on a bgColor background. */
    public void configure(String text, int bgColor, int fgColor, Drawable iconDrawable) {
        // A new drawable on each call, so restyling never changes a background that is already
        // shown.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Tools.dpToPx(getContext(), 5));
        background.setColor(bgColor);
        setBackgroundDrawable(background);
        label.setText(text);
        label.setTextColor(fgColor);
        icon.setImageDrawable(iconDrawable);
        Tools.applyColor(icon, fgColor);
    }
}
