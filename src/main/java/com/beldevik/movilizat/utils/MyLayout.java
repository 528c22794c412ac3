/*
 * Compares the height offered by each measure pass with the height from the last layout to tell
 * when the view shrinks or grows. It reports the change to the listener set with
 * setOnSoftKeyboardListener and then measures as usual.
 */
package com.beldevik.movilizat.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout que avisa cuando el teclado en pantalla lo encoge (onShown) y cuando le devuelve
 * su altura (onHidden).
 */
public class MyLayout extends LinearLayout {

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }

    private OnSoftKeyboardListener onSoftKeyboardListener;

    public MyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        onSoftKeyboardListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onSoftKeyboardListener != null) {
            int nuevaAltura = View.MeasureSpec.getSize(heightMeasureSpec);
            int alturaActual = getHeight();
            // getHeight is 0 before the first layout, so the first pass reports nothing. Any
            // shrink counts as shown and any growth as hidden, and an unchanged height is silent:
            // going from 1200 to 700 calls onShown.
            if (alturaActual > 0 && nuevaAltura != alturaActual) {
                if (nuevaAltura < alturaActual) {
                    onSoftKeyboardListener.onShown();
                } else {
                    onSoftKeyboardListener.onHidden();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
