/*
 * Subtracts 10 from the unsigned first byte, giving -10 to 245 in whole units.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class GrausCelsiusConverter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
        int valor = bytes[0] & 0xFF;
        return (valor - 10);
    }
}
