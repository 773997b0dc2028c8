package br.com.galnotix.ecofuelmanager.api.session.create.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to session/create. response starts empty, so the fallback reply the endpoint builds still
 * compares as text; session_uuid is the session that checkcode and upuser send next.
 */
@XmlRootElement
public class SessionCreateResponse {

    @XmlElement(name = "response")
    String response = "";

    @XmlElement(name = "session_uuid")
    String sessionUuid = "";

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    public void setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
    }
}
