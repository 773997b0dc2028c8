/*
 * Multiplies the unsigned first byte by 25, giving 0 to 6375 in steps of 25; raw 40 gives 1000.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class ObjetivoRotacaoConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();
	
    @Override
    public float convert(final byte[] bytes) {
        int valor = (int) this.int8Converter.convert(bytes);        
        return valor * 25;
    }    
}
