/*
 * Divides the unsigned first byte by 100 with two decimals after clamping it, so every result lies
 * between 0.64 and 1.31.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SondaWideAnalogicaConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();
	
    @Override
    public float convert(final byte[] bytes) {
        int valor = (int) this.int8Converter.convert(bytes);
        // valores fora da faixa 65 ~ 130 ficam fixos em 64 ou 131
		if(valor < 65)
			valor = 64;
		else if(valor > 130)
			valor = 131;
        
        // Raw 100 gives 1.0, while raw 20 is clamped to 64 and gives 0.64.
        return round(valor/100f);
    }      
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}         
}
