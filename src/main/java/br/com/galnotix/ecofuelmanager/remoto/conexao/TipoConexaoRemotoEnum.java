/*
 * Six connection kinds; declaration order fixes each constant's ordinal, UDP at 0.
 */
package br.com.galnotix.ecofuelmanager.remoto.conexao;

public enum TipoConexaoRemotoEnum {
     UDP,SERIAL, UDP_TENTATIVA,SERIAL_TENTATIVA, UDP_LOCAL,UDP_ROUTER
}
