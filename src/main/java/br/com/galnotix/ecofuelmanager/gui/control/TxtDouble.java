package br.com.galnotix.ecofuelmanager.gui.control;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal field bound to a map item, built fluently like TxtInt. Values are kept rounded to the
 * field's decimal places, so steps such as 0.1 do not pile up binary error.
 */
public class TxtDouble extends TxtNumero {
    private double minValue;
    private double maxValue;
    private double incremento;
    private final int decimais;

    /**
     * Without minMax the field takes 0 up to the largest number with the given digits, for example
     * 0 to 9.99 for (1, 2).
     */
    public TxtDouble(int inteiros, int decimais) {
	super(inteiros + decimais + 2, decimais == 0 ? "#0" : "#0." + "0".repeat(decimais));
	this.decimais = decimais;
	incremento = Math.pow(10, -decimais);
	maxValue = Math.pow(10, inteiros) - incremento;
    }

    /**
     * Only sets the limits: the current value is limited at the next set.
     */
    public TxtDouble minMax(double minValue, double maxValue) {
	this.minValue = minValue;
	this.maxValue = maxValue;
	return this;
    }

    public TxtDouble setIncrDescr(double incremento) {
	this.incremento = incremento;
	return this;
    }

    public TxtDouble format(String formato) {
	aplicarFormato(formato);
	return this;
    }

    /**
     * Positive values are shown with "+".
     */
    public TxtDouble fixedSignal() {
	aplicarSinalFixo();
	return this;
    }

    public TxtDouble setUsoGrade() {
	usoEmGrade = true;
	return this;
    }

    @Override
    public TxtDouble setCampoMapa(MapaEnum campoMapa) {
	super.setCampoMapa(campoMapa);
	return this;
    }

    public double getValue() {
	return getValorNumero();
    }

    public TxtDouble setValue(double value) {
	setValorNumero(value);
	return this;
    }

    public TxtDouble setValorInicial(double value) {
	setValorInicialNumero(value);
	return this;
    }

    protected double getIncremento(double value, boolean incrementar) {
	return incrementar ? incremento : -incremento;
    }

    public double tratarMinMax(double value) {
	return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    double tratar(double valor) {
	return BigDecimal.valueOf(tratarMinMax(valor)).setScale(decimais, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    double passo(double valor, boolean incrementar) {
	return getIncremento(valor, incrementar);
    }

    @Override
    Object valorMapa(double valor) {
	return valor;
    }
}
