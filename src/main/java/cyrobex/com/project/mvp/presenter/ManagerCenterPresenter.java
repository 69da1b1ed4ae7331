/*
 * Presenter for the manager center screen: the first launch and any later intent both go through
 * onNewIntent, which calls the inherited getStore(true). init then calls trackEvent(true) on the
 * activity, and release clears both view references after the base release.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;

import cyrobex.com.project.mvp.view.activity.ManagerCenterActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;

public class ManagerCenterPresenter extends BasePresenter {
    private TitleActivity host;
    private ManagerCenterActivity activity;

    public ManagerCenterPresenter(TitleActivity host, ManagerCenterActivity activity) {
        this.host = host;
        this.activity = activity;
    }



    @Override
    public void init(Intent intent, String... mAllStrList) {
        super.init(intent, mAllStrList);
        onNewIntent(intent,mAllStrList);
        activity.trackEvent(true);
    }

    @Override
    public void onNewIntent(Intent intent, String... mAllStrList) {
        super.onNewIntent(intent, mAllStrList);
        getStore(true);
    }

    @Override
    public void release() {
        super.release();
        activity = null;
        host = null;
    }
}
