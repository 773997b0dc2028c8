/*
 * Sends a GET to app/monitoralarmstring with the given idiom as a query parameter and returns the
 * parsed AppMonitorAlarmStringResponse with its status set.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.monitoralarmstring;

import br.com.galnotix.ecofuelmanager.api.BaseApi;
import br.com.galnotix.ecofuelmanager.api.api.app.monitoralarmstring.data.AppMonitorAlarmStringResponse;
import br.com.galnotix.ecofuelmanager.api.util.ResponseResult;

public class AppMonitorAlarmStringEndpoint extends BaseApi {
    public AppMonitorAlarmStringEndpoint() {
        super("app/monitoralarmstring");
    }

    /**
     * Overloads the inherited requisitar; the call below resolves to the three-argument one, not
     * to itself.
     */
    public AppMonitorAlarmStringResponse requisitar(String idiom) {
        this.inicializarValoresPadrao();

        AppMonitorAlarmStringResponse retorno = new AppMonitorAlarmStringResponse();
        // Added after inicializarValoresPadrao and before the request goes out, so the GET carries
        // it.
        this.queryParam.put("idiom", idiom);

        ResponseResult<AppMonitorAlarmStringResponse> response = this.requisitar("GET", null, AppMonitorAlarmStringResponse.class);
        if (response.getBody() != null) {
            retorno = response.getBody();
        }
        retorno.setStatus(response.getStatusCode());
        return retorno;
    }
}
