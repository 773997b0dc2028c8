/*
 * JAXB-mapped request body for a session login call. Each field names the XML element it is
 * written under, and each starts with a non-null default, so an unset value goes out as an empty
 * string or zero rather than null.
 */
package br.com.galnotix.ecofuelmanager.api.session.login.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionLoginRequest {

    /**
     * Defaults to 0. The logon and upuser endpoints in this package read a zero token as "none
     * supplied yet" and compute one before posting.
     */
    @XmlElement(name = "token_otp")
    long tokenOtp = 0L;

    /**
     * Same default session type as the logon request.
     */
    @XmlElement(name = "session_type")
    String sessionType = "E001";

    @XmlElement(name = "session_uuid")
    String sessionUuid = "";

    @XmlElement(name = "user_uuid")
    String userUuid = "";

    @XmlElement(name = "device_uuid")
    String deviceUuid = "";

    @XmlElement(name = "session_token")
    String sessionToken = "";

    @XmlElement(name = "master_uuid")
    String masterUuid = "";

    public long getTokenOtp() {
        return tokenOtp;
    }

    public void setTokenOtp(long tokenOtp) {
        this.tokenOtp = tokenOtp;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    public void setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getMasterUuid() {
        return masterUuid;
    }

    public void setMasterUuid(String masterUuid) {
        this.masterUuid = masterUuid;
    }
}
