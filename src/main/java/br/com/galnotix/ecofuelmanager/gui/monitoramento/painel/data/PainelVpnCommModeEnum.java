/*
 * VPN link modes with ids 1 to 3 and their labels; getById resolves a stored id to its constant.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelVpnCommModeEnum
{
  TCPIP(1, "TCP/IP"),
  RS485(2, "RS485"),
  SHARED(3, "SHARED");

  private final int id;
  private final String descricao;

  PainelVpnCommModeEnum(int id, String descricao)
  {
    this.id = id;
    this.descricao = descricao;
  }

  public int getId()
  {
    return id;
  }

  public String getDescricao()
  {
    return descricao;
  }

  /**
   * Unmatched ids, including 0, fall back to SHARED rather than null, so no caller gets null.
   */
  public static PainelVpnCommModeEnum getById(int id)
  {
    Optional<PainelVpnCommModeEnum> item = Arrays.stream(PainelVpnCommModeEnum.values())
        .filter(e -> e.id == id)
        .findFirst();

    return item.orElse(SHARED);
  }
}
