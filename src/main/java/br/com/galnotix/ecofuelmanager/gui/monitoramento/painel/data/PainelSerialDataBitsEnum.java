/*
 * Serial data-bit settings whose ids are codes 0 to 3, not bit counts; getById resolves a code to
 * its constant.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelSerialDataBitsEnum
{
  _5_BITS(0, "5 bits"),
  _6_BITS(1, "6 bits"),
  _7_BITS(2, "7 bits"),
  _8_BITS(3, "8 bits");

  private final int id;
  private final String descricao;

  PainelSerialDataBitsEnum(int id, String descricao)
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
   * Example: id 2 gives _7_BITS. Id 8 is not treated as a count; it simply matches nothing and
   * falls back to _8_BITS.
   */
  public static PainelSerialDataBitsEnum getById(int id)
  {
    Optional<PainelSerialDataBitsEnum> item = Arrays.stream(PainelSerialDataBitsEnum.values())
        .filter(e -> e.id == id)
        .findFirst();

    return item.orElse(_8_BITS);
  }
}
