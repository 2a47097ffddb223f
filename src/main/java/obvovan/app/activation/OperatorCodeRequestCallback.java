/*
 * Builds one provider-licence request for an OperatorCodeActivationHandler and folds its response
 * back into that handler's shared counters, status, callback and URL pools. Each response counts
 * down the handler's outstanding attempts; only the response that brings the count to zero decides
 * whether the round succeeded, gives up, or starts a new round through isUserMatching.
 */
package obvovan.app.activation;

import com.voipswitch.util.Logger;

import obvovan.app.api.ActivationResult;
import obvovan.app.api.AsyncRequest;
import obvovan.app.api.HttpRequest;
import obvovan.app.api.RequestType;

/**
 * Sends the provider licence request and handles its response.
 */
class OperatorCodeRequestCallback extends AsyncRequest {
    final OperatorCodeActivationHandler handler;

    private String licenceKey;

    OperatorCodeRequestCallback(OperatorCodeActivationHandler owner, String licenceKey) {
        this.handler = owner;
        this.licenceKey = licenceKey;
    }

    @Override
    public HttpRequest createRequest() {
        // The request object comes from a RequestType constant and is filled with the licence key,
        // the handler's device id, its operator code and the code computed from that operator
        // code.
        HttpRequest request = RequestType.GET_PROVIDER_WITH_LICENCE;
        request.setLicenceKey(licenceKey);
        request.setActivationParams(handler.deviceId, handler.operatorCode, handler.computeCode(handler.operatorCode));
        return request;
    }

    @Override
    public void onResponse(ActivationResult result) {
        // One fewer attempt is outstanding and one more request has been answered; e.g. with three
        // attempts started, the third response brings attemptCount to zero.
        handler.attemptCount--;
        handler.requestCount++;
        switch (result.getStatus()) {
            case OK:
                handler.status = result.getStatus();
                handler.saveSettings();
                handler.saveTimestamp();
                if (handler.callback != null) {
                    handler.callback.onResult(true, result);
                }
                handler.loadUrlPools();
                Logger.debug("OperatorCodeActivationHandler Activation passed");
                break;
            case AUTH_FAIL:
                handler.status = result.getStatus();
                if (handler.callback != null) {
                    handler.callback.onResult(false, result);
                }
                Logger.debug("OperatorCodeActivationHandler Autorization failed");
                break;
            // A FAIL response leaves the handler's status as it was and calls no callback.
            case FAIL:
                Logger.debug("OperatorCodeActivationHandler Response failed");
                break;
        }
        if (handler.attemptCount == 0) {
            // Only OK and FAIL are acted on here; an AUTH_FAIL status at zero does nothing more.
            switch (handler.status) {
                case OK:
                    handler.pendingUrls.clear();
                    break;
                case FAIL:
                    // With random pools the round is abandoned after at least 8 answered requests,
                    // recording the timestamp and reporting failure.
                    if (handler.useRandomPool && handler.requestCount >= 8) {
                        handler.saveTimestamp();
                        if (handler.callback != null) {
                            handler.callback.onResult(false, result);
                        }
                    } else if (!handler.useRandomPool && handler.validPool.hasNoPools()) {
                        if (handler.callback != null) {
                            handler.callback.onResult(false, result);
                        }
                    } else {
                        Logger.debug(String.format(
                                "OperationCodeActivationHandler Number of requests: [%d/%d]",
                                handler.requestCount, 8));
                        // Otherwise the pending URLs are dropped and a new round of requests is
                        // started.
                        handler.pendingUrls.clear();
                        handler.isUserMatching();
                    }
                    break;
            }
        }
    }
}
