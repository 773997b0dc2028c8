package br.com.galnotix.ecofuelmanager.api.session.login;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.session.login.data.SessionLoginRequest;
import br.com.galnotix.ecofuelmanager.api.session.login.data.SessionLoginResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class SessionLoginEndpoit extends BaseApi {

    public SessionLoginEndpoit() {
        super("session/login");
    }

    /**
     * Posts a session login request and returns the reply body, or a new SessionLoginResponse when
     * the body is null.
     */
    public SessionLoginResponse getLogin(SessionLoginRequest request) {

        // Verificar se todos os campos default foram preenchidos! Caso não, preencher seus valores!
        this.inicializarValoresPadrao();

        // Caso não tenha sido preenchido teken Otp, preenchê-lo com construção default de token para operação!
        if (request.getTokenOtp() == 0) {
            // OperationCode: OperationMode + UserUuid + DeviceUuid + SessionUuid + SessionToken + MasterUuid
            String operation = request.getSessionType() + request.getUserUuid() + request.getDeviceUuid() +
                    request.getSessionUuid() + request.getSessionToken() + request.getMasterUuid();
            // The six fields are joined in this order with no separator to form the OTP input, so
            // reordering them changes the token. A nonzero tokenOtp from the caller skips this
            // step.
            request.setTokenOtp(this.getOtpToken(operation, this.getWgnTimeUtc()));
        }

        SessionLoginResponse retorno = new SessionLoginResponse();
        ResponseResult<SessionLoginResponse> response = this.requisitar("POST", request, SessionLoginResponse.class);

        // Verificar se a consulta retornou um valor válido!
        if (response.getBody() != null) {
            retorno = response.getBody();
        }
        return retorno;
    }
}
