/*
 * Holds one client under a partner in the access list, mapped from client_uuid, client_label and
 * unit_list, the last being a list of UserAccessListUnit.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserAccessListClient {
    @XmlElement(name = "client_uuid")
    private String clientUuid = "";

    @XmlElement(name = "client_label")
    private String clientLabel = "";

    /**
     * Defaults to an empty list, so code walking partners, clients and units need not check for
     * null unless setUnitList was given null.
     */
    @XmlElement(name = "unit_list")
    private List<UserAccessListUnit> unitList = new ArrayList<>();

    public String getClientUuid() {
        return this.clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public String getClientLabel() {
        return this.clientLabel;
    }

    public void setClientLabel(String clientLabel) {
        this.clientLabel = clientLabel;
    }

    public List<UserAccessListUnit> getUnitList() {
        return this.unitList;
    }

    public void setUnitList(List<UserAccessListUnit> unitList) {
        this.unitList = unitList;
    }
}
