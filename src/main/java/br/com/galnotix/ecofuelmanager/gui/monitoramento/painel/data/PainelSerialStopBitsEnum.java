/*
 * Serial stop-bit options with codes 1 to 3. The code is not the bit count: 1.5 stop bits is code
 * 2 and 2 stop bits is code 3.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelSerialStopBitsEnum
{
  ONE_STOP_BIT(1, "1 bit"),
  ONE_POINT_FIVE_STOP_BITS(2, "1,5 bits"),
  TWO_STOP_BITS(3, "2 bits");
  
  private final int id;
  private final String descricao;

  PainelSerialStopBitsEnum(int id, String descricao)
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
   * Unmatched codes, including 0, fall back to ONE_STOP_BIT.
   */
  public static PainelSerialStopBitsEnum getById(int id)
  {
    Optional<PainelSerialStopBitsEnum> item = Arrays.stream(PainelSerialStopBitsEnum.values())
        .filter(e -> e.id == id)
        .findFirst();

    return item.orElse(ONE_STOP_BIT);
  }
}
