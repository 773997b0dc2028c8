/*
 * Integer field for a cylinder count that steps and snaps only between the counts 3, 4, 5, 6, 8,
 * 10 and 12.
 */
package br.com.galnotix.ecofuelmanager.gui.control;

public class TxtCilindro extends TxtInt {
    public TxtCilindro() {
	super(2);
	minMax(3, 12);
	setIncrDescr(1);
    }

    @Override
    protected int getIncremento(int value, boolean incrementar) {
	int valorIncremento;
	
	if (incrementar) {
	    if (value >= 6) {
		valorIncremento = 2;
	    } else {
		valorIncremento = 1;
	    }
	} else {
	    if (value >= 8) {
		valorIncremento = -2;
	    } else {
		valorIncremento = -1;
	    }
	}

	return valorIncremento;
    }

    @Override
    public int tratarMinMax(int value) {
	if (value > maxValue) {
	    value = maxValue;
	} else if (value < minValue) {
	    value = minValue;
	}
		
	int valorAnterior = 0;
	int valorProximo = 0;
		
	int[] cilindros = new int[] {3, 4, 5, 6, 8, 10, 12};
		
	for (int cilindro : cilindros) {
	    if (value <= cilindro) {
		valorProximo = cilindro;
		break;
	    }

	    valorAnterior = cilindro;
	}
			
	int diferencaValorAnterior = Math.abs(value - valorAnterior); 
	int diferencaValorProximo = Math.abs(value - valorProximo); 
		
	if (diferencaValorAnterior > diferencaValorProximo) {
	    return valorProximo;
	} else {
	    return valorAnterior;
	}
    }
}
