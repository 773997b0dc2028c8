package br.com.galnotix.ecofuelmanager.gui.control;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Common part of TxtInt and TxtDouble. The value is kept as a double, limited by the subclass in
 * tratar, shown with the field's format and written to the bound map item. Text typed in the field
 * is confirmed when the focus leaves it; until then getValorNumero reads the text as it stands.
 */
abstract class TxtNumero extends TxtCampo implements CampoMapa {
    private static final DecimalFormatSymbols SIMBOLOS = new DecimalFormatSymbols(new Locale("pt", "BR"));

    final LigacaoMapa ligacao = new LigacaoMapa();
    private DecimalFormat formato;
    private boolean sinalFixo;
    private boolean pausarNoZeroIncremento = true;
    private double valor;
    private double valorInicial;

    TxtNumero(int colunas, String formatoPadrao) {
	setColumns(colunas);
	setHorizontalAlignment(RIGHT);
	aplicarFormato(formatoPadrao);
	criarTratamentoValorAlteradoComAlteracao();

	addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		int tecla = e.getKeyCode();
		if (tecla == KeyEvent.VK_UP || tecla == KeyEvent.VK_PAGE_UP) {
		    incrementarOuDecrementar(true);
		} else if (tecla == KeyEvent.VK_DOWN || tecla == KeyEvent.VK_PAGE_DOWN) {
		    incrementarOuDecrementar(false);
		}
	    }
	});

	addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusLost(FocusEvent e) {
		// Only edited text is confirmed, so leaving an untouched field writes nothing.
		if (!getText().equals(formatar(valor))) {
		    setValorNumero(getValorNumero());
		}
	    }
	});
    }

    /**
     * Limits a value to what the field accepts.
     */
    abstract double tratar(double valor);

    /**
     * Signed step from the value, up or down.
     */
    abstract double passo(double valor, boolean incrementar);

    /**
     * The value as the item's converter takes it (Integer or Double).
     */
    abstract Object valorMapa(double valor);

    final void aplicarFormato(String padrao) {
	formato = new DecimalFormat(padrao, SIMBOLOS);
	if (sinalFixo) {
	    formato.setPositivePrefix("+");
	}
    }

    final void aplicarSinalFixo() {
	sinalFixo = true;
	formato.setPositivePrefix("+");
    }

    String formatar(double valor) {
	return formato.format(valor);
    }

    /**
     * The "+" of a fixed sign is optional when typing. Without grouping in the format, a dot is
     * also read as the decimal separator, so "2.5" and "2,5" are the same.
     */
    private double converterTexto(String texto) throws ParseException {
	texto = texto.trim();
	if (texto.startsWith("+")) {
	    texto = texto.substring(1);
	}
	if (!formato.isGroupingUsed()) {
	    texto = texto.replace('.', SIMBOLOS.getDecimalSeparator());
	}
	DecimalFormat leitura = (DecimalFormat) formato.clone();
	leitura.setPositivePrefix("");
	return leitura.parse(texto).doubleValue();
    }

    /**
     * Text that is not a number reads as the last value set.
     */
    double getValorNumero() {
	String texto = getText();
	if (!texto.equals(formatar(valor))) {
	    try {
		return tratar(converterTexto(texto));
	    } catch (ParseException e) {
		// keeps the last value
	    }
	}
	return valor;
    }

    void setValorNumero(double novoValor) {
	valor = tratar(novoValor);
	setText(formatar(valor));
	if (ligacao.isGravarAoAlterar()) {
	    gravarValorMapa();
	}
	executarGatilhoAtualizacaoValor();
    }

    double getValorInicialNumero() {
	return valorInicial;
    }

    void setValorInicialNumero(double valorInicial) {
	this.valorInicial = valorInicial;
	setForeground(verificarValorInicial() ? UIManager.getColor("TextField.foreground") : Color.blue);
    }

    @Override
    protected boolean verificarValorInicial() {
	return getValorNumero() == valorInicial;
    }

    /**
     * Steps on the event thread, because the held arrow buttons of the throttle test call this from
     * their own threads.
     */
    @Override
    public void incrementarOuDecrementar(boolean incrementar) {
	SwingUtilities.invokeLater(() -> processarIncrementarOuDecrementar(incrementar));
    }

    /**
     * A step that crosses zero stops at zero first: from -20 with a step of 30 it goes to 0, and
     * the next step to 30.
     */
    @Override
    public void processarIncrementarOuDecrementar(boolean incrementar) {
	double atual = getValorNumero();
	double novo = atual + passo(atual, incrementar);
	if (pausarNoZeroIncremento && ((atual < 0 && novo > 0) || (atual > 0 && novo < 0))) {
	    novo = 0;
	}
	setValorNumero(novo);
    }

    @Override
    public void setPausarNoZeroIncremento(boolean pausarNoZeroIncremento) {
	this.pausarNoZeroIncremento = pausarNoZeroIncremento;
    }

    @Override
    public Object setCampoMapa(MapaEnum campoMapa) {
	return setCampoMapa(campoMapa, 0);
    }

    @Override
    public Object setCampoMapa(MapaEnum campoMapa, int campoMapaIndex) {
	ligacao.campo = campoMapa;
	ligacao.index = campoMapaIndex;
	return this;
    }

    /**
     * The base-map value is set first, so the colour compares the map value against it. The map
     * value is limited to min/max and, like any set value, written back unless writing is off.
     */
    @Override
    public void carregarValorMapa() {
	if (ligacao.isLigado()) {
	    setValorInicialNumero(((Number) ligacao.ler(true)).doubleValue());
	    setValorNumero(((Number) ligacao.ler(false)).doubleValue());
	}
    }

    @Override
    public void gravarValorMapa() {
	if (ligacao.isLigado()) {
	    ligacao.gravar(valorMapa(getValorNumero()));
	}
    }

    @Override
    public void setEditavel(boolean editavel) {
	setEditable(editavel);
    }
}
