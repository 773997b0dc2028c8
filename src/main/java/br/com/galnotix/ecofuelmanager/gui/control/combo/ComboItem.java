package br.com.galnotix.ecofuelmanager.gui.control.combo;

/**
 * Item de ComboCampoModel: o texto exibido e o valor gravado no mapa.
 */
public class ComboItem {
	private String texto;
	private int valor;

	public ComboItem() {
	}

	public ComboItem(String texto, int valor) {
		this.texto = texto;
		this.valor = valor;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public int getValor() {
		return valor;
	}

	public void setValor(int valor) {
		this.valor = valor;
	}

	/**
	 * A busca por teclado do JComboBox compara com este texto.
	 */
	@Override
	public String toString() {
		return texto;
	}
}
