/*
 * Builds the same little-endian 16-bit value as Int16Converter, then maps it to two's complement.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class Int16SignedConverter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
        int lo = bytes[0] & 0xFF;
        int hi = bytes[1] & 0xFF;
        int valor = hi;
        valor = valor << 8 | lo;

        // Values above 32767 wrap to negative, so 0xFF, 0xFF first gives 65535 and then -1.
        if (valor > 32767) {
            valor = valor - 65536;
        }

        return valor;
    }
}
