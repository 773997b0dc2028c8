/*
 * Posts a logon request to the "session/logon" path and returns the decoded reply. The steps run
 * in this order: reset the BaseApi state, fill in a one-time token if the caller gave none, post,
 * then fall back to an empty response object when the reply has no body.
 */
package br.com.galnotix.ecofuelmanager.api.session.logon;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.session.logon.data.SessionLogonRequest;
import br.com.galnotix.ecofuelmanager.api.session.logon.data.SessionLogonResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class SessionLogonEndpoit extends BaseApi {

    public SessionLogonEndpoit() {
        super("session/logon");
    }

    public SessionLogonResponse getLogon(SessionLogonRequest request) {

        inicializarValoresPadrao();

        // A zero token means the caller set none. The token input joins the fields in a fixed
        // order (session type, email, password, device, user, session uuid, session token, master
        // uuid) and pairs it with getWgnTimeUtc(). Reordering the fields changes what getOtpToken
        // receives.
        if (request.getTokenOtp() == 0)
            request.setTokenOtp(
                    getOtpToken(
                            request.getSessionType() +
                                    request.getEmail() +
                                    request.getPassword() +
                                    request.getDeviceUuid() +
                                    request.getUserUuid() +
                                    request.getSessionUuid() +
                                    request.getSessionToken() +
                                    request.getMasterUuid()
                            ,getWgnTimeUtc()
                    )
            );

        // Starts as a fresh object, so callers get default field values instead of null when the
        // body is missing.
        SessionLogonResponse retorno = new SessionLogonResponse();
        ResponseResult<SessionLogonResponse> response = this.requisitar("POST", request, SessionLogonResponse.class);
        if (response.getBody() != null) {
            retorno = response.getBody();
        }

        return retorno;
    }
}
