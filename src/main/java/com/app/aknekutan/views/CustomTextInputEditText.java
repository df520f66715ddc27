package com.app.aknekutan.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputEditText extends TextInputEditText {

    /**
     * Scratch rect shared by the overrides below so no Rect is allocated per call. Its contents
     * only hold until the next call.
     */
    private final Rect parentRect = new Rect();

    public CustomTextInputEditText(Context context) {
        super(context);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void getFocusedRect(Rect r) {
        super.getFocusedRect(r);
        if(null != r) {
            getTextInputLayout().getFocusedRect(parentRect);
            // We want the containing ViewGroup to be scrolled
            // so as to make the whole TextInputLayout visible,
            // not just its transparent bottom EditText part.
            // So, we tweak the focusedRect to include the whole TextInputLayout.
            r.bottom = parentRect.bottom;
        }
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        boolean result = super.getGlobalVisibleRect(r, globalOffset);
        if(null != r) {
            // The same globalOffset is passed again, so the caller receives the layout's offset.
            // The return value still reflects only this field's own visibility.
            getTextInputLayout().getGlobalVisibleRect(parentRect, globalOffset);
            // Only the bottom edge is widened. Top, left and right stay this field's own.
            r.bottom = parentRect.bottom;
        }
        return result;
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle) {
        // Also ask the TextInputLayout to bring its bottom strip on screen,
        // so that the area below the EditText (e.g. the error text) stays visible.
        boolean result = super.requestRectangleOnScreen(rectangle);
        View textInputLayout = getTextInputLayout();
        // A 10-pixel strip at the layout's bottom, in the layout's own coordinates. For example, a
        // height of 200 gives top 190 and bottom 200. With no TextInputLayout found, this is the
        // field's own bottom strip.
        parentRect.set(
                0,
                textInputLayout.getHeight() - 10,
                textInputLayout.getRight(),
                textInputLayout.getHeight()
        );
        // True asks for an immediate scroll without animation.
        textInputLayout.requestRectangleOnScreen(
                parentRect,
                true
        );
        return result;
    }

    // Starting at getParent(), keep checking
    // for a parent of type TextInputLayout.
    // Returns this view if no TextInputLayout parent is found.
    private View getTextInputLayout() {
        ViewParent result;
        // The loop body is empty; all the work happens in the condition and update.
        for(result = getParent(); !(result instanceof TextInputLayout) && null != result; result = result.getParent());
        if(null == result) {
            return this;
        }
        return (View) result;
    }
}
