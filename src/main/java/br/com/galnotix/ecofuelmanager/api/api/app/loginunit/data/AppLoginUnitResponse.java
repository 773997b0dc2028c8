/*
 * Holds the reply to a unit login: a jwt_unit string, a jwt_unit_wogentime and a
 * directconnect_token as longs, an access_level int and an iot_uuid string, plus a status filled
 * in by AppLoginUnitEndpoint rather than from the payload.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.loginunit.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class AppLoginUnitResponse {

    /**
     * XmlTransient, so parsing never touches it; zero until the endpoint sets it.
     */
    @XmlTransient
    private int status;

    @XmlElement(name = "jwt_unit")
    private String jwtUnit;

    /**
     * Primitive fields fall back to zero when their element is absent, while the String fields
     * fall back to null, since none has an initializer.
     */
    @XmlElement(name = "jwt_unit_wogentime")
    private long jwtUnitWogenTime;

    @XmlElement(name = "directconnect_token")
    private long directConnectToken;

    @XmlElement(name = "access_level")
    private int accessLevel;

    @XmlElement(name = "iot_uuid")
    private String iotUuid;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJwtUnit() {
        return jwtUnit;
    }

    public void setJwtUnit(String jwtUnit) {
        this.jwtUnit = jwtUnit;
    }

    public long getJwtUnitWogenTime() {
        return jwtUnitWogenTime;
    }

    public void setJwtUnitWogenTime(long jwtUnitWogenTime) {
        this.jwtUnitWogenTime = jwtUnitWogenTime;
    }

    public long getDirectConnectToken() {
        return directConnectToken;
    }

    public void setDirectConnectToken(long directConnectToken) {
        this.directConnectToken = directConnectToken;
    }

    public int getAccessLevel() {
        return accessLevel;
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
