package br.com.galnotix.ecofuelmanager.gui.chart.linha.ajusterapido;

/**
 * Which quick-adjust options TelaAjusteRapido offers for a chart; NENHUM hides its button.
 */
public enum TipoAjusteRapidoEnum {
    NENHUM,
    TEMPOS_INJ,
    PORCENTAGEM,
    GRAUS_APMS,
    GRAUS_APMS_CORRECAO,
    GRAUS_APMS_AVANCO_INJ,
    SONDA_NARROW,
    SONDA_WIDE,
    SONDA_NARROW_CORRECAO,
    SONDA_WIDE_CORRECAO
}
