/*
 * Holds the reply to a unit-connect call, mapped to snake_case XML elements. It carries a status
 * result string, a UDP connection UUID and a router address, plus the IoT side's LAN and WAN
 * addresses and its handshake token. Unlike the request, ports and the token use Integer and Long
 * wrappers. An element missing from the XML therefore leaves its getter returning null rather than
 * 0.
 */
package br.com.galnotix.ecofuelmanager.api.api.app.unitconnect.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class AppUnitConnectResponse {

    @XmlTransient
    private int status;

    @XmlElement(name = "status_result")
    String statusResult;

    @XmlElement(name = "udpconnect_uuid")
    String udpConnectUuid;

    @XmlElement(name = "router_ip")
    String routerIp;

    /**
     * May be null; unboxing it straight to int throws NullPointerException when the element was
     * absent.
     */
    @XmlElement(name = "router_port")
    Integer routerPort;

    @XmlElement(name = "iot_lan_ip")
    String iotLanIp;

    @XmlElement(name = "iot_lan_port")
    Integer iotLanPort;

    @XmlElement(name = "iot_wan_ip")
    String iotWanIp;

    @XmlElement(name = "iot_wan_port")
    Integer iotWanPort;

    @XmlElement(name = "iot_token_handshake")
    Long iotTokenHandshake;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusResult() {
        return statusResult;
    }

    public void setStatusResult(String statusResult) {
        this.statusResult = statusResult;
    }

    public String getUdpConnectUuid() {
        return udpConnectUuid;
    }

    public void setUdpConnectUuid(String udpConnectUuid) {
        this.udpConnectUuid = udpConnectUuid;
    }

    public String getRouterIp() {
        return routerIp;
    }

    public void setRouterIp(String routerIp) {
        this.routerIp = routerIp;
    }

    public Integer getRouterPort() {
        return routerPort;
    }

    public void setRouterPort(Integer routerPort) {
        this.routerPort = routerPort;
    }

    public String getIotLanIp() {
        return iotLanIp;
    }

    public void setIotLanIp(String iotLanIp) {
        this.iotLanIp = iotLanIp;
    }

    public Integer getIotLanPort() {
        return iotLanPort;
    }

    public void setIotLanPort(Integer iotLanPort) {
        this.iotLanPort = iotLanPort;
    }

    public String getIotWanIp() {
        return iotWanIp;
    }

    public void setIotWanIp(String iotWanIp) {
        this.iotWanIp = iotWanIp;
    }

    public Integer getIotWanPort() {
        return iotWanPort;
    }

    public void setIotWanPort(Integer iotWanPort) {
        this.iotWanPort = iotWanPort;
    }

    /**
     * Returns the boxed token, which may be null, so check for null before comparing or unboxing
     * it.
     */
    public Long getIotTokenHandshake() {
        return iotTokenHandshake;
    }

    public void setIotTokenHandshake(Long iotTokenHandshake) {
        this.iotTokenHandshake = iotTokenHandshake;
    }
}
