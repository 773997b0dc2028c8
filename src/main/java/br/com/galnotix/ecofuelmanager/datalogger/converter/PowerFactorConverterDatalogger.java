/*
 * Reads a signed 16-bit little-endian value, divides it by 1000 and rounds to three decimals, so
 * raw 850 gives 0.85 and bytes 0x18 0xFC (raw -1000) give -1.0.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PowerFactorConverterDatalogger implements IDataloggerConverter {
    private final Int16SignedConverter int16SignedConverter = new Int16SignedConverter();

    @Override
    public float convert(final byte[] bytes) {
        int valor = (int) this.int16SignedConverter.convert(bytes);
        return round(valor / 1000f);
    }

    private float round(final float valor) {
        return new BigDecimal(valor).setScale(3, RoundingMode.HALF_UP).floatValue();
    }
}
