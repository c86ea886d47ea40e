/*
 * An EditText that fills its text with an autoHint value from XML when it gains focus while empty,
 * and clears it again on losing focus if the user left it unchanged. The hint is read from the
 * FontEditTextView styleable in the constructors that take attributes. The context-only
 * constructor passes no attributes, so autoHint stays null and focus changes do nothing extra.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valreren.app.R;

public class FontEditTextView extends EditText {

    String autoHint = null;

    public FontEditTextView(Context context) {
        super(context, null);
    }

    public FontEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomAttributes(attrs);
    }

    public FontEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        applyCustomAttributes(attrs);
    }

    private void applyCustomAttributes(AttributeSet attrs) {
        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.FontEditTextView);
        int count = array.getIndexCount();

        for(int i = 0; i < count; i++) {
            int attr = array.getIndex(i);
            switch(attr) {
                case R.styleable.FontEditTextView_autoHint:
                    autoHint = array.getString(attr);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (autoHint!=null) {
            if (focused) {
                // Example: with autoHint "Name", focusing an empty field makes its text "Name";
                // leaving without edits clears it, while typing "Names" keeps that text.
                if (getText().toString().length()==0) {
                    setText(autoHint);
                }
            }else {
                if (getText().toString().equals(autoHint)) {
                    setText(null);
                }
            }
        }
    }
}
