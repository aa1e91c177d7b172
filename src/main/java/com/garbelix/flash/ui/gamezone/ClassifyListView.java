/*
 * A plain ListView that keeps a reference to its ClassifyPage and passes touch dispatch straight
 * to ListView unchanged.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

final class ClassifyListView extends ListView {

    final ClassifyPage page;

    ClassifyListView(ClassifyPage page, Context context) {
        super(context);
        this.page = page;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
