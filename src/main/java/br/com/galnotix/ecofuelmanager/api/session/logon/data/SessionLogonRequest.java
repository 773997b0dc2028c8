/*
 * JAXB-mapped request body for the session logon call, sent by SessionLogonEndpoit.getLogon. Every
 * string field defaults to a non-null value. This matters because getLogon concatenates all of
 * them to build the OTP input, and Java string concatenation would insert the text "null" for a
 * null field.
 */
package br.com.galnotix.ecofuelmanager.api.session.logon.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionLogonRequest {

    /**
     * If left at 0, getLogon computes a token and stores it here before posting. Any non-zero
     * value is sent unchanged.
     */
    @XmlElement(name = "token_otp")
    long tokenOtp = 0L;

    /**
     * Default session type, and the first piece of the OTP input built in getLogon.
     */
    @XmlElement(name = "session_type")
    String sessionType = "E001";

    @XmlElement(name = "email")
    String email = "";

    /**
     * Goes into the request body and is also part of the OTP input.
     */
    @XmlElement(name = "password")
    String password = "";

    @XmlElement(name = "device_uuid")
    String deviceUuid = "";

    @XmlElement(name = "user_uuid")
    String userUuid = "";

    @XmlElement(name = "session_uuid")
    String sessionUuid = "";

    @XmlElement(name = "session_token")
    String sessionToken = "";

    /**
     * The last piece of the OTP input in getLogon.
     */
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    public void setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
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
