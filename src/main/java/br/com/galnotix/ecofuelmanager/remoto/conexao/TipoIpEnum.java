/*
 * Nine address kinds; the trailing numbers match each ordinal, so reordering changes them.
 */
package br.com.galnotix.ecofuelmanager.remoto.conexao;

public enum TipoIpEnum {
    IP_BROADCAST, //0
    IP_SERVIDOR, ////1
    IP_SERVIDOR_APP, ///2
    IP_SERVIDOR_ROUTER, ///3
    IP_INTERNO_LOCAL , ///4
    IP_INTERNO_IOT, ///5
    IP_EXTERNO_IOT, ///6
    IP_ROUTER_IOT, ////7
    USB_SERIAL //8
}
