/*
 * Returns the first byte as an unsigned value from 0 to 255 and ignores any further bytes.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class Int8Converter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
        int valor = bytes[0] & 0xFF;
        return valor;
    }
}
