package com.jrummyapps.android.transitions;

import android.transition.Transition;

public class TransitionHelper {

  /**
   * A listener for a shared element transition that needs only some of the callbacks.
   */
  public static class SharedElementListener implements Transition.TransitionListener {

    /**
     * All five callbacks do nothing, so a subclass overrides just the ones it needs.
     */
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
  }
}
