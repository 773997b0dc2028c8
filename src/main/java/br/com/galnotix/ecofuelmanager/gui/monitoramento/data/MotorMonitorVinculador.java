/*
 * vincular drives the whole binding. It switches the motor's current map, sets linhaPorComando,
 * and replays the same call sequence, so the ECU layout written once in vincularEcu serves both
 * the standard and the remote map before the panel layout is added. Every helper writes through
 * the shared motor field. Each m.add depends on the map and command the motor holds at that
 * moment, so each switch must come before the adds it governs. The converter fields are created
 * once per instance and reused across all maps.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data;

import br.com.galnotix.ecofuelmanager.data.enuns.MonitoramentoComandoEnum;
import br.com.galnotix.ecofuelmanager.datalogger.converter.BarConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.BarPressaoConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16SignedConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.LoadLevelConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.SondaWideConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.ADConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.ActivePowerConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.ApparentPowerConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.BateriaConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.CorrenteConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.DwellConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.GrausApmsConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.Int16DivididoPor100Converter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.Int16DivididoPor10Converter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.PorcentagemDTConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.PowerCounterConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.PowerFactorConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.PowerFrequenciaConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.PowerIgnicaoConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.RpmBiasConverterConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.SondaMvConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.Tempo10Converter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.TempoConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.TimestampConverter;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter.VoltagePowerConverter;

import static br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum.*;

/**
 * Registra no MotorMonitor onde fica cada canal. MotorMonitor.add põe cada canal logo após o
 * anterior do mesmo comando e mapa, então a ordem das chamadas abaixo é o leiaute dos bytes
 * (little-endian, como os conversores leem). Dentro de cada grupo a ordem é a de MonitoramentoEnum.
 * <ul>
 * <li>MAPA_PADRAO: cada comando da ECU ($F1, $F3, $S1, ...) tem a sua linha de 60 bytes, copiada do
 * byte 4 da resposta.</li>
 * <li>MAPA_REMOTO: os mesmos canais, na mesma ordem e tamanhos, um após o outro na linha 0 (a
 * resposta O/E/M a partir do byte 27).</li>
 * <li>MAPA_PAINEL_CONTROLADOR: o status do painel (resposta O/C/P 65 a partir do byte 27), com os
 * mesmos campos e larguras que ComunicadorRemoto.painelStatusPainelVirtual lê.</li>
 * </ul>
 */
public class MotorMonitorVinculador {
	
	/**
	 * Set at the start of vincular and read by every private helper, which assume it is already
	 * set.
	 */
	private MotorMonitor motor;
	/**
	 * false no mapa remoto, onde todos os canais ficam na linha 0.
	 */
	private boolean linhaPorComando;
	
	/**
	 * One shared converter per scale, reused by every channel that needs it in all three maps.
	 * Converters built inline with new, such as SondaMvConverter or DwellConverter, get a fresh
	 * instance each time vincularEcu runs.
	 */
	private final IDataloggerConverter ad = new ADConverter();
	private final IDataloggerConverter bar = new BarConverter();
	private final IDataloggerConverter barPressao = new BarPressaoConverter();
	private final IDataloggerConverter bateria = new BateriaConverter();
	private final IDataloggerConverter corrente = new CorrenteConverter();
	private final IDataloggerConverter grausApms = new GrausApmsConverter();
	/**
	 * Holds a PorcentagemDTConverter. It is used for the valve objective and opening fields and
	 * the TPS maximum, on both the ECU and the panel.
	 */
	private final IDataloggerConverter porcentagem = new PorcentagemDTConverter();
	private final IDataloggerConverter tempo = new TempoConverter();
	private final IDataloggerConverter tempo10 = new Tempo10Converter();
	private final IDataloggerConverter int16Signed = new Int16SignedConverter();
	private final IDataloggerConverter divididoPor10 = new Int16DivididoPor10Converter();
	private final IDataloggerConverter divididoPor100 = new Int16DivididoPor100Converter();
	private final IDataloggerConverter loadLevel = new LoadLevelConverter();
	private final IDataloggerConverter powerFactor = new PowerFactorConverter();
	private final IDataloggerConverter powerFrequencia = new PowerFrequenciaConverter();
	private final IDataloggerConverter voltagePower = new VoltagePowerConverter();
	private final IDataloggerConverter activePower = new ActivePowerConverter();
	private final IDataloggerConverter apparentPower = new ApparentPowerConverter();
	private final IDataloggerConverter powerCounter = new PowerCounterConverter();
	
	/**
	 * Termina com o mapa padrão como atual.
	 */
	public void vincular(MotorMonitor motor) {
		this.motor = motor;
		
		// The standard map comes first. With linhaPorComando true, each comando() call in
		// vincularEcu switches the line, so every command group starts at offset 0 of its own
		// line.
		motor.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_PADRAO);
		this.linhaPorComando = true;
		vincularEcu();
		
		motor.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_REMOTO);
		// From here on comando() does nothing, so this COMANDO_F1 is the only command set for the
		// remote map. All ECU groups are then chained in one line: for example, the F3 group
		// starts right after the last F1 byte instead of at 0.
		this.linhaPorComando = false;
		motor.setComandoAtual(MonitoramentoComandoEnum.COMANDO_F1);
		vincularEcu();
		
		// No command is set for the panel map, and vincularPainelControlador never calls comando.
		// The last command given to the motor before this point is COMANDO_F1.
		motor.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_PAINEL_CONTROLADOR);
		vincularPainelControlador();
		
		motor.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_PADRAO);
	}
	
	/**
	 * The line changes only in the standard map; in the remote map the call is ignored. That is
	 * what lets vincularEcu serve both maps unchanged.
	 */
	private void comando(MonitoramentoComandoEnum comando) {
		if (this.linhaPorComando) {
			this.motor.setComandoAtual(comando);
		}
	}
	
	/**
	 * Runs twice with identical calls, so sizes and relative order match in both maps; only each
	 * group's starting offset differs. Worked example, counting one byte for each call without a
	 * size as the panel offsets do: in the S1 group the first eight fields (4, 4, 2, 2, 2, 2, 4, 4
	 * bytes) fill 0..23 and the five one-byte flags take 24..28. So in the standard map
	 * S1_GAS_PISTA_A_100 sits at 29 of the S1 line, which is response byte 33, and the group ends
	 * at 40.
	 */
	private void vincularEcu() {
		MotorMonitor m = this.motor;
		
		// F1 - Gás, rápido
		comando(MonitoramentoComandoEnum.COMANDO_F1);
		// Of the three 2-byte RPM fields, only F1_GAS_RPM_VELOCIDADE is read through int16Signed;
		// the other two have no converter.
		m.add(F1_GAS_RPM, 2);
		m.add(F1_GAS_RPM_MEDIA, 2);
		m.add(F1_GAS_RPM_VELOCIDADE, 2, int16Signed);
		m.add(F1_GAS_SONDA_NARROW, 2, new SondaMvConverter());
		m.add(F1_GAS_SONDA_WIDE, new SondaWideConverter());
		m.add(F1_GAS_MONITORAMENTO_SONDA_WIDE_NARROW);
		// Passos de 5 mV (narrowband) ou centésimos de lambda (wideband): o monitoramento escala.
		m.add(F1_GAS_OBJETIVO_SONDA);
		m.add(F1_GAS_HEATER_SONDA_NARROW_WIDE);
		m.add(F1_GAS_TEMPO_AQUECIMENTO_SONDA);
		m.add(F1_GAS_MAP, 2, bar);
		m.add(F1_GAS_EGT, 2);
		m.add(F1_GAS_AVANCO_IGN, 2, grausApms);
		m.add(F1_GAS_DWELL_APLICADO, 2, new DwellConverter());
		m.add(F1_GAS_BAT, 2, bateria);
		m.add(F1_GAS_RI_HEATER_ATUAL, 2);
		m.add(F1_GAS_TEMP_HEATER_ATUAL, 2);
		m.add(F1_GAS_BORB_OBJETIVO, 2, porcentagem);
		m.add(F1_GAS_BORB_ABERTURA, 2, porcentagem);
		m.add(F1_GAS_BORB_CORRENTE, 2, corrente);
		m.add(F1_GAS_CALIB_REALIZADA);
		m.add(F1_GAS_STEP_CALIBRACAO);
		m.add(F1_GAS_WIDE_BAT, 2, bateria);
		// Passes a converter but no size, unlike the 2-byte fields around it. Its width is
		// whatever MotorMonitor.add uses when no size is given.
		m.add(F1_GAS_PRESSAO_OLEO, barPressao);
		m.add(F1_GAS_TEMP_MOTOR);
		m.add(F1_GAS_FEEDBACK_TPS);
		m.add(F1_GAS_MONITORAMENTO_ENTRADA_1);
		m.add(F1_GAS_MONITORAMENTO_ENTRADA_2);
		m.add(F1_GAS_MONITORAMENTO_ENTRADA_3);
		m.add(F1_GAS_ENRIQUECIMENTO_RPM_LIBERADO);
		m.add(F1_GAS_NIVEL_AGUA);
		m.add(F1_GAS_TEMP_AR);
		m.add(F1_GAS_CARGA_BATERIA_STATUS);
		m.add(F1_GAS_AD_CARGA_BATERIA, 2, ad);
		
		// F3 - Speed, rápido
		comando(MonitoramentoComandoEnum.COMANDO_F3);
		// In the standard map this group starts at 0 of the F3 line. In the remote map it starts
		// right after F1_GAS_AD_CARGA_BATERIA.
		m.add(F3_SPEED_RPM_OBJETIVO, 2);
		m.add(F3_SPEED_RPM_MEDIA, 2);
		m.add(F3_SPEED_RPM_BIAS, 2, new RpmBiasConverterConverter());
		m.add(F3_SPEED_RPM, 2);
		m.add(F3_SPEED_BAT, 2, bateria);
		m.add(F3_SPEED_BORB_OBJETIVO, 2, porcentagem);
		m.add(F3_SPEED_BORB_ABERTURA, 2, porcentagem);
		m.add(F3_SPEED_BORB_CORRENTE, 2, corrente);
		m.add(F3_SPEED_CALIB_REALIZADA);
		m.add(F3_SPEED_STEP_CALIBRACAO);
		m.add(F3_SPEED_RPM_ESTAVEL);
		m.add(F3_SPEED_TEMPO_DECLARA_RPM_ESTAVEL, tempo10);
		m.add(F3_SPEED_TEMPO_RAMPA_ACELERACAO, tempo10);
		m.add(F3_SPEED_RPM_OPERACAO_SITUACAO_ATUAL);
		m.add(F3_SPEED_EXECUTOU_RAMPA_ACELERACAO);
		m.add(F3_SPEED_TEMPO_QUEDA_RPM_OPERACAO, tempo10);
		
		// S1 - Gás, status: tempos em segundos, horímetros em décimos de hora; pistas e calibrações da
		// sonda em AD
		comando(MonitoramentoComandoEnum.COMANDO_S1);
		// The 4-byte counters come first, so changing any width here moves every later S1 field.
		m.add(S1_GAS_TEMPO_INICIALIZACAO, 4);
		m.add(S1_GAS_TEMPO_MOTOR_LIGADO, 4);
		m.add(S1_GAS_RI_HEATER_IDEAL, 2);
		m.add(S1_GAS_TEMP_HEATER_IDEAL, 2);
		m.add(S1_GAS_AD_LAMBDA_OFFSET, 2, ad);
		m.add(S1_GAS_AD_HEATER_IDEAL, 2, ad);
		m.add(S1_GAS_HORIMETRO_TOTAL, 4, tempo);
		m.add(S1_GAS_HORIMETRO_PARCIAL, 4, tempo);
		m.add(S1_GAS_ETPS_BORBOLETA);
		m.add(S1_GAS_PISTA_UTILIZADA);
		m.add(S1_GAS_CALIB_REALIZADA);
		m.add(S1_GAS_CALIB_BORB_INVERTIDA);
		m.add(S1_GAS_CALIB_BORBOLETA_ERRO);
		m.add(S1_GAS_PISTA_A_100, 2, ad);
		m.add(S1_GAS_PISTA_A_0, 2, ad);
		m.add(S1_GAS_PISTA_A_OFFSET, 2, ad);
		m.add(S1_GAS_PISTA_B_100, 2, ad);
		m.add(S1_GAS_PISTA_B_0, 2, ad);
		m.add(S1_GAS_PISTA_B_OFFSET, 2, ad);
		
		// S3 - Speed, status
		comando(MonitoramentoComandoEnum.COMANDO_S3);
		m.add(S3_SPEED_TEMPO_INICIALIZACAO, 4);
		m.add(S3_SPEED_TEMPO_MOTOR_LIGADO, 4);
		m.add(S3_SPEED_ETPS_BORBOLETA);
		m.add(S3_SPEED_PISTA_UTILIZADA);
		m.add(S3_SPEED_CALIB_REALIZADA);
		m.add(S3_SPEED_CALIB_BORB_INVERTIDA);
		m.add(S3_SPEED_CALIB_BORBOLETA_ERRO);
		m.add(S3_SPEED_PISTA_A_100, 2, ad);
		m.add(S3_SPEED_PISTA_A_0, 2, ad);
		m.add(S3_SPEED_PISTA_A_OFFSET, 2, ad);
		m.add(S3_SPEED_PISTA_B_100, 2, ad);
		m.add(S3_SPEED_PISTA_B_0, 2, ad);
		m.add(S3_SPEED_PISTA_B_OFFSET, 2, ad);
		
		// D1 - Gás, mínimos/máximos (mesma escala do canal que os mostra), contadores e memórias
		// dos limitadores
		comando(MonitoramentoComandoEnum.COMANDO_D1);
		m.add(D1_GAS_DD_RPM_MAX, 2);
		m.add(D1_GAS_DD_MAP_MAX, 2, bar);
		m.add(D1_GAS_DD_TPS_MAX, 2, porcentagem);
		m.add(D1_GAS_DD_PONTO_MAX, 2, grausApms);
		m.add(D1_GAS_DD_TEMP_MOTOR_MIN);
		m.add(D1_GAS_DD_TEMP_MOTOR_MAX);
		m.add(D1_GAS_DD_OLEO_MIN, barPressao);
		m.add(D1_GAS_DD_OLEO_MAX, barPressao);
		m.add(D1_GAS_DD_BAT_MIN, 2, bateria);
		m.add(D1_GAS_DD_BAT_MAX, 2, bateria);
		m.add(D1_GAS_DD_WIDE_ULTIMO_ERRO);
		m.add(D1_GAS_DD_SONDA_QTDE_ERRO);
		m.add(D1_GAS_DD_EGT_MAX, 2);
		m.add(D1_GAS_DD_TEMP_HEATER_MIN, 2);
		m.add(D1_GAS_DD_TEMP_HEATER_MAX, 2);
		m.add(D1_GAS_DD_BAT_GAS_CORTE_30V);
		m.add(D1_GAS_DD_BAT_WIDE_CORTE_30V);
		m.add(D1_GAS_DD_BAT_WIDE_MIN, 2, bateria);
		m.add(D1_GAS_DD_BAT_WIDE_MAX, 2, bateria);
		m.add(D1_GAS_DD_NIVEL_AGUA_CORTE);
		m.add(D1_GAS_DD_TEMP_AR_MAX);
		m.add(D1_GAS_DD_BORBOLETA_ERRO_CORRENTE);
		m.add(D1_GAS_DD_BORBOLETA_ERRO_OBJETIVO);
		m.add(D1_GAS_DD_BORBOLETA_ERRO_VIBRANDO);
		m.add(D1_GAS_DD_BORBOLETA_ALERTA_ABERTURA);
		m.add(D1_GAS_DD_SONDA_POBRE_MOMENTANEO);
		m.add(D1_GAS_DD_SONDA_POBRE_PERMANENTE);
		m.add(D1_GAS_DD_CARGA_BATERIA_CORTE);
		// The limiter memory flags follow the DD records. D1_GAS_DD_EVENTO_ULTIMO after them is
		// the group's last field and its only 2-byte field after D1_GAS_DD_BAT_WIDE_MAX.
		m.add(D1_GAS_MEM_LIMITADOR_RPM);
		m.add(D1_GAS_MEM_LIMITADOR_MAP);
		m.add(D1_GAS_MEM_LIMITADOR_TEMP_MOTOR_MAX);
		m.add(D1_GAS_MEM_LIMITADOR_OLEO_MIN);
		m.add(D1_GAS_MEM_LIMITADOR_BAT_MIN);
		m.add(D1_GAS_MEM_LIMITADOR_BAT_MAX);
		m.add(D1_GAS_MEM_LIMITADOR_EGT_MAX);
		m.add(D1_GAS_MEM_LIMITADOR_TEMP_AR_MAX);
		m.add(D1_GAS_MEM_LIMITADOR_BORBOLETA_AUSENTE);
		m.add(D1_GAS_MEM_LIMITADOR_EARTH);
		m.add(D1_GAS_MEM_LIMITADOR_TEMP_MOTOR_AUSENTE);
		m.add(D1_GAS_MEM_LIMITADOR_TEMP_AR_AUSENTE);
		m.add(D1_GAS_MEM_LIMITADOR_PRESSAO_OLEO_AUSENTE);
		m.add(D1_GAS_DD_EVENTO_ULTIMO, 2);
		
		// D3 - Speed, mínimos/máximos, contadores e memórias dos limitadores
		comando(MonitoramentoComandoEnum.COMANDO_D3);
		// Same pattern as D1, limited to the speed module's channels; D3_SPEED_DD_EVENTO_ULTIMO
		// again closes the group.
		m.add(D3_SPEED_DD_RPM_MAX, 2);
		m.add(D3_SPEED_DD_TPS_MAX, 2, porcentagem);
		m.add(D3_SPEED_DD_BAT_MIN, 2, bateria);
		m.add(D3_SPEED_DD_BAT_MAX, 2, bateria);
		m.add(D3_SPEED_DD_BAT_SPEED_CORTE_30V);
		m.add(D3_SPEED_DD_BORBOLETA_ERRO_CORRENTE);
		m.add(D3_SPEED_DD_BORBOLETA_ERRO_OBJETIVO);
		m.add(D3_SPEED_DD_BORBOLETA_ERRO_VIBRANDO);
		m.add(D3_SPEED_DD_BORBOLETA_ALERTA_ABERTURA);
		m.add(D3_SPEED_MEM_LIMITADOR_BAT_MIN);
		m.add(D3_SPEED_MEM_LIMITADOR_BAT_MAX);
		m.add(D3_SPEED_MEM_LIMITADOR_BORBOLETA_AUSENTE);
		m.add(D3_SPEED_DD_EVENTO_ULTIMO, 2);
		
		// C1 - Gás, contadores e entradas AD (em volts)
		comando(MonitoramentoComandoEnum.COMANDO_C1);
		// Six 2-byte counters, one pin-state byte, then eleven 2-byte AD readings through the
		// shared ad converter. That is 12 + 1 + 22 = 35 bytes.
		m.add(C1_GAS_CONTADOR_PULSOS_RPM, 2);
		m.add(C1_GAS_CONTADOR_SINCRONISMOS_RPM, 2);
		m.add(C1_GAS_CONTADOR_FILTRO_RPM, 2);
		m.add(C1_GAS_CONTADOR_PULSOS_FASE, 2);
		m.add(C1_GAS_CONTADOR_SINCRONISMOS_FASE, 2);
		m.add(C1_GAS_CONTADOR_FILTRO_FASE, 2);
		m.add(C1_GAS_ESTADO_PINO_FASE);
		m.add(C1_GAS_AD_PISTA_A, 2, ad);
		m.add(C1_GAS_AD_PISTA_B, 2, ad);
		m.add(C1_GAS_AD_TEMP_MOTOR, 2, ad);
		m.add(C1_GAS_AD_SONDA_NARROW, 2, ad);
		m.add(C1_GAS_AD_PRESSAO_OLEO, 2, ad);
		m.add(C1_GAS_AD_ANALOG1, 2, ad);
		m.add(C1_GAS_AD_ANALOG2, 2, ad);
		m.add(C1_GAS_AD_MAP, 2, ad);
		m.add(C1_GAS_AD_BAT, 2, ad);
		m.add(C1_GAS_AD_EARTH, 2, ad);
		m.add(C1_GAS_AD_CORRENTE, 2, ad);
		
		// C3 - Speed, contadores e entradas AD
		comando(MonitoramentoComandoEnum.COMANDO_C3);
		m.add(C3_SPEED_CONTADOR_PULSOS_RPM, 2);
		m.add(C3_SPEED_CONTADOR_SINCRONISMOS_RPM, 2);
		m.add(C3_SPEED_CONTADOR_FILTRO_RPM, 2);
		m.add(C3_SPEED_AD_PISTA_A, 2, ad);
		m.add(C3_SPEED_AD_PISTA_B, 2, ad);
		m.add(C3_SPEED_AD_ANALOG1, 2, ad);
		m.add(C3_SPEED_AD_ANALOG2, 2, ad);
		m.add(C3_SPEED_AD_BAT, 2, ad);
		m.add(C3_SPEED_AD_CORRENTE, 2, ad);
		
		// N1, N2 e N3 - módulos da rede CAN: um byte cada campo
		comando(MonitoramentoComandoEnum.COMANDO_N1);
		// In the standard map, each of N1, N2 and N3 has its own line with the same six fields at
		// 0..5. In the remote map the three blocks follow one another.
		m.add(N1_GAS_CONECTADO);
		m.add(N1_GAS_CODIGO_PRODUTO);
		m.add(N1_GAS_VERSAO_PLACA);
		m.add(N1_GAS_SERIAL_HI);
		m.add(N1_GAS_SERIAL_LO);
		m.add(N1_GAS_VERSAO_SOFTWARE);
		comando(MonitoramentoComandoEnum.COMANDO_N2);
		m.add(N2_SPEED_CONECTADO);
		m.add(N2_SPEED_CODIGO_PRODUTO);
		m.add(N2_SPEED_VERSAO_PLACA);
		m.add(N2_SPEED_SERIAL_HI);
		m.add(N2_SPEED_SERIAL_LO);
		m.add(N2_SPEED_VERSAO_SOFTWARE);
		comando(MonitoramentoComandoEnum.COMANDO_N3);
		m.add(N3_WIDEBAND_CONECTADO);
		m.add(N3_WIDEBAND_CODIGO_PRODUTO);
		m.add(N3_WIDEBAND_VERSAO_PLACA);
		m.add(N3_WIDEBAND_SERIAL_HI);
		m.add(N3_WIDEBAND_SERIAL_LO);
		m.add(N3_WIDEBAND_VERSAO_SOFTWARE);
		
		// I1 - Interface (datalogger): segundos ligada, % da memória, gravando, diretórios livres e
		// número do log
		comando(MonitoramentoComandoEnum.COMANDO_I1);
		// The last ECU group. In the remote map it closes the single line that all the groups
		// above share.
		m.add(I1_TEMPO_INICIALIZACAO_MONITOR, 2);
		m.add(I1_PORCENTAGEM_DTL);
		m.add(I1_DTL_OPERANDO);
		m.add(I1_DTL_QTDE_DIR_LIVRE);
		m.add(I1_DTL_NUMERO_LOG, 2);
	}
	
	/**
	 * Posição na linha = posição na resposta - 27. Ex.: PN_CTRL_LEDS_BITS fica em 18 (byte 45 da
	 * resposta) e PN_CTRL_GENSET_ACTUAL_LOAD_LEVEL_PERCENT_KW em 22 (byte 49).
	 */
	private void vincularPainelControlador() {
		MotorMonitor m = this.motor;
		
		// Cabeçalho (status 'A', versão, ...)
		m.add(PN_CTRL_STATUS);
		m.add(PN_CTRL_VERSION);
		m.add(PN_CTRL_CONNECTED);
		// The two 4-byte header fields are what put PN_CTRL_LEDS_BITS at 18. Ten one-byte fields
		// plus 4 + 4 come before it; were these two fields one byte each, it would be at 12.
		m.add(PN_CTRL_LAST_FULL_UPDATE_WGNTIME, 4);
		m.add(PN_CTRL_PANEL_MARK);
		m.add(PN_CTRL_PANEL_MODEL);
		m.add(PN_CTRL_ENGINE_DATASOURCE);
		m.add(PN_CTRL_RESOURCES_BITS, 4);
		m.add(PN_CTRL_ACCESS_LEVEL);
		m.add(PN_CTRL_CONFIGURED_PHASE);
		m.add(PN_CTRL_OPERATION_MODE);
		m.add(PN_CTRL_ENGINE_STATE);
		m.add(PN_CTRL_LEDS_BITS, 4);
		m.add(PN_CTRL_GENSET_ACTUAL_LOAD_LEVEL_PERCENT_KW, 2, loadLevel);
		m.add(PN_CTRL_GENSET_CONFIGURED_LOAD_LEVEL_PERCENT_KW, 2, loadLevel);
		
		// Rede (as potências ativa e reativa têm sinal; a aparente não)
		m.add(PN_CTRL_MAINS_FREQUENCY, 2, powerFrequencia);
		vincular(2, powerFactor, PN_CTRL_MAINS_POWER_FACTOR_L1, PN_CTRL_MAINS_POWER_FACTOR_L2, PN_CTRL_MAINS_POWER_FACTOR_L3,
				PN_CTRL_MAINS_POWER_FACTOR_TOTAL);
		// Six 4-byte voltages at 36..59.
		vincular(4, voltagePower, PN_CTRL_MAINS_VOLTAGE_L1_L2, PN_CTRL_MAINS_VOLTAGE_L2_L3, PN_CTRL_MAINS_VOLTAGE_L3_L1,
				PN_CTRL_MAINS_VOLTAGE_L1_N, PN_CTRL_MAINS_VOLTAGE_L2_N, PN_CTRL_MAINS_VOLTAGE_L3_N);
		// The currents pass null as converter and sit at 60..65.
		vincular(2, null, PN_CTRL_MAINS_CURRENT_L1, PN_CTRL_MAINS_CURRENT_L2, PN_CTRL_MAINS_CURRENT_L3);
		// Active and reactive power share activePower and are decoded the same way: eight 4-byte
		// values at 66..97.
		vincular(4, activePower, PN_CTRL_MAINS_ACTIVE_POWER_L1, PN_CTRL_MAINS_ACTIVE_POWER_L2, PN_CTRL_MAINS_ACTIVE_POWER_L3,
				PN_CTRL_MAINS_ACTIVE_POWER_TOTAL, PN_CTRL_MAINS_REACTIVE_POWER_L1, PN_CTRL_MAINS_REACTIVE_POWER_L2,
				PN_CTRL_MAINS_REACTIVE_POWER_L3, PN_CTRL_MAINS_REACTIVE_POWER_TOTAL);
		// Apparent power sits at 98..113, so the mains block spans 2 + 8 + 24 + 6 + 32 + 16 = 88
		// bytes.
		vincular(4, apparentPower, PN_CTRL_MAINS_APPARENT_POWER_L1, PN_CTRL_MAINS_APPARENT_POWER_L2, PN_CTRL_MAINS_APPARENT_POWER_L3,
				PN_CTRL_MAINS_APPARENT_POWER_TOTAL);
		
		// Gerador (uma corrente a mais: a média)
		m.add(PN_CTRL_GENERATOR_FREQUENCY, 2, powerFrequencia);
		vincular(2, powerFactor, PN_CTRL_GENERATOR_POWER_FACTOR_L1, PN_CTRL_GENERATOR_POWER_FACTOR_L2, PN_CTRL_GENERATOR_POWER_FACTOR_L3,
				PN_CTRL_GENERATOR_POWER_FACTOR_TOTAL);
		vincular(4, voltagePower, PN_CTRL_GENERATOR_VOLTAGE_L1_L2, PN_CTRL_GENERATOR_VOLTAGE_L2_L3, PN_CTRL_GENERATOR_VOLTAGE_L3_L1,
				PN_CTRL_GENERATOR_VOLTAGE_L1_N, PN_CTRL_GENERATOR_VOLTAGE_L2_N, PN_CTRL_GENERATOR_VOLTAGE_L3_N);
		vincular(2, null, PN_CTRL_GENERATOR_CURRENT_L1, PN_CTRL_GENERATOR_CURRENT_L2, PN_CTRL_GENERATOR_CURRENT_L3,
				PN_CTRL_GENERATOR_CURRENT_AVERAGE);
		vincular(4, activePower, PN_CTRL_GENERATOR_ACTIVE_POWER_L1, PN_CTRL_GENERATOR_ACTIVE_POWER_L2, PN_CTRL_GENERATOR_ACTIVE_POWER_L3,
				PN_CTRL_GENERATOR_ACTIVE_POWER_TOTAL, PN_CTRL_GENERATOR_REACTIVE_POWER_L1, PN_CTRL_GENERATOR_REACTIVE_POWER_L2,
				PN_CTRL_GENERATOR_REACTIVE_POWER_L3, PN_CTRL_GENERATOR_REACTIVE_POWER_TOTAL);
		vincular(4, apparentPower, PN_CTRL_GENERATOR_APPARENT_POWER_L1, PN_CTRL_GENERATOR_APPARENT_POWER_L2,
				PN_CTRL_GENERATOR_APPARENT_POWER_L3, PN_CTRL_GENERATOR_APPARENT_POWER_TOTAL);
		
		// Relógio e contadores
		m.add(PN_CTRL_PANEL_CLOCK_TIMESTAMP_SECONDS, 4, new TimestampConverter());
		m.add(PN_CTRL_GENERATOR_ENGINE_RUNTIME_SECONDS, 4);
		vincular(4, powerCounter, PN_CTRL_GENERATOR_ACTIVE_ENERGY_COUNTER, PN_CTRL_GENERATOR_ACTIVE_ENERGY_COUNTER_NEGATIVE,
				PN_CTRL_GENERATOR_REACTIVE_ENERGY_COUNTER, PN_CTRL_GENERATOR_APPARENT_ENERGY_COUNTER);
		
		// Mensagens
		m.add(PN_CTRL_PANEL_MESSAGE, 2);
		vincular(4, null, PN_CTRL_PANEL_RESERVED1, PN_CTRL_PANEL_RESERVED2, PN_CTRL_PANEL_RESERVED3);
		
		// Motor
		m.add(PN_CTRL_ENGINE_OIL_PRESSURE, 2, int16Signed);
		m.add(PN_CTRL_ENGINE_OIL_TEMPERATURE, 2, int16Signed);
		m.add(PN_CTRL_ENGINE_OIL_LEVEL);
		m.add(PN_CTRL_ENGINE_COOLANT_TEMPERATURE, 2, int16Signed);
		m.add(PN_CTRL_ENGINE_COOLANT_LEVEL);
		m.add(PN_CTRL_ENGINE_FUEL_LEVEL);
		m.add(PN_CTRL_ENGINE_CHARGE_ALTERNATOR_VOLTAGE, 2, divididoPor10);
		m.add(PN_CTRL_ENGINE_BATTERY_VOLTAGE, 2, divididoPor10);
		m.add(PN_CTRL_ENGINE_SPEED_RPM, 2);
		
		// ECU
		m.add(PN_CTRL_ECU_PACKET_TYPE);
		m.add(PN_CTRL_ECU_CONNECTED);
		m.add(PN_CTRL_ECU_TRIMVALVE_OBJETIVE, 2, porcentagem);
		m.add(PN_CTRL_ECU_TRIMVALVE_POSITION, 2, porcentagem);
		m.add(PN_CTRL_ECU_TRIMVALVE_CURRENT, 2, corrente);
		m.add(PN_CTRL_ECU_LAMBDA_OBJETIVE, 2, divididoPor100);
		m.add(PN_CTRL_ECU_LAMBDA_POSITION, 2, divididoPor100);
		m.add(PN_CTRL_ECU_LAMBDA_STATUS);
		m.add(PN_CTRL_ECU_EGT, 2, int16Signed);
		m.add(PN_CTRL_ECU_COOLANT_TEMPERATURA, 2, int16Signed);
		m.add(PN_CTRL_ECU_COOLANT_LEVEL);
		m.add(PN_CTRL_ECU_INTAKE_AIR_TEMPERATURA, 2, int16Signed);
		m.add(PN_CTRL_ECU_MANIFOLD_ABSOLUTE_PRESSURE, 2, int16Signed);
		m.add(PN_CTRL_ECU_OIL_PRESSURE, 2, int16Signed);
		m.add(PN_CTRL_ECU_BATTERY_VOLTAGE, 2, divididoPor10);
		m.add(PN_CTRL_ECU_RPM, 2);
		m.add(PN_CTRL_ECU_IGNITION_ADVANCE, 2, new PowerIgnicaoConverter());
		
		// Speed
		m.add(PN_CTRL_SPEED_CONNECTED);
		m.add(PN_CTRL_SPEED_SPEEDVALVE_OBJETIVE, 2, porcentagem);
		m.add(PN_CTRL_SPEED_SPEEDVALVE_POSITION, 2, porcentagem);
		m.add(PN_CTRL_SPEED_SPEEDVALVE_CURRENT, 2, corrente);
		m.add(PN_CTRL_SPEED_RPM_ADJUST, 2, int16Signed);
		m.add(PN_CTRL_SPEED_RPM_OBJETIVE, 2);
		m.add(PN_CTRL_SPEED_GOVERNOR_BIAS, 2, divididoPor100);
		m.add(PN_CTRL_SPEED_IDLE);
		m.add(PN_CTRL_SPEED_BATTERY_VOLTAGE, 2, divididoPor10);
		m.add(PN_CTRL_SPEED_RPM, 2);
	}
	
	/**
	 * Adds the channels one after another with the same size and converter. For example,
	 * vincular(4, powerCounter, ...) with four counters takes 16 bytes. The converter goes to
	 * motor.add as given, null included.
	 */
	private void vincular(int tamanho, IDataloggerConverter converter, MonitoramentoEnum... canais) {
		for (MonitoramentoEnum canal : canais) {
			this.motor.add(canal, tamanho, converter);
		}
	}
}
