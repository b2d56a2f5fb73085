/*
 * Runnable that sends a file message for one number through the SIP stack's current session. It
 * walks from the service instance to its stack, session and config, and does nothing if the
 * service, stack or session is null. Any throwable is logged at level 2 instead of escaping run().
 */
package app.log;

import app.tunnel.AppConfig;
import app.tunnel.CallSession2;

import com.lanmelio.mizudroid.app.PhoneService;
import com.lanmelio.mizudroid.sipstack.SipStack;

public final class SendFileTask implements Runnable {
    public final String number;
    public final String fileName;

    public SendFileTask(String number, String fileName) {
        this.number = number;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        try {
            PhoneService service = PhoneService.instance;
            if (service != null) {
                SipStack sipStack = service.sipStack;
                if (sipStack != null) {
                    String number = this.number;
                    String fileName = this.fileName;
                    CallSession2 session = sipStack.session;
                    if (session != null) {
                        AppConfig config = session.config;
                        if (config != null) {
                            // lastSendTime is reset to 0 whenever a session exists, before the
                            // connection state is checked.
                            config.lastSendTime = 0L;
                        }
                        // A send happens only when connectionState is neither 0 nor 2; for example
                        // state 1 sends and state 2 does not.
                        int state = PhoneService.connectionState;
                        if (state != 0 && state != 2) {
                            if (config != null) {
                                config.lastSendTime = 0L;
                            }
                            if (state != 0 && state != 2) {
                                // The fixed arguments 1, "" and -1 are passed as given, along with
                                // the number and file name.
                                session.sendFileMessage(1, number, "", fileName, -1);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "SendFileRun", e);
        }

    }
}
