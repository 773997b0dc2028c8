/*
 * Scales a datalogger field from tenths to units: decodes it with Int16Converter, divides by 10 in
 * float and rounds half-up to one place, so 253 becomes 25.3.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Conversor de INT16 dividido por 10.
 * Retorna o valor convertido com precisão de 1 casa decimal.
 */
public class Int16DivididoPor10Converter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int16Converter.convert(bytes);
		
		// valor is already a float, so dividing by the int literal 10 still keeps the fraction.
		return round(valor / 10);
	}
	
	/**
	 * Rounding to the single place the division produces removes float noise such as 25.299999
	 * without changing the tenth.
	 */
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(1, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
