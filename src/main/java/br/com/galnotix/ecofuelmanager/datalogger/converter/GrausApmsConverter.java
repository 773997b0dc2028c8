/*
 * Turns the unsigned first byte into a signed value in 0.25 steps, measured from a centre count
 * fixed at construction: 60 when principal is true, otherwise 80.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GrausApmsConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();
	private static final float INCREMENTO = 0.25f;
	private boolean correcao;
	private int zero;
	
	public GrausApmsConverter(boolean principal) {
		if(principal) {
			zero = 60;
		}
		else {
			zero = 80;
		}			
	}
	
    @Override
    public float convert(final byte[] bytes) {
        int parcelas = (int) this.int8Converter.convert(bytes);    
        
        float retorno;
        // Counts above the centre give positive results and counts below give negative ones; with
        // centre 60, raw 70 gives 2.5 and raw 52 gives -2.0, rounded to two decimals.
        if(parcelas > zero) {
        	retorno = (parcelas - zero) * INCREMENTO;
        }
        else if(parcelas < zero) {
        	retorno = (zero - parcelas) * INCREMENTO * -1;
        }
        else {
        	retorno = 0;
        }
        
        return round(retorno);
    }
    
	private float round(final float valor) {
		return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
	}      
}
