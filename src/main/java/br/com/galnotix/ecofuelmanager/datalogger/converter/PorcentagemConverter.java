/*
 * The constructor fills a lookup from every byte value to a percentage centred on raw 125; after
 * that, convert only reads the unsigned first byte and returns the stored entry.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class PorcentagemConverter implements IDataloggerConverter {
	private Int8Converter int8Converter = new Int8Converter();
	private static final int ZERO = 125;
	private HashMap<Byte, Float> mapValor = new HashMap<Byte, Float>();
	
	public PorcentagemConverter() {
		float valor = 0;
		// Steps down from 124 in 0.5 steps until the value reaches -30, then in 1.0 steps, so 124
		// is -0.5, 65 is -30.0, 64 is -31.0 and 0 is -95.0.
		for(int parcela = (ZERO-1); parcela >= 0; parcela--) {
			double decremento;
			if(valor <= -30) {
				decremento = 1.0;
			}
			else {
				decremento = 0.5;
			}
			valor = round(valor - decremento);
			this.add(parcela, valor);
		}
		
		// o valor na posição 125 (ZERO) é sempre zero, não entra no loop
		valor = 0;
		this.add(ZERO, valor);
		
		// Mirrors the walk upward, so 126 is 0.5, 185 is 30.0, 186 is 31.0 and 255 is 100.0.
		for(int parcela = (ZERO+1); parcela <= 255; parcela++) {
			double incremento;
			if(valor >= 30) {
				incremento = 1.0;
			}
			else {
				incremento = 0.5;
			}
			valor = round(valor + incremento);
			this.add(parcela, valor);
		}
	}
	
	private void add(int parcela, float valor) {
		// Keys are stored as bytes, so 128 to 255 become -128 to -1, matching the same cast in
		// convert.
		this.mapValor.put((byte) parcela, valor);
	}
		
    @Override
    public float convert(final byte[] bytes) {
        int parcela = (int) this.int8Converter.convert(bytes);  
        return this.mapValor.get((byte) parcela);
    }

	private float round(final double valor) {
		return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).floatValue();
	}    
}
