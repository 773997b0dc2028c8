/*
 * Checks the gas-mode settings stored in a MotorMapa and repairs those outside their accepted
 * values. executar reads each value with get and tests it against an allowed set or an inclusive
 * range. Only when the test fails does it write a default back with set, also updating its local
 * copy so that later ordering checks see the repaired value. Tables are checked element by
 * element, and one bad element makes a private reset helper refill that whole table. ETPS
 * fallbacks come from the 24V arrays, indexed by the throttle type that has already been repaired.
 */
package br.com.galnotix.ecofuelmanager.data.checkvaloresoperacionais;

import br.com.galnotix.ecofuelmanager.data.CheckValoresOperacionais;
import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.enuns.BordaRpmEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.EntradasEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.RodaFonicaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SensorFluidoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.TipoBobinaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.TipoIgnicaoEnum;

/**
 * Keeps no per-call state, because its fields are constants and arrays that the code only reads.
 * The outcome of executar therefore depends only on the MotorMapa passed in.
 */
public class ValoresOperacionaisGas implements CheckValoresOperacionais {
    /**
     * Element counts of the three GAS_MAPA_OBJ_SONDA tables, which are 7, 13 and 5. The one-time
     * copy, the combined check loop and the matching reset helpers read or write exactly this many
     * indexes.
     */
    private final int GAS_MAPA_OBJ_SONDA_MAP0_LEN = 7;
    private final int GAS_MAPA_OBJ_SONDA_MAP1_LEN = 13;
    private final int GAS_MAPA_OBJ_SONDA_MAP2_LEN = 5;
    /**
     * Element counts of the three GAS_MAPA_CORR_IGN tables, with the same 7, 13 and 5 as the
     * OBJ_SONDA tables. The check loop and the resetCorrIgnMap helpers use them as their index
     * bounds.
     */
    private final int GAS_MAPA_CORR_IGN_MAP0_LEN = 7;
    private final int GAS_MAPA_CORR_IGN_MAP1_LEN = 13;
    private final int GAS_MAPA_CORR_IGN_MAP2_LEN = 5;
    /**
     * 7 + 13 + 5 = 25, used only as the bound of the combined check loop. Each table is read only
     * while x is below its own length, so from x = 13 onward the loop body does nothing.
     */
    private final int CORR_MAP_LEN = GAS_MAPA_CORR_IGN_MAP0_LEN + GAS_MAPA_CORR_IGN_MAP1_LEN + GAS_MAPA_CORR_IGN_MAP2_LEN;

    /**
     * CORR_IGN_RPM_LEN bounds the ignition-by-rpm table. CORR_TEMP_MOTOR_LEN bounds all three
     * tables checked in the shared temperature loop, including GAS_CORR_IGN_TEMP_AR.
     */
    private final int CORR_IGN_RPM_LEN = 13;
    private final int CORR_TEMP_MOTOR_LEN = 6;
    private final int CORR_POTENCIA_ELETRICA_LEN = 14;

    /**
     * Fallback ETPS values with seven entries per array, one for each throttle type 0..6. executar
     * reads entry etpsBorboleta only after clamping that index. For example, type 3 gives
     * proporcional 50, derivativo 45, mola 15 and step 1.
     */
    private final int[] tabela_proporcional_24V = {40, 40, 40, 50, 60, 60, 60};
    private final int[] tabela_integrativo_24V = {25, 25, 25, 25, 20, 25, 25};
    private final int[] tabela_derivativo_24V = {50, 50, 45, 45, 70, 80, 80};
    private final int[] tabela_tolerancia_24V = {2, 2, 2, 2, 2, 2, 2};
    private final int[] tabela_mola_fechar_24V = {15, 15, 15, 15, 15, 15, 15};
    private final int[] tabela_mola_abrir_24V = {15, 15, 15, 15, 15, 15, 15};
    private final int[] tabela_max_duty_24V = {50, 50, 50, 50, 50, 50, 50};
    private final int[] tabela_min_duty_24V = {45, 45, 45, 45, 45, 45, 45};
    private final int[] tabela_step_24V = {2, 2, 2, 1, 1, 1, 1};

    /**
     * Runs the checks in a fixed order that matters in several places. Ordering rules such as
     * quente above frio run after both values are clamped. The aspirated-map copy runs before the
     * table range loops. The heater rule runs after the partida flag check. etpsBorboleta is
     * repaired before it indexes the tables. Values that pass are never written, apart from the
     * cases where the default equals an accepted value.
     */
    @Override
    public void executar(MotorMapa motorMapa) {
        // Only the counts listed in the switch survive. Anything else, including 6 itself, falls
        // to default and is written back as 6. For example, a stored 7 becomes 6.
        int cilindros = (int) motorMapa.get(MapaEnum.GAS_CONFIG_CILINDROS, false);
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
                motorMapa.set(MapaEnum.GAS_CONFIG_CILINDROS, cilindros, false);
                break;

        }
        int leituraRotacao = (int) motorMapa.get(MapaEnum.GAS_CONFIG_LEITURA_ROTACAO, false);
        // Keeps LEITURA_VIRA or LEITURA_CREMALHEIRA. Any other ordinal, including one beyond the
        // enum, is replaced by LEITURA_COMANDO's ordinal.
        if (leituraRotacao != LeituraRotacaoEnum.LEITURA_VIRA.ordinal()
                && leituraRotacao != LeituraRotacaoEnum.LEITURA_CREMALHEIRA.ordinal()) {
            leituraRotacao = LeituraRotacaoEnum.LEITURA_COMANDO.ordinal();
            motorMapa.set(MapaEnum.GAS_CONFIG_LEITURA_ROTACAO, leituraRotacao, false);
        }

        int dentesCremalheira = (int) motorMapa.get(MapaEnum.GAS_CONFIG_DENTES_CREMALHEIRA, false);
        // Accepts 40..160 inclusive. For example, 30 or 200 is replaced by 134.
        if (dentesCremalheira < 40 || dentesCremalheira > 160) {
            dentesCremalheira = 134;
            motorMapa.set(MapaEnum.GAS_CONFIG_DENTES_CREMALHEIRA, dentesCremalheira, false);
        }


        int rodaFonicaDentes = (int) motorMapa.get(MapaEnum.GAS_CONFIG_RODA_FONICA_DENTES, false);
        // Five wheel types are kept. Every other ordinal, FONICA_PMS_SINC included, is written
        // back as FONICA_PMS_SINC.
        if (rodaFonicaDentes != RodaFonicaEnum.FONICA_60__2.ordinal() &&
                rodaFonicaDentes != RodaFonicaEnum.FONICA_36__1.ordinal() &&
                rodaFonicaDentes != RodaFonicaEnum.FONICA_36__2.ordinal() &&
                rodaFonicaDentes != RodaFonicaEnum.FONICA_CREMALHEIRA.ordinal() &&
                rodaFonicaDentes != RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal()) {
            rodaFonicaDentes = RodaFonicaEnum.FONICA_PMS_SINC.ordinal();
            motorMapa.set(MapaEnum.GAS_CONFIG_RODA_FONICA_DENTES, rodaFonicaDentes, false);
        }
        int denteSincronismo = (int) motorMapa.get(MapaEnum.GAS_CONFIG_DENTE_SINCRONISMO, false);
        // Accepts 1..40 inclusive, otherwise 4.
        if (denteSincronismo < 1 || denteSincronismo > 40) {
            denteSincronismo = 4;
            motorMapa.set(MapaEnum.GAS_CONFIG_DENTE_SINCRONISMO, denteSincronismo, false);
        }


        int sensorRotacao = (int) motorMapa.get(MapaEnum.GAS_CONFIG_SENSOR_ROTACAO, false);
        // Two-state choice: only BORDA_SUBIDA is kept as is, and anything else is stored as
        // BORDA_DESCIDA. The coil type and ignition mode below follow the same pattern.
        if (sensorRotacao != BordaRpmEnum.BORDA_SUBIDA.ordinal()) {
            sensorRotacao = BordaRpmEnum.BORDA_DESCIDA.ordinal();
            motorMapa.set(MapaEnum.GAS_CONFIG_SENSOR_ROTACAO, sensorRotacao, false);
        }
        int tipoBobina = (int) motorMapa.get(MapaEnum.GAS_CONFIG_TIPO_BOBINA, false);
        if (tipoBobina != TipoBobinaEnum.TIPO_BOBINA_DUPLA.ordinal()) {
            tipoBobina = TipoBobinaEnum.TIPO_BOBINA_INDIVIDUAL.ordinal();
            motorMapa.set(MapaEnum.GAS_CONFIG_TIPO_BOBINA, tipoBobina, false);
        }
        int modoIgnicao = (int) motorMapa.get(MapaEnum.GAS_CONFIG_MODO_IGNICAO, false);
        if (modoIgnicao != TipoIgnicaoEnum.IGN_CENTELHA_PERDIDA.ordinal()) {
            modoIgnicao = TipoIgnicaoEnum.IGN_SEQUENCIAL.ordinal();
            motorMapa.set(MapaEnum.GAS_CONFIG_MODO_IGNICAO, modoIgnicao, false);
        }
        // All three phase settings are read first and then checked independently. No check depends
        // on another here.
        int denteFaseCheck = (int) motorMapa.get(MapaEnum.GAS_CONFIG_DENTE_FASE_CHECK, false);
        int estadoPinoFaseSync = (int) motorMapa.get(MapaEnum.GAS_CONFIG_ESTADO_PINO_FASE_SYNC, false);
        int aguardaSyncFase = (int) motorMapa.get(MapaEnum.GAS_CONFIG_AGUARDA_SYNC_FASE, false);

        // Accepts 1..58, otherwise 1.
        if (denteFaseCheck < 1 || denteFaseCheck > 58) {
            denteFaseCheck = 1;
            motorMapa.set(MapaEnum.GAS_CONFIG_DENTE_FASE_CHECK, denteFaseCheck, false);
        }
        // Flags accept only 1; any other value is stored as 0, so a stored 0 is written again with
        // 0.
        if (estadoPinoFaseSync != 1) {
            estadoPinoFaseSync = 0;
            motorMapa.set(MapaEnum.GAS_CONFIG_ESTADO_PINO_FASE_SYNC, estadoPinoFaseSync, false);
        }
        if (aguardaSyncFase != 1) {
            aguardaSyncFase = 0;
            motorMapa.set(MapaEnum.GAS_CONFIG_AGUARDA_SYNC_FASE, aguardaSyncFase, false);
        }

        int tempMotorFrio = (int) motorMapa.get(MapaEnum.GAS_CONFIG_TEMP_MOTOR_FRIO, false);
        int tempMotorQuente = (int) motorMapa.get(MapaEnum.GAS_CONFIG_TEMP_MOTOR_QUENTE, false);
        // Only the upper limits are tested here: frio above 159 becomes 30, and quente above 160
        // becomes 60.
        if (tempMotorFrio > 159) {
            tempMotorFrio = 30;
            motorMapa.set(MapaEnum.GAS_CONFIG_TEMP_MOTOR_FRIO, tempMotorFrio, false);
        }
        if (tempMotorQuente > 160) {
            tempMotorQuente = 60;
            motorMapa.set(MapaEnum.GAS_CONFIG_TEMP_MOTOR_QUENTE, tempMotorQuente, false);
        }
        // Runs after both clamps so that quente always ends strictly above frio. For example, frio
        // 159 and quente 60 gives quente 160, which is still within quente's own limit because
        // frio can be at most 159.
        if (tempMotorQuente <= tempMotorFrio) {
            tempMotorQuente = tempMotorFrio + 1;
            motorMapa.set(MapaEnum.GAS_CONFIG_TEMP_MOTOR_QUENTE, tempMotorQuente, false);
        }
        int considerarLentaAte = (int) motorMapa.get(MapaEnum.GAS_CONFIG_CONSIDERAR_LENTA_ATE, false);
        int rotacaoNominal = (int) motorMapa.get(MapaEnum.GAS_CONFIG_ROTACAO_NOMINAL, false);
        // considerarLentaAte accepts 5..80, otherwise 26. rotacaoNominal accepts 12..80, otherwise
        // 36.
        if (considerarLentaAte < 5 || considerarLentaAte > 80) {
            considerarLentaAte = 26;
            motorMapa.set(MapaEnum.GAS_CONFIG_CONSIDERAR_LENTA_ATE, considerarLentaAte, false);
        }
        if (rotacaoNominal < 12 || rotacaoNominal > 80) {
            rotacaoNominal = 36;
            motorMapa.set(MapaEnum.GAS_CONFIG_ROTACAO_NOMINAL, rotacaoNominal, false);
        }
        // Ventoinha
        int ventoinhaTempLiga = (int) motorMapa.get(MapaEnum.GAS_VENTOINHA_TEMP_LIGA, false);
        // Both fan temperatures must lie in 45..145. The defaults are 110 for switching on and 100
        // for switching off.
        int ventoinhaTempDesliga = (int) motorMapa.get(MapaEnum.GAS_VENTOINHA_TEMP_DESLIGA, false);
        if (ventoinhaTempLiga < 45 || ventoinhaTempLiga > 145) {
            ventoinhaTempLiga = 110;
            motorMapa.set(MapaEnum.GAS_VENTOINHA_TEMP_LIGA, ventoinhaTempLiga, false);
        }
        if (ventoinhaTempDesliga < 45 || ventoinhaTempDesliga > 145) {
            ventoinhaTempDesliga = 100;
            motorMapa.set(MapaEnum.GAS_VENTOINHA_TEMP_DESLIGA, ventoinhaTempDesliga, false);
        }
        // Keeps the off temperature strictly below the on temperature, after both range checks.
        // For example, liga 110 and desliga 120 becomes desliga 109. Liga 45 with desliga 45 gives
        // 44, one below the range checked just above.
        if (ventoinhaTempDesliga >= ventoinhaTempLiga) {
            ventoinhaTempDesliga = ventoinhaTempLiga - 1;
            motorMapa.set(MapaEnum.GAS_VENTOINHA_TEMP_DESLIGA, ventoinhaTempDesliga, false);
        }

        int limitadorRpmLigDeslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_LIG_DESLIG, false);
        int limitadorRpmMax = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_MAX, false);
        // On/off flag where only 1 is kept. The rpm limit accepts 10..80, otherwise 40.
        if (limitadorRpmLigDeslig != 1) {
            limitadorRpmLigDeslig = 0;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_LIG_DESLIG, limitadorRpmLigDeslig, false);
        }
        if (limitadorRpmMax < 10 || limitadorRpmMax > 80) {
            limitadorRpmMax = 40;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_MAX, limitadorRpmMax, false);
        }

        int limitadorMapLigDeslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_LIG_DESLIG, false);
        int limitadorMapMax = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX, false);
        // The MAP limiter flag follows the 1-else-0 rule. The MAP limit accepts 15..36, otherwise
        // 32.
        if (limitadorMapLigDeslig != 1) {
            limitadorMapLigDeslig = 0;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_LIG_DESLIG, limitadorMapLigDeslig, false);
        }
        if (limitadorMapMax < 15 || limitadorMapMax > 36) {
            limitadorMapMax = 32;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX, limitadorMapMax, false);
        }

        int alertaBorboletaMaxLigDeslig = (int) motorMapa.get(MapaEnum.GAS_ALERTA_BORBOLETA_MAX_LIG_DESLIG, false);
        int alertaBorboletaMax = (int) motorMapa.get(MapaEnum.GAS_ALERTA_BORBOLETA_MAX, false);
        // The throttle alert flag is 1-else-0. The alert threshold accepts 5..100, otherwise 95.
        if (alertaBorboletaMaxLigDeslig != 1) {
            alertaBorboletaMaxLigDeslig = 0;
            motorMapa.set(MapaEnum.GAS_ALERTA_BORBOLETA_MAX_LIG_DESLIG, alertaBorboletaMaxLigDeslig, false);
        }
        if (alertaBorboletaMax < 5 || alertaBorboletaMax > 100) {
            alertaBorboletaMax = 95;
            motorMapa.set(MapaEnum.GAS_ALERTA_BORBOLETA_MAX, alertaBorboletaMax, false);
        }

        int alertaSondaPobreLigDeslig = (int) motorMapa.get(MapaEnum.GAS_ALERTA_SONDA_POBRE_LIG_DESLIG, false);
        int alertaSondaPobreLambda = (int) motorMapa.get(MapaEnum.GAS_ALERTA_SONDA_POBRE_LAMBDA, false);
        int alertaSondaPobreVezes = (int) motorMapa.get(MapaEnum.GAS_ALERTA_SONDA_POBRE_VEZES, false);
        // The lean-probe alert has three independent checks: the flag is 1-else-0, lambda is 1..50
        // (default 10) and the repetition count is 5..100 (default 20).
        if (alertaSondaPobreLigDeslig != 1) {
            alertaSondaPobreLigDeslig = 0;
            motorMapa.set(MapaEnum.GAS_ALERTA_SONDA_POBRE_LIG_DESLIG, alertaSondaPobreLigDeslig, false);
        }
        if (alertaSondaPobreLambda < 1 || alertaSondaPobreLambda > 50) {
            alertaSondaPobreLambda = 10;
            motorMapa.set(MapaEnum.GAS_ALERTA_SONDA_POBRE_LAMBDA, alertaSondaPobreLambda, false);
        }
        if (alertaSondaPobreVezes < 5 || alertaSondaPobreVezes > 100) {
            alertaSondaPobreVezes = 20;
            motorMapa.set(MapaEnum.GAS_ALERTA_SONDA_POBRE_VEZES, alertaSondaPobreVezes, false);
        }

        int limitadorTempMotorLigDeslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_MOTOR_LIG_DESLIG, false);
        int limitadorTempArLigDeslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_AR_LIG_DESLIG, false);
        int limitadorTempMax = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_MAX, false);
        int limitadorTempArMax = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_AR_MAX, false);
        // These two on/off fields accept only 221. Any other value, including 0 or 1, is replaced
        // by 170, and a stored 170 is written again.
        if (limitadorTempMotorLigDeslig != 221) {
            limitadorTempMotorLigDeslig = 170;
            motorMapa.set(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_MOTOR_LIG_DESLIG, limitadorTempMotorLigDeslig, false);
        }
        if (limitadorTempArLigDeslig != 221) {
            limitadorTempArLigDeslig = 170;
            motorMapa.set(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_AR_LIG_DESLIG, limitadorTempArLigDeslig, false);
        }
        // Engine temperature limit accepts 80..180, and air temperature limit accepts 40..190.
        // Both default to 120.
        if (limitadorTempMax < 80 || limitadorTempMax > 180) {
            limitadorTempMax = 120;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_MAX, limitadorTempMax, false);
        }
        if (limitadorTempArMax < 40 || limitadorTempArMax > 190) {
            limitadorTempArMax = 120;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_AR_MAX, limitadorTempArMax, false);
        }

        int limitadorBatLigDeslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG, false);
        int limitadorBatMin = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MIN, false);
        int limitadorBatMax = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MAX, false);
        // Inverse of the usual flag rule: only 0 is kept and any other value becomes 1.
        if (limitadorBatLigDeslig != 0) {
            limitadorBatLigDeslig = 1;
            motorMapa.set(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG, limitadorBatLigDeslig, false);
        }
        // Minimum accepts 16..48 with default 16. Maximum accepts 24..58 with default 58.
        if (limitadorBatMin < 16 || limitadorBatMin > 48) {
            limitadorBatMin = 16;
            motorMapa.set(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MIN, limitadorBatMin, false);
        }
        if (limitadorBatMax < 24 || limitadorBatMax > 58) {
            limitadorBatMax = 58;
            motorMapa.set(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MAX, limitadorBatMax, false);
        }
        // Checked after both ranges so that the maximum ends strictly above the minimum. For
        // example, min 48 and max 30 gives max 49.
        if (limitadorBatMax <= limitadorBatMin) {
            limitadorBatMax = limitadorBatMin + 1;
            motorMapa.set(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MAX, limitadorBatMax, false);
        }
        int limitadorCargaBatLigDeslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_CARGA_BAT_LIG_DESLIG, false);
        if (limitadorCargaBatLigDeslig != 1) {
            limitadorCargaBatLigDeslig = 0;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_CARGA_BAT_LIG_DESLIG, limitadorCargaBatLigDeslig, false);
        }

        int limitadorPressaoOleoLigDeslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES4_LIMITADOR_PRESSAO_OLEO_LIG_DESLIG, false);
        int limitadorOleoMinLenta = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_LENTA, false);
        int limitadorOleoMinNominal = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_NOMINAL, false);

        // Same 221-else-170 encoding as the temperature limiter switches.
        if (limitadorPressaoOleoLigDeslig != 221) {
            limitadorPressaoOleoLigDeslig = 170;
            motorMapa.set(MapaEnum.GAS_LIMITADORES4_LIMITADOR_PRESSAO_OLEO_LIG_DESLIG, limitadorPressaoOleoLigDeslig, false);
        }
        // The nominal oil minimum accepts 1..170, otherwise 15. It is repaired before the idle
        // value is compared with it.
        if (limitadorOleoMinNominal < 1 || limitadorOleoMinNominal > 170) {
            limitadorOleoMinNominal = 15;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_NOMINAL, limitadorOleoMinNominal, false);
        }
        // The idle minimum has no range of its own and is only held below the nominal value. For
        // example, nominal 15 and lenta 20 gives lenta 14, and nominal 1 leaves lenta at 0 or
        // below.
        if (limitadorOleoMinLenta >= limitadorOleoMinNominal) {
            limitadorOleoMinLenta = limitadorOleoMinNominal - 1;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_LENTA, limitadorOleoMinLenta, false);
        }

        int limitadorNivelAguaMinLigDeslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN_LIG_DESLIG, false);
        int limitadorNivelAguaMin = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN, false);
        if (limitadorNivelAguaMinLigDeslig != 1) {
            limitadorNivelAguaMinLigDeslig = 0;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN_LIG_DESLIG, limitadorNivelAguaMinLigDeslig, false);
        }
        if (limitadorNivelAguaMin < 1 || limitadorNivelAguaMin > 100) {
            limitadorNivelAguaMin = 50;
            motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN, limitadorNivelAguaMin, false);
        }

        int partidaRpm = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_RPM, false);
        int partidaAberturaFrio = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_ABERTURA_FRIO, false);
        int partidaAberturaQuente = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_ABERTURA_QUENTE, false);
        int partidaPermanece = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_PERMANECE, false);
        int partidaDwell = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_DWELL, false);
        int partidaAvanco = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_AVANCO, false);

        // Start rpm accepts 3..16, otherwise 4.
        if (partidaRpm < 3 || partidaRpm > 16) {
            partidaRpm = 4;
            motorMapa.set(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_RPM, partidaRpm, false);
        }
        // The two opening values, partidaPermanece and partidaEnriquecer, along with several
        // fields further down, are tested only against an upper bound. Here, values above 200
        // become 150 for cold and 100 for hot.
        if (partidaAberturaFrio > 200) {
            partidaAberturaFrio = 150;
            motorMapa.set(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_ABERTURA_FRIO, partidaAberturaFrio, false);
        }
        if (partidaAberturaQuente > 200) {
            partidaAberturaQuente = 100;
            motorMapa.set(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_ABERTURA_QUENTE, partidaAberturaQuente, false);
        }
        if (partidaPermanece > 30) {
            partidaPermanece = 3;
            motorMapa.set(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_PERMANECE, partidaPermanece, false);
        }
        // Dwell accepts 5..40 and falls back to the top of that range, 40. Advance accepts 60..160
        // and falls back to the bottom, 60.
        if (partidaDwell < 5 || partidaDwell > 40) {
            partidaDwell = 40;
            motorMapa.set(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_DWELL, partidaDwell, false);
        }
        if (partidaAvanco < 60 || partidaAvanco > 160) {
            partidaAvanco = 60;
            motorMapa.set(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_AVANCO, partidaAvanco, false);
        }

        int sondaObjetivoPartida = (int) motorMapa.get(MapaEnum.GAS_SONDA_OBJETIVO_PARTIDA_NARROW, false);
        int partidaBuscarObjetivoSonda = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_BUSCAR_OBJETIVO_SONDA, false);
        // The start probe target accepts 75..200, otherwise 100.
        if (sondaObjetivoPartida < 75 || sondaObjetivoPartida > 200) {
            sondaObjetivoPartida = 100;
            motorMapa.set(MapaEnum.GAS_SONDA_OBJETIVO_PARTIDA_NARROW, sondaObjetivoPartida, false);
        }
        // Two-state field encoded as 10 or 5. Only 10 is kept and any other value is stored as 5.
        // The same encoding is used by the next field and by two heater fields.
        if (partidaBuscarObjetivoSonda != 10) {
            partidaBuscarObjetivoSonda = 5;
            motorMapa.set(MapaEnum.GAS_PARTIDA_BUSCAR_OBJETIVO_SONDA, partidaBuscarObjetivoSonda, false);
        }

        int partidaManterAberturaObjetivoSonda = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_MANTER_ABERTURA_OBJETIVO_SONDA, false);
        int partidaEnriquecer = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_ENRIQUECER, false);
        int partidaEmpobrecer = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_EMPOBRECER, false);
        int partidaIntervaloAtuacao = (int) motorMapa.get(MapaEnum.GAS_PARTIDA_INTERVALO_ATUACAO, false);
        if (partidaManterAberturaObjetivoSonda != 10) {
            partidaManterAberturaObjetivoSonda = 5;
            motorMapa.set(MapaEnum.GAS_PARTIDA_MANTER_ABERTURA_OBJETIVO_SONDA, partidaManterAberturaObjetivoSonda, false);
        }
        // Enrich and lean steps above 200 both become 10. The action interval accepts 1..30,
        // otherwise 10.
        if (partidaEnriquecer > 200) {
            partidaEnriquecer = 10;
            motorMapa.set(MapaEnum.GAS_PARTIDA_ENRIQUECER, partidaEnriquecer, false);
        }
        if (partidaEmpobrecer > 200) {
            partidaEmpobrecer = 10;
            motorMapa.set(MapaEnum.GAS_PARTIDA_EMPOBRECER, partidaEmpobrecer, false);
        }
        if (partidaIntervaloAtuacao < 1 || partidaIntervaloAtuacao > 30) {
            partidaIntervaloAtuacao = 10;
            motorMapa.set(MapaEnum.GAS_PARTIDA_INTERVALO_ATUACAO, partidaIntervaloAtuacao, false);
        }

        int aquecimentoAberturaFrio = (int) motorMapa.get(MapaEnum.GAS_AQUECIMENTO_MOTOR_ABERTURA_FRIO, false);
        int aquecimentoAberturaQuente = (int) motorMapa.get(MapaEnum.GAS_AQUECIMENTO_MOTOR_ABERTURA_QUENTE, false);
        int aquecimentoAquecer = (int) motorMapa.get(MapaEnum.GAS_AQUECIMENTO_MOTOR_AQUECER, false);
        int aquecimentoManter = (int) motorMapa.get(MapaEnum.GAS_AQUECIMENTO_MOTOR_MANTER, false);
        // The warm-up openings above 200 become 2. The heat and hold values accept at most 10,
        // with defaults of 7 and 5.
        if (aquecimentoAberturaFrio > 200) {
            aquecimentoAberturaFrio = 2;
            motorMapa.set(MapaEnum.GAS_AQUECIMENTO_MOTOR_ABERTURA_FRIO, aquecimentoAberturaFrio, false);
        }
        if (aquecimentoAberturaQuente > 200) {
            aquecimentoAberturaQuente = 2;
            motorMapa.set(MapaEnum.GAS_AQUECIMENTO_MOTOR_ABERTURA_QUENTE, aquecimentoAberturaQuente, false);
        }
        if (aquecimentoAquecer > 10) {
            aquecimentoAquecer = 7;
            motorMapa.set(MapaEnum.GAS_AQUECIMENTO_MOTOR_AQUECER, aquecimentoAquecer, false);
        }
        if (aquecimentoManter > 10) {
            aquecimentoManter = 5;
            motorMapa.set(MapaEnum.GAS_AQUECIMENTO_MOTOR_MANTER, aquecimentoManter, false);
        }

        int heaterAguardarPartida = (int) motorMapa.get(MapaEnum.GAS_HEATER_WIDE_AGUARDA_LIG_DESLIG, false);
        int heaterAguardarTemp = (int) motorMapa.get(MapaEnum.GAS_HEATER_WIDE_AGUARDA_TEMPO, false);
        int heaterAguardarEgt = (int) motorMapa.get(MapaEnum.GAS_HEATER_WIDE_BLOQUEIO_EGT_350, false);
        // Uses the 10-or-5 encoding. The waiting time between the two encoded flags accepts 5..60,
        // otherwise 15.
        if (heaterAguardarPartida != 10) {
            heaterAguardarPartida = 5;
            motorMapa.set(MapaEnum.GAS_HEATER_WIDE_AGUARDA_LIG_DESLIG, heaterAguardarPartida, false);
        }
        if (heaterAguardarTemp < 5 || heaterAguardarTemp > 60) {
            heaterAguardarTemp = 15;
            motorMapa.set(MapaEnum.GAS_HEATER_WIDE_AGUARDA_TEMPO, heaterAguardarTemp, false);
        }
        if (heaterAguardarEgt != 10) {
            heaterAguardarEgt = 5;
            motorMapa.set(MapaEnum.GAS_HEATER_WIDE_BLOQUEIO_EGT_350, heaterAguardarEgt, false);
        }
        // Com o heater aguardando a partida, a busca do objetivo da sonda na partida fica desligada
        if (heaterAguardarPartida == 10) {
            // Runs after heaterAguardarPartida has been normalized, so only a stored 10 triggers
            // it. It overrides what the earlier partida check accepted: heater 10 with busca 10
            // leaves busca at 5.
            partidaBuscarObjetivoSonda = 5;
            motorMapa.set(MapaEnum.GAS_PARTIDA_BUSCAR_OBJETIVO_SONDA, partidaBuscarObjetivoSonda, false);
        }

        int lentaDwell = (int) motorMapa.get(MapaEnum.GAS_OPERACAO_MOTOR_LENTA_DWELL, false);
        int lentaAvanco = (int) motorMapa.get(MapaEnum.GAS_OPERACAO_MOTOR_LENTA_AVANCO, false);
        int operacaoDwell = (int) motorMapa.get(MapaEnum.GAS_OPERACAO_MOTOR_OPERACAO_DWELL, false);
        int operacaoAvanco = (int) motorMapa.get(MapaEnum.GAS_OPERACAO_MOTOR_OPERACAO_AVANCO, false);
        // Both dwell values accept 5..20, with defaults of 18 at idle and 6 in operation. Both
        // advance values accept 60..220, with defaults of 100 and 120.
        if (lentaDwell < 5 || lentaDwell > 20) {
            lentaDwell = 18;
            motorMapa.set(MapaEnum.GAS_OPERACAO_MOTOR_LENTA_DWELL, lentaDwell, false);
        }
        if (lentaAvanco < 60 || lentaAvanco > 220) {
            lentaAvanco = 100;
            motorMapa.set(MapaEnum.GAS_OPERACAO_MOTOR_LENTA_AVANCO, lentaAvanco, false);
        }
        if (operacaoDwell < 5 || operacaoDwell > 20) {
            operacaoDwell = 6;
            motorMapa.set(MapaEnum.GAS_OPERACAO_MOTOR_OPERACAO_DWELL, operacaoDwell, false);
        }
        if (operacaoAvanco < 60 || operacaoAvanco > 220) {
            operacaoAvanco = 120;
            motorMapa.set(MapaEnum.GAS_OPERACAO_MOTOR_OPERACAO_AVANCO, operacaoAvanco, false);
        }

        // Preenche uma unica vez os mapas aspirados (MAP0) com o primeiro valor do MAP1
        int checkMapasAspiradosOk = (int) motorMapa.get(MapaEnum.GAS_CHECK_MAPAS_ASPIRADOS_OK, false);
        // Runs only while the marker differs from 123, and sets it afterwards so later calls skip
        // the copy and keep edits made to MAP0. Each of the seven MAP0 entries receives MAP1
        // element 0. For example, MAP1[0] = 110 fills MAP0 with 110. Because this precedes the
        // range loop, a copied value that is out of range is then reset there.
        if (checkMapasAspiradosOk != 123) {
            for (int x = 0; x < GAS_MAPA_OBJ_SONDA_MAP0_LEN; x++) {
                int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP1_NARROW, 0, false);
                motorMapa.set(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP0_NARROW, valor, x, false);
            }
            for (int x = 0; x < GAS_MAPA_CORR_IGN_MAP0_LEN; x++) {
                int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_CORR_IGN_MAP1, 0, false);
                motorMapa.set(MapaEnum.GAS_MAPA_CORR_IGN_MAP0, valor, x, false);
            }
            checkMapasAspiradosOk = 123;
            motorMapa.set(MapaEnum.GAS_CHECK_MAPAS_ASPIRADOS_OK, checkMapasAspiradosOk, false);
        }
        int sondaModoMapaUnico = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_MAPA_UNICO, false);
        // Accepts 0 or 20. Anything else, including 10 itself, is written as 10.
        if (sondaModoMapaUnico != 0 && sondaModoMapaUnico != 20) {
            sondaModoMapaUnico = 10;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_MAPA_UNICO, sondaModoMapaUnico, false);
        }
        // Corr./ignicao x rpm
        int corrIgnRpmLigDeslig = (int) motorMapa.get(MapaEnum.GAS_CONFIG_CORR_IGN_RPM_LIG_DESLIG, false);
        if (corrIgnRpmLigDeslig != 1) {
            corrIgnRpmLigDeslig = 0;
            motorMapa.set(MapaEnum.GAS_CONFIG_CORR_IGN_RPM_LIG_DESLIG, corrIgnRpmLigDeslig, false);
        }
        // Entries must lie in 1..159. The first bad entry refills all 13 with 80, so the remaining
        // iterations read 80 and trigger nothing more.
        for (int x = 0; x < CORR_IGN_RPM_LEN; x++) {
            int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_CORR_IGN_RPM, x, false);
            if (valor == 0 || valor > 159) {
                resetCorrIgnRpm(motorMapa);
            }
        }
        // Corr./ignicao x mapa
        int corrIgnMapLigDeslig = (int) motorMapa.get(MapaEnum.GAS_CONFIG_CORR_IGN_MAP_LIG_DESLIG, false);
        if (corrIgnMapLigDeslig != 1) {
            corrIgnMapLigDeslig = 0;
            motorMapa.set(MapaEnum.GAS_CONFIG_CORR_IGN_MAP_LIG_DESLIG, corrIgnMapLigDeslig, false);
        }
        // One index walks all six tables at once, and each table is reset independently of the
        // others. A bad MAP1 ignition entry refills only MAP1, leaving MAP0 and MAP2 untouched.
        for (int x = 0; x < CORR_MAP_LEN; x++) {
            if (x < GAS_MAPA_CORR_IGN_MAP0_LEN) {
                int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_CORR_IGN_MAP0, x, false);
                // Ignition tables accept 1..159 and reset to 80.
                if (valor == 0 || valor > 159) {
                    resetCorrIgnMap0(motorMapa);
                }
            }
            if (x < GAS_MAPA_CORR_IGN_MAP1_LEN) {
                int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_CORR_IGN_MAP1, x, false);
                if (valor == 0 || valor > 159) {
                    resetCorrIgnMap1(motorMapa);
                }
            }
            if (x < GAS_MAPA_CORR_IGN_MAP2_LEN) {
                int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_CORR_IGN_MAP2, x, false);
                if (valor == 0 || valor > 159) {
                    resetCorrIgnMap2(motorMapa);
                }
            }
            if (x < GAS_MAPA_OBJ_SONDA_MAP0_LEN) {
                int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP0_NARROW, x, false);
                // Probe target tables accept a wider 1..240 and reset to 100.
                if (valor == 0 || valor > 240) {
                    resetObjSondaMap0(motorMapa);
                }
            }
            if (x < GAS_MAPA_OBJ_SONDA_MAP1_LEN) {
                int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP1_NARROW, x, false);
                if (valor == 0 || valor > 240) {
                    resetObjSondaMap1(motorMapa);
                }
            }
            if (x < GAS_MAPA_OBJ_SONDA_MAP2_LEN) {
                int valor = (int) motorMapa.get(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP2_NARROW, x, false);
                if (valor == 0 || valor > 240) {
                    resetObjSondaMap2(motorMapa);
                }
            }
        }
        // Corr./sonda x temp. motor
        // Corr./ignicao x temp. motor
        // Corr./ignicao x temp. ar
        for (int x = 0; x < CORR_TEMP_MOTOR_LEN; x++) {
            int valor = (int) motorMapa.get(MapaEnum.GAS_CORR_SONDA_TEMP_MOTOR_NARROW, x, false);
            if (valor == 0 || valor > 199) {
                resetCorrSondaTempMotor(motorMapa);
            }
            valor = (int) motorMapa.get(MapaEnum.GAS_CORR_IGN_TEMP_MOTOR, x, false);
            if (valor == 0 || valor > 159) {
                resetCorrIgnTempMotor(motorMapa);
            }
            valor = (int) motorMapa.get(MapaEnum.GAS_CORR_IGN_TEMP_AR, x, false);
            if (valor == 0 || valor > 159) {
                resetCorrIgnTempAr(motorMapa);
            }
        }
        int sondaModoNewOld = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_NEW_OLD, false);
        // Both probe mode selectors follow the 1-else-0 rule.
        if (sondaModoNewOld != 1) {
            sondaModoNewOld = 0;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_NEW_OLD, sondaModoNewOld, false);
        }
        int sondaWideNarrow = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW, false);
        if (sondaWideNarrow != 1) {
            sondaWideNarrow = 0;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW, sondaWideNarrow, false);
        }
        int sondaIntervalo = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_INTERVALO, false);
        int sondaObjetivoQuenteNarrow = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_OBJETIVO_QUENTE_NARROW, false);
        int sondaTolerancia = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_TOLERANCIA, false);
        int sondaObjetivoQuenteWide = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_OBJETIVO_QUENTE_WIDE, false);
        int sondaStepIncrementa = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_STEP_INCREMENTA, false);
        int sondaStepDecrementa = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_STEP_DECREMENTA, false);
        int sondaAberturaMin = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MIN, false);
        int sondaAberturaMax = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MAX, false);
        int sondaAberturaFixa = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_FIXA, false);
        int sondaBorbStandByMotorParado = (int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_BORB_STAND_BY_MOTOR_PARADO, false);
        // Each probe control value is clamped on its own first. For example, interval 1..50
        // (default 5), narrow target 40..220 (120), tolerance 1..40 (20), wide target 75..240
        // (95), and steps 1..10 (2 up, 1 down).
        if (sondaIntervalo < 1 || sondaIntervalo > 50) {
            sondaIntervalo = 5;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_INTERVALO, sondaIntervalo, false);
        }
        if (sondaObjetivoQuenteNarrow < 40 || sondaObjetivoQuenteNarrow > 220) {
            sondaObjetivoQuenteNarrow = 120;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_OBJETIVO_QUENTE_NARROW, sondaObjetivoQuenteNarrow, false);
        }
        if (sondaTolerancia < 1 || sondaTolerancia > 40) {
            sondaTolerancia = 20;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_TOLERANCIA, sondaTolerancia, false);
        }
        if (sondaObjetivoQuenteWide < 75 || sondaObjetivoQuenteWide > 240) {
            sondaObjetivoQuenteWide = 95;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS2_SONDA_OBJETIVO_QUENTE_WIDE, sondaObjetivoQuenteWide, false);
        }
        if (sondaStepIncrementa < 1 || sondaStepIncrementa > 10) {
            sondaStepIncrementa = 2;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_STEP_INCREMENTA, sondaStepIncrementa, false);
        }
        if (sondaStepDecrementa < 1 || sondaStepDecrementa > 10) {
            sondaStepDecrementa = 1;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_STEP_DECREMENTA, sondaStepDecrementa, false);
        }
        // Openings above 200 are replaced, with defaults of 20 for min, 160 for max and 80 for
        // fixed.
        if (sondaAberturaMin > 200) {
            sondaAberturaMin = 20;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MIN, sondaAberturaMin, false);
        }
        if (sondaAberturaMax > 200) {
            sondaAberturaMax = 160;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MAX, sondaAberturaMax, false);
        }
        if (sondaAberturaFixa > 200) {
            sondaAberturaFixa = 80;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_FIXA, sondaAberturaFixa, false);
        }
        // Accepts up to 2, and anything larger becomes 1.
        if (sondaBorbStandByMotorParado > 2) {
            sondaBorbStandByMotorParado = 1;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_BORB_STAND_BY_MOTOR_PARADO, sondaBorbStandByMotorParado, false);
        }
        // Placed after both openings are clamped. For example, min 180 with max 250 first gives
        // max 160 and then max 180.
        if (sondaAberturaMax < sondaAberturaMin) {
            sondaAberturaMax = sondaAberturaMin;
            motorMapa.set(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MAX, sondaAberturaMax, false);
        }

        int limitador_egt_max_lig_deslig = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX_LIG_DESLIG, false);
        int limitador_egt_max = (int) motorMapa.get(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX, false);
        // The EGT limiter flag is 1-else-0. The limit accepts 30..100, otherwise 70.
        if (limitador_egt_max_lig_deslig != 1) {
            limitador_egt_max_lig_deslig = 0;
            motorMapa.set(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX_LIG_DESLIG, limitador_egt_max_lig_deslig, false);
        }
        if (limitador_egt_max < 30 || limitador_egt_max > 100) {
            limitador_egt_max = 70;
            motorMapa.set(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX, limitador_egt_max, false);
        }

        int enriquecimentoRpmLigDeslig = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_LIG_DESLIG, false);
        int enriquecimentoRpmTolerancia = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TOLERANCIA, false);
        int enriquecimentoRpmTempoEstavel = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TEMPO_ESTAVEL, false);
        int enriquecimentoRpmAbertura = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_ABERTURA, false);
        int enriquecimentoRpmVelocidadeMin = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_VELOCIDADE_MIN, false);
        // One failing field resets all five rpm-drop settings together and switches the feature
        // off, so the other four are discarded too. The locals are not refreshed, so later checks
        // still test the old values and may call the helper again, writing the same defaults. The
        // flag check tests only above 1.
        if (enriquecimentoRpmLigDeslig > 1) {
            resetEnriquecimentoQuedaRpm(motorMapa);
        }
        if (enriquecimentoRpmTolerancia < 10 || enriquecimentoRpmTolerancia > 120) {
            resetEnriquecimentoQuedaRpm(motorMapa);
        }
        if (enriquecimentoRpmTempoEstavel < 1 || enriquecimentoRpmTempoEstavel > 50) {
            resetEnriquecimentoQuedaRpm(motorMapa);
        }
        if (enriquecimentoRpmAbertura < 1 || enriquecimentoRpmAbertura > 100) {
            resetEnriquecimentoQuedaRpm(motorMapa);
        }
        if (enriquecimentoRpmVelocidadeMin < 1 || enriquecimentoRpmVelocidadeMin > 50) {
            resetEnriquecimentoQuedaRpm(motorMapa);
        }
        int entrada1 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_1, false);
        int entrada1_x0 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_1_X0, false);
        int entrada1_x1 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_1_X1, false);
        int entrada1_y0 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_1_Y0, false);
        int entrada1_y1 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_1_Y1, false);
        // An ordinal at or beyond E_MAX_ENTRADAS is stored as E_NAO_CONFIGURADA.
        if (entrada1 >= EntradasEnum.E_MAX_ENTRADAS.ordinal()) {
            entrada1 = EntradasEnum.E_NAO_CONFIGURADA.ordinal();
            motorMapa.set(MapaEnum.GAS_ENTRADA_1, entrada1, false);
        }
        // The x calibration pair needs both values at most 250 and different from each other.
        // Their order is not tested, so x0 may exceed x1. Otherwise the pair becomes 50 and 200.
        if (entrada1_x0 > 250 || entrada1_x1 > 250 || entrada1_x0 == entrada1_x1) {
            entrada1_x0 = 50;
            entrada1_x1 = 200;
            motorMapa.set(MapaEnum.GAS_ENTRADA_1_X0, entrada1_x0, false);
            motorMapa.set(MapaEnum.GAS_ENTRADA_1_X1, entrada1_x1, false);
        }
        // The y limits depend on the input type, which is tested after entrada1 was repaired.
        // E_MAP allows 0..70 and resets to 0 and 35, while others allow up to 130 and reset to 0
        // and 100. In both cases y0 must be below y1; for example, E_MAP with y0 10 and y1 80
        // becomes 0 and 35.
        if (entrada1 == EntradasEnum.E_MAP.ordinal()) {
            if (entrada1_y0 > 70 || entrada1_y1 > 70 || entrada1_y0 >= entrada1_y1) {
                entrada1_y0 = 0;
                entrada1_y1 = 35;
                motorMapa.set(MapaEnum.GAS_ENTRADA_1_Y0, entrada1_y0, false);
                motorMapa.set(MapaEnum.GAS_ENTRADA_1_Y1, entrada1_y1, false);
            }
        } else {
            if (entrada1_y0 > 130 || entrada1_y1 > 130 || entrada1_y0 >= entrada1_y1) {
                entrada1_y0 = 0;
                entrada1_y1 = 100;
                motorMapa.set(MapaEnum.GAS_ENTRADA_1_Y0, entrada1_y0, false);
                motorMapa.set(MapaEnum.GAS_ENTRADA_1_Y1, entrada1_y1, false);
            }
        }

        int entrada2 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_2, false);
        int entrada2_x0 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_2_X0, false);
        int entrada2_x1 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_2_X1, false);
        int entrada2_y0 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_2_Y0, false);
        int entrada2_y1 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_2_Y1, false);
        if (entrada2 >= EntradasEnum.E_MAX_ENTRADAS.ordinal()) {
            entrada2 = EntradasEnum.E_NAO_CONFIGURADA.ordinal();
            motorMapa.set(MapaEnum.GAS_ENTRADA_2, entrada2, false);
        }
        // A configured second input equal to the first is cleared. Two unconfigured inputs never
        // conflict.
        if (entrada2 != EntradasEnum.E_NAO_CONFIGURADA.ordinal()) {
            if (entrada2 == entrada1) {
                entrada2 = EntradasEnum.E_NAO_CONFIGURADA.ordinal();
                motorMapa.set(MapaEnum.GAS_ENTRADA_2, entrada2, false);
            }
        }
        // The calibration pairs of inputs 2 and 3 follow the same x and y rules as input 1, with
        // the y range chosen by their own repaired type.
        if (entrada2_x0 > 250 || entrada2_x1 > 250 || entrada2_x0 == entrada2_x1) {
            entrada2_x0 = 50;
            entrada2_x1 = 200;
            motorMapa.set(MapaEnum.GAS_ENTRADA_2_X0, entrada2_x0, false);
            motorMapa.set(MapaEnum.GAS_ENTRADA_2_X1, entrada2_x1, false);
        }
        if (entrada2 == EntradasEnum.E_MAP.ordinal()) {
            if (entrada2_y0 > 70 || entrada2_y1 > 70 || entrada2_y0 >= entrada2_y1) {
                entrada2_y0 = 0;
                entrada2_y1 = 35;
                motorMapa.set(MapaEnum.GAS_ENTRADA_2_Y0, entrada2_y0, false);
                motorMapa.set(MapaEnum.GAS_ENTRADA_2_Y1, entrada2_y1, false);
            }
        } else {
            if (entrada2_y0 > 130 || entrada2_y1 > 130 || entrada2_y0 >= entrada2_y1) {
                entrada2_y0 = 0;
                entrada2_y1 = 100;
                motorMapa.set(MapaEnum.GAS_ENTRADA_2_Y0, entrada2_y0, false);
                motorMapa.set(MapaEnum.GAS_ENTRADA_2_Y1, entrada2_y1, false);
            }
        }

        int entrada3 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_3, false);
        int entrada3_x0 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_3_X0, false);
        int entrada3_x1 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_3_X1, false);
        int entrada3_y0 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_3_Y0, false);
        int entrada3_y1 = (int) motorMapa.get(MapaEnum.GAS_ENTRADA_3_Y1, false);
        if (entrada3 >= EntradasEnum.E_MAX_ENTRADAS.ordinal()) {
            entrada3 = EntradasEnum.E_NAO_CONFIGURADA.ordinal();
            motorMapa.set(MapaEnum.GAS_ENTRADA_3, entrada3, false);
        }
        // Compared against both earlier inputs after their own repairs. A cleared entrada2 no
        // longer blocks entrada3.
        if (entrada3 != EntradasEnum.E_NAO_CONFIGURADA.ordinal()) {
            if (entrada3 == entrada1 || entrada3 == entrada2) {
                entrada3 = EntradasEnum.E_NAO_CONFIGURADA.ordinal();
                motorMapa.set(MapaEnum.GAS_ENTRADA_3, entrada3, false);
            }
        }
        if (entrada3_x0 > 250 || entrada3_x1 > 250 || entrada3_x0 == entrada3_x1) {
            entrada3_x0 = 50;
            entrada3_x1 = 200;
            motorMapa.set(MapaEnum.GAS_ENTRADA_3_X0, entrada3_x0, false);
            motorMapa.set(MapaEnum.GAS_ENTRADA_3_X1, entrada3_x1, false);
        }
        if (entrada3 == EntradasEnum.E_MAP.ordinal()) {
            if (entrada3_y0 > 70 || entrada3_y1 > 70 || entrada3_y0 >= entrada3_y1) {
                entrada3_y0 = 0;
                entrada3_y1 = 35;
                motorMapa.set(MapaEnum.GAS_ENTRADA_3_Y0, entrada3_y0, false);
                motorMapa.set(MapaEnum.GAS_ENTRADA_3_Y1, entrada3_y1, false);
            }
        } else {
            if (entrada3_y0 > 130 || entrada3_y1 > 130 || entrada3_y0 >= entrada3_y1) {
                entrada3_y0 = 0;
                entrada3_y1 = 100;
                motorMapa.set(MapaEnum.GAS_ENTRADA_3_Y0, entrada3_y0, false);
                motorMapa.set(MapaEnum.GAS_ENTRADA_3_Y1, entrada3_y1, false);
            }
        }

        int calibBorbInvertida = (int) motorMapa.get(MapaEnum.GAS_CALIB_CALIB_INVERTIDA, false);
        int calibRealizada = (int) motorMapa.get(MapaEnum.GAS_CALIB_CALIB_REALIZADA, false);
        int calibPonto = (int) motorMapa.get(MapaEnum.GAS_CALIB_CALIB_PONTO, false);
        // Both calibration flags are 1-else-0. The calibration point above 160 becomes 80.
        if (calibBorbInvertida != 1) {
            calibBorbInvertida = 0;
            motorMapa.set(MapaEnum.GAS_CALIB_CALIB_INVERTIDA, calibBorbInvertida, false);
        }
        if (calibRealizada != 1) {
            calibRealizada = 0;
            motorMapa.set(MapaEnum.GAS_CALIB_CALIB_REALIZADA, calibRealizada, false);
        }
        if (calibPonto > 160) {
            calibPonto = 80;
            motorMapa.set(MapaEnum.GAS_CALIB_CALIB_PONTO, calibPonto, false);
        }

        int sensorOleo = (int) motorMapa.get(MapaEnum.GAS_SENSORES_SENSOR_OLEO, false);
        // Two sensor types are kept, and every other ordinal is stored as SENSOR_17BAR_05_45.
        if (sensorOleo != SensorFluidoEnum.SENSOR_11BAR_12_40.ordinal()
                && sensorOleo != SensorFluidoEnum.SENSOR_12BAR_10_40.ordinal()) {
            sensorOleo = SensorFluidoEnum.SENSOR_17BAR_05_45.ordinal();
            motorMapa.set(MapaEnum.GAS_SENSORES_SENSOR_OLEO, sensorOleo, false);
        }

        int etpsBorboleta = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_BORBOLETA, false);
        // Must run before any table lookup below. Values above 6 become 1, so the index stays
        // within the seven-entry arrays.
        if (etpsBorboleta > 6) {
            etpsBorboleta = 1;
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_BORBOLETA, etpsBorboleta, false);
        }
        int etpsProporcional = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PROPORCIONAL, false);
        int etpsIntegrativo = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_INTEGRATIVO, false);
        int etpsDerivativo = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DERIVATIVO, false);
        int etpsDeadband = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DEADBAND, false);
        int etpsMolaFechar = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR, false);
        int etpsMolaAbrir = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR, false);
        int etpsMaxForcaAbrir = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR, false);
        int etpsMaxForcaFechar = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR, false);
        int etpsPassos = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PASSOS, false);
        int etps_tempo_pid = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_TEMPO_PID, false);
        int etps_max_integrativo = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO, false);
        int etps_min_integrativo = (int) motorMapa.get(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO, false);
        // Out-of-bound gains are replaced with the entry for the current throttle type. For
        // example, type 4 with proporcional 250 gives 60, and integrativo 160 gives 20.
        if (etpsProporcional > 200) {
            etpsProporcional = tabela_proporcional_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PROPORCIONAL, etpsProporcional, false);
        }
        if (etpsIntegrativo > 150) {
            etpsIntegrativo = tabela_integrativo_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_INTEGRATIVO, etpsIntegrativo, false);
        }
        if (etpsDerivativo > 200) {
            etpsDerivativo = tabela_derivativo_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DERIVATIVO, etpsDerivativo, false);
        }
        // The PID period accepts 1..200, otherwise 10. It does not use a table.
        if (etps_tempo_pid < 1 || etps_tempo_pid > 200) {
            etps_tempo_pid = 10;
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_TEMPO_PID, etps_tempo_pid, false);
        }
        // A deadband above 10 takes the tolerance table entry, which is 2 for every type.
        if (etpsDeadband > 10) {
            etpsDeadband = tabela_tolerancia_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DEADBAND, etpsDeadband, false);
        }
        // The upper and lower integrative limits each accept 1..100 and both default to 65. They
        // are not compared with each other.
        if (etps_max_integrativo < 1 || etps_max_integrativo > 100) {
            etps_max_integrativo = 65;
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO, etps_max_integrativo, false);
        }
        if (etps_min_integrativo < 1 || etps_min_integrativo > 100) {
            etps_min_integrativo = 65;
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO, etps_min_integrativo, false);
        }
        // Spring values above 50 take the table entry, which is 15 for every type.
        if (etpsMolaFechar > 50) {
            etpsMolaFechar = tabela_mola_fechar_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR, etpsMolaFechar, false);
        }
        if (etpsMolaAbrir > 50) {
            etpsMolaAbrir = tabela_mola_abrir_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR, etpsMolaAbrir, false);
        }
        // The open-force fallback comes from the max_duty table and the close-force fallback from
        // the min_duty table. For example, type 0 gives 50 and 45.
        if (etpsMaxForcaAbrir < 1 || etpsMaxForcaAbrir > 100) {
            etpsMaxForcaAbrir = tabela_max_duty_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR, etpsMaxForcaAbrir, false);
        }
        if (etpsMaxForcaFechar < 1 || etpsMaxForcaFechar > 100) {
            etpsMaxForcaFechar = tabela_min_duty_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR, etpsMaxForcaFechar, false);
        }
        // Steps accept 1..10, with the fallback from the step table: 2 for types 0..2 and 1 for
        // types 3..6.
        if (etpsPassos < 1 || etpsPassos > 10) {
            etpsPassos = tabela_step_24V[etpsBorboleta];
            motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PASSOS, etpsPassos, false);
        }
    }

    /**
     * Refills all 13 rpm correction entries with 80. Unlike the other helpers it has package
     * access.
     */
    void resetCorrIgnRpm(MotorMapa motorMapa) {
        for (int i = 0; i < CORR_IGN_RPM_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_MAPA_CORR_IGN_RPM, 80, i, false);
        }
    }

    /**
     * Refills the 7-entry MAP0 ignition table with 80. It is called from the combined loop as soon
     * as one entry falls outside 1..159.
     */
    private void resetCorrIgnMap0(MotorMapa motorMapa) {
        for (int i = 0; i < GAS_MAPA_CORR_IGN_MAP0_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_MAPA_CORR_IGN_MAP0, 80, i, false);
        }
    }

    /**
     * Refills all 13 MAP1 ignition entries with 80. The one-time aspirated copy reads element 0 of
     * this table.
     */
    private void resetCorrIgnMap1(MotorMapa motorMapa) {
        for (int i = 0; i < GAS_MAPA_CORR_IGN_MAP1_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_MAPA_CORR_IGN_MAP1, 80, i, false);
        }
    }

    /**
     * Refills the 5-entry MAP2 ignition table with 80.
     */
    private void resetCorrIgnMap2(MotorMapa motorMapa) {
        for (int i = 0; i < GAS_MAPA_CORR_IGN_MAP2_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_MAPA_CORR_IGN_MAP2, 80, i, false);
        }
    }

    /**
     * Refills the 7-entry MAP0 probe target table with 100. This also covers the case where the
     * aspirated copy brought in an out-of-range MAP1 value.
     */
    private void resetObjSondaMap0(MotorMapa motorMapa) {
        for (int i = 0; i < GAS_MAPA_OBJ_SONDA_MAP0_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP0_NARROW, 100, i, false);
        }
    }

    /**
     * Refills all 13 MAP1 probe target entries with 100.
     */
    private void resetObjSondaMap1(MotorMapa motorMapa) {
        for (int i = 0; i < GAS_MAPA_OBJ_SONDA_MAP1_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP1_NARROW, 100, i, false);
        }
    }

    /**
     * Refills the 5-entry MAP2 probe target table with 100.
     */
    private void resetObjSondaMap2(MotorMapa motorMapa) {
        for (int i = 0; i < GAS_MAPA_OBJ_SONDA_MAP2_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP2_NARROW, 100, i, false);
        }
    }

    /**
     * Refills the six probe-by-engine-temperature entries with 100. The rest of the shared loop
     * then reads 100, which is in range.
     */
    private void resetCorrSondaTempMotor(MotorMapa motorMapa) {
        for (int i = 0; i < CORR_TEMP_MOTOR_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_CORR_SONDA_TEMP_MOTOR_NARROW, 100, i, false);
        }
    }

    /**
     * Refills the six ignition-by-engine-temperature entries with 80.
     */
    private void resetCorrIgnTempMotor(MotorMapa motorMapa) {
        for (int i = 0; i < CORR_TEMP_MOTOR_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_CORR_IGN_TEMP_MOTOR, 80, i, false);
        }
    }

    /**
     * Refills the six ignition-by-air-temperature entries with 80, bounded by the
     * engine-temperature length constant.
     */
    private void resetCorrIgnTempAr(MotorMapa motorMapa) {
        for (int i = 0; i < CORR_TEMP_MOTOR_LEN; i++) {
            motorMapa.set(MapaEnum.GAS_CORR_IGN_TEMP_AR, 80, i, false);
        }
    }

    private void resetEnriquecimentoQuedaRpm(MotorMapa motorMapa) {
        int enr_rpm_drop_onoff = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_LIG_DESLIG, false);
        int enr_rpm_drop_tol = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TOLERANCIA, false);
        int enr_rpm_drop_time = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TEMPO_ESTAVEL, false);
        int enr_rpm_drop_ramp = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_ABERTURA, false);
        int enr_rpm_drop_speed = (int) motorMapa.get(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_VELOCIDADE_MIN, false);

        // The defaults are off, tolerance 60, stable time 10, opening 10 and minimum speed 10. All
        // five are written on every call, whichever field failed.
        enr_rpm_drop_onoff = 0;
        enr_rpm_drop_tol = 60;
        enr_rpm_drop_time = 10;
        enr_rpm_drop_ramp = 10;
        enr_rpm_drop_speed = 10;

        motorMapa.set(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_LIG_DESLIG, enr_rpm_drop_onoff, false);
        motorMapa.set(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TOLERANCIA, enr_rpm_drop_tol, false);
        motorMapa.set(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TEMPO_ESTAVEL, enr_rpm_drop_time, false);
        motorMapa.set(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_ABERTURA, enr_rpm_drop_ramp, false);
        motorMapa.set(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_VELOCIDADE_MIN, enr_rpm_drop_speed, false);

    }
}
