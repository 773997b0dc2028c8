/*
 * Request body for the session/checkcode POST, whose fields become the token_otp, session_uuid,
 * device_uuid, option and wgncode XML elements. The string fields start empty rather than null.
 */
package br.com.galnotix.ecofuelmanager.api.session.checkcode.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionCheckcodeRequest {

    /**
     * If left at 0, SessionCheckcodeEndpoit replaces it with an OTP computed from sessionUuid +
     * deviceUuid + option + wgncode, joined in that order. For example, "s1", "d1", "o" and "w"
     * give "s1d1ow". Any nonzero value is sent unchanged.
     */
    @XmlElement(name = "token_otp")
    long tokenOtp = 0;

    @XmlElement(name = "session_uuid")
    String sessionUuid = "";

    @XmlElement(name = "device_uuid")
    String deviceUuid = "";

    @XmlElement(name = "option")
    String option = "";

    @XmlElement(name = "wgncode")
    String wgncode = "";

    public long getTokenOtp() {
        return tokenOtp;
    }

    public void setTokenOtp(long tokenOtp) {
        this.tokenOtp = tokenOtp;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    public void setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getWgncode() {
        return wgncode;
    }

    public void setWgncode(String wgncode) {
        this.wgncode = wgncode;
    }
}
