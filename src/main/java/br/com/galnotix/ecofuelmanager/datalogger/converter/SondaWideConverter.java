/*
 * Divides the unsigned first byte by 100 and rounds to two decimals with no clamping, so results
 * span 0 to 2.55 and raw 147 gives 1.47.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SondaWideConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();
	
    @Override
    public float convert(final byte[] bytes) {
        int valor = (int) this.int8Converter.convert(bytes);
       
        return round(valor/100f);
    }   
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}             
}
