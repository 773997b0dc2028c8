/*
 * Divides an unsigned 16-bit little-endian value by 100 and rounds to two decimals, so raw 250
 * gives 2.5 and raw 1234 gives 12.34.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TpsCorrenteConverter implements IDataloggerConverter {
    private Int16Converter int16Converter = new Int16Converter();

    @Override
    public float convert(final byte[] bytes) {
    	int valor = (int) this.int16Converter.convert(bytes);
    	return round(valor/100f);
    }   
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}	        
}
