// Stand-in for the Sunmi built-in printer service's AIDL callback ICallback (woyou.aidlservice.jiuiv5), written from the
// app's callers.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICallback extends IInterface {
    void onRunResult(boolean isSuccess);

    void onReturnString(String result);

    void onRaiseException(int code, String msg);

    /**
     * Unlike a generated AIDL stub, it has no onTransact or asInterface.
     */
    abstract class Stub extends Binder implements ICallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
