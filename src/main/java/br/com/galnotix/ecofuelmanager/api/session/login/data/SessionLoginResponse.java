/*
 * JAXB-mapped reply to a session login call, holding the server's status text under "response" and
 * a JWT under "token_jwt".
 */
package br.com.galnotix.ecofuelmanager.api.session.login.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionLoginResponse {

    @XmlElement(name = "response")
    String response = "";

    /**
     * Unlike response, this has no default, so it stays null when the reply carries no token_jwt
     * element.
     */
    @XmlElement(name = "token_jwt")
    String tokenJwt;


    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getTokenJwt() {
        return tokenJwt;
    }

    public void setTokenJwt(String tokenJwt) {
        this.tokenJwt = tokenJwt;
    }
}
