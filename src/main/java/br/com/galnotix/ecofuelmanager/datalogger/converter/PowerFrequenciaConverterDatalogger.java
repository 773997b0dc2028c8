/*
 * Divides an unsigned 16-bit little-endian value by 100 and rounds to two decimals, so bytes 0x70
 * 0x17 (raw 6000) give 60.0.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PowerFrequenciaConverterDatalogger implements IDataloggerConverter {
    private final Int16Converter int16Converter = new Int16Converter();

    @Override
    public float convert(final byte[] bytes) {
        int valor = (int) this.int16Converter.convert(bytes);
        return round(valor / 100f);
    }

    private float round(final float valor) {
        return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}
