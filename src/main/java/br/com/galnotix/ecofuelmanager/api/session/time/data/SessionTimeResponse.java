/*
 * JAXB-mapped reply to the session time call. getTime checks otpToken together with utcWogentime,
 * then records utcWogentime. utcTimestamp is carried but getTime never reads it.
 */
package br.com.galnotix.ecofuelmanager.api.session.time.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionTimeResponse {

    /**
     * Must be exactly "OK" for getTime to validate and record the time. The empty default skips
     * both steps.
     */
    @XmlElement(name = "response")
    String response = "";

    @XmlElement(name = "utc_timestamp")
    long utcTimestamp = 0L;

    @XmlElement(name = "utc_wogentime")
    long utcWogentime = 0L;

    /**
     * The XML element is token_otp, but the field is read through getOtpToken.
     */
    @XmlElement(name = "token_otp")
    long otpToken = 0L;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public long getUtcTimestamp() {
        return utcTimestamp;
    }

    public void setUtcTimestamp(long utcTimestamp) {
        this.utcTimestamp = utcTimestamp;
    }

    public long getUtcWogentime() {
        return utcWogentime;
    }

    public void setUtcWogentime(long utcWogentime) {
        this.utcWogentime = utcWogentime;
    }

    public long getOtpToken() {
        return otpToken;
    }

    public void setOtpToken(long otpToken) {
        this.otpToken = otpToken;
    }
}
