/*
 * Builds the byte layout of the biogas ECU map: an ordered list of named 8-bit, 16-bit and array
 * entries, each optionally paired with a converter for its displayed units. Class initialization
 * calls criarInstancia twice. The first call runs criarBloco on a temporary factory and caches the
 * description table it produced. The second call attaches that cached table to a new MotorMapa, so
 * getInstance and getBasedMapa return two separate maps with one shared layout. criarBloco appends
 * entries in the block's byte order, rewinds with setPos where two descriptions cover the same
 * bytes, and throws unless the layout ends at exactly 256 bytes.
 */
package br.com.galnotix.ecofuelmanager.data;

import br.com.galnotix.ecofuelmanager.data.checkvaloresoperacionais.ValoresOperacionaisGas;
import br.com.galnotix.ecofuelmanager.data.converter.Bar5Converter;
import br.com.galnotix.ecofuelmanager.data.converter.BarConverter;
import br.com.galnotix.ecofuelmanager.data.converter.BarEntradasConverter;
import br.com.galnotix.ecofuelmanager.data.converter.BarZeroConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Boolean5_10Converter;
import br.com.galnotix.ecofuelmanager.data.converter.BooleanConverter;
import br.com.galnotix.ecofuelmanager.data.converter.BooleanDDAAConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Converter;
import br.com.galnotix.ecofuelmanager.data.converter.DwellConverter;
import br.com.galnotix.ecofuelmanager.data.converter.EgtConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Etps05Converter;
import br.com.galnotix.ecofuelmanager.data.converter.GrausApmsConverter;
import br.com.galnotix.ecofuelmanager.data.converter.GrausApmsTractionConverter;
import br.com.galnotix.ecofuelmanager.data.converter.GrausCelsiusConverter;
import br.com.galnotix.ecofuelmanager.data.converter.IgnicaoCorrecaoMap;
import br.com.galnotix.ecofuelmanager.data.converter.Int10Converter;
import br.com.galnotix.ecofuelmanager.data.converter.Int16RawConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Int5_10Converter;
import br.com.galnotix.ecofuelmanager.data.converter.Ms2Converter;
import br.com.galnotix.ecofuelmanager.data.converter.PartidaEmpobrecerConverter;
import br.com.galnotix.ecofuelmanager.data.converter.PartidaEnriquecerConverter;
import br.com.galnotix.ecofuelmanager.data.converter.QtdTrocasGearConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Rpm100Converter;
import br.com.galnotix.ecofuelmanager.data.converter.Rpm50Converter;
import br.com.galnotix.ecofuelmanager.data.converter.RpmVelocidadeQuedaConverter;
import br.com.galnotix.ecofuelmanager.data.converter.SensibilidadeGearConverter;
import br.com.galnotix.ecofuelmanager.data.converter.SondaNarrowConverter;
import br.com.galnotix.ecofuelmanager.data.converter.SondaNarrowCorrecaoConverter;
import br.com.galnotix.ecofuelmanager.data.converter.SondaObjetivoMapNarrow;
import br.com.galnotix.ecofuelmanager.data.converter.SondaObjetivoMapWide;
import br.com.galnotix.ecofuelmanager.data.converter.SondaWideConverter;
import br.com.galnotix.ecofuelmanager.data.converter.SondaWideCorrecaoConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Tempo010Converter;
import br.com.galnotix.ecofuelmanager.data.converter.VelocidadeRoda_5Converter;
import br.com.galnotix.ecofuelmanager.data.converter.VelocidadeTractionConverter;
import br.com.galnotix.ecofuelmanager.data.converter.Volts002Converter;
import br.com.galnotix.ecofuelmanager.data.converter.VoltsConverter;

import java.util.HashMap;

public class MotorMapaGasFactory
{
    /**
     * Private, so the only instance is the temporary one criarInstancia creates to reach the
     * instance-level converters and criarBloco.
     */
    private MotorMapaGasFactory() {}

    /**
     * Cache of the layout descriptions, filled by the first criarInstancia call and reused by the
     * second. It must be declared before mapa and basedMapa: static initializers run in textual
     * order, and an explicit "= null" placed after them would wipe the table they had just set.
     */
    private static HashMap<MapaEnum,DescricaoItemMapa> descricoesMapa = null;
    /**
     * Initialized first, so this instance is the one that runs criarBloco and receives the
     * ValoresOperacionaisGas check.
     */
    private static final MotorMapa mapa = criarInstancia();
    /**
     * Initialized second, so it takes the cached descriptions instead of rebuilding the layout;
     * the branch it takes does not call setCheckValoresOperacionais.
     */
    private static final MotorMapa basedMapa = criarInstancia();

    /**
     * The true-flag GrausApmsConverter is used for the absolute advance settings (partida, lenta,
     * operacao).
     */
    private Converter grausApmsConverterInstance = new GrausApmsConverter(true);
    /**
     * The false-flag GrausApmsConverter is used for the calibration point and for the ignition
     * correction tables by RPM, engine temperature, air temperature and MAP2.
     */
    private Converter grausApmsCorrecaoConverterInstance = new GrausApmsConverter(false);
    private Converter grausApmsTractionConverter = new GrausApmsTractionConverter();
    private Converter barConverterInstance = new BarConverter();
    private Converter barEntradasConverterInstance = new BarEntradasConverter();
    private Converter barZeroConverterInstance = new BarZeroConverter();
    private Converter bar5ConverterInstance = new Bar5Converter();
    /**
     * Converter instances are passed by reference to every entry that names them, so one object
     * serves many entries; a converter that kept per-entry state would leak it between them.
     */
    private Converter grausCelsiusConverterInstance = new GrausCelsiusConverter();
    private Converter rpm100ConverterInstance = new Rpm100Converter();
    private Converter rpm50ConverterInstance = new Rpm50Converter();
    private Converter int5_10ConverterInstance = new Int5_10Converter();
    private Converter int10ConverterInstance = new Int10Converter();
    private Converter int16RawConverter = new Int16RawConverter();
    private Converter booleanConverterInstance = new BooleanConverter();
    private Converter boolean5_10ConverterInstance = new Boolean5_10Converter();
    private Converter booleanDDAAConverterInstance = new BooleanDDAAConverter();
    private Converter ms2Converter = new Ms2Converter();
    private Converter tempo010ConverterInstance = new Tempo010Converter();
    private Converter sensibilidadeGearConverter = new SensibilidadeGearConverter();
    private Converter qtdTrocasGearConverter = new QtdTrocasGearConverter();
    private Converter etps05ConverterInstance = new Etps05Converter();
    private Converter velocidadeRoda_5ConverterInstance = new VelocidadeRoda_5Converter();
    private Converter velocidadeTractionConverter = new VelocidadeTractionConverter();
    private Converter voltsConverter = new VoltsConverter();
    private Converter volts002Converter = new Volts002Converter();
    private Converter dwellConverter = new DwellConverter();
    private Converter egtConverter = new EgtConverter();
    private Converter sondaNarrowConverter = new SondaNarrowConverter();
    private Converter sondaWideConverter = new SondaWideConverter();
    private Converter sondaNarrowCorrecaoConverter = new SondaNarrowCorrecaoConverter();
    private Converter sondaWideCorrecaoConverter = new SondaWideCorrecaoConverter();
    private Converter rpmVelocidadeQuedaConverter = new RpmVelocidadeQuedaConverter();
    private Converter partidaEnriquecerConverter = new PartidaEnriquecerConverter();
    private Converter partidaEmpobrecerConverter = new PartidaEmpobrecerConverter();

    /**
     * Creates one MotorMapa and either describes it from scratch or hands it the cached
     * descriptions, then sets the name and ECU model in both cases. It is called only from the
     * static initializers, so the null check separates the first call from the second.
     */
    private static MotorMapa criarInstancia() {
        MotorMapa motor = new MotorMapa(512);

        if(descricoesMapa == null) {
            // A factory instance is required because criarBloco and the converter fields are
            // instance members; the converters are therefore created once, during the first call.
            MotorMapaGasFactory factory = new MotorMapaGasFactory();
            factory.criarBloco(motor);
            // Cached only after criarBloco has finished, so the second call sees the complete
            // layout.
            descricoesMapa = motor.getDescricoes();
            motor.setCheckValoresOperacionais(new ValoresOperacionaisGas());
        } else {
            // Second call path: reuses the table from the first call and skips criarBloco
            // entirely.
            motor.setDescricoes(descricoesMapa);
        }
        // Set outside the if, so both instances carry the same name and ECU model.
        motor.setNomeMapa("EcoFuel ECU");
        motor.setModeloECU(ModeloECU.ECOFUEL_BIOGAS);
        return motor;
    }

    /**
     * Returns the same shared object on every call; callers that modify it affect all other users.
     */
    public static MotorMapa getInstance() {
        return mapa;
    }

    /**
     * Same sharing applies: one MotorMapa for the whole program, distinct from getInstance's.
     */
    public static MotorMapa getBasedMapa() {
        return basedMapa;
    }

    /**
     * Appends every entry in the block's byte order. Each add call advances the write position by
     * the entry's width; a getSizeMapa/setPos pair rewinds so a second description starts at the
     * same offset. Moving, inserting or resizing an entry shifts every later offset and trips the
     * 256-byte check at the end.
     */
    private void criarBloco(MotorMapa motor) {
        // The block starts with a 14-cell 8-bit array, ahead of the configuration bytes.
        motor.addMatriz8(MapaEnum.GAS_NOME_MAPA,14);
        motor.addInt8(MapaEnum.GAS_CONFIG_CILINDROS);
        motor.addInt8(MapaEnum.GAS_CONFIG_LEITURA_ROTACAO);
        motor.addInt8(MapaEnum.GAS_CONFIG_RODA_FONICA_DENTES);
        motor.addInt8(MapaEnum.GAS_CONFIG_DENTE_SINCRONISMO);
        motor.addInt8(MapaEnum.GAS_CONFIG_SENSOR_ROTACAO);
        motor.addInt8(MapaEnum.GAS_CONFIG_TIPO_BOBINA);
        motor.addInt8(MapaEnum.GAS_CONFIG_MODO_IGNICAO);
        motor.addInt8(MapaEnum.GAS_CONFIG_TEMP_MOTOR_FRIO,grausCelsiusConverterInstance);
        motor.addInt8(MapaEnum.GAS_CONFIG_TEMP_MOTOR_QUENTE,grausCelsiusConverterInstance);
        motor.addInt8(MapaEnum.GAS_CONFIG_DENTES_CREMALHEIRA);
        motor.addInt8(MapaEnum.GAS_CONFIG_LIMITE_MAPA_MAP);
        motor.addInt8(MapaEnum.GAS_CONFIG_LIMITE_MAPA_RPM);
        motor.addInt8(MapaEnum.GAS_CONFIG_DEADTIME_INJETORES);
        motor.addInt8(MapaEnum.GAS_CONFIG_DENTE_FASE_CHECK);
        motor.addInt8(MapaEnum.GAS_CONFIG_ESTADO_PINO_FASE_SYNC);
        motor.addInt8(MapaEnum.GAS_CONFIG_AGUARDA_SYNC_FASE);
        // Rotation thresholds share Rpm50Converter with the partida RPM and the RPM limiter below.
        motor.addInt8(MapaEnum.GAS_CONFIG_CONSIDERAR_LENTA_ATE,rpm50ConverterInstance);
        motor.addInt8(MapaEnum.GAS_CONFIG_ROTACAO_NOMINAL,rpm50ConverterInstance);
        // Two cells tagged VAZIO sit between the configuration group and the partida settings,
        // keeping the later entries at their offsets.
        motor.addMatriz8(MapaEnum.VAZIO,2);

        motor.addInt8(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_RPM,rpm50ConverterInstance);
        motor.addInt8(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_DWELL,dwellConverter);
        motor.addInt8(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_AVANCO,grausApmsConverterInstance);
        motor.addInt8(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_ABERTURA_FRIO,etps05ConverterInstance);
        motor.addInt8(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_PERMANECE);
        motor.addInt8(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_ABERTURA_QUENTE,etps05ConverterInstance);
        motor.addInt8(MapaEnum.GAS_PARTIDA_MANTER_ABERTURA_OBJETIVO_SONDA, int5_10ConverterInstance);
        motor.addInt8(MapaEnum.GAS_PARTIDA_BUSCAR_OBJETIVO_SONDA, int5_10ConverterInstance);
        motor.addInt8(MapaEnum.GAS_HEATER_WIDE_AGUARDA_LIG_DESLIG, int5_10ConverterInstance);
        motor.addInt8(MapaEnum.GAS_HEATER_WIDE_AGUARDA_TEMPO);
        motor.addInt8(MapaEnum.GAS_HEATER_WIDE_BLOQUEIO_EGT_350,int5_10ConverterInstance);
        // Limiter switches using BooleanDDAAConverter are interleaved among partida and
        // aquecimento entries; the order follows the byte layout, not the topic.
        motor.addInt8(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_MOTOR_LIG_DESLIG,booleanDDAAConverterInstance);
        motor.addInt8(MapaEnum.GAS_AQUECIMENTO_MOTOR_ABERTURA_FRIO,etps05ConverterInstance);
        motor.addInt8(MapaEnum.GAS_AQUECIMENTO_MOTOR_ABERTURA_QUENTE,etps05ConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_AR_LIG_DESLIG,booleanDDAAConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES4_LIMITADOR_PRESSAO_OLEO_LIG_DESLIG,booleanDDAAConverterInstance);
        motor.addInt8(MapaEnum.GAS_AQUECIMENTO_MOTOR_AQUECER,int10ConverterInstance);
        motor.addInt8(MapaEnum.GAS_AQUECIMENTO_MOTOR_MANTER,int10ConverterInstance);

        //interpolacao
        motor.addInt8(MapaEnum.GAS_ENTRADA_3);
        // Both X points of this input use Volts002Converter.
        motor.addInt8(MapaEnum.GAS_ENTRADA_3_X0,volts002Converter);
        motor.addInt8(MapaEnum.GAS_ENTRADA_3_X1,volts002Converter);
        // the following entries share the same bytes: rewind and describe them again with another converter
        int pos = motor.getSizeMapa();
        // Y0/Y1 are described raw, then the position is rewound so Y0_MAP/Y1_MAP describe the same
        // two bytes through BarEntradasConverter. Trace: with position p before Y0, the raw pair
        // ends at p+2, setPos(p) returns to p, and the _MAP pair again ends at p+2, so this input
        // advances 2 bytes, not 4.
        motor.addInt8(MapaEnum.GAS_ENTRADA_3_Y0);
        motor.addInt8(MapaEnum.GAS_ENTRADA_3_Y1);
        motor.setPos(pos);
        motor.addInt8(MapaEnum.GAS_ENTRADA_3_Y0_MAP,barEntradasConverterInstance);
        motor.addInt8(MapaEnum.GAS_ENTRADA_3_Y1_MAP,barEntradasConverterInstance);

        // Idle and running dwell/advance reuse the dwell converter and the true-flag GrausApms
        // converter from the partida group.
        motor.addInt8(MapaEnum.GAS_OPERACAO_MOTOR_LENTA_DWELL,dwellConverter);
        motor.addInt8(MapaEnum.GAS_OPERACAO_MOTOR_LENTA_AVANCO,grausApmsConverterInstance);
        motor.addInt8(MapaEnum.GAS_OPERACAO_MOTOR_OPERACAO_DWELL,dwellConverter);
        motor.addInt8(MapaEnum.GAS_OPERACAO_MOTOR_OPERACAO_AVANCO,grausApmsConverterInstance);
        motor.addInt8(MapaEnum.GAS_VENTOINHA_TEMP_DESLIGA,grausCelsiusConverterInstance);

        // Enrichment and leaning at start each have a dedicated converter; the interval that
        // follows uses Tempo010Converter.
        motor.addInt8(MapaEnum.GAS_PARTIDA_ENRIQUECER,partidaEnriquecerConverter);
        motor.addInt8(MapaEnum.GAS_PARTIDA_EMPOBRECER,partidaEmpobrecerConverter);
        motor.addInt8(MapaEnum.GAS_PARTIDA_INTERVALO_ATUACAO,tempo010ConverterInstance);
        motor.addInt8(MapaEnum.GAS_VENTOINHA_TEMP_LIGA,grausCelsiusConverterInstance);

        // The sonda control interval uses the same Tempo010Converter as the partida interval.
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_INTERVALO,tempo010ConverterInstance);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_MAPA_UNICO);
        // Narrow target and tolerance both go through SondaNarrowConverter; the wide hot target is
        // a separate byte added later, not an overlay of this one.
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_OBJETIVO_QUENTE_NARROW,sondaNarrowConverter);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_TOLERANCIA,sondaNarrowConverter);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_STEP_INCREMENTA);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_STEP_DECREMENTA);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MAX,etps05ConverterInstance);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MIN,etps05ConverterInstance);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_FIXA,etps05ConverterInstance);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_BORB_STAND_BY_MOTOR_PARADO);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_NEW_OLD);

        // Limit values and their on/off bytes; the switch bytes share one BooleanConverter
        // instance.
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_MAX,rpm50ConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX,barConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_MAX,grausCelsiusConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_NOMINAL,barZeroConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_ALERTA_BORBOLETA_MAX_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_ALERTA_BORBOLETA_MAX);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_CHECK_MAPAS_ASPIRADOS_OK);

        //mapas
        pos = motor.getSizeMapa();
        // The 7-cell MAP0 target table is described twice over the same bytes, first with the
        // narrow table converter and then, after rewinding, with the wide one.
        motor.addMatriz8(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP0_NARROW,7,new SondaObjetivoMapNarrow());
        motor.setPos(pos);
        motor.addMatriz8(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP0_WIDE,7,new SondaObjetivoMapWide());
        // Starts right after the 7 shared cells, because the rewind left the position at the end
        // of the wide description.
        motor.addMatriz8(MapaEnum.GAS_MAPA_CORR_IGN_MAP0,7,new IgnicaoCorrecaoMap());

        motor.addInt8(MapaEnum.GAS_SENSORES_SENSOR_OLEO);
        motor.addInt8(MapaEnum.GAS_SENSORES_SENSOR_COMB);
        // Calibration group width, from the inline sizes: 2 + 2 + 1 + 6×2 + 4×1 + 1 VAZIO = 22
        // bytes.
        motor.addInt16(MapaEnum.GAS_CALIB_CALIB_MAP_INT,int16RawConverter);// 2 bytes
        motor.addInt16(MapaEnum.GAS_CALIB_CALIB_LAMBDA);
        // A single byte amid 16-bit fields, read with the false-flag GrausApms converter.
        motor.addInt8(MapaEnum.GAS_CALIB_CALIB_PONTO,grausApmsCorrecaoConverterInstance); // 1 byte
        motor.addInt16(MapaEnum.GAS_CALIB_PISTA_A_100);                     // 2 bytes
        motor.addInt16(MapaEnum.GAS_CALIB_PISTA_A_0);                       // 2 bytes
        motor.addInt16(MapaEnum.GAS_CALIB_PISTA_A_OFFSET);                  // 2 bytes
        motor.addInt16(MapaEnum.GAS_CALIB_PISTA_B_100);                     // 2 bytes
        motor.addInt16(MapaEnum.GAS_CALIB_PISTA_B_0);                       // 2 bytes
        motor.addInt16(MapaEnum.GAS_CALIB_PISTA_B_OFFSET);                  // 2 bytes
        motor.addInt8(MapaEnum.GAS_CALIB_PISTA_UTILIZADA);                  // 1 byte
        motor.addInt8(MapaEnum.GAS_CALIB_CALIB_REALIZADA);                  // 1 byte
        motor.addInt8(MapaEnum.GAS_CALIB_CALIB_INVERTIDA);                  // 1 byte
        motor.addInt8(MapaEnum.GAS_CALIB_BORB_ERRO);                        // 1 byte
        motor.addInt8(MapaEnum.VAZIO);                                      // 1 byte

        // Input 1 repeats input 3's overlay pattern, then adds one VAZIO byte.
        motor.addInt8(MapaEnum.GAS_ENTRADA_1);
        motor.addInt8(MapaEnum.GAS_ENTRADA_1_X0,volts002Converter);
        motor.addInt8(MapaEnum.GAS_ENTRADA_1_X1,volts002Converter);
        pos = motor.getSizeMapa();
        motor.addInt8(MapaEnum.GAS_ENTRADA_1_Y0);
        motor.addInt8(MapaEnum.GAS_ENTRADA_1_Y1);
        motor.setPos(pos);
        motor.addInt8(MapaEnum.GAS_ENTRADA_1_Y0_MAP,barEntradasConverterInstance);
        motor.addInt8(MapaEnum.GAS_ENTRADA_1_Y1_MAP,barEntradasConverterInstance);
        motor.addInt8(MapaEnum.VAZIO);

        pos = motor.getSizeMapa();
        // A 14-cell VAZIO array precedes the throttle controller settings.
        motor.addMatriz8(MapaEnum.VAZIO,14);
        // Thirteen raw throttle controller bytes follow, then one VAZIO byte.
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_BORBOLETA);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PROPORCIONAL);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_INTEGRATIVO);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DERIVATIVO);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DEADBAND);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PASSOS);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_TEMPO_PID);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO);
        motor.addInt8(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO);
        motor.addInt8(MapaEnum.VAZIO);

        // Each correction table is preceded by its on/off byte: the 13-cell MAP1 table gets its
        // own IgnicaoCorrecaoMap instance, and the 13-cell RPM table uses the false-flag
        // converter.
        motor.addInt8(MapaEnum.GAS_CONFIG_CORR_IGN_MAP_LIG_DESLIG,booleanConverterInstance);
        motor.addMatriz8(MapaEnum.GAS_MAPA_CORR_IGN_MAP1, 13,new IgnicaoCorrecaoMap());
        motor.addInt8(MapaEnum.GAS_CONFIG_CORR_IGN_RPM_LIG_DESLIG,booleanConverterInstance);
        motor.addMatriz8(MapaEnum.GAS_MAPA_CORR_IGN_RPM, 13,grausApmsCorrecaoConverterInstance);
        motor.addInt8(MapaEnum.VAZIO);

        pos = motor.getSizeMapa();
        // The 13-cell MAP1 target table uses the same narrow/wide overlay as MAP0.
        motor.addMatriz8(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP1_NARROW,13,new SondaObjetivoMapNarrow());
        motor.setPos(pos);
        motor.addMatriz8(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP1_WIDE,13,new SondaObjetivoMapWide());

        pos = motor.getSizeMapa();
        // The 6-cell engine-temperature sonda correction is described narrow and wide over the
        // same bytes with the correction converters; ignition corrections by engine temperature
        // and MAP2 follow without overlay.
        motor.addMatriz8(MapaEnum.GAS_CORR_SONDA_TEMP_MOTOR_NARROW,6,sondaNarrowCorrecaoConverter);
        motor.setPos(pos);
        motor.addMatriz8(MapaEnum.GAS_CORR_SONDA_TEMP_MOTOR_WIDE,6,sondaWideCorrecaoConverter);
        motor.addMatriz8(MapaEnum.GAS_CORR_IGN_TEMP_MOTOR,6,grausApmsCorrecaoConverterInstance);
        motor.addMatriz8(MapaEnum.GAS_MAPA_CORR_IGN_MAP2,5,grausApmsCorrecaoConverterInstance);

        pos = motor.getSizeMapa();
        // The 5-cell MAP2 target is another narrow/wide overlay, using the correction converters.
        motor.addMatriz8(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP2_NARROW,5,sondaNarrowCorrecaoConverter);
        motor.setPos(pos);
        motor.addMatriz8(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP2_WIDE,5,sondaWideCorrecaoConverter);
        // The 6-cell air-temperature ignition correction is followed by two VAZIO cells.
        motor.addMatriz8(MapaEnum.GAS_CORR_IGN_TEMP_AR,6,grausApmsCorrecaoConverterInstance);
        motor.addMatriz8(MapaEnum.VAZIO,2);

        // Second limiter and alert group: each on/off byte uses BooleanConverter and precedes the
        // value it enables.
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_CARGA_BAT_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_LENTA,barZeroConverterInstance);
        motor.addInt8(MapaEnum.GAS_ALERTA_SONDA_POBRE_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_ALERTA_SONDA_POBRE_LAMBDA,sondaWideConverter);
        motor.addInt8(MapaEnum.GAS_ALERTA_SONDA_POBRE_VEZES);
        motor.addInt8(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX,egtConverter);
        motor.addInt8(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_AR_MAX,grausCelsiusConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MIN,voltsConverter);
        motor.addInt8(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MAX,voltsConverter);
        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW);

        // The partida sonda target is one byte described twice: wide first, then narrow after
        // rewinding.
        pos = motor.getSizeMapa();
        motor.addInt8(MapaEnum.GAS_SONDA_OBJETIVO_PARTIDA_WIDE, sondaWideConverter);
        motor.setPos(pos);
        motor.addInt8(MapaEnum.GAS_SONDA_OBJETIVO_PARTIDA_NARROW, sondaNarrowConverter);

        motor.addInt8(MapaEnum.GAS_CONTROLE_GAS2_SONDA_OBJETIVO_QUENTE_WIDE,sondaWideConverter);

        // Enrichment on RPM drop: switch, stable time (Tempo010), two raw bytes, and minimum drop
        // speed through its own converter.
        motor.addInt8(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_LIG_DESLIG,booleanConverterInstance);
        motor.addInt8(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TEMPO_ESTAVEL,tempo010ConverterInstance);
        motor.addInt8(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TOLERANCIA);
        motor.addInt8(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_ABERTURA);
        motor.addInt8(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_VELOCIDADE_MIN,rpmVelocidadeQuedaConverter);

        // Input 2 uses the same raw/MAP overlay as the other inputs and is the last group, so it
        // must end exactly at byte 256.
        motor.addInt8(MapaEnum.GAS_ENTRADA_2);
        motor.addInt8(MapaEnum.GAS_ENTRADA_2_X0,volts002Converter);
        motor.addInt8(MapaEnum.GAS_ENTRADA_2_X1,volts002Converter);
        pos = motor.getSizeMapa();
        motor.addInt8(MapaEnum.GAS_ENTRADA_2_Y0);
        motor.addInt8(MapaEnum.GAS_ENTRADA_2_Y1);
        motor.setPos(pos);
        motor.addInt8(MapaEnum.GAS_ENTRADA_2_Y0_MAP,barEntradasConverterInstance);
        motor.addInt8(MapaEnum.GAS_ENTRADA_2_Y1_MAP,barEntradasConverterInstance);

        // Runs during static initialization of mapa, so a mismatch throws from the class
        // initializer; the JVM wraps it in ExceptionInInitializerError and the class cannot be
        // used afterwards. Example: adding one extra Int8 anywhere makes the size 257, and the
        // message ends with "!= 257".
        if(motor.getSizeMapa() != 256)
            throw new RuntimeException("Bloco tamanho incorreto (256 bytes) != "+motor.getSizeMapa());

    }

}
