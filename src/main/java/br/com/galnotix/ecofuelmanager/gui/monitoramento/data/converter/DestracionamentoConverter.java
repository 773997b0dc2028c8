/*
 * Decodes a field with Int16Converter, divides by 10 and rounds to one decimal half-up, giving one
 * tenth per raw step, e.g. 57 becomes 5.7.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DestracionamentoConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int16Converter.convert(bytes);
		
		return round(valor / 10);
	}
	
	/**
	 * The single place matches the divisor, so rounding only absorbs float error, turning
	 * 5.6999998 back into 5.7.
	 */
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
