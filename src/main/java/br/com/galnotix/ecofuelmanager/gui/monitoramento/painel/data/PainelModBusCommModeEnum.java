/*
 * Modbus link modes, each with a numeric id and a label; getById turns a stored id back into its
 * constant.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelModBusCommModeEnum
{
  TCPIP(1, "TCP/IP"),
  RS485(2, "RS485");

  private final int id;
  private final String descricao;

  PainelModBusCommModeEnum(int id, String descricao)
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
   * Unmatched ids, including 0, fall back to RS485 rather than null.
   */
  public static PainelModBusCommModeEnum getById(int id)
  {
    Optional<PainelModBusCommModeEnum> item = Arrays.stream(PainelModBusCommModeEnum.values())
        .filter(e -> e.id == id)
        .findFirst();

    return item.orElse(RS485);
  }
}
