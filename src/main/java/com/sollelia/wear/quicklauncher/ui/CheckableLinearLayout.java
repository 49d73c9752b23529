/*
 * Forwards the Checkable state of a row layout to its first child, which must itself implement
 * Checkable, so the row can be checked as a whole. setChecked also reports the new state to an
 * optional listener, while toggle changes the child without notifying it.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableLinearLayout extends RelativeLayout implements Checkable {
    private static final int CHECKABLE_CHILD_INDEX = 0;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Checkable child;

    private OnCheckedChangeListener mOncheckedChangeListener;
    private View.OnClickListener mOnClichListener;

    public void setmOncheckedChangeListener(OnCheckedChangeListener mOncheckedChangeListener) {
        this.mOncheckedChangeListener = mOncheckedChangeListener;
    }

    public OnCheckedChangeListener getmOncheckedChangeListener() {
        return mOncheckedChangeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child is looked up once inflation ends; isChecked, setChecked and toggle need this
        // to have run, and the first child must be Checkable or the cast fails.
        child = (Checkable) getChildAt(CHECKABLE_CHILD_INDEX);
    }

    @Override
    public boolean isChecked() {
        return child.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        child.setChecked(checked);
        if(mOncheckedChangeListener!=null){
            mOncheckedChangeListener.OnCheckedChangeListener(child,checked);
        }
    }

    @Override
    public void toggle() {
        child.toggle();
    }

    public  interface OnCheckedChangeListener {
        void OnCheckedChangeListener(Checkable checkable, boolean check);
    }
}
