/*
 * Checks and repairs the SPEED group of operational settings held in a MotorMapa. executar reads
 * each setting as an int, compares it with an accepted set of values or an accepted range, and
 * writes a default back when it falls outside. A few settings are written every time, whatever
 * their value. The private reset helpers rewrite whole groups of RPM PID values when one member of
 * the group is out of range. Several checks depend on values fixed earlier in executar: the
 * cylinder count sets the sync tooth, the external RPM flag picks the new PID gains, and the ETPS
 * throttle type indexes the 24V fallback tables.
 */
package br.com.galnotix.ecofuelmanager.data.checkvaloresoperacionais;

import br.com.galnotix.ecofuelmanager.data.CheckValoresOperacionais;
import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.enuns.BordaRpmEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.RodaFonicaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.TipoBobinaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.TipoIgnicaoEnum;

/**
 * The caller passes the map to executar; the map itself is changed in place and nothing is
 * returned.
 */
public class ValoresOperacionaisSpeed implements CheckValoresOperacionais {

	// tabelas padrao 24v, indexadas pelo tipo de borboleta ETPS
	private final int[] tabela_proporcional_24V		= { 40, 40, 40, 50, 60, 60, 60 };
	private final int[] tabela_integrativo_24V 		= { 25, 25, 25, 25, 20, 25, 25 };
	private final int[] tabela_derivativo_24V 		= { 50, 50, 45, 45, 70, 80, 80 };
	private final int[] tabela_tolerancia_24V 		= {  2,  2,  2,  2,  2,  2,  2 };
	private final int[] tabela_mola_fechar_24V 		= { 15, 15, 15, 15, 15, 15, 15 };
	private final int[] tabela_mola_abrir_24V		= { 15, 15, 15, 15, 15, 15, 15 };
	/**
	 * Fallback when the maximum opening force is out of range; tabela_min_duty_24V below is the
	 * fallback for the maximum closing force.
	 */
	private final int[] tabela_max_duty_24V	 		= { 50, 50, 50, 50, 50, 50, 50 };
	private final int[] tabela_min_duty_24V	 		= { 45, 45, 45, 45, 45, 45, 45 };
	/**
	 * Fallback for the ETPS step count; for example, throttle type 2 gives 2 and type 4 gives 1.
	 */
	private final int[] tabela_step_24V		 		= {  2,  2,  2,  1,  1,  1,  1 };
	/**
	 * Upper bound for the external RPM smoothing value; anything above it is reset to 0, not
	 * clamped to 255.
	 */
	private int SPEED_SUAVIZACAO_MAX 						= 255;

	@Override
	public void executar(MotorMapa motorMapa) {

		// Only 3, 4, 5, 8, 10 and 12 pass unchanged; every other value, 6 included, takes the
		// default branch and writes 6 back. For example, 7 becomes 6. The value kept here later
		// decides the sync tooth.
		int cilindros = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_CILINDROS, false);
		switch (cilindros) {
			case 3:
			case 4:
			case 5:
			case 8:
			case 10:
			case 12:
				break;
			default:
				cilindros = 6;
				motorMapa.set(MapaEnum.SPEED_CONFIG_CILINDROS, cilindros, false);
		}

		// Only the VIRA and CREMALHEIRA readings are kept; any other ordinal is replaced by
		// COMANDO and written back.
		int leituraRotacao = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_LEITURA_ROTACAO, false);
		if (leituraRotacao != LeituraRotacaoEnum.LEITURA_VIRA.ordinal() && leituraRotacao != LeituraRotacaoEnum.LEITURA_CREMALHEIRA.ordinal()) {
			leituraRotacao = LeituraRotacaoEnum.LEITURA_COMANDO.ordinal();
			motorMapa.set(MapaEnum.SPEED_CONFIG_LEITURA_ROTACAO, leituraRotacao, false);
		}

		int dentesCremalheira = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_DENTES_CREMALHEIRA, false);
		if (dentesCremalheira < 40 || dentesCremalheira > 160) {
			dentesCremalheira = 134;
			motorMapa.set(MapaEnum.SPEED_CONFIG_DENTES_CREMALHEIRA, dentesCremalheira, false);
		}

		int rodaFonicaDentes = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_RODA_FONICA_DENTES, false);
		// Five tone-wheel types are accepted. Any other ordinal, including FONICA_PMS_SINC itself,
		// is written back as FONICA_PMS_SINC, so the stored value always ends up as one of six
		// types.
		if (rodaFonicaDentes != RodaFonicaEnum.FONICA_60__2.ordinal() &&
			rodaFonicaDentes != RodaFonicaEnum.FONICA_36__1.ordinal() &&
			rodaFonicaDentes != RodaFonicaEnum.FONICA_36__2.ordinal() &&
			rodaFonicaDentes != RodaFonicaEnum.FONICA_CREMALHEIRA.ordinal() &&
			rodaFonicaDentes != RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal()) {
			rodaFonicaDentes = RodaFonicaEnum.FONICA_PMS_SINC.ordinal();
			motorMapa.set(MapaEnum.SPEED_CONFIG_RODA_FONICA_DENTES, rodaFonicaDentes, false);
		}

		// The 1 to 40 range check runs first, but the block that follows replaces the value in
		// every case, so the stored tooth depends only on the cylinder count fixed above.
		int denteSincronismo = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_DENTE_SINCRONISMO, false);
		if (denteSincronismo < 1 || denteSincronismo > 40) {
			denteSincronismo = 4;
			motorMapa.set(MapaEnum.SPEED_CONFIG_DENTE_SINCRONISMO, denteSincronismo, false);
		}
		// o dente de sincronismo e sempre forcado conforme o numero de cilindros
		if (cilindros == 12) {
			// For example, with 12 cylinders the stored sync tooth is 2; with 4 or the default 6
			// it is 4.
			denteSincronismo = 2;
			motorMapa.set(MapaEnum.SPEED_CONFIG_DENTE_SINCRONISMO, denteSincronismo, false);
		} else {
			denteSincronismo = 4;
			motorMapa.set(MapaEnum.SPEED_CONFIG_DENTE_SINCRONISMO, denteSincronismo, false);
		}

		int sensorRotacao = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_SENSOR_ROTACAO, false);
		// Every value other than BORDA_SUBIDA becomes BORDA_DESCIDA, so only two edges can be
		// stored.
		if (sensorRotacao != BordaRpmEnum.BORDA_SUBIDA.ordinal()) {
			sensorRotacao = BordaRpmEnum.BORDA_DESCIDA.ordinal();
			motorMapa.set(MapaEnum.SPEED_CONFIG_SENSOR_ROTACAO, sensorRotacao, false);
		}

		int tipoBobina = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_TIPO_BOBINA, false);
		// Coil type ends up as DUPLA or INDIVIDUAL; any unknown ordinal becomes INDIVIDUAL.
		if (tipoBobina != TipoBobinaEnum.TIPO_BOBINA_DUPLA.ordinal()) {
			tipoBobina = TipoBobinaEnum.TIPO_BOBINA_INDIVIDUAL.ordinal();
			motorMapa.set(MapaEnum.SPEED_CONFIG_TIPO_BOBINA, tipoBobina, false);
		}

		int modoIgnicao = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_MODO_IGNICAO, false);
		// Ignition mode ends up as CENTELHA_PERDIDA or SEQUENCIAL; any unknown ordinal becomes
		// SEQUENCIAL.
		if (modoIgnicao != TipoIgnicaoEnum.IGN_CENTELHA_PERDIDA.ordinal()) {
			modoIgnicao = TipoIgnicaoEnum.IGN_SEQUENCIAL.ordinal();
			motorMapa.set(MapaEnum.SPEED_CONFIG_MODO_IGNICAO, modoIgnicao, false);
		}

		int denteFaseCheck = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_DENTE_FASE_CHECK, false);
		int estadoPinoFaseSync = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_ESTADO_PINO_FASE_SYNC, false);
		int aguardaSyncFase = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_AGUARDA_SYNC_FASE, false);

		// The phase check tooth must lie between 1 and 58; outside that it goes to 1.
		if (denteFaseCheck < 1 || denteFaseCheck > 58) {
			denteFaseCheck = 1;
			motorMapa.set(MapaEnum.SPEED_CONFIG_DENTE_FASE_CHECK, denteFaseCheck, false);
		}
		// The pin state and the wait-for-sync flag are forced into 0 or 1: any value other than 1,
		// negatives included, becomes 0.
		if (estadoPinoFaseSync != 1) {
			estadoPinoFaseSync = 0;
			motorMapa.set(MapaEnum.SPEED_CONFIG_ESTADO_PINO_FASE_SYNC, estadoPinoFaseSync, false);
		}
		if (aguardaSyncFase != 1) {
			aguardaSyncFase = 0;
			motorMapa.set(MapaEnum.SPEED_CONFIG_AGUARDA_SYNC_FASE, aguardaSyncFase, false);
		}

		int tempMotorFrio = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_TEMP_MOTOR_FRIO, false);
		int tempMotorQuente = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_TEMP_MOTOR_QUENTE, false);
		// Only upper limits are checked for the two temperatures. A cold value above 159 becomes
		// 30, and a hot value above 160 becomes 60.
		if (tempMotorFrio > 159) {
			tempMotorFrio = 30;
			motorMapa.set(MapaEnum.SPEED_CONFIG_TEMP_MOTOR_FRIO, tempMotorFrio, false);
		}
		if (tempMotorQuente > 160) {
			tempMotorQuente = 60;
			motorMapa.set(MapaEnum.SPEED_CONFIG_TEMP_MOTOR_QUENTE, tempMotorQuente, false);
		}
		// This runs after both clamps so that hot always ends strictly above cold. For example,
		// cold 100 and hot 170 first gives hot 60, then hot 101. The largest possible cold value,
		// 159, gives hot 160, which still passes the earlier hot limit.
		if (tempMotorQuente <= tempMotorFrio) {
			tempMotorQuente = tempMotorFrio + 1;
			motorMapa.set(MapaEnum.SPEED_CONFIG_TEMP_MOTOR_QUENTE, tempMotorQuente, false);
		}

		int considerarLentaAte = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_CONSIDERAR_LENTA_ATE, false);
		int rotacaoNominal = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_ROTACAO_NOMINAL, false);
		// The idle threshold must lie between 5 and 80 (default 26), and the nominal speed between
		// 12 and 80 (default 36). The two are not compared with each other.
		if (considerarLentaAte < 5 || considerarLentaAte > 80) {
			considerarLentaAte = 26;
			motorMapa.set(MapaEnum.SPEED_CONFIG_CONSIDERAR_LENTA_ATE, considerarLentaAte, false);
		}
		if (rotacaoNominal < 12 || rotacaoNominal > 80) {
			rotacaoNominal = 36;
			motorMapa.set(MapaEnum.SPEED_CONFIG_ROTACAO_NOMINAL, rotacaoNominal, false);
		}

		int limitadorBatLigDeslig = (int) motorMapa.get(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG, false);
		int limitadorBatMin = (int) motorMapa.get(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MIN, false);
		int limitadorBatMax = (int) motorMapa.get(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MAX, false);
		// Unlike the other flags, here any nonzero value becomes 1 and only 0 is kept as 0.
		if (limitadorBatLigDeslig != 0) {
			limitadorBatLigDeslig = 1;
			motorMapa.set(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG, limitadorBatLigDeslig, false);
		}
		// Minimum battery limit: 16 to 48, default 16. Maximum battery limit: 24 to 58, default
		// 58. Each falls back on its own before the two are compared.
		if (limitadorBatMin < 16 || limitadorBatMin > 48) {
			limitadorBatMin = 16;
			motorMapa.set(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MIN, limitadorBatMin, false);
		}
		if (limitadorBatMax < 24 || limitadorBatMax > 58) {
			limitadorBatMax = 58;
			motorMapa.set(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MAX, limitadorBatMax, false);
		}
		// Keeps the maximum strictly above the minimum. For example, min 48 and max 30 gives max
		// 49; since min is at most 48, the result never goes over 49.
		if (limitadorBatMax <= limitadorBatMin) {
			limitadorBatMax = limitadorBatMin + 1;
			motorMapa.set(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MAX, limitadorBatMax, false);
		}

		int speedPartidaAbertura = (int) motorMapa.get(MapaEnum.SPEED_PARTIDA_MOTOR_ABERTURA, false);
		// Only values above 200 are replaced, with 80.
		if (speedPartidaAbertura > 200) {
			speedPartidaAbertura = 80;
			motorMapa.set(MapaEnum.SPEED_PARTIDA_MOTOR_ABERTURA, speedPartidaAbertura, false);
		}

		int speedLentaTempoMinimo = (int) motorMapa.get(MapaEnum.SPEED_PARTIDA_MOTOR_LENTA_TEMPO_MINIMO, false);
		// The minimum idle time must lie between 1 and 240; otherwise it becomes 5.
		if (speedLentaTempoMinimo < 1 || speedLentaTempoMinimo > 240) {
			speedLentaTempoMinimo = 5;
			motorMapa.set(MapaEnum.SPEED_PARTIDA_MOTOR_LENTA_TEMPO_MINIMO, speedLentaTempoMinimo, false);
		}

		int speedOperacaoRpmObjetivo = (int) motorMapa.get(MapaEnum.SPEED_OPERACAO_MOTOR_RPM_OBJETIVO, false);
		// The target RPM must lie between 16 and 80; otherwise it becomes 36.
		if (speedOperacaoRpmObjetivo < 16 || speedOperacaoRpmObjetivo > 80) {
			speedOperacaoRpmObjetivo = 36;
			motorMapa.set(MapaEnum.SPEED_OPERACAO_MOTOR_RPM_OBJETIVO, speedOperacaoRpmObjetivo, false);
		}

		int speedOperacaoProtecaoLigDeslig = (int) motorMapa.get(MapaEnum.SPEED_OPERACAO_MOTOR_PROTECAO_LIG_DESLIG, false);
		// Only 5 is accepted as it stands; every other value, 10 included, is written back as 10.
		if (speedOperacaoProtecaoLigDeslig != 5) {
			speedOperacaoProtecaoLigDeslig = 10;
			motorMapa.set(MapaEnum.SPEED_OPERACAO_MOTOR_PROTECAO_LIG_DESLIG, speedOperacaoProtecaoLigDeslig, false);
		}

		int speedRampaAceleracaoTempo = (int) motorMapa.get(MapaEnum.SPEED_RAMPA_ACELERACAO_TEMPO, false);
		// The acceleration and deceleration ramp times each accept 1 to 250 and fall back to 10 on
		// their own.
		if (speedRampaAceleracaoTempo < 1 || speedRampaAceleracaoTempo > 250) {
			speedRampaAceleracaoTempo = 10;
			motorMapa.set(MapaEnum.SPEED_RAMPA_ACELERACAO_TEMPO, speedRampaAceleracaoTempo, false);
		}

		int speedRampaDesaceleracaoTempo = (int) motorMapa.get(MapaEnum.SPEED_RAMPA_ACELERACAO2_DESACELERACAO_TEMPO, false);
		if (speedRampaDesaceleracaoTempo < 1 || speedRampaDesaceleracaoTempo > 250) {
			speedRampaDesaceleracaoTempo = 10;
			motorMapa.set(MapaEnum.SPEED_RAMPA_ACELERACAO2_DESACELERACAO_TEMPO, speedRampaDesaceleracaoTempo, false);
		}

		int alertaBorboletaMaxLigDeslig = (int) motorMapa.get(MapaEnum.SPEED_ALERTA_BORBOLETA_MAX_LIG_DESLIG, false);
		int alertaBorboletaMax = (int) motorMapa.get(MapaEnum.SPEED_ALERTA_BORBOLETA_MAX, false);
		// The alert flag is forced into 0 or 1; the alert limit must lie between 5 and 100,
		// otherwise it becomes 95.
		if (alertaBorboletaMaxLigDeslig != 1) {
			alertaBorboletaMaxLigDeslig = 0;
			motorMapa.set(MapaEnum.SPEED_ALERTA_BORBOLETA_MAX_LIG_DESLIG, alertaBorboletaMaxLigDeslig, false);
		}
		if (alertaBorboletaMax < 5 || alertaBorboletaMax > 100) {
			alertaBorboletaMax = 95;
			motorMapa.set(MapaEnum.SPEED_ALERTA_BORBOLETA_MAX, alertaBorboletaMax, false);
		}

		int speedAjusteRpmExtLigDeslig = (int) motorMapa.get(MapaEnum.SPEED_AJUSTE_RPM_EXT_LIG_DESLIG, false);
		if (speedAjusteRpmExtLigDeslig != 1) {
			speedAjusteRpmExtLigDeslig = 0;
			motorMapa.set(MapaEnum.SPEED_AJUSTE_RPM_EXT_LIG_DESLIG, speedAjusteRpmExtLigDeslig, false);
		}

		int speedAjusteRpmExtSuavizar = (int) motorMapa.get(MapaEnum.SPEED_AJUSTE_RPM_EXT_SUAVIZAR, false);
		// Negative values pass this check; only values above SPEED_SUAVIZACAO_MAX are reset.
		if (speedAjusteRpmExtSuavizar > SPEED_SUAVIZACAO_MAX) {
			speedAjusteRpmExtSuavizar = 0;
			motorMapa.set(MapaEnum.SPEED_AJUSTE_RPM_EXT_SUAVIZAR, speedAjusteRpmExtSuavizar, false);
		}

		int speedRpmModoNewOld = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_MODO_NEW_OLD, false);
		// The new/old PID mode is forced into 0 or 1: any value other than 1 becomes 0.
		if (speedRpmModoNewOld != 1) {
			speedRpmModoNewOld = 0;
			motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_MODO_NEW_OLD, speedRpmModoNewOld, false);
		}

		int speedRpmOldTempo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_TEMPO, false);
		int speedRpmNewTempo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_TEMPO, false);
		// A bad old PID time rewrites all eight old PID values, not only the time. The time
		// becomes 20, which is inside the 1 to 50 range checked here.
		if (speedRpmOldTempo < 1 || speedRpmOldTempo > 50) {
			resetPidRpmOld(motorMapa);
		}
		// A bad new PID time rewrites the new PID gains, time and opening limits. The time becomes
		// 1, which passes this same check on the next run.
		if (speedRpmNewTempo < 1 || speedRpmNewTempo > 50) {
			resetPidRpmNew(speedAjusteRpmExtLigDeslig, motorMapa);
		}

		int speedRpmNewOverProporcional = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_PROPORCIONAL, false);
		int speedRpmNewOverDerivativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_DERIVATIVO, false);
		int speedRpmNewOverIntegrativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_INTEGRATIVO, false);
		// All six overshoot and undershoot values are read before any reset. Each bound is then
		// checked separately, and any failure rewrites all six. Because the reset writes the same
		// constants every time, several failures in one pass give the same result as one.
		if (speedRpmNewOverProporcional < 1 || speedRpmNewOverProporcional > 100) {
			resetOverUnderShoot(motorMapa);
		}
		if (speedRpmNewOverDerivativo < 1 || speedRpmNewOverDerivativo > 100) {
			resetOverUnderShoot(motorMapa);
		}
		// The integral bound is 90 here, while the proportional and derivative bounds are 100; the
		// reset values 70 and 50 fall inside both.
		if (speedRpmNewOverIntegrativo < 1 || speedRpmNewOverIntegrativo > 90) {
			resetOverUnderShoot(motorMapa);
		}

		int speedRpmNewUnderProporcional = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_PROPORCIONAL, false);
		int speedRpmNewUnderDerivativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_DERIVATIVO, false);
		int speedRpmNewUnderIntegrativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_INTEGRATIVO, false);
		if (speedRpmNewUnderProporcional < 1 || speedRpmNewUnderProporcional > 100) {
			resetOverUnderShoot(motorMapa);
		}
		if (speedRpmNewUnderDerivativo < 1 || speedRpmNewUnderDerivativo > 100) {
			resetOverUnderShoot(motorMapa);
		}
		if (speedRpmNewUnderIntegrativo < 1 || speedRpmNewUnderIntegrativo > 90) {
			resetOverUnderShoot(motorMapa);
		}

		int calibBorbInvertida = (int) motorMapa.get(MapaEnum.SPEED_CALIB_CALIB_INVERTIDA, false);
		int calibRealizada = (int) motorMapa.get(MapaEnum.SPEED_CALIB_CALIB_REALIZADA, false);
		int calibPonto = (int) motorMapa.get(MapaEnum.SPEED_CALIB_CALIB_PONTO, false);

		// Both calibration flags are forced into 0 or 1: any value other than 1 becomes 0.
		if (calibBorbInvertida != 1) {
			calibBorbInvertida = 0;
			motorMapa.set(MapaEnum.SPEED_CALIB_CALIB_INVERTIDA, calibBorbInvertida, false);
		}
		if (calibRealizada != 1) {
			calibRealizada = 0;
			motorMapa.set(MapaEnum.SPEED_CALIB_CALIB_REALIZADA, calibRealizada, false);
		}

		// Only calibration points above 160 are replaced, with 80.
		if (calibPonto > 160) {
			calibPonto = 80;
			motorMapa.set(MapaEnum.SPEED_CALIB_CALIB_PONTO, calibPonto, false);
		}

		int etpsBorboleta = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_BORBOLETA, false);
		if (etpsBorboleta > 6) {
			etpsBorboleta = 1;
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_BORBOLETA, etpsBorboleta, false);
		}

		int etpsProporcional = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PROPORCIONAL, false);
		int etpsIntegrativo = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_INTEGRATIVO, false);
		int etpsDerivativo = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DERIVATIVO, false);
		int etpsDeadband = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DEADBAND, false);
		int etpsMolaFechar = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR, false);
		int etpsMolaAbrir = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR, false);
		int etpsMaxForcaAbrir = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR, false);
		int etpsMaxForcaFechar = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR, false);
		int etpsPassos = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PASSOS, false);
		int etps_tempo_pid = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_TEMPO_PID, false);
		int etps_max_integrativo = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO, false);
		int etps_min_integrativo = (int) motorMapa.get(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO, false);

		// Each ETPS setting that fails its own limit takes the table entry for the current
		// throttle type. For example, with type 4, a proportional value of 250 becomes 60 and a
		// derivative value of 210 becomes 70.
		if (etpsProporcional > 200) {
			etpsProporcional = tabela_proporcional_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PROPORCIONAL, etpsProporcional, false);
		}
		if (etpsIntegrativo > 150) {
			etpsIntegrativo = tabela_integrativo_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_INTEGRATIVO, etpsIntegrativo, false);
		}
		if (etpsDerivativo > 200) {
			etpsDerivativo = tabela_derivativo_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DERIVATIVO, etpsDerivativo, false);
		}
		// PID time, and the maximum and minimum integral limits, fall back to fixed values (10, 65
		// and 65) that do not depend on throttle type. The maximum and minimum limits are not
		// compared with each other.
		if (etps_tempo_pid < 1 || etps_tempo_pid > 200) {
			etps_tempo_pid = 10;
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_TEMPO_PID, etps_tempo_pid, false);
		}
		// The deadband accepts 0 to 10; above that it takes tabela_tolerancia_24V, which is 2 for
		// every type.
		if (etpsDeadband > 10) {
			etpsDeadband = tabela_tolerancia_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DEADBAND, etpsDeadband, false);
		}
		if (etps_max_integrativo < 1 || etps_max_integrativo > 100) {
			etps_max_integrativo = 65;
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO, etps_max_integrativo, false);
		}
		if (etps_min_integrativo < 1 || etps_min_integrativo > 100) {
			etps_min_integrativo = 65;
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO, etps_min_integrativo, false);
		}
		// Both spring values accept up to 50; above that each takes its table entry, which is 15
		// for every type.
		if (etpsMolaFechar > 50) {
			etpsMolaFechar = tabela_mola_fechar_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR, etpsMolaFechar, false);
		}
		if (etpsMolaAbrir > 50) {
			etpsMolaAbrir = tabela_mola_abrir_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR, etpsMolaAbrir, false);
		}
		// The opening and closing force limits accept 1 to 100. Opening falls back to 50 and
		// closing to 45 for every type.
		if (etpsMaxForcaAbrir < 1 || etpsMaxForcaAbrir > 100) {
			etpsMaxForcaAbrir = tabela_max_duty_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR, etpsMaxForcaAbrir, false);
		}
		if (etpsMaxForcaFechar < 1 || etpsMaxForcaFechar > 100) {
			etpsMaxForcaFechar = tabela_min_duty_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR, etpsMaxForcaFechar, false);
		}
		// For example, a step count of 0 with type 1 becomes 2, and with type 5 it becomes 1.
		if (etpsPassos < 1 || etpsPassos > 10) {
			etpsPassos = tabela_step_24V[etpsBorboleta];
			motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PASSOS, etpsPassos, false);
		}
	}

	/**
	 * Rewrites all eight old PID RPM values with fixed constants: P 80, I 25, D 30, time 20,
	 * opening 0 to 100, abrupt load 15, light load 100. Their previous values have no effect on
	 * the result.
	 */
	private void resetPidRpmOld(MotorMapa motorMapa) {
		int speedRpmOldProporcional = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_PROPORCIONAL, false);
		int speedRpmOldIntegrativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_INTEGRATIVO, false);
		int speedRpmOldDerivativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_DERIVATIVO, false);
		int speedRpmOldTempo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_TEMPO, false);
		int speedRpmOldAberturaMin = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_ABERTURA_MIN, false);
		int speedRpmOldAberturaMax = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_ABERTURA_MAX, false);
		int speedRpmOldCargaBrusca = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_CARGA_BRUSCA, false);
		int speedRpmOldCargaLeve = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_CARGA_LEVE, false);

		speedRpmOldProporcional = 80;
		speedRpmOldIntegrativo = 25;
		speedRpmOldDerivativo = 30;
		speedRpmOldTempo = 20;
		speedRpmOldAberturaMin = 0;
		speedRpmOldAberturaMax = 100;
		speedRpmOldCargaBrusca = 15;
		speedRpmOldCargaLeve = 100;

		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_PROPORCIONAL, speedRpmOldProporcional, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_INTEGRATIVO, speedRpmOldIntegrativo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_DERIVATIVO, speedRpmOldDerivativo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_TEMPO, speedRpmOldTempo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_ABERTURA_MIN, speedRpmOldAberturaMin, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_ABERTURA_MAX, speedRpmOldAberturaMax, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_CARGA_BRUSCA, speedRpmOldCargaBrusca, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_CARGA_LEVE, speedRpmOldCargaLeve, false);
	}

	/**
	 * Called only when the new PID time is out of range, with the external RPM flag already forced
	 * into 0 or 1.
	 */
	private void resetPidRpmNew(int ajusteExt, MotorMapa motorMapa) {
		int speedRpmNewProporcional = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_PROPORCIONAL, false);
		int speedRpmNewIntegrativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_INTEGRATIVO, false);
		int speedRpmNewDerivativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_DERIVATIVO, false);
		int speedRpmNewTempo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_TEMPO, false);
		int speedRpmNewAberturaMin = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MIN, false);
		int speedRpmNewAberturaMax = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MAX, false);

		// ganhos padrao dependem do ajuste de rpm externo estar ligado
		if (ajusteExt != 1) {
			speedRpmNewProporcional = 80;
			speedRpmNewIntegrativo = 6;
			speedRpmNewDerivativo = 20;
		} else {
			speedRpmNewProporcional = 80;
			speedRpmNewIntegrativo = 10;
			speedRpmNewDerivativo = 12;
		}

		// Time 1 and an opening range of 0 to 100 are written the same way in both cases.
		speedRpmNewTempo = 1;
		speedRpmNewAberturaMin = 0;
		speedRpmNewAberturaMax = 100;

		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_PROPORCIONAL, speedRpmNewProporcional, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_INTEGRATIVO, speedRpmNewIntegrativo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_DERIVATIVO, speedRpmNewDerivativo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_TEMPO, speedRpmNewTempo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MIN, speedRpmNewAberturaMin, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MAX, speedRpmNewAberturaMax, false);
	}

	/**
	 * Writes fixed values to all six new PID overshoot and undershoot fields: proportional 10 and
	 * derivative 20 for both, integral 70 for overshoot and 50 for undershoot. Each value falls
	 * inside the limits checked in executar, so calling it again gives the same state.
	 */
	private void resetOverUnderShoot(MotorMapa motorMapa) {
		int speedRpmNewOverProporcional = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_PROPORCIONAL, false);
		int speedRpmNewOverDerivativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_DERIVATIVO, false);
		int speedRpmNewOverIntegrativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_INTEGRATIVO, false);
		int speedRpmNewUnderProporcional = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_PROPORCIONAL, false);
		int speedRpmNewUnderDerivativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_DERIVATIVO, false);
		int speedRpmNewUnderIntegrativo = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_INTEGRATIVO, false);

		speedRpmNewOverProporcional = 10;
		speedRpmNewOverDerivativo = 20;
		speedRpmNewOverIntegrativo = 70;
		speedRpmNewUnderProporcional = 10;
		speedRpmNewUnderDerivativo = 20;
		speedRpmNewUnderIntegrativo = 50;

		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_PROPORCIONAL, speedRpmNewOverProporcional, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_DERIVATIVO, speedRpmNewOverDerivativo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_INTEGRATIVO, speedRpmNewOverIntegrativo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_PROPORCIONAL, speedRpmNewUnderProporcional, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_DERIVATIVO, speedRpmNewUnderDerivativo, false);
		motorMapa.set(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_INTEGRATIVO, speedRpmNewUnderIntegrativo, false);
	}
}
