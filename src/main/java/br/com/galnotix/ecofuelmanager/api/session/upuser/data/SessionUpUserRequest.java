/*
 * Holds the session/upuser body as plain fields with getters and setters;
 * ConfigObjectMapperProvider's JAXB module makes each @XmlElement name the JSON key, so renaming a
 * Java field leaves the wire format unchanged while changing a name attribute changes it.
 */
package br.com.galnotix.ecofuelmanager.api.session.upuser.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of session/upuser (new user, or new password with fullname and birthday "LOSTPASS"). The
 * strings start empty, so the OTP input SessionUpUserEndpoit builds from them never holds "null".
 */
@XmlRootElement
public class SessionUpUserRequest {

    /**
     * A primitive long, so a body without token_otp reads as 0, never null, and getTokenOtp needs
     * no null check.
     */
    @XmlElement(name = "token_otp")
    long tokenOtp = 0L;

    /**
     * Carries the session_uuid that the session/create reply returned.
     */
    @XmlElement(name = "session_uuid")
    String sessionUuid = "";

    @XmlElement(name = "device_uuid")
    String deviceUuid = "";

    @XmlElement(name = "wgncode")
    String wgncode = "";

    @XmlElement(name = "password")
    String password = "";

    @XmlElement(name = "fullname")
    String fullname = "";

    @XmlElement(name = "birthday")
    String birthday = "";

    public long getTokenOtp() {
        return tokenOtp;
    }

    public void setTokenOtp(long tokenOtp) {
        this.tokenOtp = tokenOtp;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    /**
     * Passing null here replaces the empty default, so the strings stay free of null only while
     * callers pass non-null values.
     */
    public void setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getWgncode() {
        return wgncode;
    }

    public void setWgncode(String wgncode) {
        this.wgncode = wgncode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
