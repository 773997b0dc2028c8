/*
 * Holds the monitor alarm string reply: a map from numeric keys to strings under datalist, an asts
 * long, and a status the endpoint sets after parsing.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.monitoralarmstring.data;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class AppMonitorAlarmStringResponse {

    @XmlTransient
    private int status;

    /**
     * Null when datalist is absent, so lookups need a null check.
     */
    @XmlElement(name = "datalist")
    private Map<Long, String> dataList;

    /**
     * Zero when asts is absent.
     */
    @XmlElement(name = "asts")
    private long asts;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Map<Long, String> getDataList() {
        return dataList;
    }

    public void setDataList(Map<Long, String> dataList) {
        this.dataList = dataList;
    }

    public long getAsts() {
        return asts;
    }

    public void setAsts(long asts) {
        this.asts = asts;
    }
}
