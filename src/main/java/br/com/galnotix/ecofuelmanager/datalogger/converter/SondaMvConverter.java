/*
 * Multiplies the unsigned first byte by 5, giving 0 to 1275, so raw 90 gives 450.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class SondaMvConverter implements IDataloggerConverter {
    private Int16Converter int16Converter = new Int16Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = bytes[0] & 0xFF;
    	return valor * 5;
    }   
}
