package br.com.galnotix.ecofuelmanager.api.session.checkcode;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.session.checkcode.data.SessionCheckcodeRequest;
import br.com.galnotix.ecofuelmanager.api.session.checkcode.data.SessionCheckcodeResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class SessionCheckcodeEndpoit extends BaseApi {

    public SessionCheckcodeEndpoit() {
        super("session/checkcode");
    }

    /**
     * Posts a checkcode request and returns the reply body. When the body is null, a new
     * SessionCheckcodeResponse with its defaults is returned, so this method itself never returns
     * null.
     */
    public SessionCheckcodeResponse processarCheckcode(SessionCheckcodeRequest request) {

        // Verificar se todos os campos default foram preenchidos! Caso não, preencher seus valores!
        this.inicializarValoresPadrao();

        // Caso não tenha sido preenchido teken Otp, preenchê-lo com construção default de token para operação!
        if (request.getTokenOtp() == 0) {
            // OperationCode: SessionUuid + DeviceUuid + Option + Wgncode
            String operation = request.getSessionUuid() + request.getDeviceUuid() + request.getOption() + request.getWgncode();
            // A tokenOtp of 0 counts as unset and is replaced, while any nonzero token from the
            // caller is sent as is. The four fields are joined with no separator, so "ab"+"c" and
            // "a"+"bc" give the same input.
            request.setTokenOtp(this.getOtpToken(operation, this.getWgnTimeUtc()));
        }

        SessionCheckcodeResponse retorno = new SessionCheckcodeResponse();
        ResponseResult<SessionCheckcodeResponse> response = this.requisitar("POST", request, SessionCheckcodeResponse.class);

        // Verificar se a consulta retornou um valor válido!
        if (response.getBody() != null) {
            retorno = response.getBody();
        }
        return retorno;
    }
}
