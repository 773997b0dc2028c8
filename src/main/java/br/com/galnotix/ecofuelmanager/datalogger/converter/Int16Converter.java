/*
 * Combines bytes[0] as the low byte and bytes[1] as the high byte into an unsigned value from 0 to
 * 65535, so 0x34, 0x12 gives 4660.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class Int16Converter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
        int lo = bytes[0] & 0xFF;
        int hi = bytes[1] & 0xFF;
        int valor = hi;
        valor = valor << 8 | lo;

        return valor;
    }
}
