// Stands in for LitePal (org.litepal), written from the app's callers: the Application base class whose
// static getContext() hands the application context to the database layer (crud.DataSupport) and the app.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        // Gives null before any instance exists; LitePal throws instead.
        return sContext;
    }
}
