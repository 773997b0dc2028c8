/*
 * Reads the first byte as two's complement, so raw 0 to 127 stay as they are, 128 to 255 become
 * -128 to -1, and 0xFE gives -2.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class Int8SignedConverter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
        int valor = bytes[0] & 0xFF;
        if (valor > 127) {
            valor = valor - 256;
        }
        return valor;
    }
}
