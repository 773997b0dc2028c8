/*
 * Posts a user update to "session/upuser" and returns the decoded reply, or an empty response
 * object when the reply has no body. Like the logon call, it resets BaseApi state first and
 * computes a one-time token only when the request's token is zero.
 */
package br.com.galnotix.ecofuelmanager.api.session.upuser;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.session.upuser.data.SessionUpUserRequest;
import br.com.galnotix.ecofuelmanager.api.session.upuser.data.SessionUpUserResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class SessionUpUserEndpoit extends BaseApi {

    public SessionUpUserEndpoit() {
        super("session/upuser");
    }

    public SessionUpUserResponse getUpUser(SessionUpUserRequest request) {

        inicializarValoresPadrao();

        // The OTP input joins, in this order, session uuid, device uuid, wgncode, password,
        // fullname, birthday and wgncode again, paired with getWgnTimeUtc(). Reordering or
        // dropping any term, including the repeated wgncode, changes the token input.
        if (request.getTokenOtp() == 0)
            request.setTokenOtp(
                    getOtpToken(
                            request.getSessionUuid() +
                                    request.getDeviceUuid() +
                                    request.getWgncode() +
                                    request.getPassword() +
                                    request.getFullname() +
                                    request.getBirthday() +
                                    request.getWgncode()
                            ,getWgnTimeUtc()
                    )
            );

        // A fresh object, so the caller never gets null when the reply body is missing.
        SessionUpUserResponse retorno = new SessionUpUserResponse();
        ResponseResult<SessionUpUserResponse> response = this.requisitar("POST", request, SessionUpUserResponse.class);
        if (response.getBody() != null) {
            retorno = response.getBody();
        }

        return retorno;
    }
}
