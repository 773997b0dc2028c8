/*
 * Divides the unsigned first byte by five and rounds to one decimal, giving 0.2 steps up to 51.0,
 * so raw 63 gives 12.6.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TensaoBateriaConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();

	@Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int8Converter.convert(bytes);
    	return round(valor/5f);
    }        
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).floatValue();
	}	
}
