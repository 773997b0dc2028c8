/*
 * Serial parity options with ids 0 to 2 and their labels; getById maps a stored id to its
 * constant.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelSerialParidadeEnum
{
  NO_PARITY(0, "No parity"),
  EVEN_PARITY(1, "Even parity"),
  ODD_PARITY(2, "Odd parity");
  
  private final int id;
  private final String descricao;

  PainelSerialParidadeEnum(int id, String descricao)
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
   * Ids outside 0 to 2 fall back to NO_PARITY, the same result as id 0, so an unknown value can't
   * be told apart afterwards.
   */
  public static PainelSerialParidadeEnum getById(int id)
  {
    Optional<PainelSerialParidadeEnum> item = Arrays.stream(PainelSerialParidadeEnum.values())
        .filter(e -> e.id == id)
        .findFirst();

    return item.orElse(NO_PARITY);
  }
}
