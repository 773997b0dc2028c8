/*
 * Decodes a field with Int16Converter, truncates it to an int, divides by 10 and rounds to one
 * decimal half-up, so 455 becomes 45.5.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DutyConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		int valor = (int) int16Converter.convert(bytes);
		
		// The 10f literal forces float division; with an int 10 the integer division would drop
		// the tenth.
		return round(valor / 10f);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
