/*
 * Modbus register formats with ids 0 and 1 and their labels; getById turns a stored id into its
 * constant.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelRegisterFormatEnum
{
  MB_LSWF(0,  "MB_LSWF"),
  MB_MSWF(1,  "MB_MSWF");

  private final int id;
  private final String descricao;

  PainelRegisterFormatEnum(int id, String descricao)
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
   * Any id other than 1 yields MB_LSWF, because 0 matches it and every other value falls back to
   * it.
   */
  public static PainelRegisterFormatEnum getById(int id)
  {
    Optional<PainelRegisterFormatEnum> item = Arrays.stream(PainelRegisterFormatEnum.values())
        .filter(e -> e.id == id)
        .findFirst();

    return item.orElse(MB_LSWF);
  }
}
