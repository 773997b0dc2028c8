/*
 * Backs a JTable of devices on the CAN network, one row per DispositivoRedeCan in an internal
 * list. Each column is the DispositivoRedeCanTableEnum constant whose ordinal equals the column
 * index. getValueAt builds the shown name, serial, versions, status icon and image from the device
 * on every call. The only values cached are the two status icons loaded in the constructor. Rows
 * are added with adicionarDispositivo or atualizarOuAdicionarDispositivo and cleared with
 * removerTodos, each firing the matching table event; getByIndice and localizar read the list
 * back.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.redecan;

import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class DispositivoRedeCanTableModel extends AbstractTableModel {

	/**
	 * Rows in display order; the row index the table passes is the index into this list.
	 */
	private List<DispositivoRedeCan> dispositivos = new ArrayList<>();
	/**
	 * Loaded once and returned by the ATUALIZADO column for every up-to-date row; the next field
	 * serves all other rows.
	 */
	private ImageIcon iconAtualizdo;
	private ImageIcon iconNaoAtualizdo;
	
	public DispositivoRedeCanTableModel() {
		this.iconAtualizdo = new ImageIcon(getClass().getResource("/images/botao/confirmar.png"));
		this.iconNaoAtualizdo = new ImageIcon(getClass().getResource("/images/botao/cancelar.png"));
	}

	@Override
	public int getRowCount() {
		return dispositivos.size();
	}

	@Override
	public int getColumnCount() {
		// The column count follows the enum, so a new constant adds a column, and any switch below
		// without a case for it falls to its default branch.
		return DispositivoRedeCanTableEnum.values().length;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		DispositivoRedeCanTableEnum columnEnum = DispositivoRedeCanTableEnum.values()[columnIndex];
		return columnEnum == DispositivoRedeCanTableEnum.BOTAO;
	}
	
	@Override
	public String getColumnName(int column) {
		String columnName;
		DispositivoRedeCanTableEnum columnEnum = DispositivoRedeCanTableEnum.values()[column];
		switch (columnEnum) {
		case NOME_PRODUTO:
			columnName = "Produto";
			break;
		case NUMERO_SERIE:
			columnName = "Núm. Série";
			break;
		case VERSAO_SOFTWARE:
			columnName = "Atual";
			break;
		case VERSAO_DISPONIVEL:
			columnName = "Disponível";
			break;
		case ATUALIZADO:
			columnName = "Atualizado";
			break;
		default:
			columnName = "";
			break;
		}
		return columnName;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		Class<?> clazz;
		DispositivoRedeCanTableEnum columnEnum = DispositivoRedeCanTableEnum.values()[columnIndex];
		switch (columnEnum) {
		case BOTAO:
			clazz = String.class;
			break;
		case VERSAO_DISPONIVEL:
			clazz = String.class;
			break;
		case VERSAO_SOFTWARE:
			clazz = String.class;
			break;
		case NUMERO_SERIE:
			clazz = String.class;
			break;
		case NOME_PRODUTO:
			clazz = String.class;
			break;
		case ATUALIZADO:
			clazz = ImageIcon.class;
			break;
		case IMAGEM:
			clazz = ImageIcon.class;
			break;
		default:
			clazz = String.class;
			break;
		}
		return clazz;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object retorno;
		// A rowIndex outside the list throws IndexOutOfBoundsException.
		DispositivoRedeCan dispositivo = dispositivos.get(rowIndex);
		DispositivoRedeCanTableEnum columnEnum = DispositivoRedeCanTableEnum.values()[columnIndex];
		switch (columnEnum) {
		case BOTAO:
			retorno = "Atualizar";
			break;
		case NOME_PRODUTO:
			// Monitors take the name from their ECU model, other devices from their CAN module.
			if(dispositivo.isMonitor()) {
				retorno = dispositivo.getModeloECU().getNome();
			}else {
				retorno = dispositivo.getModuloCan().getNome();
			}
			// A bootloader flag of 'S' wraps the name in HTML with a red "(em bootloader)" line
			// under it.
			if(dispositivo.getBootloader() == 'S') {
				retorno = String.format("<html>%s<br><font color='red'>(em bootloader)</font></html>", retorno);
			}
			break;
		case NUMERO_SERIE:
			retorno = dispositivo.getNumeroSerieFormatado();
			break;
		case VERSAO_SOFTWARE:
			// A version of 255 is shown as "-" instead of being formatted.
			if(dispositivo.getVersaoSofware() == 255) {
				retorno = "-";
				break;
			}
			retorno = dispositivo.getVersaoSoftwareFormatado();
			break;
		case VERSAO_DISPONIVEL:
			retorno = dispositivo.getVersaoDisponivelFormatado();
			break;
		case ATUALIZADO:
			// Up to date means the current version is at least the available one and is not 255.
			// For example, 12 against 10 gives the confirm icon, while 255 against 10 gives the
			// cancel icon even though 255 is larger.
			if(dispositivo.getVersaoSofware() >= dispositivo.getVersaoDisponivel() && dispositivo.getVersaoSofware() != 255) {
				retorno = iconAtualizdo;
			}else {
				retorno = iconNaoAtualizdo;
			}
			break;
		case IMAGEM:
			if(dispositivo.isMonitor()) {
				// The monitor image is loaded from its resource path on every call; module images
				// are returned as the module provides them.
				retorno = new ImageIcon(getClass().getResource(dispositivo.getModeloECU().getImagemSmall()));
			}else {
				retorno = dispositivo.getModuloCan().getImagem();
			}
			break;
		default:
			retorno = "";
			break;
		}
		return retorno;
	}
	
	public void removerTodos() {
		dispositivos.clear();
		// Firing a full data change after clearing makes the view drop every row and read the
		// count again.
		fireTableDataChanged();
	}
	
	/**
	 * Appends at the end and fires an insert for that single index only.
	 */
	public void adicionarDispositivo(DispositivoRedeCan dispositivo) {
		dispositivos.add(dispositivo);
		int lastIndex = dispositivos.size() - 1;
		fireTableRowsInserted(lastIndex, lastIndex);
	}
	
	/**
	 * The row is found through DispositivoRedeCan's equals. When it is found, the stored element
	 * stays and only a row update fires, so the view redraws from the stored instance, not from
	 * the argument.
	 */
	public void atualizarOuAdicionarDispositivo(DispositivoRedeCan dispositivo) {
		int index = dispositivos.indexOf(dispositivo);
		if(index == -1) {
			adicionarDispositivo(dispositivo);
		}else {
			fireTableRowsUpdated(index, index);
		}
	}
	
	public DispositivoRedeCan getByIndice(int indice) {
		return dispositivos.get(indice);
	}
	
	/**
	 * Matches on CAN module id and both serial bytes, and devices with no CAN module never match.
	 * Returns the first match, or null when none matches.
	 */
	public DispositivoRedeCan localizar(int codigoProduto, byte numSerieHi, byte numSerieLo) {
		Optional<DispositivoRedeCan> result = dispositivos.stream().filter(
			d -> d.getModuloCan() != null &&
				 d.getModuloCan().getId() == codigoProduto &&
				 d.getNumSerieHi() == numSerieHi && 
				 d.getNumSerieLo() == numSerieLo
		).findFirst();
		return result.orElse(null);
	}

}
