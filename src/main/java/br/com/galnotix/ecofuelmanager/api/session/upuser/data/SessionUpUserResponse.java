/*
 * JAXB-mapped reply to the session upuser call, returned by SessionUpUserEndpoit.getUpUser. It
 * carries the status text plus the master and user ids, session token and JWT. Each defaults to an
 * empty string, so getters stay non-null when an element is absent or the reply had no body.
 */
package br.com.galnotix.ecofuelmanager.api.session.upuser.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionUpUserResponse {

    @XmlElement(name = "response")
    String response = "";

    /**
     * Uses the same XML element name, master_uuid, as the login and logon requests, so a value
     * read here can be set on those requests.
     */
    @XmlElement(name = "master_uuid")
    String masterUuid = "";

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
