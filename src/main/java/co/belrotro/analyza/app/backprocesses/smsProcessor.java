/*
 * Processes the SMS inbox on a background thread. When auto SMS is off, this is preceded by an
 * engine update check at most every two hours. When processing returns "1", notifProcessor is
 * started with plain startService. On a first run nothing is processed and only the wake lock is
 * released.
 */
package co.belrotro.analyza.app.backprocesses;

import android.app.IntentService;
import android.content.Intent;
import android.view.View;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;

public class smsProcessor extends IntentService {

    public smsProcessor() {
        super("nw_smsProcessor");
    }

    /**
     * The inbox is processed on another thread, so onHandleIntent returns before the work ends.
     * The wake lock of wakeIntent is released in the callback instead.
     */
    private void ProcessSMS(final AppMAn app, final Intent wakeIntent) {
        if (!app.isAppOn()) app.RunBack(getApplicationContext());
        ncUtils.executeOnBackground("nw_smsProcessorTR", new Runnable() {
            @Override
            public void run() {
                try {
                    app.ProcessSMSInbox(new fCallback() {
                        @Override
                        public void Return(String result) {
                            // Only the result "1" starts notifProcessor; the wake lock is released
                            // for any result that reaches this callback.
                            if (result.equals("1")) {
                                Intent eventService = new Intent(getApplicationContext(), notifProcessor.class);
                                getApplicationContext().startService(eventService);
                            }
                            if (wakeIntent!=null) backworkerReceiver.completeWakefulIntent(wakeIntent);
                        }

                        @Override
                        public void Return(View v, String result) {

                        }
                    });
                }catch (Exception ex){}

            }
        });
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final AppMAn app = AnalyzaAPP.getAppMAn(getApplicationContext());
        // On first run no inbox work is done, so the wake lock is released at once.
        if (app.isFirstRun()) backworkerReceiver.completeWakefulIntent(intent);
        else {
            // The update check below asks the server through the engine, which a fresh background
            // process has not started yet.
            if (!app.isAppOn()) app.RunBack(getApplicationContext());
            // Needs auto SMS off and more than two hours since the last check: 3600 * 2 * 1000 =
            // 7200000 ms.
            if (!app.isAutoSMSActivated() && System.currentTimeMillis() - nKeyStore.load_lastNLEngineUpdateCheck(getApplicationContext()) > 3600 * 2 * 1000) {
                app.checkNLEngineUpdates(app.getNLEngineVersion(), new fCallbackA() {
                    @Override
                    public void Return(String[] s) {
                        try {
                            if (s != null && s.length == 4) {
                                // A four-element reply is applied as an engine update. The last
                                // processed SMS id is reset to "0" first, so the next pass starts
                                // from that id.
                                nKeyStore.save_lastProcessedSMSid(getApplicationContext(), "0");
                                app.upDataNLENgine(s);
                            }
                        } catch (Exception ex) {
                        }
                        // Inbox processing follows the check whether or not an update arrived or
                        // applying it threw.
                        ProcessSMS(app, intent);
                    }
                });
                // The check time is saved right after the request is made, not from its callback.
                nKeyStore.save_lastNLEngineUpdateCheck(getApplicationContext(), System.currentTimeMillis());
            } else
                ProcessSMS(app, intent);
        }


    }
}
