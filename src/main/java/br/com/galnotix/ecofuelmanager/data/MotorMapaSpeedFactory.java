/*
 * Builds the fixed 256-byte parameter layout for the EcoFuel Speed ECU and hands out two MotorMapa
 * objects that share it. Class initialization calls criarInstancia twice: the first call creates a
 * throwaway factory whose converter fields are attached to items as criarBloco adds them in byte
 * order, then keeps the resulting description map in a static field; the second call reuses that
 * map instead of rebuilding the layout. criarBloco rejects any layout that does not add up to 256
 * bytes. getInstance and getBasedMapa only return the two prebuilt objects.
 */
package br.com.galnotix.ecofuelmanager.data;

import br.com.galnotix.ecofuelmanager.data.checkvaloresoperacionais.ValoresOperacionaisSpeed;
import br.com.galnotix.ecofuelmanager.data.converter.Bar5Converter;
import br.com.galnotix.ecofuelmanager.data.converter.BarConverter;
import br.com.galnotix.ecofuelmanager.data.converter.BarZeroConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Boolean5_10Converter;
import br.com.galnotix.ecofuelmanager.data.converter.BooleanConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Converter;
import br.com.galnotix.ecofuelmanager.data.converter.DwellConverter;
import br.com.galnotix.ecofuelmanager.data.converter.EgtConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Etps05Converter;
import br.com.galnotix.ecofuelmanager.data.converter.GrausApmsConverter;
import br.com.galnotix.ecofuelmanager.data.converter.GrausApmsTractionConverter;
import br.com.galnotix.ecofuelmanager.data.converter.GrausCelsiusConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Ms2Converter;
import br.com.galnotix.ecofuelmanager.data.converter.OperacaoAbaixoConverter;
import br.com.galnotix.ecofuelmanager.data.converter.OperacaoAcimaConverter;
import br.com.galnotix.ecofuelmanager.data.converter.QtdTrocasGearConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Rpm100Converter;
import br.com.galnotix.ecofuelmanager.data.converter.Rpm50Converter;
import br.com.galnotix.ecofuelmanager.data.converter.SensibilidadeGearConverter;
import br.com.galnotix.ecofuelmanager.data.converter.SondaNarrowConverter;
import br.com.galnotix.ecofuelmanager.data.converter.SondaWideConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Tempo010Converter;
import br.com.galnotix.ecofuelmanager.data.converter.VelocidadeRoda_5Converter;
import br.com.galnotix.ecofuelmanager.data.converter.VelocidadeTractionConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Volts002Converter;
import br.com.galnotix.ecofuelmanager.data.converter.VoltsConverter;

import java.util.HashMap;

public class MotorMapaSpeedFactory
{
    /**
     * Holds the item descriptions produced by the first layout build and acts as the "already
     * built" marker in criarInstancia. It has no initializer and is declared above mapa, so it is
     * still null when mapa is initialized; moved below basedMapa with an initializer, it would
     * overwrite the map stored by the first build.
     */
    private static HashMap<MapaEnum, DescricaoItemMapa> descricoesMapa;

    /**
     * Only criarInstancia creates an instance, because the converters criarBloco attaches are
     * instance fields.
     */
    private MotorMapaSpeedFactory()
    {
    }

    /**
     * Static initializers run in textual order, so this object takes the building branch of
     * criarInstancia and basedMapa, built next, takes the reuse branch.
     */
    private static final MotorMapa mapa = criarInstancia();
    private static final MotorMapa basedMapa = criarInstancia();


    // CONVERSORES
    private Converter grausApmsConverterInstance = new GrausApmsConverter(true);
    /**
     * Built with false, unlike the instance above; only this variant is attached to an item, the
     * ignition calibration byte in criarBloco.
     */
    private Converter grausApmsCorrecaoConverterInstance = new GrausApmsConverter(false);
    private Converter grausApmsTractionConverter = new GrausApmsTractionConverter();
    private Converter barConverterInstance = new BarConverter();
    private Converter barZeroConverterInstance = new BarZeroConverter();
    private Converter bar5ConverterInstance = new Bar5Converter();
    private Converter grausCelsiusConverterInstance = new GrausCelsiusConverter();
    private Converter rpm100ConverterInstance = new Rpm100Converter();
    private Converter rpm50ConverterInstance = new Rpm50Converter();
    private Converter booleanConverterInstance = new BooleanConverter();
    private Converter boolean5_10Converter = new Boolean5_10Converter();
    private Converter ms2Converter = new Ms2Converter();
    private Converter tempo010ConverterInstance = new Tempo010Converter();
    private Converter sensibilidadeGearConverter = new SensibilidadeGearConverter();
    private Converter qtdTrocasGearConverter = new QtdTrocasGearConverter();
    private Converter etps05ConverterInstance = new Etps05Converter();
    private Converter velocidadeRoda_5ConverterInstance = new VelocidadeRoda_5Converter();
    private Converter velocidadeTractionConverter = new VelocidadeTractionConverter();
    private Converter dwellConverter = new DwellConverter();
    private Converter sondaNarrowConverter = new SondaNarrowConverter();
    private Converter egtConverter = new EgtConverter();
    private Converter voltsConverter = new VoltsConverter();
    private Converter volts002Converter = new Volts002Converter();
    private Converter sondaWideConverter = new SondaWideConverter();

    private Converter operacaoAcimaConverter = new OperacaoAcimaConverter();
    private Converter operacaoAbaixoConverter = new OperacaoAbaixoConverter();


    /**
     * Returns a new MotorMapa named and typed for EcoFuel Speed; the first call also defines the
     * layout and the operational value check, and later calls only copy in the stored
     * descriptions.
     */
    private static MotorMapa criarInstancia()
    {
        MotorMapa motor = new MotorMapa(512);
        if (descricoesMapa == null)
        {
            MotorMapaSpeedFactory factory = new MotorMapaSpeedFactory();
            // Fills the map item by item; any size error thrown here aborts class initialization.
            factory.criarBloco(motor);
            descricoesMapa = motor.getDescricoes();
            // Set only in the building branch, so of the two static objects only mapa gets this
            // check.
            motor.setCheckValoresOperacionais(new ValoresOperacionaisSpeed());
        }
        else
        {
            // Gives the second object the same description map reference built for the first,
            // instead of running criarBloco again.
            motor.setDescricoes(descricoesMapa);
        }
        motor.setNomeMapa("EcoFuel Speed");
        motor.setModeloECU(ModeloECU.ECOFUEL_SPEED);
        return motor;
    }

    /**
     * Returns the same object on every call, so all callers see and change one shared map.
     */
    public static MotorMapa getInstance()
    {
        return mapa;
    }
    /**
     * Also a single shared object, separate from the one returned by getInstance.
     */
    public static MotorMapa getBasedMapa()
    {
        return basedMapa;
    }

    /**
     * Items carry no explicit offsets, so each item's position follows from the sizes of
     * everything added before it; inserting, removing or reordering a call shifts every later
     * item. VAZIO entries fill unused bytes so that later groups keep their positions.
     */
    private void criarBloco(MotorMapa motor)
    {
        // Reserves 14 bytes (0x0E) for the map name at the start of the block.
        motor.addMatriz8(MapaEnum.SPEED_NOME_MAPA, 0x0E);

        motor.addInt8(MapaEnum.SPEED_CONFIG_CILINDROS);
        motor.addInt8(MapaEnum.SPEED_CONFIG_LEITURA_ROTACAO);
        motor.addInt8(MapaEnum.SPEED_CONFIG_RODA_FONICA_DENTES);
        motor.addInt8(MapaEnum.SPEED_CONFIG_DENTE_SINCRONISMO);
        motor.addInt8(MapaEnum.SPEED_CONFIG_SENSOR_ROTACAO);
        motor.addInt8(MapaEnum.SPEED_CONFIG_TIPO_BOBINA);
        motor.addInt8(MapaEnum.SPEED_CONFIG_MODO_IGNICAO);
        // Both temperature thresholds share one Celsius converter instance; converters are reused
        // wherever items share a unit.
        motor.addInt8(MapaEnum.SPEED_CONFIG_TEMP_MOTOR_FRIO, grausCelsiusConverterInstance);
        motor.addInt8(MapaEnum.SPEED_CONFIG_TEMP_MOTOR_QUENTE, grausCelsiusConverterInstance);
        motor.addInt8(MapaEnum.SPEED_CONFIG_DENTES_CREMALHEIRA);
        motor.addInt8(MapaEnum.SPEED_CONFIG_LIMITE_MAPA_MAP);
        motor.addInt8(MapaEnum.SPEED_CONFIG_LIMITE_MAPA_RPM);
        motor.addInt8(MapaEnum.SPEED_CONFIG_DEADTIME_INJETORES);
        motor.addInt8(MapaEnum.SPEED_CONFIG_DENTE_FASE_CHECK);
        motor.addInt8(MapaEnum.SPEED_CONFIG_ESTADO_PINO_FASE_SYNC);
        motor.addInt8(MapaEnum.SPEED_CONFIG_AGUARDA_SYNC_FASE);
        motor.addInt8(MapaEnum.SPEED_CONFIG_CONSIDERAR_LENTA_ATE, rpm50ConverterInstance);
        motor.addInt8(MapaEnum.SPEED_CONFIG_ROTACAO_NOMINAL, rpm50ConverterInstance);
        // Padding that makes the first configuration group 34 bytes: 14 for the name, 18
        // single-byte settings and these 2.
        motor.addMatriz8(MapaEnum.VAZIO, 0x02);

        motor.addInt8(MapaEnum.VAZIO);
        motor.addInt8(MapaEnum.SPEED_PARTIDA_MOTOR_ABERTURA, etps05ConverterInstance);
        motor.addInt8(MapaEnum.SPEED_PARTIDA_MOTOR_LENTA_TEMPO_MINIMO);
        motor.addMatriz8(MapaEnum.VAZIO, 0x08);

        motor.addInt8(MapaEnum.SPEED_LENTA_MOTOR_RPM_OBJETIVO, rpm50ConverterInstance);
        motor.addInt8(MapaEnum.VAZIO);
        motor.addInt8(MapaEnum.VAZIO);
        motor.addMatriz8(MapaEnum.VAZIO, 0x08);

        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_RPM_OBJETIVO, rpm50ConverterInstance);
        // Limits above the target use the acima converter and limits below use the abaixo
        // converter, here and for the tolerance pair.
        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_ESTAVEL_ACIMA, operacaoAcimaConverter);
        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_ESTAVEL_ABAIXO, operacaoAbaixoConverter);
        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_ESTAVEL_TEMPO);
        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_TOLERANCIA_ACIMA, operacaoAcimaConverter);
        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_TOLERANCIA_ABAIXO, operacaoAbaixoConverter);
        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_TOLERANCIA_TEMPO);
        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_TOLERANCIA_TEMPO_FORA, tempo010ConverterInstance);
        motor.addInt8(MapaEnum.SPEED_OPERACAO_MOTOR_PROTECAO_LIG_DESLIG, boolean5_10Converter);
        motor.addMatriz8(MapaEnum.VAZIO, 0x02);

        motor.addInt8(MapaEnum.SPEED_RAMPA_ACELERACAO_TEMPO);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_PROPORCIONAL);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_INTEGRATIVO);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_DERIVATIVO);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_ABERTURA_MIN);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_ABERTURA_MAX);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_CARGA_BRUSCA);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_CARGA_LEVE);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_TEMPO);
        motor.addInt8(MapaEnum.SPEED_RAMPA_ACELERACAO2_DESACELERACAO_TEMPO);
        motor.addMatriz8(MapaEnum.VAZIO, 0x07);

        motor.addInt8(MapaEnum.SPEED_ALERTA_BORBOLETA_MAX_LIG_DESLIG, booleanConverterInstance);
        motor.addInt8(MapaEnum.SPEED_ALERTA_BORBOLETA_MAX);
        motor.addInt8(MapaEnum.VAZIO);
        motor.addInt8(MapaEnum.SPEED_AJUSTE_RPM_EXT_LIG_DESLIG, booleanConverterInstance);
        // Voltage points share volts002Converter, while the RPM steps reuse the abaixo/acima
        // converters of the operation limits.
        motor.addInt8(MapaEnum.SPEED_AJUSTE_RPM_EXT_CENTRO, volts002Converter);
        motor.addInt8(MapaEnum.SPEED_AJUSTE_RPM_EXT_DIMINUIR_RPM, operacaoAbaixoConverter);
        motor.addInt8(MapaEnum.SPEED_AJUSTE_RPM_EXT_DIMINUIR_VOLTS, volts002Converter);
        motor.addInt8(MapaEnum.SPEED_AJUSTE_RPM_EXT_AUMENTAR_RPM, operacaoAcimaConverter);
        motor.addInt8(MapaEnum.SPEED_AJUSTE_RPM_EXT_AUMENTAR_VOLTS, volts002Converter);
        motor.addInt8(MapaEnum.SPEED_AJUSTE_RPM_EXT_SUAVIZAR);
        motor.addInt8(MapaEnum.VAZIO);


        motor.addInt8(MapaEnum.SPEED_ENTRADAS_ENTRADA_1);
        motor.addInt8(MapaEnum.SPEED_ENTRADAS_ENTRADA_2);
        motor.addInt8(MapaEnum.SPEED_ENTRADAS_ENTRADA_3);

        // saídas digitais
        motor.addInt8(MapaEnum.SPEED_SAIDAS_SAIDA_1);
        motor.addInt8(MapaEnum.SPEED_SAIDAS_SAIDA_2);
        motor.addInt8(MapaEnum.SPEED_SAIDAS_SAIDA_3);
        motor.addInt8(MapaEnum.SPEED_SAIDAS_SAIDA_4);
        motor.addMatriz8(MapaEnum.VAZIO, 0x02);

        // Counted as two bytes in the 256-byte total, as are the other addInt16 items.
        motor.addInt16(MapaEnum.SPEED_CALIB_CALIB_MAP_INT);
        motor.addInt16(MapaEnum.SPEED_CALIB_CALIB_LAMBDA);
        motor.addInt8(MapaEnum.SPEED_CALIB_CALIB_PONTO, grausApmsCorrecaoConverterInstance);
        motor.addInt16(MapaEnum.SPEED_CALIB_PISTA_A_100);
        motor.addInt16(MapaEnum.SPEED_CALIB_PISTA_A_0);
        motor.addInt16(MapaEnum.SPEED_CALIB_PISTA_A_OFFSET);
        motor.addInt16(MapaEnum.SPEED_CALIB_PISTA_B_100);
        motor.addInt16(MapaEnum.SPEED_CALIB_PISTA_B_0);
        motor.addInt16(MapaEnum.SPEED_CALIB_PISTA_B_OFFSET);
        motor.addInt8(MapaEnum.SPEED_CALIB_PISTA_UTILIZADA);
        motor.addInt8(MapaEnum.SPEED_CALIB_CALIB_REALIZADA);
        motor.addInt8(MapaEnum.SPEED_CALIB_CALIB_INVERTIDA);
        motor.addInt8(MapaEnum.SPEED_CALIB_BORB_ERRO);
        // Gap of 20 bytes after the calibration items; the running total reaches 145 here.
        motor.addMatriz8(MapaEnum.VAZIO, 20);


        //borboleta eletrônica
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_QTDE_MODULOS);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_BORBOLETA);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PROPORCIONAL);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_INTEGRATIVO);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DERIVATIVO);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DEADBAND);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PASSOS);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_TEMPO_PID);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO);
        motor.addInt8(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO);
        motor.addInt8(MapaEnum.VAZIO);

        // Gap of 80 bytes, taking the running total from 160 to 240.
        motor.addMatriz8(MapaEnum.VAZIO, 80);

        motor.addInt8(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG, booleanConverterInstance);
        motor.addInt8(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MIN, voltsConverter);
        motor.addInt8(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MAX, voltsConverter);

        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_MODO_NEW_OLD);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_PROPORCIONAL);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_INTEGRATIVO);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_DERIVATIVO);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MIN);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MAX);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_TEMPO);
        // Only the over/under derivative and proportional items get tempo010ConverterInstance; the
        // integrative ones stay raw.
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_DERIVATIVO, tempo010ConverterInstance);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_INTEGRATIVO);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_DERIVATIVO, tempo010ConverterInstance);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_INTEGRATIVO);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_PROPORCIONAL, tempo010ConverterInstance);
        motor.addInt8(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_PROPORCIONAL, tempo010ConverterInstance);

        // Counting one byte per addInt8, two per addInt16 and the length of each addMatriz8, the
        // calls above add up to exactly 256; any change to the layout must keep that sum.
        if (motor.getSizeMapa() != 256)
        {
            // Thrown while the class is being statically initialized, so it surfaces as an
            // ExceptionInInitializerError on first use of the class rather than from getInstance
            // itself.
            throw new RuntimeException("Bloco tamanho incorreto (256 bytes) != " + motor.getSizeMapa());
        }
    }


}
