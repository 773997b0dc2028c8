/*
 * JAXB-mapped reply to the session logon call, returned by SessionLogonEndpoit.getLogon. Every
 * field defaults to an empty string. A reply that omits an element, or the fresh object returned
 * when there is no body, therefore still gives non-null getters.
 */
package br.com.galnotix.ecofuelmanager.api.session.logon.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionLogonResponse {

    @XmlElement(name = "response")
    String response = "";

    @XmlElement(name = "session_token")
    String sessionToken = "";

    @XmlElement(name = "token_jwt")
    String tokenJwt = "";

    @XmlElement(name = "session_uuid")
    String sessionUuid = "";

    /**
     * Kept as one string; nothing here splits or parses it.
     */
    @XmlElement(name = "channels")
    String channels = "";

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getTokenJwt() {
        return tokenJwt;
    }

    public void setTokenJwt(String tokenJwt) {
        this.tokenJwt = tokenJwt;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    public void setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }
}
