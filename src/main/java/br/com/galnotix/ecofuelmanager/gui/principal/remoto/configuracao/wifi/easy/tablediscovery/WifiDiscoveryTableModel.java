/*
 * Supplies the Wi-Fi discovery table's data from a list of discovered networks, one row per item.
 * The columns and their titles, types and values come from WifiDiscoveryColumnEnum ordinals. Rows
 * are added one at a time or replaced as a whole, and each change fires the matching table event
 * so the JTable repaints.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy.tablediscovery;

import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class WifiDiscoveryTableModel extends AbstractTableModel {
	/**
	 * Holds the rows in insertion order. getLista returns this same list object, and setLista
	 * adopts the caller's list without copying it.
	 */
	private List<WifiDiscorevyRemotoItem> lista = new ArrayList<>();

	@Override
	public int getRowCount() {
		return lista.size();
	}

	@Override
	public int getColumnCount() {
		return WifiDiscoveryColumnEnum.values().length;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// AUTH and SIGNAL report Integer, which is what the renderer's int casts rely on.
		WifiDiscoveryColumnEnum col = WifiDiscoveryColumnEnum.values()[columnIndex];
		Class<?> clazz = null;

		switch (col) {
			case SSID:
				clazz = String.class;
				break;
			case AUTH:
				clazz = Integer.class;
				break;
			case SIGNAL:
				clazz = Integer.class;
				break;
			case PADRAO:
				clazz = String.class;
				break;
			default:
				break;
		}

		return clazz;
	}

	@Override
	public String getColumnName(int column) {
		WifiDiscoveryColumnEnum col = WifiDiscoveryColumnEnum.values()[column];
		String titulo = "";

		switch (col) {
			case SSID:
				titulo = "Nome (SSID)";
				break;
			case AUTH:
				titulo = "Autenticação";
				break;
			case SIGNAL:
				titulo = "Intensidade Sinal";
				break;
			case PADRAO:
				titulo = "Padrão";
				break;
			default:
				break;
		}

		return titulo;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// An out-of-range rowIndex throws from List.get.
		WifiDiscorevyRemotoItem row = lista.get(rowIndex);
		WifiDiscoveryColumnEnum col = WifiDiscoveryColumnEnum.values()[columnIndex];
		Object valor = null;

		switch (col) {
			case SSID:
				valor = row.getWifiSSID();
				break;
			case AUTH:
				valor = row.getWifiAuth();
				break;
			case SIGNAL:
				valor = row.getWifiSignal();
				break;
			case PADRAO:
				// Only the flags that are set are joined. A network with b and n set shows "B/N",
				// and one with no flags set shows an empty string.
				List<String> padroes = new ArrayList<>();
				if (row .isWifi11b()) {
					padroes.add("B");
				}
				if (row .isWifi11g()) {
					padroes.add("G");
				}
				if (row .isWifi11n()) {
					padroes.add("N");
				}
				valor = String.join("/", padroes);
				break;
			default:
				break;
		}

		return valor;
	}

	/**
	 * Appends at the end and fires an insert event for just that last index. With 3 rows already
	 * present, the new row is index 3.
	 */
	public void adicionar(WifiDiscorevyRemotoItem item) {
		lista.add(item);
		int pos = lista.size() - 1;
		fireTableRowsInserted(pos, pos);
	}

	public void limpar() {
		lista.clear();
		fireTableDataChanged();
	}

	/**
	 * Returns the live list, so changes made through it fire no table events.
	 */
	public List<WifiDiscorevyRemotoItem> getLista() {
		return lista;
	}

	/**
	 * Replaces the whole list and fires a full data change.
	 */
	public void setLista(List<WifiDiscorevyRemotoItem> lista) {
		this.lista = lista;
		fireTableDataChanged();
	}

}
