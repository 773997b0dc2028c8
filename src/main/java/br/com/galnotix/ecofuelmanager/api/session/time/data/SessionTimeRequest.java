/*
 * JAXB-mapped request body for the session time call. SessionTimeEndpoit also reuses its device id
 * to check the OTP in the reply.
 */
package br.com.galnotix.ecofuelmanager.api.session.time.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SessionTimeRequest {

    @XmlElement(name = "device_uuid")
    private String deviceUuid = "";

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }
}
