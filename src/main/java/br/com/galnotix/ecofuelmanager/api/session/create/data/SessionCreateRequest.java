/*
 * Request body for the session/create POST, made of an OTP, a session type, an email and a device
 * UUID.
 */
package br.com.galnotix.ecofuelmanager.api.session.create.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionCreateRequest {

    @XmlElement(name = "token_otp")
    long tokenOtp = 0;

    /**
     * This default is sent, and goes into the OTP operation string, unless setSessionType replaces
     * it.
     */
    @XmlElement(name = "session_type")
    String sessionType = "E001";

    @XmlElement(name = "email")
    String email = "";

    @XmlElement(name = "device_uuid")
    String deviceUuid = "";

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }
}
