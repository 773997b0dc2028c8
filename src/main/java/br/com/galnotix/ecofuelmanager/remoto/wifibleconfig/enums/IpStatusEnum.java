/*
 * IP address states, declared from reset through to stable with internet.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums;

public enum IpStatusEnum {
    IP_RESET,
    IP_NOT_ASSIGNED,
    IP_ASSIGNED,
    IP_STABLE_NO_INTERNET,
    IP_STABLE_INTERNET,
}
