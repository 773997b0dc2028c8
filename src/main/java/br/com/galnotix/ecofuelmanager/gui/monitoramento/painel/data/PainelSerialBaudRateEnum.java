/*
 * Serial baud rates where the id is the rate itself and the label uses a dot as the thousands
 * separator. getById maps a rate to its constant.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelSerialBaudRateEnum
{
  /**
   * The underscore prefix is there because Java identifiers cannot begin with a digit.
   */
  _1200(1200, "1.200"),
  _2400(2400, "2.400"),
  _4800(4800, "4.800"),
  _9600(9600, "9.600"),
  _14400(14400, "14.400"),
  _19200(19200, "19.200"),
  _28800(28800, "28.800"),
  _38400(38400, "38.400"),
  _57600(57600, "57.600"),
  _115200(115200, "115.200");

  private final int id;
  private final String descricao;

  PainelSerialBaudRateEnum(int id, String descricao)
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
   * Only exact rates match; 56000 or 0 falls back to _9600.
   */
  public static PainelSerialBaudRateEnum getById(int id)
  {
    Optional<PainelSerialBaudRateEnum> item = Arrays.stream(PainelSerialBaudRateEnum.values())
        .filter(e -> e.id == id)
        .findFirst();

    return item.orElse(_9600);
  }
}
