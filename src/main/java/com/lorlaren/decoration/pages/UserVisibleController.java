/*
 * A fragment owns one controller and forwards activityCreated, resume, pause and
 * setUserVisibleHint to it. The parent check that decides waiting looks only at hints and hidden
 * flags, while the reported state also needs every fragment in the chain to be resumed. update is
 * the single place that decides and reports, and it then pushes child fragments that implement
 * VisibilityListener to re-check.
 */
package com.lorlaren.decoration.pages;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells a fragment when it really becomes visible or hidden: resumed, hinted visible and not
 * hidden, and so is every parent fragment. A child hinted visible while its parent is not waits
 * (its own hint is put back to false) until the parent shows; a parent that hides takes its visible
 * children with it and shows them again later. Each change is reported once.
 */
public class UserVisibleController {

    public interface VisibilityListener {
        void setWaitingShowToUser(boolean waitingShowToUser);

        boolean isWaitingShowToUser();

        /** Sets the fragment's own hint without coming back here. */
        void callSuperSetUserVisibleHint(boolean isVisibleToUser);

        void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause);
    }

    private final Fragment fragment;
    private final VisibilityListener listener;
    /**
     * Set when a visible hint arrives while the parent chain is not shown, and cleared by a false
     * hint or when a parent releases the fragment.
     */
    private boolean waitingShowToUser;
    /**
     * Holds the last reported state, starting false, so the first time the fragment is shown
     * exactly one true event fires.
     */
    private boolean visibleToUser;

    public UserVisibleController(Fragment fragment, VisibilityListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void activityCreated() {
        // A top-level fragment has no parent, so shown(null, false) is true and it never waits.
        if (fragment.getUserVisibleHint() && !shown(fragment.getParentFragment(), false)) {
            waitingShowToUser = true;
            listener.callSuperSetUserVisibleHint(false);
        }
    }

    public void resume() {
        // Resume and pause both just recompute, and the true flag tells the listener that the
        // change came from the lifecycle rather than from a hint.
        update(true);
    }

    public void pause() {
        update(true);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && !shown(fragment.getParentFragment(), false)) {
            waitingShowToUser = true;
            listener.callSuperSetUserVisibleHint(false);
        } else if (!isVisibleToUser) {
            // A false hint cancels any pending wait, so the fragment won't appear later when its
            // parent shows.
            waitingShowToUser = false;
        }
        update(false);
    }

    public void setWaitingShowToUser(boolean waitingShowToUser) {
        this.waitingShowToUser = waitingShowToUser;
    }

    public boolean isWaitingShowToUser() {
        return waitingShowToUser;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    private void update(boolean invokeInResumeOrPause) {
        boolean now = shown(fragment, true);
        if (now == visibleToUser) {
            return;
        }
        visibleToUser = now;
        listener.onVisibleToUserChanged(now, invokeInResumeOrPause);
        if (!fragment.isAdded()) {
            return;
        }
        // Children re-check against this fragment's new state: waiting ones may show, visible ones hide.
        List<Fragment> children = new ArrayList<>(fragment.getChildFragmentManager().getFragments());
        for (Fragment child : children) {
            if (child instanceof VisibilityListener) {
                VisibilityListener l = (VisibilityListener) child;
                // Children that are neither waiting nor hinted visible are skipped and keep their
                // hidden state.
                if (l.isWaitingShowToUser() || child.getUserVisibleHint()) {
                    l.setWaitingShowToUser(false);
                    child.setUserVisibleHint(true);
                }
            }
        }
    }

    /** Whether f and its parents are hinted visible and not hidden (and resumed, if asked). */
    private static boolean shown(Fragment f, boolean resumed) {
        for (; f != null; f = f.getParentFragment()) {
            if (!f.getUserVisibleHint() || f.isHidden() || (resumed && !f.isResumed())) {
                return false;
            }
        }
        return true;
    }
}
