/*
 * Asks the server for its time via "session/time" and checks the returned one-time token against
 * the device id and the returned time. On success it passes that time to BaseApi through
 * setDataHoraRecebida. Inside getTime the steps are reset, post, verify, then record.
 */
package br.com.galnotix.ecofuelmanager.api.session.time;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.session.time.data.SessionTimeRequest;
import br.com.galnotix.ecofuelmanager.api.session.time.data.SessionTimeResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class SessionTimeEndpoit extends BaseApi {

    public SessionTimeEndpoit() {
        super("session/time");
    }

    public SessionTimeResponse getTime(SessionTimeRequest request) {

        inicializarValoresPadrao();

        SessionTimeResponse retorno = new SessionTimeResponse();
        ResponseResult<SessionTimeResponse> response = this.requisitar("POST", request, SessionTimeResponse.class);
        if (response.getBody() != null) {
            retorno = response.getBody();
        }

        // Se veio dados, valida OTP
        if (retorno.getResponse().equals("OK")) {
            // A false result throws a RuntimeException. A reply whose token fails the check is
            // never returned, and its time is never recorded.
            if (!isValidOtpToken(
                    request.getDeviceUuid(),
                    retorno.getOtpToken(),
                    retorno.getUtcWogentime())
            ) throw new RuntimeException("Token OTP inválido");

            // Runs only when response is "OK" and the check has passed. Any other reply leaves the
            // stored time as it was.
            setDataHoraRecebida(retorno.getUtcWogentime());
        }

        return retorno;
    }
}
