/*
 * Renders discovery table cells as labels, setting each column's alignment and turning the raw
 * auth code, signal strength in dBm and WPS flag into readable text.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado.tablediscovery;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class WifiDiscoveryTableCellRenderer extends DefaultTableCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The view column index is read as the enum ordinal, so the on-screen column order must
		// match the enum's declaration order.
		WifiDiscoveryColumnEnum col = WifiDiscoveryColumnEnum.values()[column];
		// The superclass reuses one label for all cells, so alignment is reset first; otherwise a
		// CENTER or RIGHT set for an earlier cell would stick.
		c.setHorizontalAlignment(SwingConstants.LEFT);
		switch (col)
		{
			case BSSID:
			case CHANNEL:
				c.setHorizontalAlignment(SwingConstants.CENTER);
				break;

			case AUTH:
				// The value must be a non-null Integer; codes 0 to 7 get a name, and any other
				// code leaves the text empty.
				int auth = (Integer) value;
				String wifiAuth = "";
				switch (auth)
				{
					case 0:
						wifiAuth = "OPEN";
						break;
					case 1:
						wifiAuth = "WPA PSK";
						break;
					case 2:
						wifiAuth = "WPA2 PSK";
						break;
					case 3:
						wifiAuth = "WPA WPA2 PSK";
						break;
					case 4:
						wifiAuth = "WPA2 ENTERPRISE";
						break;
					case 5:
						wifiAuth = "WPA3 PSK";
						break;
					case 6:
						wifiAuth = "WPA2 WPA3 PSK";
						break;
					case 7:
						wifiAuth = "WAPI PSK";
						break;
					default:
						break;
				}
				c.setText(wifiAuth);

				break;

			case SIGNAL:
				int signal = (Integer) value;
				String wifiSignal = "";

				// For example, -55 falls in -50..-60 and shows "Bom (-55 dBm)"; below -128 no
				// bucket matches, so -130 shows just " (-130 dBm)".
				if (signal > -50) wifiSignal = "Excelente";
				if (signal <= -50 && signal >= -60) wifiSignal = "Bom";
				if (signal <= -61 && signal >= -70) wifiSignal = "Fraco";
				if (signal <= -71 && signal >= -99) wifiSignal = "Péssimo";
				if (signal <= -100 && signal >= -128) wifiSignal = "Inexistente";

				c.setText(String.format("%s (%d dBm)", wifiSignal, signal));
				c.setHorizontalAlignment(SwingConstants.RIGHT);
				break;

			case WPS:
				boolean wps = (Boolean) value;
				c.setText(wps ? "Ativado" : "Desativado");
				c.setHorizontalAlignment(SwingConstants.CENTER);
				break;

			case PADRAO:
				c.setHorizontalAlignment(SwingConstants.CENTER);
				break;

			default:
				break;
		}

		return c;
	}
}
