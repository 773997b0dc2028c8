/*
 * Maps the unsigned first byte as raw times 5 plus 50, so 0 gives 50 and 255 gives 1325.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class ObjetivoMvConverter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
        int valor = bytes[0] & 0xFF;
        return (valor * 5 + 50);
    }
}
