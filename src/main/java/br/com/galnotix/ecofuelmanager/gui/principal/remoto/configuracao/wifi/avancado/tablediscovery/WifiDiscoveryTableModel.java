/*
 * Keeps discovered networks in a list and shows one row per item, with columns and their types
 * taken from WifiDiscoveryColumnEnum. BSSID and standards are formatted to text here, while auth,
 * signal and WPS stay raw for the renderer to label. Rows are appended one at a time or the whole
 * list is replaced, and each change fires its table event.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado.tablediscovery;

import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class WifiDiscoveryTableModel extends AbstractTableModel
{
	private List<WifiDiscorevyRemotoItem> lista = new ArrayList<>();

	@Override
	public int getRowCount()
	{
		return lista.size();
	}

	@Override
	public int getColumnCount()
	{
		// The column count and every column lookup below come from the enum's ordinals.
		return WifiDiscoveryColumnEnum.values().length;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		WifiDiscoveryColumnEnum col = WifiDiscoveryColumnEnum.values()[columnIndex];
		Class<?> clazz = null;

		switch (col)
		{
			case BSSID:
				clazz = String.class;
				break;
			case SSID:
				clazz = String.class;
				break;
			case CHANNEL:
				clazz = Integer.class;
				break;
			case AUTH:
				clazz = Integer.class;
				break;
			case SIGNAL:
				clazz = Integer.class;
				break;
			case WPS:
				clazz = Boolean.class;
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
	public String getColumnName(int column)
	{
		WifiDiscoveryColumnEnum col = WifiDiscoveryColumnEnum.values()[column];
		String titulo = "";

		switch (col)
		{
			case BSSID:
				titulo = "BBSID";
				break;
			case SSID:
				titulo = "Nome (SSID)";
				break;
			case CHANNEL:
				titulo = "Canal";
				break;
			case AUTH:
				titulo = "Autenticação";
				break;
			case SIGNAL:
				titulo = "Intensidade Sinal";
				break;
			case WPS:
				titulo = "WPS";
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
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		WifiDiscorevyRemotoItem row = lista.get(rowIndex);
		WifiDiscoveryColumnEnum col = WifiDiscoveryColumnEnum.values()[columnIndex];
		Object valor = null;

		switch (col)
		{
			case BSSID:
				// Masking with 0xFF turns a negative byte such as -1 into 255, printed "FF"; the
				// array needs at least six bytes.
				valor = String.format("%02X:%02X:%02X:%02X:%02X:%02X", (row.getWifiBSSID()[0] & 0xFF), (row.getWifiBSSID()[1] & 0xFF),
						(row.getWifiBSSID()[2] & 0xFF), (row.getWifiBSSID()[3] & 0xFF), (row.getWifiBSSID()[4] & 0xFF), (row.getWifiBSSID()[5] & 0xFF));
				break;
			case SSID:
				valor = row.getWifiSSID();
				break;
			case CHANNEL:
				valor = row.getWifiChannel();
				break;
			case AUTH:
				valor = row.getWifiAuth();
				break;
			case SIGNAL:
				valor = row.getWifiSignal();
				break;
			case WPS:
				valor = row.isWifiWps();
				break;
			case PADRAO:
				// Standards are joined by "/" in B, G, N order, so 11b plus 11n gives "B/N"; a
				// network with none gives an empty string.
				List<String> padroes = new ArrayList<>();
				if (row.isWifi11b())
				{
					padroes.add("B");
				}
				if (row.isWifi11g())
				{
					padroes.add("G");
				}
				if (row.isWifi11n())
				{
					padroes.add("N");
				}
				valor = String.join("/", padroes);

				break;
			default:
				break;
		}

		return valor;
	}

	public void adicionar(WifiDiscorevyRemotoItem item)
	{
		lista.add(item);
		// The new item is always last, so only that index is reported as inserted.
		int pos = lista.size() - 1;
		fireTableRowsInserted(pos, pos);
	}

	public void limpar()
	{
		lista.clear();
		fireTableDataChanged();
	}

	public List<WifiDiscorevyRemotoItem> getLista()
	{
		// The live list is returned; changing it directly fires no table event.
		return lista;
	}

	public void setLista(List<WifiDiscorevyRemotoItem> lista)
	{
		// The list is kept by reference, not copied, and every row is reported as changed.
		this.lista = lista;
		fireTableDataChanged();
	}

}
