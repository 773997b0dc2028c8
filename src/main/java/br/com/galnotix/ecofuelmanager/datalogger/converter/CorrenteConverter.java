/*
 * Scales the unsigned first byte by 0.05 with no rounding, so raw 200 gives about 10.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class CorrenteConverter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
        int valor = bytes[0] & 0xFF;
        return valor * 0.05f;
    }
}
