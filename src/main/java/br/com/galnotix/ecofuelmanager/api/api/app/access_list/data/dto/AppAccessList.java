/*
 * Holds one partner entry of the access list, mapped from partner_uuid, partner_label and
 * client_list, where each client in turn holds its units.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AppAccessList {

    @XmlElement(name = "partner_uuid")
    private String partnerUuid = "";

    @XmlElement(name = "partner_label")
    private String partnerLabel = "";

    /**
     * The list starts empty and the strings start as empty strings, so the getters return non-null
     * values unless a setter is given null; the getter returns the live list, not a copy.
     */
    @XmlElement(name = "client_list")
    private List<UserAccessListClient> clientList = new ArrayList<>();

    public String getPartnerUuid() {
        return this.partnerUuid;
    }

    public void setPartnerUuid(String partnerUuid) {
        this.partnerUuid = partnerUuid;
    }

    public String getPartnerLabel() {
        return this.partnerLabel;
    }

    public void setPartnerLabel(String partnerLabel) {
        this.partnerLabel = partnerLabel;
    }

    public List<UserAccessListClient> getClientList() {
        return this.clientList;
    }

    public void setClientList(List<UserAccessListClient> clientList) {
        this.clientList = clientList;
    }
}
