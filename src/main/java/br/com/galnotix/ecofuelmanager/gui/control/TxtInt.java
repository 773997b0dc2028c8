package br.com.galnotix.ecofuelmanager.gui.control;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;

/**
 * Integer field bound to a map item, built fluently, for example
 * new TxtInt(4).minMax(500, 4000).setIncrDescr(50).format("#,##0").setCampoMapa(...).
 * The arrow and page keys step the value by the increment.
 */
public class TxtInt extends TxtNumero {
    protected int minValue;
    protected int maxValue;
    private int incremento = 1;

    /**
     * Without minMax the field takes 0 up to the largest number with qtdDigitos digits.
     */
    public TxtInt(int qtdDigitos) {
	super(qtdDigitos + 1, "#0");
	maxValue = (int) Math.pow(10, qtdDigitos) - 1;
    }

    /**
     * Only sets the limits: the current value is limited at the next set.
     */
    public TxtInt minMax(int minValue, int maxValue) {
	this.minValue = minValue;
	this.maxValue = maxValue;
	return this;
    }

    public TxtInt setIncrDescr(int incremento) {
	this.incremento = incremento;
	return this;
    }

    public TxtInt format(String formato) {
	aplicarFormato(formato);
	return this;
    }

    /**
     * Positive values are shown with "+".
     */
    public TxtInt fixedSignal() {
	aplicarSinalFixo();
	return this;
    }

    public TxtInt setUsoGrade() {
	usoEmGrade = true;
	return this;
    }

    /**
     * setValue no longer writes to the map; gravarValorMapa still does.
     */
    public TxtInt setNaoGravaNoMapa() {
	ligacao.gravaNoMapa = false;
	return this;
    }

    @Override
    public TxtInt setCampoMapa(MapaEnum campoMapa) {
	super.setCampoMapa(campoMapa);
	return this;
    }

    public int getValue() {
	return (int) getValorNumero();
    }

    public TxtInt setValue(int value) {
	setValorNumero(value);
	return this;
    }

    public int getValorInicial() {
	return (int) getValorInicialNumero();
    }

    public TxtInt setValorInicial(int value) {
	setValorInicialNumero(value);
	return this;
    }

    /**
     * Sets the current value again, so a change of limits (as in TxtDenteSincronismoConfig) is
     * applied to it.
     */
    public void atualizar() {
	setValue(getValue());
    }

    protected int getIncremento(int value, boolean incrementar) {
	return incrementar ? incremento : -incremento;
    }

    public int tratarMinMax(int value) {
	return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    double tratar(double valor) {
	return tratarMinMax((int) Math.round(valor));
    }

    @Override
    double passo(double valor, boolean incrementar) {
	return getIncremento((int) valor, incrementar);
    }

    @Override
    Object valorMapa(double valor) {
	return (int) valor;
    }
}
