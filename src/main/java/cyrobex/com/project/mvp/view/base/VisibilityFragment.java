/*
 * Forwards lifecycle and user-visible-hint events to a VisibilityHelper, each after the superclass
 * handling, and implements the helper's callback interface, leaving onVisibilityStateChanged empty
 * for subclasses.
 */
package cyrobex.com.project.mvp.view.base;

import android.os.Bundle;

import cyrobex.com.project.utils.VisibilityHelper;

public class VisibilityFragment extends BaseFragment implements VisibilityHelper.VisibilityCallback {
    protected VisibilityHelper visibilityHelper = new VisibilityHelper(this, this);

    @Override
    public void onVisibilityStateChanged(boolean visible, boolean firstVisible) {

    }

    @Override
    public void dispatchVisible(boolean visible) {
        visibilityHelper.dispatchVisible(visible);
    }

    @Override
    public void setUserVisibleCompat(boolean isVisibleToUser) {
        // Calls the superclass setter directly, bypassing this class's override, so the hint
        // changes without the helper being told again.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean isDataLoaded() {
        // The answer comes from the helper's own state rather than a field in this class.
        return visibilityHelper.isDataLoaded();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        visibilityHelper.onActivityCreated();
    }

    @Override
    public void onPause() {
        super.onPause();
        visibilityHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        visibilityHelper.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibilityHelper.setUserVisible(isVisibleToUser);
    }
}
