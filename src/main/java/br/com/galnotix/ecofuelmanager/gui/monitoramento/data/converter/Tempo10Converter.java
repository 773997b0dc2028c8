/*
 * Decodes a field with Int8Converter, divides the float by 10 and rounds half-up to one decimal,
 * so a raw 25 is returned as 2.5.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int8Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Valores de tempo divididos por 10.
 */
public class Tempo10Converter implements IDataloggerConverter {
	
	private Int8Converter int8Converter = new Int8Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int8Converter.convert(bytes);
		
		// valor is a float, so dividing by the int literal 10 still keeps the tenth.
		return round(valor / 10);
	}
	
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
