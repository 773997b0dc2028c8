/*
 * Decodes a field with Int16Converter, truncates it to an int, divides by 1000 and rounds half-up
 * to three decimals, so 3456 becomes 3.456.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TransmissaoConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		int valor = (int) int16Converter.convert(bytes);
		
		// The 1000f literal forces float division; an int literal would drop everything below 1.
		return round(valor / 1000f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(3, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
