/*
 * Connects to one unit: the unit UUID given at construction goes to BaseApi along with the
 * app/unitconnect path, and connect POSTs the request body and returns the parsed
 * AppUnitConnectResponse stamped with the result's status code.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.unitconnect;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data.AppUnitConnectRequest;
import br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data.AppUnitConnectResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class AppUnitConnectEndpoint extends BaseApi {
    public AppUnitConnectEndpoint(String unitUuid) {
        // The only endpoint here that passes a second argument to the BaseApi constructor.
        super("app/unitconnect", unitUuid);
    }

    public AppUnitConnectResponse connect(AppUnitConnectRequest request) {
        this.inicializarValoresPadrao();
        AppUnitConnectResponse retorno = new AppUnitConnectResponse();
        ResponseResult<AppUnitConnectResponse> response = this.requisitar("POST", request, AppUnitConnectResponse.class);
        if (response.getBody() != null) {
            retorno = response.getBody();
        }
        retorno.setStatus(response.getStatusCode());
        return retorno;
    }
}
