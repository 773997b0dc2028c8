/*
 * Reply to the session/checkcode call, carrying a response string, master and user UUIDs, a
 * session token and a JWT. When the endpoint gets no body back it returns a fresh instance, so
 * these fields read as their initial values.
 */
package br.com.galnotix.ecofuelmanager.api.session.checkcode.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionCheckcodeResponse {

    @XmlElement(name = "response")
    String response = "";

    /**
     * The only field without an empty-string default, so it stays null both in a fresh instance
     * and when the element is absent.
     */
    @XmlElement(name = "master_uuid")
    String masterUuid;

    @XmlElement(name = "user_uuid")
    String userUuid = "";

    @XmlElement(name = "session_token")
    String sessionToken = "";

    @XmlElement(name = "token_jwt")
    String tokenJwt = "";

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getMasterUuid() {
        return masterUuid;
    }

    public void setMasterUuid(String masterUuid) {
        this.masterUuid = masterUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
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
}
