package obvovan.app.service.sip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;

/**
 * Starts the SIP engine through PjsipManager and hands out SipServiceImpl to bound clients; the
 * engine is released when the service is destroyed.
 */
public class SipService extends Service {

    private SipServiceImpl binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder exists before the engine starts, so onBind returns it even if engine setup
        // fails.
        binder = new SipServiceImpl();

        // The engine starts with the settings as they are now.
        VippieApplication.loadSettings();
        PjsipManager.setContext(getApplicationContext());
        int error = PjsipManager.createWrapper();
        // A non-zero error is only logged, and init is still attempted.
        if (error != 0)
            Logger.error("SipService: PJSIPWrapper.create: " + error);
        try {
            PjsipManager.init(this);
        } catch (SipException e) {
            Logger.error(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        try {
            // A release error is logged so that super.onDestroy still runs.
            PjsipManager.release();
        } catch (SipException e) {
            Logger.error(e);
        }
        super.onDestroy();
    }
}
