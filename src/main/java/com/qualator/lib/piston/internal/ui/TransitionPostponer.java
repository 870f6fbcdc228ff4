/*
 * Declares a single callback for starting a postponed enter transition.
 */
package com.qualator.lib.piston.internal.ui;

public interface TransitionPostponer {

    void schedulePostponedEnterTransition();

}
