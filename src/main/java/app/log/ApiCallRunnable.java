/*
 * Places a call through the phone service's SIP stack. It logs the event, applies the profile
 * headers for the call id, and then dials the stored payload with its type. Any failure is logged
 * instead of thrown.
 */
package app.log;

import com.lanmelio.mizudroid.app.PhoneService;

public final class ApiCallRunnable implements Runnable {
    public final PhoneService service;
    public final int apiCallId;
    public final String apiPayload;
    public final int apiType;

    public ApiCallRunnable(PhoneService service, String apiPayload, int apiType) {
        this.service = service;
        // The call id is fixed at -1 for every instance, and that same value goes to both
        // setProfileHeaders and dial.
        this.apiCallId = -1;
        this.apiPayload = apiPayload;
        this.apiType = apiType;
    }

    @Override
    public void run() {
        try {
            AppCore.getInstance().logMessage("EVENT, InitiateApiCall after SipStack restart", 5);
            service.setProfileHeaders(apiCallId);
            service.sipStack.dial(apiCallId, apiPayload, apiType);
        } catch (Throwable ex) {
            AppCore.getInstance().logException(2, "InitiateApiCallRun", ex);
        }
    }
}
