/*
 * Gives a LinearLayout a rounded button background as soon as it is created. Every constructor
 * calls applyBackground, which installs a state list holding a pressed shape in the button shadow
 * color and a default shape in the button color, both with a 5 dp corner radius. The colors are
 * read once at construction, so the drawable keeps them for the life of the view.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

public class CustomButtonView extends LinearLayout {



    public CustomButtonView(Context context) {
        super(context);
        applyBackground();
    }

    public CustomButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public CustomButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyBackground();
    }

    private void applyBackground() {
        StateListDrawable  res = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Tools.dpToPx(getContext(), 5));
        // Color.parseColor throws IllegalArgumentException if the returned string is not a color
        // format it accepts, such as #RRGGBB.
        gradientDrawable.setColor(Color.parseColor(ColorFaker.button_color()));

        GradientDrawable gradientDrawablePressed = new GradientDrawable();
        gradientDrawablePressed.setCornerRadius(Tools.dpToPx(getContext(), 5));
        gradientDrawablePressed.setColor(Color.parseColor(ColorFaker.button_shadow_color()));
        // The pressed entry must be added before the empty state set, because a StateListDrawable
        // uses the first entry that matches and the empty set matches every state.
        res.addState(new int[] { android.R.attr.state_pressed }, gradientDrawablePressed);
        res.addState(new int[] {}, gradientDrawable);
        setBackgroundDrawable(res);
    }
}
