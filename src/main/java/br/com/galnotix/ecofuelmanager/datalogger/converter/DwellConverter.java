/*
 * Divides the unsigned first byte by ten and rounds to one decimal, so raw 45 gives 4.5 and every
 * result lies between 0 and 25.5.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DwellConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();
	
    @Override
    public float convert(final byte[] bytes) {
        int valor = (int) this.int8Converter.convert(bytes);        
        return round(valor / 10f);
    }
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).floatValue();
	}      
}
