package br.com.galnotix.ecofuelmanager.gui.control.combo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Holds every item plus the visible subset the combo shows. A selection must be visible, otherwise
 * it is null. List listeners are not kept, so callers re-sync the view after changes.
 */
public class ComboCampoModel implements ComboBoxModel<ComboItem> {
	private List<ComboItem> itensVisiveis = new ArrayList<>();
	private List<ComboItem> todosItens = new ArrayList<>();
	private ComboItem selectedItem;

	public ComboCampoModel(String... listaItens) {
		int qtd = listaItens.length;
		if (qtd == 0) {
			return;
		}
		for (int i = 0; i < qtd; i++) {
			ComboItem comboItem = new ComboItem();
			comboItem.setTexto(listaItens[i]);
			comboItem.setValor(i);
			todosItens.add(comboItem);
			// se o texto do item está vazio (item padrão a ser desconsiderado), não permitir que ele seja visível
			if (!comboItem.getTexto().equals("")) {
				itensVisiveis.add(comboItem);
			}
		}
		// configurar o primeiro item já selecionado
		selectedItem = todosItens.get(0);
	}

	public ComboCampoModel(List<ComboItem> itens) {
		// primeiro adicionamos todos os itens dentro da lista todosItens
		todosItens.addAll(itens);
		// agora adicionamos somente os itens visíveis nas listas itensVisiveis
		for (ComboItem item : todosItens) {
			// se o texto do item está vazio (item padrão a ser desconsiderado no carregamento do MAPA), não permitir que ele seja visível no seu carregamento
			if (!item.getTexto().equals("")) {
				itensVisiveis.add(item);
			}
		}
		// The list must not be empty, or get(0) throws.
		selectedItem = todosItens.get(0);
	}

	/**
	 * Configura o item selecionado na combo
	 * 
	 * @param anItem
	 *            Item que será selecionado
	 */
	public void setSelectedItem(Object anItem) {
		ComboItem comboItem = null;
		if (anItem instanceof ComboItem) {
			comboItem = (ComboItem) anItem;
		} else if (anItem instanceof Integer) {
			// An Integer is a position in the full list, not in the visible list.
			int index = (Integer) anItem;
			comboItem = todosItens.get(index);
		}
		// localiza a posicao na lista de itens visiveis
		int pos = itensVisiveis.indexOf(comboItem);
		if (pos == -1) {
			selectedItem = null;
		} else {
			selectedItem = comboItem;
		}
	}

	/**
	 * Retorna o item selecionado no momento
	 * 
	 * @return Item selecionado no momento
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Retorna a quantidade de itens visíveis na combo
	 * 
	 * @return Quantidade de itens visíveis
	 */
	public int getSize() {
		return itensVisiveis.size();
	}

	/**
	 * Retorna o item a partir da posição, dentre os itens visíveis
	 * 
	 * @param index
	 *            Posição do item dentre os itens visíveis (0 é o primeiro item)
	 * @return Item para a posição fornecida
	 */
	public ComboItem getElementAt(int index) {
		return itensVisiveis.get(index);
	}

	/**
	 * Método não implementado
	 */
	public void addListDataListener(ListDataListener l) {
	}

	/**
	 * Método não implementado
	 */
	public void removeListDataListener(ListDataListener l) {
	}

	/**
	 * Desativa um item da combo (ele desaparece dos itens disponíveis).  Se o item em questão é o
	 * item selecionado no momento, será automaticamente escolhido um outro item da combo.
	 * 
	 * @param index do item a desativar
	 */
	public void disableItem(int index) {
		ComboItem comboItem = todosItens.get(index);
		if (comboItem != null) {
			int pos = itensVisiveis.indexOf(comboItem);
			if (pos > -1) {
				itensVisiveis.remove(comboItem);
				if (comboItem.equals(selectedItem)) { // se o item desativado for o atualmente selecionado, localiza o anterior
					int qtdItensVisiveis = itensVisiveis.size();
					if (qtdItensVisiveis == 0) { // não existe itens visíveis, mas por precaução atribuir nulo a selectedItem
						pos = -1;
						selectedItem = null;
					} else { // seleciona um valor menor caso exista, sempre diminuindo somente uma unidade
						// Moves to the previous visible item. Example: visible [A,B,C] with B
						// selected; removing B selects A, while removing A selects B, the new
						// first item.
						if (pos > 0) {
							pos--;
						}
						// valida se a nova pos deve ser ajustada para o valor máximo
						int ultimaPosLista = qtdItensVisiveis - 1;
						if (pos > ultimaPosLista) {
							pos = ultimaPosLista;
						}
						selectedItem = itensVisiveis.get(pos);
					}
				}
			}
		}
	}

	/**
	 * Ativa um item da combo (ele passa a aparecer nos itens disponíveis)
	 * 
	 * @param index do item a ativar
	 */
	public void enableItem(int index) {
		ComboItem comboItem = todosItens.get(index);
		if (comboItem != null && itensVisiveis.indexOf(comboItem) == -1) {
			itensVisiveis.add(comboItem);
			// forçar a lista de itens visÃ­veis a ser reordenada sempre que habilitamos um item
			Collections.sort(itensVisiveis, new Comparator<ComboItem>() {
				@Override
				public int compare(ComboItem o1, ComboItem o2) {
					return o1.getValor() - o2.getValor();
				}
			});
		}
	}

	/**
	 * Filtra os itens a serem exibidos, deixando visíveis somente os itens com os
	 * valores informados, na ordem em que foram informados.
	 * 
	 * @param valores Valores que serão exibidos na combo
	*/
	public void filtrarEOrdenar(int[] valores) {
		// The selection is left untouched, so it may no longer be among the visible items.
		itensVisiveis.clear();

		for (int valor : valores) {
			ComboItem itemSelecionado = null;
			for (ComboItem item : todosItens) {
				if (item.getValor() == valor) {
					itemSelecionado = item;
					break;
				}
			}

			itensVisiveis.add(itemSelecionado);
		}
	}

	public ComboItem getItemByValor(int valor) {
		Optional<ComboItem> retorno = todosItens.stream().filter(i -> i.getValor() == valor).findFirst();
		return retorno.orElse(null);
	}

	public int getQtdItens() {
		return todosItens.size();
	}

	public int getSelectedIndex() {
		// -1 when nothing is selected or the selected item is hidden.
		return itensVisiveis.indexOf(selectedItem);
	}
}
