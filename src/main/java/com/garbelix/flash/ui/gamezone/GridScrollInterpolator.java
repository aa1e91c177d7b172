/*
 * Maps time f to progress as (1+T)t³+Tt²+1 with t=f-1. With T=1.3 the curve overshoots, since
 * f=0.8 gives about 1.034. clearTension, which startFling calls, reduces it to t³+1.
 */
package com.garbelix.flash.ui.gamezone;

import android.view.animation.Interpolator;

final class GridScrollInterpolator implements Interpolator {
    private float tension;

    public GridScrollInterpolator() {
        this.tension = 1.3F;
    }

    public final void clearTension() {
        this.tension = 0.0F;
    }

    @Override
    public final float getInterpolation(float f) {
        f -= 1.0F;
        return (f * (1.0F + this.tension) + this.tension) * (f * f) + 1.0F;
    }
}
