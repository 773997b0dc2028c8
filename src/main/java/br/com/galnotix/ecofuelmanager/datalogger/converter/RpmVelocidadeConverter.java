/*
 * Subtracts 10000 from an unsigned 16-bit little-endian value, giving -10000 to 55535, so raw
 * 12500 gives 2500.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class RpmVelocidadeConverter implements IDataloggerConverter {
    private Int16Converter int16Converter = new Int16Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int16Converter.convert(bytes);
    	return (valor - 10000);
    }    
}
