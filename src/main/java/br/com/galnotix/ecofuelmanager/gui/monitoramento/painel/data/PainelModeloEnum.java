/*
 * Panel models, each tied to a brand and carrying an id that is unique only within that brand; ids
 * 1 to 6 repeat across brands. A model is therefore identified by the pair of model id and brand
 * id, which getById matches together. The brand id comes from PainelMarcaEnum. Any pair that is
 * not listed resolves to NAO_CONFIGURADO, never null.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

import java.util.Arrays;
import java.util.Optional;

public enum PainelModeloEnum
{
  /**
   * The only entry with id 0, under the unconfigured brand, so getById(0, 0) finds it.
   */
  NAO_CONFIGURADO(          0, PainelMarcaEnum.NAO_CONFIGURADO,         "Não configurado"),
  PANEL_DEEPSEA_DSE8620(    1, PainelMarcaEnum.PANEL_MARK_DEEPSEA,      "DSE8620"),
  PANEL_DEEPSEA_DSE7420(    2, PainelMarcaEnum.PANEL_MARK_DEEPSEA,      "DSE7420"),
  PANEL_DEEPSEA_DSE8660(    3, PainelMarcaEnum.PANEL_MARK_DEEPSEA,      "DSE8660"),
  PANEL_SICES_GC400(        1, PainelMarcaEnum.PANEL_MARK_SICES,        "GC400"),
  PANEL_SICES_GC600(        2, PainelMarcaEnum.PANEL_MARK_SICES,        "GC600"),
  PANEL_SICES_MC200(        3, PainelMarcaEnum.PANEL_MARK_SICES,        "MC200"),
  PANEL_SICES_MC400(        4, PainelMarcaEnum.PANEL_MARK_SICES,        "MC400"),
  PANEL_SICES_DST4602(      5, PainelMarcaEnum.PANEL_MARK_SICES,        "DST4602"),
  PANEL_SICES_GC315(        6, PainelMarcaEnum.PANEL_MARK_SICES,        "GC315"),
  PANEL_WOODWARD_EASYGEN2000(1, PainelMarcaEnum.PANEL_MARK_WOODWARD,   "EASYGEN 2000"),
  PANEL_WOODWARD_EASYGEN2200(2, PainelMarcaEnum.PANEL_MARK_WOODWARD,   "EASYGEN 2200"),
  PANEL_WOODWARD_EASYGEN2300(3, PainelMarcaEnum.PANEL_MARK_WOODWARD,   "EASYGEN 2300"),
  PANEL_WOODWARD_EASYGEN2500(4, PainelMarcaEnum.PANEL_MARK_WOODWARD,   "EASYGEN 2500"),
  PANEL_WOODWARD_EASYGEN3000(5, PainelMarcaEnum.PANEL_MARK_WOODWARD,   "EASYGEN 3000"),
  PANEL_WOODWARD_EASYGEN3200(6, PainelMarcaEnum.PANEL_MARK_WOODWARD,   "EASYGEN 3200"),
  PANEL_COMAP_INTELIGEN4_200(1, PainelMarcaEnum.PANEL_MARK_COMAP,      "Inteligen4 200"),
  PANEL_DEIF_AGC150GENERATOR(1, PainelMarcaEnum.PANEL_MARK_DEIF,       "AGC 150 Generator"),
  PANEL_DEIF_AGC150MAINS(2,     PainelMarcaEnum.PANEL_MARK_DEIF,       "AGC 150 Mains"),
  PANEL_KVA_GENERICO(1,         PainelMarcaEnum.PANEL_MARK_KVA,        "Genérico"),
  PANEL_CUMMINS_GENERICO(1,     PainelMarcaEnum.PANEL_MARK_CUMMINS,    "Genérico"),
  PANEL_SMARTGEN_GENERICO(1,    PainelMarcaEnum.PANEL_MARK_SMARTGEN,   "Genérico"),
  PANEL_DEVELOP_GENERICO(1,     PainelMarcaEnum.PANEL_MARK_DEVELOP,    "Genérico"),
  PANEL_SENSORS_FLUXO(1,        PainelMarcaEnum.PANEL_MARK_SENSORS,    "Fluxo"),
  PANEL_SENSORS_BIOGASTEC(2,    PainelMarcaEnum.PANEL_MARK_SENSORS,    "BIOGASTEC");

  private final int id;
  /**
   * Brand this model belongs to; together with id it forms the lookup key.
   */
  private final PainelMarcaEnum marca;
  private final String descricao;

  PainelModeloEnum(int id, PainelMarcaEnum marca, String descricao)
  {
    this.id = id;
    this.marca = marca;
    this.descricao = descricao;
  }

  public int getId()
  {
    return id;
  }

  public PainelMarcaEnum getMarca()
  {
    return marca;
  }

  public String getDescricao()
  {
    return descricao;
  }

  /**
   * The model id alone is ambiguous, so the brand id is required. Example: getById(2, 3) gives
   * PANEL_WOODWARD_EASYGEN2200 and getById(2, 2) gives PANEL_SICES_GC600. getById(7, 2) matches no
   * Sices model and gives NAO_CONFIGURADO.
   */
  public static PainelModeloEnum getById(int id, int marca)
  {
    // findFirst is enough because each (id, brand) pair appears once in the list above.
    Optional<PainelModeloEnum> item = Arrays.stream(PainelModeloEnum.values())
        .filter(e -> e.id == id && e.marca.getId() == marca)
        .findFirst();

    return item.orElse(NAO_CONFIGURADO);
  }
}
