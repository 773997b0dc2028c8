/*
 * Carries a unit-connect request as JAXB-bound XML. It pairs a LAN address and a WAN address, each
 * an IP string plus an int port, with a long handshake token and a connect type string. The
 * getters and setters only copy values.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AppUnitConnectRequest {

    @XmlElement(name = "lan_ip")
    String lanIp;

    /**
     * Primitive int, so a port that is never set, or is absent from unmarshalled XML, reads as 0
     * rather than null.
     */
    @XmlElement(name = "lan_port")
    int lanPort;

    @XmlElement(name = "wan_ip")
    String wanIp;

    @XmlElement(name = "wan_port")
    int wanPort;

    /**
     * Primitive long, so an unset token reads as 0.
     */
    @XmlElement(name = "token_handshake")
    long tokenHandshake;

    @XmlElement(name = "connect_type")
    String connectType;

    public String getLanIp() {
        return lanIp;
    }

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public int getLanPort() {
        return lanPort;
    }

    public void setLanPort(int lanPort) {
        this.lanPort = lanPort;
    }

    public String getWanIp() {
        return wanIp;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public int getWanPort() {
        return wanPort;
    }

    public void setWanPort(int wanPort) {
        this.wanPort = wanPort;
    }

    public long getTokenHandshake() {
        return tokenHandshake;
    }

    public void setTokenHandshake(long tokenHandshake) {
        this.tokenHandshake = tokenHandshake;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }
}
