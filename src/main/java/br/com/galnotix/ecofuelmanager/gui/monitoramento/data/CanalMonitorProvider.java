/*
 * Builds one shared catalogue of monitoring channels, each a Canal keyed by a MonitoramentoEnum id
 * with a label, a unit and a number pattern, and tells each channel which AlertaEnum values belong
 * to it. The first call to getInstance runs the private constructor, which fills the id-to-alerts
 * map first and then creates the channel list, ending by copying each channel's alert array from
 * that map. After that the list is only read: procurarPorId scans it for one id and getLista hands
 * out a copy of it. The map and the list are instance state of the single instance, filled once in
 * the constructor.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data;

import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import static br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum.*;

/**
 * Singleton holder of the channel catalogue; it has no public constructor, so callers reach the
 * data only through getInstance, and every caller shares the same map, list and Canal objects.
 */
public class CanalMonitorProvider {

    /**
     * Alert bindings per channel id, filled only by vincularAlerta during popularAlertas and read
     * once at the end of criarCanais. An id may appear at most once as a key, because a second put
     * for the same id would replace the earlier array. Several ids map to arrays that hold the
     * same AlertaEnum value, for example ALERTA_GAS_SONDA_DEFEITO under seven probe-related ids,
     * so one alert can belong to many channels.
     */
    private final Map<MonitoramentoEnum, AlertaEnum[]> vinculacaoAlertas = new HashMap<>();
    /**
     * Channel list in insertion order, created and filled by criarCanais and never changed after
     * the constructor returns; getLista copies it so callers cannot add or remove entries here. It
     * is not final because it is assigned inside criarCanais rather than at declaration.
     */
    private List<Canal> lista;

    /**
     * Lazily created single instance; it stays null until the first getInstance call and then
     * keeps the same object for the rest of the run.
     */
    private static CanalMonitorProvider instance;


    /**
     * Private so that getInstance is the only way to obtain the catalogue; the two setup steps
     * below must run in this order.
     */
    private CanalMonitorProvider() {
        // Alert bindings must exist before the channels are built, because criarCanais finishes by
        // reading vinculacaoAlertas for every channel; with the calls swapped the map would still
        // be empty and every channel would receive an empty alert array.
        popularAlertas();
        // Builds the list and attaches alerts; after this returns, procurarPorId and getLista are
        // ready to use.
        criarCanais();
    }


    /**
     * Returns the shared catalogue, building it on the first call; later calls skip construction
     * and return the same object, so repeated calls do not rebuild the list.
     */
    public static CanalMonitorProvider getInstance() {
        // Only the first call finds null here; that call pays for building several hundred Canal
        // objects and the alert map.
        if (instance == null) {
            instance = new CanalMonitorProvider();
        }
        // Every caller receives this same reference, so any change a caller makes to a Canal it
        // obtains is seen by all other callers.
        return instance;
    }


    /**
     * Declares which alerts each monitored value can raise; channels absent from this method end
     * up with an empty alert array rather than null. Each call passes the id and one or more
     * alerts as varargs, and the order of calls does not matter because each id is bound only
     * once.
     */
    private void popularAlertas() {
        // Bindings usually pair a lower-limit alert with its "ACIMA" counterpart for the same
        // measurement, here rotation on the gas side.
        vincularAlerta(MonitoramentoEnum.F1_GAS_RPM, AlertaEnum.ALERTA_GAS_RPM, AlertaEnum.ALERTA_GAS_RPM_ACIMA);
        vincularAlerta(MonitoramentoEnum.F3_SPEED_RPM_OBJETIVO, AlertaEnum.ALERTA_SPEED_RPM, AlertaEnum.ALERTA_SPEED_RPM_ACIMA);
        vincularAlerta(MonitoramentoEnum.F1_GAS_MAP, AlertaEnum.ALERTA_GAS_MAP, AlertaEnum.ALERTA_GAS_MAP_ACIMA);
        // Three alerts for engine temperature: the limit alert, its "ACIMA" counterpart and the
        // "AUSENTE" alert; the raw analog channel on the next line also carries the "AUSENTE"
        // alert, so the same alert is attached to both the converted and the raw reading.
        vincularAlerta(MonitoramentoEnum.F1_GAS_TEMP_MOTOR, AlertaEnum.ALERTA_GAS_TEMP_MOTOR, AlertaEnum.ALERTA_GAS_TEMP_MOTOR_ACIMA, AlertaEnum.ALERTA_GAS_TEMP_MOTOR_AUSENTE);
        // The raw analog id gets only the "AUSENTE" alert, so limit alerts stay tied to the
        // converted reading above.
        vincularAlerta(MonitoramentoEnum.C1_GAS_AD_TEMP_MOTOR, AlertaEnum.ALERTA_GAS_TEMP_MOTOR_AUSENTE);
        vincularAlerta(MonitoramentoEnum.F1_GAS_TEMP_AR, AlertaEnum.ALERTA_GAS_TEMP_AR, AlertaEnum.ALERTA_GAS_TEMP_AR_ACIMA, AlertaEnum.ALERTA_GAS_TEMP_AR_AUSENTE);
        // Single-alert bindings like this one and the next attach exactly one AlertaEnum to the
        // channel.
        vincularAlerta(MonitoramentoEnum.F1_GAS_CARGA_BATERIA_STATUS, AlertaEnum.ALERTA_CARGA_BATERIA);
        vincularAlerta(MonitoramentoEnum.F1_GAS_NIVEL_AGUA, AlertaEnum.ALERTA_NIVEL_AGUA_MIN);
        // The argument list continues on the next line; all four values end up in one array for
        // F1_GAS_PRESSAO_OLEO.
        vincularAlerta(MonitoramentoEnum.F1_GAS_PRESSAO_OLEO, AlertaEnum.ALERTA_GAS_PRESSAO_OLEO_MIN,
                AlertaEnum.ALERTA_GAS_PRESSAO_OLEO_MIN_ACIMA, AlertaEnum.ALERTA_GAS_PRESSAO_OLEO_AUSENTE);
        vincularAlerta(MonitoramentoEnum.C1_GAS_AD_PRESSAO_OLEO, AlertaEnum.ALERTA_GAS_PRESSAO_OLEO_AUSENTE);
        vincularAlerta(MonitoramentoEnum.C1_GAS_AD_EARTH, AlertaEnum.ALERTA_GAS_TERRA_POTENCIA_AUSENTE);
        // The datalogger status channel carries both the started and stopped alerts, and the
        // occupancy channel below carries the full and no-channel alerts.
        vincularAlerta(MonitoramentoEnum.I1_DTL_OPERANDO, AlertaEnum.ALERTA_IFACE_DTL_STARTED, AlertaEnum.ALERTA_IFACE_DTL_STOPPED);
        vincularAlerta(MonitoramentoEnum.I1_PORCENTAGEM_DTL, AlertaEnum.ALERTA_IFACE_DTL_CHEIO, AlertaEnum.ALERTA_IFACE_DTL_NENHUM_CANAL);
        vincularAlerta(MonitoramentoEnum.F1_GAS_BORB_ABERTURA, AlertaEnum.ALERTA_GAS_PISTA);
        vincularAlerta(MonitoramentoEnum.F3_SPEED_BORB_ABERTURA, AlertaEnum.ALERTA_SPEED_PISTA);
        vincularAlerta(MonitoramentoEnum.F1_GAS_CALIB_REALIZADA, AlertaEnum.ALERTA_GAS_NAO_CALIBRADO);
        vincularAlerta(MonitoramentoEnum.F3_SPEED_CALIB_REALIZADA, AlertaEnum.ALERTA_SPEED_NAO_CALIBRADO);
        vincularAlerta(MonitoramentoEnum.F1_GAS_BORB_CORRENTE, AlertaEnum.ALERTA_GAS_CORRENTE);
        vincularAlerta(MonitoramentoEnum.F3_SPEED_BORB_CORRENTE, AlertaEnum.ALERTA_SPEED_CORRENTE);
        vincularAlerta(MonitoramentoEnum.F1_GAS_BORB_OBJETIVO, AlertaEnum.ALERTA_GAS_OBJETIVO);
        vincularAlerta(MonitoramentoEnum.F3_SPEED_BORB_OBJETIVO, AlertaEnum.ALERTA_SPEED_OBJETIVO);
        // The five probe-related F1 ids from here down, plus the two D1 error ids at the end, all
        // bind the same pair of probe alerts, each call building its own two-element array through
        // varargs.
        vincularAlerta(MonitoramentoEnum.F1_GAS_SONDA_WIDE, AlertaEnum.ALERTA_GAS_SONDA_DEFEITO, AlertaEnum.ALERTA_GAS_SONDA_AUSENTE);
        vincularAlerta(MonitoramentoEnum.F1_GAS_SONDA_NARROW, AlertaEnum.ALERTA_GAS_SONDA_DEFEITO, AlertaEnum.ALERTA_GAS_SONDA_AUSENTE);
        vincularAlerta(MonitoramentoEnum.F1_GAS_OBJETIVO_SONDA, AlertaEnum.ALERTA_GAS_SONDA_DEFEITO, AlertaEnum.ALERTA_GAS_SONDA_AUSENTE);
        vincularAlerta(MonitoramentoEnum.F1_GAS_TEMPO_AQUECIMENTO_SONDA, AlertaEnum.ALERTA_GAS_SONDA_DEFEITO, AlertaEnum.ALERTA_GAS_SONDA_AUSENTE);
        vincularAlerta(MonitoramentoEnum.F1_GAS_HEATER_SONDA_NARROW_WIDE, AlertaEnum.ALERTA_GAS_SONDA_DEFEITO, AlertaEnum.ALERTA_GAS_SONDA_AUSENTE);
        vincularAlerta(MonitoramentoEnum.F1_GAS_EGT, AlertaEnum.ALERTA_GAS_EGT_MAX, AlertaEnum.ALERTA_GAS_EGT_MAX_ACIMA, AlertaEnum.ALERTA_GAS_TERMOPAR_AUSENTE);
        // The gas and speed connection ids share ALERTA_ECU_DESCONECTADA, so that single alert
        // value is attached to both channels.
        vincularAlerta(MonitoramentoEnum.N1_GAS_CONECTADO, AlertaEnum.ALERTA_ECU_DESCONECTADA);
        vincularAlerta(MonitoramentoEnum.N2_SPEED_CONECTADO, AlertaEnum.ALERTA_ECU_DESCONECTADA);
        // Battery bindings pair a minimum and a maximum alert; gas and speed each get their own
        // pair.
        vincularAlerta(MonitoramentoEnum.F1_GAS_BAT, AlertaEnum.ALERTA_GAS_BAT_MIN_BIOGAS, AlertaEnum.ALERTA_GAS_BAT_MAX_BIOGAS);
        vincularAlerta(MonitoramentoEnum.F3_SPEED_BAT, AlertaEnum.ALERTA_BAT_MIN_SPEED, AlertaEnum.ALERTA_BAT_MAX_SPEED);
        vincularAlerta(MonitoramentoEnum.N1_GAS_VERSAO_SOFTWARE, AlertaEnum.ALERTA_VERSAO_SOFTWARE);
        vincularAlerta(MonitoramentoEnum.N2_SPEED_VERSAO_SOFTWARE, AlertaEnum.ALERTA_VERSAO_SOFTWARE);
        // These two diagnostic D1 ids reuse the probe defect and absent alerts already bound to
        // the F1 probe channels above.
        vincularAlerta(MonitoramentoEnum.D1_GAS_DD_WIDE_ULTIMO_ERRO, AlertaEnum.ALERTA_GAS_SONDA_DEFEITO, AlertaEnum.ALERTA_GAS_SONDA_AUSENTE);
        vincularAlerta(MonitoramentoEnum.D1_GAS_DD_SONDA_QTDE_ERRO, AlertaEnum.ALERTA_GAS_SONDA_DEFEITO, AlertaEnum.ALERTA_GAS_SONDA_AUSENTE);
    }


    /**
     * Creates every Canal in a fixed order and then attaches alerts; the order of the add calls is
     * the order callers see in getLista. Each Canal gets its id, two optional MonitoramentoEnum
     * references (null when unused), a label, a unit string and a number pattern. Labels and units
     * are not unique, for example "Tensão de bateria" appears for several ids, so only the id
     * identifies a channel.
     */
    private void criarCanais(){
        // A fresh list replaces any previous one, so this method builds the whole catalogue from
        // scratch and assumes it runs once, from the constructor.
        lista = new ArrayList<>();
        // The third argument names another id, D1_GAS_DD_RPM_MAX, which is also registered as its
        // own channel further down; the second argument is null here. The pattern "#,##0" has the
        // form of a DecimalFormat pattern: 1500 would print as 1,500, with the grouping separator
        // of the active locale.
        lista.add(new Canal(F1_GAS_RPM, null, D1_GAS_DD_RPM_MAX ,"Rotação do motor", "rpm", "#,##0"));
        // Entries with both reference arguments null carry no related id at all; most channels in
        // this list take that form.
        lista.add(new Canal(F1_GAS_RPM_MEDIA, null, null,"Média de rotação", "rpm", "#,##0"));
        // The pattern "+#,##0;-#" has a positive and a negative part: in DecimalFormat only the
        // prefix of the negative part is used, so 120 would print as +120 and -35 as -35.
        lista.add(new Canal(F1_GAS_RPM_VELOCIDADE, null, null,"Velocidade de variação", "rpm/s", "+#,##0;-#"));
        // Label strings are displayed text only and are never compared by this class; lookup
        // always goes through the id.
        lista.add(new Canal(F1_GAS_SONDA_NARROW, null, null,  "Narrrowband", "mV", "#,##0"));
        lista.add(new Canal(F1_GAS_SONDA_WIDE, null, null,"Wideband", "λ", "#0.00"));
        lista.add(new Canal(F1_GAS_OBJETIVO_SONDA, null, null,"Objetivo", "", "#0.00"));
        // In DecimalFormat, "#,000" forces at least three integer digits, so 45 would print as 045
        // and 1234 as 1,234.
        lista.add(new Canal(F1_GAS_RI_HEATER_ATUAL, null, null,"Ri", "Ohms", "#,000"));
        // Both reference arguments are set here, a minimum id and a maximum id, and the call
        // continues on the next line with label, unit and pattern.
        lista.add(new Canal(F1_GAS_TEMP_HEATER_ATUAL, D1_GAS_DD_TEMP_HEATER_MIN, D1_GAS_DD_TEMP_HEATER_MAX,
                "Temperatura da sonda", "ºC", "#0.00"));
        lista.add(new Canal(F1_GAS_HEATER_SONDA_NARROW_WIDE, null, null, "Aquecedor", "%", "#,##0"));
        lista.add(new Canal(F1_GAS_TEMPO_AQUECIMENTO_SONDA, null, null, "Tempo aquecimento", "s", "#,##0"));
        lista.add(new Canal(F1_GAS_MAP, null, D1_GAS_DD_MAP_MAX, "MAP", "bar", "#0.00"));
        lista.add(new Canal(F1_GAS_EGT, null, D1_GAS_DD_EGT_MAX, "EGT", "°C", "#,##0"));
        lista.add(new Canal(F1_GAS_AVANCO_IGN, null, D1_GAS_DD_PONTO_MAX, "Avanço de ignição" , "°APMS", "#0.00"));
        lista.add(new Canal(F1_GAS_DWELL_APLICADO, null, null,"Tempo de carga de bobina", "ms", "#0.00"));
        // Gas battery voltage carries both a minimum and a maximum reference, D1_GAS_DD_BAT_MIN
        // and D1_GAS_DD_BAT_MAX, both of which are added as channels later in this method.
        lista.add(new Canal(F1_GAS_BAT, D1_GAS_DD_BAT_MIN, D1_GAS_DD_BAT_MAX,"Tensão de bateria", "V", "#0.0"));
        // Counter-style entries like this use the unit "proteções" and the integer pattern "#0",
        // so 3 would print as 3.
        lista.add(new Canal(D1_GAS_DD_BAT_GAS_CORTE_30V, null, null, "Proteção Bateria acima de 30 Volts", "proteções", "#0"));
        lista.add(new Canal(F1_GAS_CARGA_BATERIA_STATUS, null, null,"Carga de bateria - Status", "", "#0"));
        lista.add(new Canal(F1_GAS_AD_CARGA_BATERIA , null, null,"Carga de bateria - Feedback" , "V", "#0.00"));
        lista.add(new Canal(D1_GAS_DD_CARGA_BATERIA_CORTE, null, null,"Carga de bateria - Proteção" , "proteções", "#0"));
        // Shares its label and unit with the gas battery entry above; the F1_GAS_WIDE_BAT id and
        // its own min and max references keep the two apart.
        lista.add(new Canal(F1_GAS_WIDE_BAT, D1_GAS_DD_BAT_WIDE_MIN, D1_GAS_DD_BAT_WIDE_MAX,"Tensão de bateria", "V", "#0.0"));
        lista.add(new Canal(D1_GAS_DD_BAT_WIDE_CORTE_30V, null, null, "Proteção Bateria acima de 30 Volts", "proteções", "#0"));
        lista.add(new Canal(F1_GAS_FEEDBACK_TPS, null, null, "Feedback TPS", "%", "#0"));
        lista.add(new Canal(F1_GAS_BORB_OBJETIVO, null, null, "Objetivo", "%", "#0.0"));
        lista.add(new Canal(F1_GAS_BORB_ABERTURA, null, D1_GAS_DD_TPS_MAX,"Abertura", "%", "#0.0"));
        lista.add(new Canal(F1_GAS_BORB_CORRENTE, null, null,"Corrente", "A", "#0.00"));
        lista.add(new Canal(F1_GAS_CALIB_REALIZADA, null, null,"Calibração", "", "#0"));
        lista.add(new Canal(F1_GAS_STEP_CALIBRACAO, null, null,"Calibrando...", "", "#0"));
        lista.add(new Canal(F1_GAS_PRESSAO_OLEO, null, null,"Pressão de óleo", "bar", "#0.0"));
        lista.add(new Canal(F1_GAS_TEMP_MOTOR, D1_GAS_DD_TEMP_MOTOR_MIN, D1_GAS_DD_TEMP_MOTOR_MAX,
                "Temperatura do motor", "ºC", "#,##0"));
        // The only entry here that passes a seventh argument, a String array with one text per
        // position: "Desativado" at index 0 and "Ativado" at index 1.
        lista.add(new Canal(F1_GAS_ENRIQUECIMENTO_RPM_LIBERADO, null, null, "Enriquecimento por queda rpm", "", "#,##0",
                new String[]{"Desativado", "Ativado"}));
        lista.add(new Canal(F1_GAS_NIVEL_AGUA, null, null,"Nível da água", "%", "#0"));
        lista.add(new Canal(F3_SPEED_RPM, null, null,"Rotação", "rpm", "#,##0"));
        lista.add(new Canal(F3_SPEED_RPM_MEDIA, null, null,"Média de rotação", "rpm", "#,##0"));
        lista.add(new Canal(F3_SPEED_RPM_OBJETIVO, null, D3_SPEED_DD_RPM_MAX,"Rotação objetivo", "rpm", "#,##0"));
        lista.add(new Canal(F3_SPEED_RPM_BIAS, null, null,"Ajuste de velocidade", "rpm", "+#,##0;-#"));
        lista.add(new Canal(F3_SPEED_BAT, D3_SPEED_DD_BAT_MIN, D3_SPEED_DD_BAT_MAX,"Tensão de bateria", "V", "#0.0"));
        lista.add(new Canal(D3_SPEED_DD_BAT_SPEED_CORTE_30V, null, null, "Proteção Bateria acima de 30 Volts", "proteções", "#0"));
        lista.add(new Canal(F3_SPEED_BORB_OBJETIVO, null, null, "Objetivo", "%", "#0.0"));
        lista.add(new Canal(F3_SPEED_BORB_ABERTURA, null, D3_SPEED_DD_TPS_MAX, "Abertura", "%", "#0.0"));
        lista.add(new Canal(F3_SPEED_BORB_CORRENTE, null, null,"Corrente", "A", "#0.00"));
        lista.add(new Canal(F3_SPEED_CALIB_REALIZADA, null, null,"Calibração", "", "#0"));
        lista.add(new Canal(F3_SPEED_STEP_CALIBRACAO, null, null,"Calibrando...", "", "#0"));
        lista.add(new Canal(F3_SPEED_RPM_ESTAVEL, null, null,"Rotação estável", "", "#0"));
        lista.add(new Canal(F3_SPEED_TEMPO_DECLARA_RPM_ESTAVEL, null, null,"Tempo declara rotação estável", "s", "#,##0"));
        lista.add(new Canal(F3_SPEED_TEMPO_RAMPA_ACELERACAO, null, null,"Tempo rampa de aceleração", "s", "#,##0"));
        lista.add(new Canal(F3_SPEED_RPM_OPERACAO_SITUACAO_ATUAL, null, null,"Marcha lenta", "", "#,##0"));
        lista.add(new Canal(F3_SPEED_EXECUTOU_RAMPA_ACELERACAO, null, null,"Executou rampa de aceleração", "", "#,##0"));
        lista.add(new Canal(F3_SPEED_TEMPO_QUEDA_RPM_OPERACAO, null, null,"Tempo rampa de desaceleração", "s", "#,##0"));
        // Time channels give "ddd hh:mm:ss" as their unit string while still carrying a "#0.0"
        // pattern; both strings are passed to Canal unchanged.
        lista.add(new Canal(S1_GAS_TEMPO_INICIALIZACAO, null, null, "Tempo módulo ligado", "ddd hh:mm:ss", "#0.0"));
        lista.add(new Canal(S1_GAS_TEMPO_MOTOR_LIGADO, null, null, "Tempo motor ligado", "ddd hh:mm:ss", "#0.0"));
        // Hour meters use "#,##0.0", so 12345.6 would print as 12,345.6 under a locale that groups
        // with commas.
        lista.add(new Canal(S1_GAS_HORIMETRO_TOTAL, null, null,"Horimetro total", "h", "#,##0.0"));
        lista.add(new Canal(S1_GAS_HORIMETRO_PARCIAL, null, null, "Horimetro parcial", "h", "#,##0.0"));
        lista.add(new Canal(S1_GAS_AD_HEATER_IDEAL, null, null, "Calibração - Vur", "V", "#0.00"));
        lista.add(new Canal(S1_GAS_RI_HEATER_IDEAL, null, null, "Calibração - Ri", "Ohms", "#,000"));
        lista.add(new Canal(S1_GAS_TEMP_HEATER_IDEAL, null, null, "Temp. Heater Objetivo", "ºC", "#,000"));
        lista.add(new Canal(S1_GAS_ETPS_BORBOLETA, null, null, "Tipo de TBI", "", "#0"));
        lista.add(new Canal(S1_GAS_CALIB_BORB_INVERTIDA, null, null,"Motor invertido", "", "#0"));
        lista.add(new Canal(S1_GAS_PISTA_A_100, null, null,"Calibração - 100 %", "V", "#0.00"));
        lista.add(new Canal(S1_GAS_PISTA_A_0, null, null,"Calibração - 0 %", "V", "#0.00"));
        lista.add(new Canal(S1_GAS_PISTA_A_OFFSET, null, null,"Calibração - Offset", "V", "#0.00"));
        lista.add(new Canal(S1_GAS_AD_LAMBDA_OFFSET, null, null, "Calibração - Lambda", "V", "#0.00"));
        lista.add(new Canal(S3_SPEED_TEMPO_INICIALIZACAO, null, null, "Tempo módulo ligado", "ddd hh:mm:ss", "#0.0"));
        lista.add(new Canal(S3_SPEED_TEMPO_MOTOR_LIGADO, null, null, "Tempo motor ligado", "ddd hh:mm:ss", "#0.0"));
        lista.add(new Canal(S3_SPEED_ETPS_BORBOLETA, null, null, "Tipo de TBI", "", "#0"));
        lista.add(new Canal(S3_SPEED_CALIB_BORB_INVERTIDA, null, null,"Motor invertido", "", "#0"));
        lista.add(new Canal(S3_SPEED_PISTA_A_100, null, null,"Calibração - 100 %", "V", "#0.00"));
        lista.add(new Canal(S3_SPEED_PISTA_A_0, null, null,"Calibração - 0 %", "V", "#0.00"));
        lista.add(new Canal(S3_SPEED_PISTA_A_OFFSET, null, null,"Calibração - Offset", "V", "#0.00"));

        // From here on, the D1 and D3 entries are registered as channels in their own right, so
        // the ids used as references above, such as D1_GAS_DD_RPM_MAX, can also be found through
        // procurarPorId.
        lista.add(new Canal(D1_GAS_DD_RPM_MAX, null, null,"Gás: Rotação máxima", "rpm", "#,##0"));
        lista.add(new Canal(D1_GAS_DD_MAP_MAX, null, null,"Gás: Pressão máxima", "bar", "#0.00"));
        lista.add(new Canal(D1_GAS_DD_TPS_MAX, null, null,"Gás: Abertura máxima", "%", "#0.0"));
        lista.add(new Canal(D1_GAS_DD_PONTO_MAX, null, null,"Gás: Avanço de ignição máximo", "°APMS", "#0.00"));
        lista.add(new Canal(D1_GAS_DD_TEMP_MOTOR_MIN, null, null,"Gás: Temp. motor mínima", "°C", "#,##0"));
        lista.add(new Canal(D1_GAS_DD_TEMP_MOTOR_MAX, null, null,"Gás: Temp. motor máxima", "°C", "#,##0"));
        lista.add(new Canal(D1_GAS_DD_OLEO_MIN, null, null,"Gás: Pressão de óleo mínima", "bar", "#0.0"));
        lista.add(new Canal(D1_GAS_DD_OLEO_MAX, null, null,"Gás: Pressão de óleo máxima", "bar", "#0.0"));
        lista.add(new Canal(D1_GAS_DD_BAT_MIN, null, null,"Gás: Tensão de bateria mínima", "V", "#0.0"));
        lista.add(new Canal(D1_GAS_DD_BAT_MAX, null, null,"Gás: Tensão de bateria máxima", "V", "#0.0"));
        lista.add(new Canal(D1_GAS_DD_WIDE_ULTIMO_ERRO, null, null, "Wideband último erro", "", "#0"));
        lista.add(new Canal(D1_GAS_DD_SONDA_QTDE_ERRO, null, null, "Quantidade de erros ocorridos", "", "#0"));
        lista.add(new Canal(D1_GAS_DD_EGT_MAX, null, null, "Gás: Temp. gases de escape máxima", "°C", "#,##0"));
        lista.add(new Canal(D1_GAS_DD_NIVEL_AGUA_CORTE, null, null, "Proteção Nível da água mínimo", "proteções", "#0"));
        // D1_GAS_DD_SONDA_POBRE_MOMENTANEO is added again later with a different label; both Canal
        // objects stay in the list, and procurarPorId returns this earlier one because it scans in
        // insertion order.
        lista.add(new Canal(D1_GAS_DD_SONDA_POBRE_MOMENTANEO, null, null, "Mistura pobre momentânea", "vezes", "#0"));
        lista.add(new Canal(D1_GAS_DD_SONDA_POBRE_PERMANENTE, null, null, "Mistura pobre permamente", "vezes", "#0"));
        lista.add(new Canal(F1_GAS_TEMP_AR, null, D1_GAS_DD_TEMP_AR_MAX, "Temperatura do ar", "ºC", "#,##0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_RPM, null, null,"Gás: Limitador rotação do motor", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_MAP, null, null,"Gás: Limitador pressão de turbo", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_TEMP_MOTOR_MAX, null, null,"Gás: Limitador temperatura do motor", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_OLEO_MIN, null, null,"Gás: Limitador pressão de óleo mínima", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_BAT_MIN, null, null,"Gás: Limitador tensão de bateria mínima", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_BAT_MAX, null, null,"Gás: Limitador tensão de bateria máxima", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_EGT_MAX, null, null,"Gás: Limitador temp. escape máxima", "", "#0"));
        lista.add(new Canal(D1_GAS_DD_BORBOLETA_ERRO_CORRENTE, null, null,"Erro corrente", "vezes", "#0"));
        lista.add(new Canal(D1_GAS_DD_BORBOLETA_ERRO_OBJETIVO, null, null,"Erro objetivo", "vezes", "#0"));
        lista.add(new Canal(D1_GAS_DD_BORBOLETA_ERRO_VIBRANDO, null, null,"Erro vibrando", "vezes", "#0"));
        lista.add(new Canal(D1_GAS_DD_BORBOLETA_ALERTA_ABERTURA, null, null,"Alerta abertura", "vezes", "#0"));
        // This second entry for the same id still appears in getLista and still receives alerts in
        // the final forEach, but procurarPorId never reaches it.
        lista.add(new Canal(D1_GAS_DD_SONDA_POBRE_MOMENTANEO, null, null,"Gás: Sonda pobre abruptamente", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_BORBOLETA_AUSENTE, null, null,"Gás: Limitador TBI ausente", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_EARTH, null, null,"Gás: Limitador earth", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_TEMP_MOTOR_AUSENTE, null, null,"Gás: Limitador temp. motor ausente", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_TEMP_AR_AUSENTE, null, null,"Gás: Limitador temp. ar ausente", "", "#0"));
        lista.add(new Canal(D1_GAS_MEM_LIMITADOR_PRESSAO_OLEO_AUSENTE, null, null,"Gás: Limitador pressão óleo ausente ausente", "", "#0"));
        lista.add(new Canal(D1_GAS_DD_EVENTO_ULTIMO, null, null,"Gás: Eventp ultimo", "", "#,##0"));
        lista.add(new Canal(D3_SPEED_DD_RPM_MAX, null, null,"Speed: Rotação máxima", "rpm", "#,##0"));
        lista.add(new Canal(D3_SPEED_DD_TPS_MAX, null, null,"Speed: Abertura máxima", "%", "#0.0"));
        lista.add(new Canal(D3_SPEED_DD_BAT_MIN, null, null,"Speed: Tensão de bateria mínima", "V", "#0.0"));
        lista.add(new Canal(D3_SPEED_DD_BAT_MAX, null, null,"Speed: Tensão de bateria máxima", "V", "#0.0"));
        lista.add(new Canal(D3_SPEED_MEM_LIMITADOR_BAT_MIN, null, null,"Speed: Limitador tensão de bateria mínima", "", "#0"));
        lista.add(new Canal(D3_SPEED_MEM_LIMITADOR_BAT_MAX, null, null,"Speed: Limitador tensão de bateria máxima", "", "#0"));
        lista.add(new Canal(D3_SPEED_DD_BORBOLETA_ERRO_CORRENTE, null, null,"Erro corrente", "vezes", "#0"));
        lista.add(new Canal(D3_SPEED_DD_BORBOLETA_ERRO_OBJETIVO, null, null,"Erro objetivo", "vezes", "#0"));
        lista.add(new Canal(D3_SPEED_DD_BORBOLETA_ERRO_VIBRANDO, null, null,"Erro vibrando", "vezes", "#0"));
        lista.add(new Canal(D3_SPEED_DD_BORBOLETA_ALERTA_ABERTURA, null, null,"Alerta abertura", "vezes", "#0"));
        lista.add(new Canal(D3_SPEED_MEM_LIMITADOR_BORBOLETA_AUSENTE, null, null,"Speed: Limitador TBI ausente", "", "#0"));
        lista.add(new Canal(D3_SPEED_DD_EVENTO_ULTIMO, null, null,"Speed: Eventp ultimo", "", "#,##0"));
        // The C1 and C3 counter and analog entries reuse labels such as "Sensor de rotação", and
        // only the unit differs between pulses, synchronisms and protections.
        lista.add(new Canal(C1_GAS_CONTADOR_PULSOS_RPM, null, null,"Sensor de rotação", "pulsos", "#,##0"));
        lista.add(new Canal(C1_GAS_CONTADOR_SINCRONISMOS_RPM, null, null,"Sensor de rotação", "sincronismos", "#,##0"));
        lista.add(new Canal(C1_GAS_CONTADOR_FILTRO_RPM, null, null,"Sensor de rotação", "proteções", "#,##0"));
        lista.add(new Canal(C1_GAS_CONTADOR_PULSOS_FASE, null, null,"Sensor de fase", "pulsos", "#,##0"));
        lista.add(new Canal(C1_GAS_CONTADOR_SINCRONISMOS_FASE, null, null,"Sensor de fase", "sincronismos", "#,##0"));
        lista.add(new Canal(C1_GAS_CONTADOR_FILTRO_FASE, null, null,"Sensor de fase", "proteções", "#,##0"));
        lista.add(new Canal(C1_GAS_ESTADO_PINO_FASE, null, null,"Sensor de fase", "nível", "#0"));
        lista.add(new Canal(C1_GAS_AD_PISTA_A, null, null,"Azul com tarja preta (Pista A)", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_PISTA_B, null, null,"Azul com tarja branca (Pista B)", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_TEMP_MOTOR, null, null,"Lilas com tarja preta (Temperatura motor)", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_SONDA_NARROW, null, null,"Preto com tarja amarela", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_PRESSAO_OLEO, null, null,"Lilas com tarja branca (Pressão de óleo)", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_ANALOG1, null, null,"Verde com tarja preta", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_ANALOG2, null, null,"Verde com tarja branca", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_MAP, null, null,"Sensor MAP interno", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_BAT, null, null,"Tensão de bateria", "V", "#0.00"));
        lista.add(new Canal(C1_GAS_AD_EARTH, null, null,"Terra de potência", "V", "#0.00"));
        lista.add(new Canal(C3_SPEED_CONTADOR_PULSOS_RPM, null, null,"Sensor de rotação", "pulsos", "#,##0"));
        lista.add(new Canal(C3_SPEED_CONTADOR_SINCRONISMOS_RPM, null, null,"Sensor de rotação", "sincronismos", "#,##0"));
        lista.add(new Canal(C3_SPEED_CONTADOR_FILTRO_RPM, null, null,"Sensor de rotação", "proteções", "#,##0"));
        lista.add(new Canal(C3_SPEED_AD_PISTA_A, null, null,"Azul com tarja preta (Pista A)", "V", "#0.00"));
        lista.add(new Canal(C3_SPEED_AD_PISTA_B, null, null,"Azul com tarja branca (Pista B)", "V", "#0.00"));
        lista.add(new Canal(C3_SPEED_AD_ANALOG1, null, null,"Entrada de Marcha Lenta", "V", "#0.00"));
        lista.add(new Canal(C3_SPEED_AD_ANALOG2, null, null,"Ajuste externo de rotação", "V", "#0.00"));
        lista.add(new Canal(C3_SPEED_AD_BAT, null, null,"Tensão de bateria", "V", "#0.00"));
        // The N1, N2 and N3 identification entries each register connection, product code, board
        // version, two serial halves and firmware version ids.
        lista.add(new Canal(N1_GAS_CONECTADO, null, null,"Conectado", "", "#0"));
        lista.add(new Canal(N1_GAS_CODIGO_PRODUTO, null, null,"Gás: Código do produto", "", "#0"));
        lista.add(new Canal(N1_GAS_VERSAO_PLACA, null, null,"Gás: Versão da placa", "", "#0"));
        lista.add(new Canal(N1_GAS_SERIAL_HI, null, null,"Número de série", "", "#0"));
        lista.add(new Canal(N1_GAS_SERIAL_LO, null, null,"Gás: Número de série LO", "", "#0"));
        lista.add(new Canal(N1_GAS_VERSAO_SOFTWARE, null, null,"Versão de firmware", "", "#0"));
        lista.add(new Canal(N2_SPEED_CONECTADO, null, null,"Módulo conectado", "", "#0"));
        lista.add(new Canal(N2_SPEED_CODIGO_PRODUTO, null, null,"Speed: Código do produto", "", "#0"));
        lista.add(new Canal(N2_SPEED_VERSAO_PLACA, null, null,"Speed: Versão da placa", "", "#0"));
        lista.add(new Canal(N2_SPEED_SERIAL_HI, null, null,"Número de série", "", "#0"));
        lista.add(new Canal(N2_SPEED_SERIAL_LO, null, null,"Speed: Número de série LO", "", "#0"));
        lista.add(new Canal(N2_SPEED_VERSAO_SOFTWARE, null, null,"Versão de firmware", "", "#0"));
        lista.add(new Canal(N3_WIDEBAND_CONECTADO, null, null,"Conectado", "", "#0"));
        lista.add(new Canal(N3_WIDEBAND_CODIGO_PRODUTO, null, null,"Wideband: Código do produto", "", "#0"));
        lista.add(new Canal(N3_WIDEBAND_VERSAO_PLACA, null, null,"Wideband: Versão da placa", "", "#0"));
        lista.add(new Canal(N3_WIDEBAND_SERIAL_HI, null, null,"Número de série", "", "#0"));
        lista.add(new Canal(N3_WIDEBAND_SERIAL_LO, null, null,"Wideband: Número de série LO", "", "#0"));
        lista.add(new Canal(N3_WIDEBAND_VERSAO_SOFTWARE, null, null,"Versão de firmware", "", "#0"));
        lista.add(new Canal(I1_TEMPO_INICIALIZACAO_MONITOR, null, null, "Tempo módulo ligado", "ddd hh:mm:ss", "#0.0"));
        lista.add(new Canal(I1_PORCENTAGEM_DTL, null, null,"Memória ocupada", "%", "#0.0"));
        lista.add(new Canal(I1_DTL_OPERANDO, null, null,"Status do dataloger", "", "#0"));
        lista.add(new Canal(I1_DTL_QTDE_DIR_LIVRE, null, null,"Número de logs livre", "", "#,##0"));
        // The quoted '#' in "'#'#,##0" is a literal character in DecimalFormat, so log number 12
        // would print as #12.
        lista.add(new Canal(I1_DTL_NUMERO_LOG, null, null,"Número do log atual", "", "'#'#,##0"));
        // The PN_CTRL entries from here to the end carry English labels and, like most entries, no
        // reference ids.
        lista.add(new Canal(PN_CTRL_STATUS, null, null,"Status", "", "#0"));
        lista.add(new Canal(PN_CTRL_VERSION, null, null,"Version", "", "#0"));
        lista.add(new Canal(PN_CTRL_CONNECTED, null, null,"Connected", "", "#0"));
        lista.add(new Canal(PN_CTRL_LAST_FULL_UPDATE_WGNTIME, null, null,"Last full update", "", "#0"));
        lista.add(new Canal(PN_CTRL_PANEL_MARK, null, null,"Mark", "", "#0"));
        lista.add(new Canal(PN_CTRL_PANEL_MODEL, null, null,"Model", "", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_DATASOURCE, null, null,"Engine datasource", "", "#0"));
        lista.add(new Canal(PN_CTRL_RESOURCES_BITS, null, null,"Resource bits", "", "#0"));
        lista.add(new Canal(PN_CTRL_ACCESS_LEVEL, null, null,"Access level", "", "#0"));
        lista.add(new Canal(PN_CTRL_CONFIGURED_PHASE, null, null,"Configured phase", "", "#0"));
        lista.add(new Canal(PN_CTRL_OPERATION_MODE, null, null,"Operation mode", "", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_STATE, null, null,"Engine state", "", "#0"));
        lista.add(new Canal(PN_CTRL_LEDS_BITS, null, null,"Leds bits", "", "#0"));
        lista.add(new Canal(PN_CTRL_GENSET_ACTUAL_LOAD_LEVEL_PERCENT_KW, null, null,"Genset actual load level", "%", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENSET_CONFIGURED_LOAD_LEVEL_PERCENT_KW, null, null,"Genset configured load level", "%", "#0"));
        lista.add(new Canal(PN_CTRL_MAINS_FREQUENCY, null, null,"Mains frequency", "Hz", "#0.00"));
        lista.add(new Canal(PN_CTRL_MAINS_POWER_FACTOR_L1, null, null,"Mains power factor L1", "PF", "#0.00"));
        lista.add(new Canal(PN_CTRL_MAINS_POWER_FACTOR_L2, null, null,"Mains power factor L2", "PF", "#0.00"));
        lista.add(new Canal(PN_CTRL_MAINS_POWER_FACTOR_L3, null, null,"Mains power factor L3", "PF", "#0.00"));
        lista.add(new Canal(PN_CTRL_MAINS_POWER_FACTOR_TOTAL, null, null,"Mains power factor total", "PF", "#0.00"));
        lista.add(new Canal(PN_CTRL_MAINS_VOLTAGE_L1_L2, null, null,"Mains voltage L1 L2", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_VOLTAGE_L2_L3, null, null,"Mains voltage L2 L3", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_VOLTAGE_L3_L1, null, null,"Mains voltage L3 L1", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_VOLTAGE_L1_N, null, null,"Mains voltage L1 N", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_VOLTAGE_L2_N, null, null,"Mains voltage L2 N", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_VOLTAGE_L3_N, null, null,"Mains voltage L3 N", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_CURRENT_L1, null, null,"Mains current L1", "A", "#0"));
        lista.add(new Canal(PN_CTRL_MAINS_CURRENT_L2, null, null,"Mains current L2", "A", "#0"));
        lista.add(new Canal(PN_CTRL_MAINS_CURRENT_L3, null, null,"Mains current L3", "A", "#0"));
        lista.add(new Canal(PN_CTRL_MAINS_ACTIVE_POWER_L1, null, null,"Mains active power L1", "kW", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_ACTIVE_POWER_L2, null, null,"Mains active power L2", "kW", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_ACTIVE_POWER_L3, null, null,"Mains active power L3", "kW", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_ACTIVE_POWER_TOTAL, null, null,"Mains active power TOTAL", "kW", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_REACTIVE_POWER_L1, null, null,"Mains reactive power L1", "kVar", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_REACTIVE_POWER_L2, null, null,"Mains reactive power L2", "kVar", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_REACTIVE_POWER_L3, null, null,"Mains reactive power L3", "kVar", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_REACTIVE_POWER_TOTAL, null, null,"Mains reactive power TOTAL", "kVar", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_APPARENT_POWER_L1, null, null,"Mains apparent power L1", "kVA", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_APPARENT_POWER_L2, null, null,"Mains apparent power L2", "kVA", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_APPARENT_POWER_L3, null, null,"Mains apparent power L3", "kVA", "#0.0"));
        lista.add(new Canal(PN_CTRL_MAINS_APPARENT_POWER_TOTAL, null, null,"Mains apparent power TOTAL", "kVA", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_FREQUENCY, null, null,"Generator frequency", "Hz", "#0.00"));
        lista.add(new Canal(PN_CTRL_GENERATOR_POWER_FACTOR_L1, null, null,"Generator power factor L1", "PF", "#0.00"));
        lista.add(new Canal(PN_CTRL_GENERATOR_POWER_FACTOR_L2, null, null,"Generator power factor L2", "PF", "#0.00"));
        lista.add(new Canal(PN_CTRL_GENERATOR_POWER_FACTOR_L3, null, null,"Generator power factor L3", "PF", "#0.00"));
        lista.add(new Canal(PN_CTRL_GENERATOR_POWER_FACTOR_TOTAL, null, null,"Generator power factor TOTAL", "PF", "#0.00"));
        lista.add(new Canal(PN_CTRL_GENERATOR_VOLTAGE_L1_L2, null, null,"Generator voltage L1 L2", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_VOLTAGE_L2_L3, null, null,"Generator voltage L2 L3", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_VOLTAGE_L3_L1, null, null,"Generator voltage L3 L1", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_VOLTAGE_L1_N, null, null,"Generator voltage L1 N", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_VOLTAGE_L2_N, null, null,"Generator voltage L2 N", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_VOLTAGE_L3_N, null, null,"Generator voltage L3 N", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_CURRENT_L1, null, null,"Generator current L1", "A", "#0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_CURRENT_L2, null, null,"Generator current L2", "A", "#0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_CURRENT_L3, null, null,"Generator current L3", "A", "#0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_CURRENT_AVERAGE, null, null,"Generator current average", "A", "#0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_ACTIVE_POWER_L1, null, null,"Generator active power L1", "kW", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_ACTIVE_POWER_L2, null, null,"Generator active power L2", "kW", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_ACTIVE_POWER_L3, null, null,"Generator active power L3", "kW", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_ACTIVE_POWER_TOTAL, null, null,"Generator active power TOTAL", "kW", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_REACTIVE_POWER_L1, null, null,"Generator reactive power L1", "kVar", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_REACTIVE_POWER_L2, null, null,"Generator reactive power L2", "kVar", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_REACTIVE_POWER_L3, null, null,"Generator reactive power L3", "kVar", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_REACTIVE_POWER_TOTAL, null, null,"Generator reactive power TOTAL", "kVar", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_APPARENT_POWER_L1, null, null,"Generator apparent power L1", "kVA", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_APPARENT_POWER_L2, null, null,"Generator apparent power L2", "kVA", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_APPARENT_POWER_L3, null, null,"Generator apparent power L3", "kVA", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_APPARENT_POWER_TOTAL, null, null,"Generator apparent power TOTAL", "kVA", "#0.0"));
        lista.add(new Canal(PN_CTRL_PANEL_CLOCK_TIMESTAMP_SECONDS, null, null,"Panel clock timestamp", "", "#0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_ENGINE_RUNTIME_SECONDS, null, null,"Generator engine runtime", "s", "#0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_ACTIVE_ENERGY_COUNTER, null, null,"Generator active energy counter", "kWh", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_ACTIVE_ENERGY_COUNTER_NEGATIVE, null, null,"Generator active energy counter negative", "kWh", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_REACTIVE_ENERGY_COUNTER, null, null,"Generator reactive energy counter", "kWh", "#0.0"));
        lista.add(new Canal(PN_CTRL_GENERATOR_APPARENT_ENERGY_COUNTER, null, null,"Generator apparent energy counter", "kWh", "#0.0"));
        lista.add(new Canal(PN_CTRL_PANEL_MESSAGE, null, null,"Panel message", "", "#0"));
        lista.add(new Canal(PN_CTRL_PANEL_RESERVED1, null, null,"Panel reserved 1", "", "#0"));
        // The labels for the reserved entries here and on the next line repeat "Panel reserved 1",
        // but their ids differ, so lookup by id is unaffected.
        lista.add(new Canal(PN_CTRL_PANEL_RESERVED2, null, null,"Panel reserved 1", "", "#0"));
        lista.add(new Canal(PN_CTRL_PANEL_RESERVED3, null, null,"Panel reserved 1", "", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_OIL_PRESSURE, null, null,"Engine oil pressure", "Kpa", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_OIL_TEMPERATURE, null, null,"Engine oil temperature", "ºC", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_OIL_LEVEL, null, null,"Engine oil levl", "%", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_COOLANT_TEMPERATURE, null, null,"Engine coolant temperature", "ºC", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_COOLANT_LEVEL, null, null,"Engine coolant level", "%", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_FUEL_LEVEL, null, null,"Engine fuel level", "%", "#0"));
        lista.add(new Canal(PN_CTRL_ENGINE_CHARGE_ALTERNATOR_VOLTAGE, null, null,"Engine charge alternator voltage", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_ENGINE_BATTERY_VOLTAGE, null, null,"Engine battery voltage", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_ENGINE_SPEED_RPM, null, null,"Engine speed rpm", "", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_PACKET_TYPE, null, null,"Ecu packet type", "", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_CONNECTED, null, null,"Ecu connected", "", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_TRIMVALVE_OBJETIVE, null, null,"Ecu trimvalve objetive", "%", "#0.0"));
        lista.add(new Canal(PN_CTRL_ECU_TRIMVALVE_POSITION, null, null,"Ecu trimvalve position", "%", "#0.0"));
        lista.add(new Canal(PN_CTRL_ECU_TRIMVALVE_CURRENT, null, null,"Ecu trimvalve current", "A", "#0.00"));
        lista.add(new Canal(PN_CTRL_ECU_LAMBDA_OBJETIVE, null, null,"Ecu lambda objetive", "λ", "#0.00"));
        lista.add(new Canal(PN_CTRL_ECU_LAMBDA_POSITION, null, null,"Ecu lambda position", "λ", "#0.00"));
        lista.add(new Canal(PN_CTRL_ECU_LAMBDA_STATUS, null, null,"Status", "", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_EGT, null, null,"Ecu egt", "ºC", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_COOLANT_TEMPERATURA, null, null,"Ecu coolant temperatura", "ºC", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_COOLANT_LEVEL, null, null,"Ecu coolant level", "%", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_INTAKE_AIR_TEMPERATURA, null, null,"Ecu intake air temperatura", "ºC", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_MANIFOLD_ABSOLUTE_PRESSURE, null, null,"Ecu manifold absolute pressure", "kPa", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_OIL_PRESSURE, null, null,"Ecu oil pressure", "kPa", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_BATTERY_VOLTAGE, null, null,"Ecu battery voltage", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_ECU_RPM, null, null,"Ecu rpm", "rpm", "#0"));
        lista.add(new Canal(PN_CTRL_ECU_IGNITION_ADVANCE, null, null,"Ecu ignition advance", "ºAPMS", "#0"));
        lista.add(new Canal(PN_CTRL_SPEED_CONNECTED, null, null,"Speed connected", "", "#0"));
        lista.add(new Canal(PN_CTRL_SPEED_SPEEDVALVE_OBJETIVE, null, null,"Speed speedvalve objetive", "%", "#0.0"));
        lista.add(new Canal(PN_CTRL_SPEED_SPEEDVALVE_POSITION, null, null,"Speed speedvalve position", "%", "#0.0"));
        lista.add(new Canal(PN_CTRL_SPEED_SPEEDVALVE_CURRENT, null, null,"Speed speedvalve current", "A", "#0.0"));
        lista.add(new Canal(PN_CTRL_SPEED_RPM_ADJUST, null, null,"Speed rpm adjust", "rpm", "#0"));
        lista.add(new Canal(PN_CTRL_SPEED_RPM_OBJETIVE, null, null,"Speed rpm objetive", "rpm", "#0"));
        lista.add(new Canal(PN_CTRL_SPEED_GOVERNOR_BIAS, null, null,"Speed governor bias", "V", "#0.00"));
        lista.add(new Canal(PN_CTRL_SPEED_IDLE, null, null,"Speed idle", "", "#0"));
        lista.add(new Canal(PN_CTRL_SPEED_BATTERY_VOLTAGE, null, null,"Speed battery voltage", "V", "#0.0"));
        lista.add(new Canal(PN_CTRL_SPEED_RPM, null, null,"Speed rpm", "rpm", "#0"));

        // Attaches alerts to every channel, including both entries for any repeated id. Ids with
        // no binding receive a new empty array, so no channel is left with a null alert array;
        // getOrDefault builds that empty array on every call even when a binding exists. A binding
        // for an id with no Canal in the list would simply never be read.
        lista.forEach(canal -> canal.setAlertas(vinculacaoAlertas.getOrDefault(canal.getId(), new AlertaEnum[0])));
    }


    /**
     * Stores the varargs array as given; a later call with the same id would overwrite the earlier
     * binding instead of merging the two.
     */
    private void vincularAlerta(MonitoramentoEnum id, AlertaEnum... alertas) {
        vinculacaoAlertas.put(id, alertas);
    }


    /**
     * Linear search by id over the whole list, in insertion order; it returns null rather than
     * throwing when no channel has the id, so callers must check for null. Enum ids are compared
     * with ==, which is identity comparison and is correct for enum constants.
     */
    public Canal procurarPorId(MonitoramentoEnum id){
        // findFirst makes the earliest-added entry win when an id repeats; with a null argument
        // nothing matches, because every id passed to Canal here is a non-null constant.
        Optional<Canal> result = lista.stream().filter(c -> c.getId() == id).findFirst();
        // Turns an empty result into null, which is what callers see for an unknown id.
        return result.orElse(null);
    }


    /**
     * Returns a new ArrayList in the same order as the catalogue, so callers may sort, filter or
     * clear it without touching the singleton's list.
     */
    public List<Canal> getLista() {
        // The copy is shallow: the Canal objects inside are the same instances held by the
        // singleton, so changes made to them are visible to every caller.
        return new ArrayList<>(lista);
    }
}
