package br.com.galnotix.ecofuelmanager.gui.control;

/**
 * Text field whose text turns blue while it differs from the initial value.
 */
public class TxtTexto extends TxtCampo {
    private String valorInicial = "";

    public void setValorInicial(String valorInicial) {
	this.valorInicial = valorInicial == null ? "" : valorInicial;
    }

    /**
     * Starts the colouring. The screens replace the document after this call (setDocument with a
     * MaxLengthDocument), so the colouring is set up again on every new document.
     */
    public void executarTratamentoAlteracaoValor() {
	criarTratamentoValorAlteradoComAlteracao();
	addPropertyChangeListener("document", e -> criarTratamentoValorAlteradoComAlteracao());
    }

    @Override
    protected boolean verificarValorInicial() {
	return getText().equals(valorInicial);
    }
}
