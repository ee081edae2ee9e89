/*
 * Expandable list that never intercepts touches meant for its children and refuses its own touch
 * events while the static headerTouched flag is true, logging both calls.
 */
package com.selrevia.trackpro.dx;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView {
    /**
     * Shared by every instance; nothing in this class sets it, so it stays false unless other code
     * changes it.
     */
    static boolean headerTouched = false;

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.e("ListTouched","Intercept");
        return false;
    }

    // Touches are ignored while a group header is being touched
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("ListTouched","Touch");
        Log.e("HeaderActive",headerTouched + "");
        if(headerTouched)
            return false;
        else
            return super.onTouchEvent(event);
    }
}
