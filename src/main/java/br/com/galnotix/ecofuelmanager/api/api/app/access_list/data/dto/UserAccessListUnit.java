/*
 * Holds one unit in the access list. Only unit_uuid and unit_label are mapped from the payload;
 * the other five fields share names and types with AppLoginUnitResponse but are XmlTransient, so
 * they keep their defaults until their setters are called.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class UserAccessListUnit {
    @XmlElement(name = "unit_uuid")
    private String unitUuid = "";

    @XmlElement(name = "unit_label")
    private String unitLabel = "";

    /**
     * Empty string by default, unlike the null that AppLoginUnitResponse leaves when jwt_unit is
     * absent.
     */
    @XmlTransient
    private String jwtUnit = "";

    @XmlTransient
    private long jwtUnitWogenTime = 0;

    /**
     * This and the other numeric transient fields stay zero until set, and a zero cannot be told
     * apart from a value that was set to zero.
     */
    @XmlTransient
    private long directConnectToken = 0;

    @XmlTransient
    private int accessLevel = 0;

    /**
     * Also not mapped from the payload; starts empty.
     */
    @XmlTransient
    private String iotUuid = "";

    public String getUnitUuid() {
        return this.unitUuid;
    }

    public void setUnitUuid(String unitUuid) {
        this.unitUuid = unitUuid;
    }

    public String getUnitLabel() {
        return this.unitLabel;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    public String getJwtUnit() {
        return this.jwtUnit;
    }

    public void setJwtUnit(String jwtUnit) {
        this.jwtUnit = jwtUnit;
    }

    public long getJwtUnitWogenTime() {
        return this.jwtUnitWogenTime;
    }

    public void setJwtUnitWogenTime(long jwtUnitWogenTime) {
        this.jwtUnitWogenTime = jwtUnitWogenTime;
    }

    public long getDirectConnectToken() {
        return this.directConnectToken;
    }

    public void setDirectConnectToken(long directConnectToken) {
        this.directConnectToken = directConnectToken;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getIotUuid() {
        return iotUuid;
    }

    public void setIotUuid(String iotUuid) {
        this.iotUuid = iotUuid;
    }
}
