/*
 * Halves the unsigned first byte, mapping 0 to 255 onto 0 to 127.5 in half steps.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class BorboletaConverter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
        int valor = bytes[0] & 0xFF;
        return (valor / 2f);
    }
}
