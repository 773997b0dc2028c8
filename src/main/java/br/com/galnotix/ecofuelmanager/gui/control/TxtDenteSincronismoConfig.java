/*
 * Integer field for the synchronism tooth, whose allowed values depend on the phonic wheel setup.
 * setRodaFonica builds the list of valid teeth and the calibration factor, and stepping and
 * snapping then move only between those teeth. setRodaFonica must run before any step or snap,
 * since both read the list.
 */
package br.com.galnotix.ecofuelmanager.gui.control;

import br.com.galnotix.ecofuelmanager.data.DenteSincronismoRodaFonica;
import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.RodaFonicaEnum;

import java.util.List;

public class TxtDenteSincronismoConfig extends TxtInt {
    private Integer[] dentesDisponiveis;
    private float fatorCalibracao;
	
    public TxtDenteSincronismoConfig() {
	super(2);
	minMax(1, 60);
	setIncrDescr(1);
	format("0");
    }
	
    public void setRodaFonica(RodaFonicaEnum rodaFonica, LeituraRotacaoEnum leituraRotacao, int numCilindros) {
	DenteSincronismoRodaFonica denteSincronismoRodaFonica = new DenteSincronismoRodaFonica();
		
	if (leituraRotacao == LeituraRotacaoEnum.LEITURA_CREMALHEIRA || rodaFonica == RodaFonicaEnum.FONICA_PMS_SINC || rodaFonica == RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO) {
	    // Under LEITURA_CREMALHEIRA or either FONICA_PMS_SINC wheel, every value from minValue to
	    // maxValue is allowed, with value i stored at index i - 1.
	    dentesDisponiveis = new Integer[60];

	    for (int i = minValue ; i <= maxValue ; i++) {
		dentesDisponiveis[i - 1] = i;
	    }
	} else {
	    List<Integer> lista = denteSincronismoRodaFonica.retornarDentesDisponiveis(rodaFonica, leituraRotacao, numCilindros);
	    dentesDisponiveis = lista.toArray(new Integer[] {});
	}

	fatorCalibracao = denteSincronismoRodaFonica.calcularFatorCalibracao(rodaFonica, numCilindros);
    }
	
    @Override
    protected int getIncremento(int value, boolean incrementar) {
	int valorIncremento = 0;
		
	for (int i = 0 ; i < dentesDisponiveis.length ; i++) {
	    int dente = dentesDisponiveis[incrementar ? i : dentesDisponiveis.length - 1 - i];
	    
	    if (incrementar) {
		if (dente > value) {
		    valorIncremento = dente - value;
		    break;
		}
	    } else {
		if (dente < value) {
		    valorIncremento = dente - value;
		    break;
		}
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
					
	// Both start at the first tooth, so a value below it snaps there. Above the last tooth the
	// loop ends with valorAnterior on the last tooth, which is then the nearer one and is
	// returned.
	int valorAnterior = dentesDisponiveis[0];
	int valorProximo = dentesDisponiveis[0];
		
	for (int dente : dentesDisponiveis) {
	    if (value <= dente) {
		valorProximo = dente;
		break;
	    }
			
	    valorAnterior = dente;
	}
			
	int diferencaValorAnterior = Math.abs(value - valorAnterior); 
	int diferencaValorProximo = Math.abs(value - valorProximo); 
		
	if (diferencaValorAnterior > diferencaValorProximo) {
	    return valorProximo;
	} else {
	    return valorAnterior;
	}
    }
	
    public Integer[] getDentesDisponiveis() {
	return dentesDisponiveis;
    }
	
    public float getFatorCalibracao() {
	return fatorCalibracao;
    }
}
