/*
 * Works out when a support Fragment is really visible, for lazy loading in ViewPagers and nested
 * fragments. The fragment forwards its onActivityCreated, onResume, onPause and visibility hint to
 * it, and changes are reported through onVisibilityStateChanged with a flag for the first show. A
 * fragment whose parent is hidden calls dispatchVisible(true) on its callback and drops its own
 * hint. When the parent becomes visible, each child implementing VisibilityCallback whose
 * isDataLoaded is true gets dispatchVisible(false) and its hint set again.
 */
package cyrobex.com.project.utils;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Fragment可见性控制(ViewPager和嵌套Fragment中的懒加载)
 */
public class VisibilityHelper {

    public interface VisibilityCallback {
        void onVisibilityStateChanged(boolean visible, boolean firstVisible);

        void dispatchVisible(boolean visible);

        void setUserVisibleCompat(boolean isVisibleToUser);

        boolean isDataLoaded();
    }

    private Fragment fragment;
    private VisibilityCallback callback;
    // 父Fragment不可见时推迟显示
    private boolean waitingVisible;
    /**
     * Set on the first visible report and never cleared, so firstVisible is true only once per
     * helper.
     */
    private boolean shown;

    public VisibilityHelper(Fragment fragment, VisibilityCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    private boolean parentHidden() {
        Fragment parent = fragment.getParentFragment();
        return parent != null && !parent.getUserVisibleHint();
    }

    public void onActivityCreated() {
        // A fragment marked visible inside a hidden parent is not counted as visible: it notes the
        // pending show and clears its own hint.
        if (fragment.getUserVisibleHint() && parentHidden()) {
            callback.dispatchVisible(true);
            callback.setUserVisibleCompat(false);
        }
    }

    public void onResume() {
        if (fragment.getUserVisibleHint()) {
            // Resume and pause count as visibility changes only for the fragment whose hint says
            // the user sees it.
            notifyVisibility(true);
        }
    }

    public void onPause() {
        if (fragment.getUserVisibleHint()) {
            notifyVisibility(false);
        }
    }

    public void setUserVisible(boolean visible) {
        if (visible && parentHidden()) {
            callback.dispatchVisible(true);
            callback.setUserVisibleCompat(false);
            return;
        }
        // Before the fragment is resumed nothing is reported; onResume reports it later if the
        // hint is still true.
        if (fragment.isResumed()) {
            notifyVisibility(visible);
        }
        if (visible && fragment.isAdded()) {
            // getFragments can list fragments of any type, hence the instanceof check.
            List<Fragment> children = fragment.getChildFragmentManager().getFragments();
            for (Fragment child : children) {
                if (child instanceof VisibilityCallback && ((VisibilityCallback) child).isDataLoaded()) {
                    ((VisibilityCallback) child).dispatchVisible(false);
                    child.setUserVisibleHint(true);
                }
            }
        }
    }

    public void dispatchVisible(boolean visible) {
        waitingVisible = visible;
    }

    public boolean isDataLoaded() {
        return waitingVisible;
    }

    private void notifyVisibility(boolean visible) {
        // E.g. visible, hidden, visible reports (true, true), (false, false), (true, false).
        boolean first = visible && !shown;
        if (visible) {
            shown = true;
        }
        callback.onVisibilityStateChanged(visible, first);
    }
}
