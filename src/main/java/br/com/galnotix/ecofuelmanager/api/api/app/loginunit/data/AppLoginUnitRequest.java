package br.com.galnotix.ecofuelmanager.api.api.app.loginunit.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of POST app/loginunit: the unit and the partner and client it belongs to, as the catalogue
 * holds them.
 */
@XmlRootElement
public class AppLoginUnitRequest {

    @XmlElement(name = "partner_uuid")
    private String partnerUuid = "";

    @XmlElement(name = "client_uuid")
    private String clientUuid = "";

    @XmlElement(name = "unit_uuid")
    private String unitUuid = "";

    public String getPartnerUuid() {
        return partnerUuid;
    }

    public void setPartnerUuid(String partnerUuid) {
        this.partnerUuid = partnerUuid;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public String getUnitUuid() {
        return unitUuid;
    }

    public void setUnitUuid(String unitUuid) {
        this.unitUuid = unitUuid;
    }
}
