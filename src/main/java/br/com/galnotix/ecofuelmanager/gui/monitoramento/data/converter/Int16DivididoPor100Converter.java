/*
 * Scales a datalogger field from hundredths to units: decodes it with Int16Converter, divides in
 * float and rounds half-up, so a raw 2575 becomes 25.75.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Conversor de INT16 dividido por 100.
 * Retorna o valor convertido com precisão de 2 casas decimais.
 */
public class Int16DivididoPor100Converter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int16Converter.convert(bytes);
		
		return round(valor / 100);
	}
	
	/**
	 * BigDecimal takes the float's exact binary value, so a half-up tie is judged on the stored
	 * binary number rather than on the printed decimal digits.
	 */
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(2, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
