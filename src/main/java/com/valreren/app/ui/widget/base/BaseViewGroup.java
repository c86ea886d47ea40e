/*
 * Abstract vertical LinearLayout whose constructors all run init(), which sets the orientation and
 * then asks the subclass to build its children.
 */
package com.valreren.app.ui.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical group whose subclasses build their content in initView(), which every constructor
 * calls once.
 */
public abstract class BaseViewGroup extends LinearLayout {

    public BaseViewGroup(Context context) {
        super(context);
        init();
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // This runs inside the superclass constructor, before the subclass's field initialisers
        // and constructor body, so initView must not depend on fields set there.
        initView();
    }

    protected abstract void initView();
}
