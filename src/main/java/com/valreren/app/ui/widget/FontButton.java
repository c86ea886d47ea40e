/*
 * A Button that, when ColorFaker provides a button color, draws a rounded background that switches
 * to the shadow color while pressed. The background is built and set inside onDraw, so it is
 * rebuilt on every draw and cannot show before the first one. When button_color is null the
 * default button background stays.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

public class FontButton extends Button {

    public FontButton(Context context) {
        super(context, null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyBackgroundColor(){
        if (ColorFaker.button_color()!=null) {
            StateListDrawable res = new StateListDrawable();


            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(Tools.dpToPx(getContext(),5));
            gradientDrawable.setColor(Color.parseColor(ColorFaker.button_color()));

            GradientDrawable gradientDrawablePressed = new GradientDrawable();
            gradientDrawablePressed.setCornerRadius(Tools.dpToPx(getContext(),5));
            gradientDrawablePressed.setColor(Color.parseColor(ColorFaker.button_shadow_color()));

            // StateListDrawable uses the first entry whose states match, and the empty set matches
            // every state, so the pressed entry must be added first or it would never show.
            res.addState(new int[]{android.R.attr.state_pressed}, gradientDrawablePressed);
            res.addState(new int[]{}, gradientDrawable);


            setBackgroundDrawable(res);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        applyBackgroundColor();
    }
}
