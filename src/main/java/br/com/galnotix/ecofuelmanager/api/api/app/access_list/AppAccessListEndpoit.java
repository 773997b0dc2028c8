/*
 * Fetches the access list with a body-less GET on app/accesslist through the inherited requisitar,
 * and returns the parsed AppAccessListResponse stamped with the result's status code.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.access_list;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.AppAccessListResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class AppAccessListEndpoit extends BaseApi {
    public AppAccessListEndpoit() {
        super("app/accesslist");
    }

    public AppAccessListResponse getTodosDados() {
        this.inicializarValoresPadrao();
        AppAccessListResponse retorno = new AppAccessListResponse();
        ResponseResult<AppAccessListResponse> response = this.requisitar("GET", null, AppAccessListResponse.class);
        // With no body, the empty object built above is returned, so only its status is
        // meaningful.
        if (response.getBody() != null) {
            retorno = response.getBody();
        }
        retorno.setStatus(response.getStatusCode());
        return retorno;
    }
}
