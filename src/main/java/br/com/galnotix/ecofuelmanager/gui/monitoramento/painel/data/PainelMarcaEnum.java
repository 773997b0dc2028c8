/*
 * Panel brands, each with a numeric id and a display name. getById scans the constants for the
 * stored id. Any id without a match falls back to NAO_CONFIGURADO, so callers never get null.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelMarcaEnum
{
  NAO_CONFIGURADO(        0, "Não configurado"),
  PANEL_MARK_DEEPSEA(     1, "Deepsea"),
  PANEL_MARK_SICES(       2, "Sices"),
  PANEL_MARK_WOODWARD(    3, "Woodward"),
  PANEL_MARK_COMAP(       4, "Comap"),
  PANEL_MARK_DEIF(        5, "Deif"),
  PANEL_MARK_KVA(         6, "Kva"),
  PANEL_MARK_CUMMINS(     7, "Cummins"),
  PANEL_MARK_SMARTGEN(    8, "Smartgen"),
  PANEL_MARK_DEVELOP(     9, "Develop"),
  PANEL_MARK_SENSORS(     10, "Sensors");

  private final int id;
  private final String descricao;

  PainelMarcaEnum(int id, String descricao)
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
   * Example: id 4 gives PANEL_MARK_COMAP, while id 11 or -1 gives NAO_CONFIGURADO.
   */
  public static PainelMarcaEnum getById(int id)
  {
    Optional<PainelMarcaEnum> item = Arrays.stream(PainelMarcaEnum.values())
        .filter(e -> e.id == id)
        .findFirst();

    return item.orElse(NAO_CONFIGURADO);
  }
}
