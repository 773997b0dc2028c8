/*
 * Picks the converter that decodes a channel's raw sample bytes, keyed by channel id and sample
 * width. A single instance, created on first use, fills two id-to-converter tables in its
 * constructor: one for one-byte samples and one for two-byte samples. get picks the table by width
 * and falls back to a generic integer converter of that width when the id is not in it. Three- and
 * four-byte widths skip the tables and ignore the id. Converter objects are shared, so one
 * instance serves every channel bound to it on every call.
 */
package br.com.galnotix.ecofuelmanager.datalogger.data;

import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.datalogger.converter.ActivePowerConverterDatalogger;
import br.com.galnotix.ecofuelmanager.datalogger.converter.BarConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.BarPressaoConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.BorboletaConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.CorrenteConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.DwellConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.GrausApmsConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.GrausCelsiusConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int24Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int8Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Ms0001Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.ObjetivoMvConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.ObjetivoRotacaoConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.PowerFactorConverterDatalogger;
import br.com.galnotix.ecofuelmanager.datalogger.converter.PowerFrequenciaConverterDatalogger;
import br.com.galnotix.ecofuelmanager.datalogger.converter.RpmExternoConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.RpmVelocidadeConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.SondaMvConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.SondaWideConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.TensaoBateria16Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.TensaoBateriaConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.TpsConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.TpsCorrenteConverter;

import java.util.HashMap;
import java.util.Map;

import static br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum.*;

/**
 * Tells which converter turns the raw bytes of a channel into its value. The same channel can be
 * recorded with one or two bytes per sample, so the choice depends on both. A channel with no
 * scale of its own is a plain unsigned integer of its width, so unknown ids still convert.
 */
public class CanalVinculadorConverter {

    /**
     * Built by the first getInstance call, then returned to every later caller.
     */
    private static CanalVinculadorConverter instance;

    /**
     * Fallbacks for ids with no binding at their width. One object per width is shared by all such
     * channels, so any state a converter keeps is shared as well.
     */
    private final IDataloggerConverter int8Converter = new Int8Converter();
    private final IDataloggerConverter int16Converter = new Int16Converter();
    private final IDataloggerConverter int24Converter = new Int24Converter();
    private final IDataloggerConverter int32Converter = new Int32Converter();

    /**
     * Keys are DataloggerEnum.getValue() ints, so get can look up the plain id read from a log. A
     * binding counts only at its own width. H_MAP is only in the two-byte table, so get(H_MAP
     * value, 1) returns int8Converter rather than BarConverter.
     */
    private final Map<Integer, IDataloggerConverter> convertersUmByte = new HashMap<>();
    private final Map<Integer, IDataloggerConverter> convertersDoisBytes = new HashMap<>();

    /**
     * HashMap.put replaces an earlier entry, so if an id were listed twice for the same width, the
     * later call here would win.
     */
    private CanalVinculadorConverter() {
        vincularUmByte(new SondaMvConverter(), H_SONDA_NARROW, H_BIOGAS_OBJ_SONDA_NARROW);
        vincularUmByte(new ObjetivoMvConverter(), H_SONDA_NARROW_OBJETIVO);
        vincularUmByte(new SondaWideConverter(), H_BIOGAS_WIDE, H_BIOGAS_OBJ_SONDA_WIDE);
        vincularUmByte(new GrausApmsConverter(true), H_AVANCO);
        vincularUmByte(new DwellConverter(), H_DWELL);
        vincularUmByte(new GrausCelsiusConverter(), H_TEMP_MOTOR, H_TEMP_AR);
        vincularUmByte(new TensaoBateriaConverter(), H_BATERIA);
        vincularUmByte(new BarPressaoConverter(), H_OLEO, H_PRESSAO_AGUA);
        vincularUmByte(new BorboletaConverter(), H_BORBOLETA_BIOGAS_OBJETIVO, H_BORBOLETA_BIOGAS_POSICAO,
                H_BORBOLETA_VELOCIDADE_OBJTIVO, H_BORBOLETA_VELOCIDADE_POSICAO);
        vincularUmByte(new CorrenteConverter(), H_BORBOLETA_BIOGAS_CORRENTE, H_BORBOLETA_VELOCIDADE_CORRENTE);
        vincularUmByte(new ObjetivoRotacaoConverter(), H_RPM_OBJETIVO);

        // Two-byte table. These channels get scaled values only when recorded with two bytes per
        // sample.
        vincularDoisBytes(new BarConverter(), H_MAP);
        vincularDoisBytes(new RpmExternoConverter(), H_AJUSTE_RPM_EXTERNO);
        vincularDoisBytes(new RpmVelocidadeConverter(), H_BIOGAS_VELOCIDADE_RPM);
        vincularDoisBytes(new TpsConverter(), H_SPEED_TPS_OBJ, H_SPEED_ABERTURA, H_BIOGAS_TPS_OBJ, H_BIOGAS_ABERTURA);
        vincularDoisBytes(new TpsCorrenteConverter(), H_SPEED_TPS_CORRENTE, H_BIOGAS_TPS_CORRENTE);
        vincularDoisBytes(new TensaoBateria16Converter(), H_SPEED_BAT, H_BIOGAS_BAT);
        // Speed governor/bias input, in millivolts on the wire and volts on screen.
        vincularDoisBytes(new Ms0001Converter(), H_SPEED_AJUSTE_EXT);
        vincularDoisBytes(new PowerFrequenciaConverterDatalogger(), H_MAINS_FREQUENCY, H_GENERATOR_FREQUENCY);
        vincularDoisBytes(new ActivePowerConverterDatalogger(),
                H_MAINS_ACTIVE_POWER_L1, H_MAINS_ACTIVE_POWER_L2, H_MAINS_ACTIVE_POWER_L3, H_MAINS_ACTIVE_POWER_TOTAL,
                H_MAINS_REACTIVE_POWER_L1, H_MAINS_REACTIVE_POWER_L2, H_MAINS_REACTIVE_POWER_L3, H_MAINS_REACTIVE_POWER_TOTAL,
                H_MAINS_APPARENT_POWER_L1, H_MAINS_APPARENT_POWER_L2, H_MAINS_APPARENT_POWER_L3, H_MAINS_APPARENT_POWER_TOTAL,
                H_GENERATOR_ACTIVE_POWER_L1, H_GENERATOR_ACTIVE_POWER_L2, H_GENERATOR_ACTIVE_POWER_L3, H_GENERATOR_ACTIVE_POWER_TOTAL,
                H_GENERATOR_REACTIVE_POWER_L1, H_GENERATOR_REACTIVE_POWER_L2, H_GENERATOR_REACTIVE_POWER_L3, H_GENERATOR_REACTIVE_POWER_TOTAL,
                H_GENERATOR_APPARENT_POWER_L1, H_GENERATOR_APPARENT_POWER_L2, H_GENERATOR_APPARENT_POWER_L3, H_GENERATOR_APPARENT_POWER_TOTAL);
        vincularDoisBytes(new PowerFactorConverterDatalogger(),
                H_MAINS_POWER_FACTOR_L1, H_MAINS_POWER_FACTOR_L2, H_MAINS_POWER_FACTOR_L3, H_MAINS_POWER_FACTOR_TOTAL,
                H_GENERATOR_POWER_FACTOR_L1, H_GENERATOR_POWER_FACTOR_L2, H_GENERATOR_POWER_FACTOR_L3, H_GENERATOR_POWER_FACTOR_TOTAL);
    }

    /**
     * No state is read before the constructor has filled both tables, because get is only
     * reachable through this instance.
     */
    public static CanalVinculadorConverter getInstance() {
        if (instance == null) {
            instance = new CanalVinculadorConverter();
        }
        return instance;
    }

    /**
     * @param idCanal   DataloggerEnum value of the channel
     * @param qtdBytes  bytes per sample; widths other than 2, 3 or 4 read one byte
     */
    public IDataloggerConverter get(int idCanal, int qtdBytes) {
        IDataloggerConverter converter;
        // With id H_TEMP_MOTOR: width 1 gives GrausCelsiusConverter, width 2 gives int16Converter
        // because that id has no two-byte binding, and width 3 gives int24Converter. Widths 0, 5
        // or negative fall to the default branch and are treated like one byte.
        switch (qtdBytes) {
            case 2:
                converter = convertersDoisBytes.getOrDefault(idCanal, int16Converter);
                break;
            case 3:
                converter = int24Converter;
                break;
            case 4:
                converter = int32Converter;
                break;
            default:
                // getOrDefault also covers ids that match no DataloggerEnum value at all, so get
                // never returns null.
                converter = convertersUmByte.getOrDefault(idCanal, int8Converter);
                break;
        }
        return converter;
    }

    /**
     * Every channel listed gets the same converter object. Later calls for the same id overwrite
     * earlier ones.
     */
    private void vincularUmByte(IDataloggerConverter converter, DataloggerEnum... canais) {
        for (DataloggerEnum canal : canais) {
            convertersUmByte.put(canal.getValue(), converter);
        }
    }

    /**
     * Same as vincularUmByte, but writes to the table used only when get is called with qtdBytes
     * 2.
     */
    private void vincularDoisBytes(IDataloggerConverter converter, DataloggerEnum... canais) {
        for (DataloggerEnum canal : canais) {
            convertersDoisBytes.put(canal.getValue(), converter);
        }
    }
}
