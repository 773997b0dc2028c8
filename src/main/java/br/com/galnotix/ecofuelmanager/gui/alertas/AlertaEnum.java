package br.com.galnotix.ecofuelmanager.gui.alertas;

import br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta.MapaAlertaEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;

import java.awt.Color;

/**
 * Catalogue of alerts. Each constant links an optional alert-map entry (MapaAlertaEnum) and an
 * optional limiter-memory entry (MonitoramentoEnum) to display texts, colours and a visibility
 * flag. Every convenience constructor delegates to the seven-argument one, which fills in the
 * defaults. These defaults are a red alert colour unless one is given, an orange memory colour in
 * all constructors, and the constant's own name as text when a linked entry has no text. The two
 * BORBOLETA constants exist only for limiter memory and have no map entry.
 */
public enum AlertaEnum {
    //-----------------------------------------------
    //alerta simples

    //rotação
    ALERTA_GAS_RPM(MapaAlertaEnum.MAPA_ALERTA_GAS_RPM, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_RPM, "Rotação Gás"),
    /**
     * The one-argument constructor gives no text, so textoAlerta becomes "ALERTA_GAS_RPM_ACIMA".
     * textoMemoria stays "" because there is no memory link, and exibir is false.
     */
    ALERTA_GAS_RPM_ACIMA(MapaAlertaEnum.MAPA_ALERTA_GAS_RPM_ACIMA),

    //rotação
    ALERTA_SPEED_RPM(MapaAlertaEnum.MAPA_ALERTA_SPEED_RPM, "Rotação Speed"),
    ALERTA_SPEED_RPM_ACIMA(MapaAlertaEnum.MAPA_ALERTA_SPEED_RPM_ACIMA),

    //pressão turbo
    ALERTA_GAS_MAP(MapaAlertaEnum.MAPA_ALERTA_GAS_MAP, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_MAP, "Máxima pressão de turbo"),
    ALERTA_GAS_MAP_ACIMA(MapaAlertaEnum.MAPA_ALERTA_GAS_MAP_ACIMA),

    //temperatura motor
    ALERTA_GAS_TEMP_MOTOR(MapaAlertaEnum.MAPA_ALERTA_GAS_TEMP_MOTOR, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_TEMP_MOTOR_MAX, "Alta temperatura do motor"),
    ALERTA_GAS_TEMP_MOTOR_ACIMA(MapaAlertaEnum.MAPA_ALERTA_GAS_TEMP_MOTOR_ACIMA),

    //pressão óleo mínima sensor
    ALERTA_GAS_PRESSAO_OLEO_MIN(MapaAlertaEnum.MAPA_ALERTA_GAS_PRESSAO_OLEO_MIN, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_OLEO_MIN, "Baixa pressão de óleo"),
    ALERTA_GAS_PRESSAO_OLEO_MIN_ACIMA(MapaAlertaEnum.MAPA_ALERTA_GAS_PRESSAO_OLEO_MIN_ACIMA),

    //ausencia terra potencia
    ALERTA_GAS_TERRA_POTENCIA_AUSENTE(MapaAlertaEnum.MAPA_ALERTA_GAS_TERRA_POTENCIA_AUSENTE, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_EARTH, "Terra de potência desconectado"),

    //ausencia pressão óleo
    ALERTA_GAS_PRESSAO_OLEO_AUSENTE(MapaAlertaEnum.MAPA_ALERTA_GAS_PRESSAO_OLEO_AUSENTE, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_PRESSAO_OLEO_AUSENTE, "Sensor de pressão de óleo desconectado"),

    //ausencia temp motor
    ALERTA_GAS_TEMP_MOTOR_AUSENTE(MapaAlertaEnum.MAPA_ALERTA_GAS_TEMP_MOTOR_AUSENTE, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_TEMP_MOTOR_AUSENTE, "Sensor de temperatura do motor desconectado"),

    //dtl iniciado / parado
    ALERTA_IFACE_DTL_STARTED(MapaAlertaEnum.MAPA_ALERTA_IFACE_DTL_STARTED, AlertaColor.AMARELO),
    /**
     * Uses the (map, colour) constructor, so the colour is yellow, the text falls back to the
     * constant name and exibir is false.
     */
    ALERTA_IFACE_DTL_STOPPED(MapaAlertaEnum.MAPA_ALERTA_IFACE_DTL_STOPPED, AlertaColor.AMARELO),

    //dtl mem cheia
    ALERTA_IFACE_DTL_CHEIO(MapaAlertaEnum.MAPA_ALERTA_IFACE_DTL_CHEIO, "Datalogger memória cheia", AlertaColor.AMARELO),
    /**
     * With (map, text, colour), exibir is true and textoMemoria stays "" because memoriaLimitador
     * is null.
     */
    ALERTA_IFACE_DTL_NENHUM_CANAL(MapaAlertaEnum.MAPA_ALERTA_IFACE_DTL_NENHUM_CANAL, "Datalogger nenhum canal", AlertaColor.AMARELO),

    //TBI pista
    ALERTA_GAS_PISTA(MapaAlertaEnum.MAPA_ALERTA_GAS_PISTA, "TBI Trim Valve pista"),
    /**
     * The (map, text) constructor keeps the text, uses red for the alert and sets exibir to true.
     */
    ALERTA_SPEED_PISTA(MapaAlertaEnum.MAPA_ALERTA_SPEED_PISTA, "TBI Speed pista"),

    //TBI não calibrada
    ALERTA_GAS_NAO_CALIBRADO(MapaAlertaEnum.MAPA_ALERTA_GAS_NAO_CALIBRADO, "TBI Trim Valve não calibrada"),
    ALERTA_SPEED_NAO_CALIBRADO(MapaAlertaEnum.MAPA_ALERTA_SPEED_NAO_CALIBRADO, "TBI Speed não calibrada"),

    //TBI corrente
    ALERTA_GAS_CORRENTE(MapaAlertaEnum.MAPA_ALERTA_GAS_CORRENTE, "TBI Trim Valve corrente"),
    ALERTA_SPEED_CORRENTE(MapaAlertaEnum.MAPA_ALERTA_SPEED_CORRENTE, "TBI Speed corrente"),

    //TBI objetivo
    ALERTA_GAS_OBJETIVO(MapaAlertaEnum.MAPA_ALERTA_GAS_OBJETIVO, "TBI Trim Valve objetivo"),
    ALERTA_SPEED_OBJETIVO(MapaAlertaEnum.MAPA_ALERTA_SPEED_OBJETIVO, "TBI Speed objetivo"),

    //sensor da sonda ausente
    ALERTA_GAS_SONDA_AUSENTE(MapaAlertaEnum.MAPA_ALERTA_GAS_SONDA_AUSENTE, "Sonda lambda desconectada"),

    //sensor da sonda defeito
    ALERTA_GAS_SONDA_DEFEITO(MapaAlertaEnum.MAPA_ALERTA_GAS_SONDA_DEFEITO, "Sonda lambda com defeito"),

    //sensor termopar ausente
    ALERTA_GAS_TERMOPAR_AUSENTE(MapaAlertaEnum.MAPA_ALERTA_GAS_TERMOPAR_AUSENTE, "Sensor termopar desconectado"),

    //Temperatura EGT máxima
    ALERTA_GAS_EGT_MAX(MapaAlertaEnum.MAPA_ALERTA_GAS_EGT_MAX, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_EGT_MAX, "Máxima temperatura do escapamento"),
    /**
     * Red is passed explicitly, the same as the default, but this constructor also sets exibir to
     * false and leaves the text as the constant name.
     */
    ALERTA_GAS_EGT_MAX_ACIMA(MapaAlertaEnum.MAPA_ALERTA_GAS_EGT_MAX_ACIMA, AlertaColor.VERMELHO),

    //ECU desconectada
    ALERTA_ECU_DESCONECTADA(MapaAlertaEnum.MAPA_ALERTA_ECU_DESCONECTADA, "Módulo sem comunicação"),

    //Speed tolerancia simples
    ALERTA_SPEED_TOLERANCIA_SIMPLES(MapaAlertaEnum.MAPA_ALERTA_SPEED_TOLERANCIA_SIMPLES, "Toleráncia simples"),

    //Speed tolerancia fora
    ALERTA_SPEED_TOLERANCIA_FORA(MapaAlertaEnum.MAPA_ALERTA_SPEED_TOLERANCIA_FORA, "Toleráncia fora"),

    //Tensão de bateria mínima biogás
    ALERTA_GAS_BAT_MIN_BIOGAS(MapaAlertaEnum.MAPA_ALERTA_GAS_BAT_MIN_BIOGAS, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_BAT_MIN, "Tensão mínima de bateria gás"),

    //Tensão de bateria máxima biogás
    ALERTA_GAS_BAT_MAX_BIOGAS(MapaAlertaEnum.MAPA_ALERTA_GAS_BAT_MAX_BIOGAS, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_BAT_MAX, "Tensão máxima de bateria gás"),

    //Tensão de bateria mínima speed
    ALERTA_BAT_MIN_SPEED(MapaAlertaEnum.MAPA_ALERTA_BAT_MIN_SPEED, MonitoramentoEnum.D3_SPEED_MEM_LIMITADOR_BAT_MIN, "Tensão mínima de bateria speed"),

    //Tensão de bateria máxima speed
    ALERTA_BAT_MAX_SPEED(MapaAlertaEnum.MAPA_ALERTA_BAT_MAX_SPEED, MonitoramentoEnum.D3_SPEED_MEM_LIMITADOR_BAT_MAX, "Tensão máxima de bateria speed"),

    //Versão de software
    ALERTA_VERSAO_SOFTWARE(MapaAlertaEnum.MAPA_ALERTA_VERSAO_SOFTWARE, "Versão de software"),

    //Nível baixo de água
    ALERTA_NIVEL_AGUA_MIN(MapaAlertaEnum.MAPA_ALERTA_NIVEL_AGUA_MIN, "Nível baixo de água"),

    //Sensor da temperatura do ar ausente
    ALERTA_GAS_TEMP_AR_AUSENTE(MapaAlertaEnum.MAPA_ALERTA_GAS_TEMP_AR_AUSENTE, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_TEMP_AR_AUSENTE, "Sensor de temperatura do ar desconectado"),

    //Alta temperatura do ar
    ALERTA_GAS_TEMP_AR(MapaAlertaEnum.MAPA_ALERTA_GAS_TEMP_AR, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_TEMP_AR_MAX, "Alta temperatura do ar"),
    /**
     * Like ALERTA_GAS_EGT_MAX_ACIMA: red, hidden, and named by its constant.
     */
    ALERTA_GAS_TEMP_AR_ACIMA(MapaAlertaEnum.MAPA_ALERTA_GAS_TEMP_AR_ACIMA, AlertaColor.VERMELHO),

    //Alerta carga de bateria
    ALERTA_CARGA_BATERIA(MapaAlertaEnum.MAPA_ALERTA_CARGA_BATERIA, "Proteção contra correia de alternador arrebentada ou alertador com defeito - Carga de bateria"),

    //D1 borboleta desconectada (somente memória)
    ALERTA_GAS_BORBOLETA_AUSENTE(null, MonitoramentoEnum.D1_GAS_MEM_LIMITADOR_BORBOLETA_AUSENTE, "TBI Trim Valve desconectada"),

    //D3 borboleta desconectada (somente memória)
    ALERTA_SPEED_BORBOLETA_AUSENTE(null, MonitoramentoEnum.D3_SPEED_MEM_LIMITADOR_BORBOLETA_AUSENTE, "TBI Speed desconectada");

    //-----------------------------------------------

    private final MapaAlertaEnum mapaAlerta;
    /**
     * Null for every constant built without a MonitoramentoEnum; such constants keep textoMemoria
     * as "".
     */
    private final MonitoramentoEnum memoriaLimitador;
    /**
     * Never empty for any constant: either text is given, or mapaAlerta is non-null and the
     * constant name is used.
     */
    private final String textoAlerta;
    private final String textoMemoria;
    private final Color corAlerta;
    /**
     * Every constructor passes AlertaColor.LARANJA here.
     */
    private final Color corMemoria;
    /**
     * False only for the (map) and (map, colour) constructors; every other constructor passes
     * true.
     */
    private final boolean exibir;

    /**
     * No text and hidden. Used for the "_ACIMA" companions whose visible counterpart carries the
     * text.
     */
    AlertaEnum(MapaAlertaEnum mapaAlerta) {
        this(mapaAlerta, null, "", "", AlertaColor.VERMELHO, AlertaColor.LARANJA, false);
    }

    AlertaEnum(MapaAlertaEnum mapaAlerta, Color corAlerta) {
        this(mapaAlerta, null, "", "", corAlerta, AlertaColor.LARANJA, false);
    }

    AlertaEnum(MapaAlertaEnum mapaAlerta, String textoAlerta) {
        this(mapaAlerta, null, textoAlerta, "", AlertaColor.VERMELHO, AlertaColor.LARANJA, true);
    }

    /**
     * The same text serves both the alert and the memory display; for example, ALERTA_GAS_MAP
     * shows "Máxima pressão de turbo" in both.
     */
    AlertaEnum(MapaAlertaEnum mapaAlerta, MonitoramentoEnum memoriaLimitador, String textoAlertaEMemoria) {
        this(mapaAlerta, memoriaLimitador, textoAlertaEMemoria, textoAlertaEMemoria, AlertaColor.VERMELHO, AlertaColor.LARANJA, true);
    }

    /**
     * Lets the alert and memory displays use different texts while keeping the default colours and
     * exibir true.
     */
    AlertaEnum(MapaAlertaEnum mapaAlerta, MonitoramentoEnum memoriaLimitador, String textoAlerta, String textoMemoria) {
        this(mapaAlerta, memoriaLimitador, textoAlerta, textoMemoria, AlertaColor.VERMELHO, AlertaColor.LARANJA, true);
    }

    AlertaEnum(MapaAlertaEnum mapaAlerta, String textoAlerta, Color corAlerta) {
        this(mapaAlerta, null, textoAlerta, "", corAlerta, AlertaColor.LARANJA, true);
    }

    AlertaEnum(MapaAlertaEnum mapaAlerta, MonitoramentoEnum memoriaLimitador, String textoAlerta, String textoMemoria, Color corAlerta, Color corMemoria, boolean exibir) {
        // The name fallback applies only when the matching link exists. An alert without a map
        // entry keeps its given text, or "" if none was given.
        if (mapaAlerta != null) {
            if (textoAlerta == null || textoAlerta.equals("")) {
                // name() is already set by the Enum superclass constructor, so it is valid here
                // even though the fields below are not yet assigned.
                textoAlerta = this.name();
            }
        }

        // For example, a constant with a memory link but no memory text would get textoMemoria
        // equal to its own name.
        if (memoriaLimitador != null) {
            if (textoMemoria == null || textoMemoria.equals("")) {
                textoMemoria = this.name();
            }
        }

        this.mapaAlerta = mapaAlerta;
        this.memoriaLimitador = memoriaLimitador;
        this.textoAlerta = textoAlerta;
        this.textoMemoria = textoMemoria;
        this.corAlerta = corAlerta;
        this.corMemoria = corMemoria;
        this.exibir = exibir;

    }

    /**
     * Null for ALERTA_GAS_BORBOLETA_AUSENTE and ALERTA_SPEED_BORBOLETA_AUSENTE, so callers mapping
     * from this value must allow null.
     */
    public MapaAlertaEnum getMapaAlerta() {
        return mapaAlerta;
    }

    public MonitoramentoEnum getMemoriaLimitador() {
        return memoriaLimitador;
    }

    public String getTextoAlerta() {
        return textoAlerta;
    }

    /**
     * Returns "" rather than null for constants without a memory link.
     */
    public String getTextoMemoria() {
        return textoMemoria;
    }

    public Color getCorAlerta() {
        return corAlerta;
    }

    public Color getCorMemoria() {
        return corMemoria;
    }

    /**
     * Tells whether the alert is meant to be displayed; the hidden ones are the constants built
     * without text or with only a colour.
     */
    public boolean isExibir() {
        return exibir;
    }
}
