/*
 * Requests a unit login: getLoginUnit POSTs the given AppLoginUnitRequest as the body to
 * app/loginunit through the inherited requisitar, and returns the parsed AppLoginUnitResponse
 * carrying the result's status code.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.loginunit;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.api.app.loginunit.data.AppLoginUnitRequest;
import br.com.galnotix.ecofuelmanager.api.api.app.loginunit.data.AppLoginUnitResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class AppLoginUnitEndpoint extends BaseApi {
    public AppLoginUnitEndpoint() {
        super("app/loginunit");
    }

    public AppLoginUnitResponse getLoginUnit(AppLoginUnitRequest appLoginUnitRequest) {
        this.inicializarValoresPadrao();
        AppLoginUnitResponse retorno = new AppLoginUnitResponse();
        ResponseResult<AppLoginUnitResponse> response = this.requisitar("POST", appLoginUnitRequest, AppLoginUnitResponse.class);
        // A missing body keeps the empty response, whose strings stay null and numbers zero; only
        // status is set.
        if (response.getBody() != null) {
            retorno = response.getBody();
        }
        retorno.setStatus(response.getStatusCode());
        return retorno;
    }
}
