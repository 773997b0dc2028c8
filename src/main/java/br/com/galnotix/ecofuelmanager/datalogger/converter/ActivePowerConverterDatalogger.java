/*
 * Reads a signed 16-bit little-endian value through Int16SignedConverter, divides it by ten and
 * rounds to one decimal, so bytes 0x9C 0xFF (raw -100) give -10.0.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ActivePowerConverterDatalogger implements IDataloggerConverter {
    private final Int16SignedConverter int16SignedConverter = new Int16SignedConverter();

    @Override
    public float convert(final byte[] bytes) {
        int valor = (int) this.int16SignedConverter.convert(bytes);
        return round(valor / 10f);
    }

    private float round(final float valor) {
        return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).floatValue();
    }
}
