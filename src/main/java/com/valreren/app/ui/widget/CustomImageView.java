/*
 * An ImageView whose image is tinted with a color read from XML attributes. The two constructors
 * that take attributes read them in applyFilter and then tint; the context-only constructor skips
 * this, so such a view has no color and applyColor does nothing. setImageDrawableColor reapplies
 * the tint after swapping the drawable.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

public class CustomImageView extends ImageView {
    /**
     * Color string handed to Color.parseColor; null means no tint is applied.
     */
    String color;

    public CustomImageView(Context context) {
        super(context);

    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        applyFilter(attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFilter(attrs);
    }

    private void applyFilter(AttributeSet attrs) {

        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomImageView);
        int count = array.getIndexCount();

        for(int i = 0; i < count; i++) {
            int attr = array.getIndex(i);
            switch(attr) {
                case R.styleable.CustomImageView_civColor:
                    color = array.getString(attr);
                    break;

                default:
                    break;
            }
        }

        // Read after the civColor pass, so when both civColor and cllImage are set the cllImage
        // value wins; both cllBackground and cllImage go through ColorFaker.getColorByString
        // before parsing.
        array = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomLinearLayout);
        count = array.getIndexCount();

        for(int i = 0; i < count; i++) {
            int attr = array.getIndex(i);

            switch(attr) {
                case R.styleable.CustomLinearLayout_cllBackground:
                    setBackgroundColor(Color.parseColor(ColorFaker.getColorByString(array.getString(attr))));
                    break;
                case R.styleable.CustomLinearLayout_cllImage:
                    color =  ColorFaker.getColorByString(array.getString(attr));
                    break;
                default:

            }
        }


        applyColor();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
     * attribute value makes construction fail.
     */
    public void applyColor(){
        if (color != null){
           Tools.applyColor(this,Color.parseColor(color));
        }
    }

    public void setImageDrawableColor(Drawable drawable){
        // The tint is reapplied after the drawable change.
        this.setImageDrawable(drawable);
        applyColor();
    }

}
