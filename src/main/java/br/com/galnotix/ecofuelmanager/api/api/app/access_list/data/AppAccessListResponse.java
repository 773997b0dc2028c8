/*
 * Holds the parsed access list reply: a list of partner entries under datalist, a lastkey string,
 * and a status the endpoint fills in after parsing.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.access_list.data;

import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto.AppAccessList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class AppAccessListResponse {

    /**
     * Marked XmlTransient, so the payload never sets it; AppAccessListEndpoit copies the status
     * code here.
     */
    @XmlTransient
    private int status;

    /**
     * No initializer, so this stays null when datalist is absent.
     */
    @XmlElement(name = "datalist")
    private List<AppAccessList> dataList;

    @XmlElement(name = "lastkey")
    private String lastKey;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AppAccessList> getDataList() {
        return dataList;
    }

    public void setDataList(List<AppAccessList> dataList) {
        this.dataList = dataList;
    }

    public String getLastKey() {
        return lastKey;
    }

    public void setLastKey(String lastKey) {
        this.lastKey = lastKey;
    }
}
