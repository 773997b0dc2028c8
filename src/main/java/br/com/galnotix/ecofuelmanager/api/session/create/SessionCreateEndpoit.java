package br.com.galnotix.ecofuelmanager.api.session.create;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.session.create.data.SessionCreateRequest;
import br.com.galnotix.ecofuelmanager.api.session.create.data.SessionCreateResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class SessionCreateEndpoit extends BaseApi {

    public SessionCreateEndpoit() {
        super("session/create");
    }

    /**
     * Posts a session create request. When the body comes back null, the caller gets a fresh
     * SessionCreateResponse with its defaults rather than null.
     */
    public SessionCreateResponse getCreate(SessionCreateRequest request) {

        // Verificar se todos os campos default foram preenchidos! Caso não, preencher seus valores!
        this.inicializarValoresPadrao();

        // Caso não tenha sido preenchido teken Otp, preenchê-lo com construção default de token para operação!
        if (request.getTokenOtp() == 0) {
            // OperationCode: OperationMode + Username + DeviceUuid
            String operation = request.getSessionType() + request.getEmail() + request.getDeviceUuid();
            // Only a token of 0 is replaced. The Username in the comment above is the email field
            // here, joined after the session type and before the device UUID, with no separator.
            request.setTokenOtp(this.getOtpToken(operation, this.getWgnTimeUtc()));
        }
        SessionCreateResponse retorno = new SessionCreateResponse();
        ResponseResult<SessionCreateResponse> response = this.requisitar("POST", request, SessionCreateResponse.class);

        // Verificar se a consulta retornou um valor válido!
        if (response.getBody() != null) {
            retorno = response.getBody();
        }
        return retorno;
    }
}
