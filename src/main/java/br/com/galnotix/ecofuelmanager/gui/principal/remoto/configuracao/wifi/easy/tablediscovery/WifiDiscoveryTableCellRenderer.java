/*
 * Renders the cells of the Wi-Fi discovery table, turning the numbers from the model into readable
 * text. The column index picks the enum constant. The authentication code becomes a name, the
 * signal becomes a quality word with its dBm value, and the standards column is centred. Other
 * columns keep the default text.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy.tablediscovery;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class WifiDiscoveryTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The default renderer reuses one label for every cell, so any alignment set for an
		// earlier cell has to be reset below.
		JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The column index maps straight to the enum ordinal, so the order of the constants must
		// match the model's column order.
		WifiDiscoveryColumnEnum col = WifiDiscoveryColumnEnum.values()[column];
		component.setHorizontalAlignment(SwingConstants.LEFT);

		switch (col) {
			case AUTH:
				// The model declares Integer for this column, so the cast unboxes it.
				int auth = (int) value;
				String wifiAuth = "";
				switch (auth) {
					case 0:
						wifiAuth = "OPEN"; // Open
						break;
					case 1:
						wifiAuth = "WPA PSK"; // WPA-PSK
						break;
					case 2:
						wifiAuth = "WPA2 PSK"; // WPA2-PSK
						break;
					case 3:
						wifiAuth = "WPA WPA2 PSK"; // WPA_WPA2-PSK
						break;
					case 4:
						wifiAuth = "WPA2 ENTERPRISE"; // WPA2-ENTERPRISE
						break;
					case 5:
						wifiAuth = "WPA3 PSK"; // WPA3-PSK
						break;
					case 6:
						wifiAuth = "WPA2 WPA3 PSK"; // WPA2-WPA3-PSK
						break;
					case 7:
						wifiAuth = "WAPI PSK"; // WAPI-PSK
						break;
					default:
						break;
				}
				// A code outside 0 to 7 hits the default branch and leaves the cell blank.
				component.setText(wifiAuth);
				break;
			case SIGNAL:
				int signal = (int) value;
				String wifiSignal = "";
				// The ranges share no values. For example, -65 is at most -61 and at least -70, so
				// it renders as "Fraco (-65 dBm)". A value below -128 matches no range and shows
				// only " (x dBm)".
				if (signal > -50) {
					wifiSignal = "Excelente";
				}
				if (signal <= -50 && signal >= -60) {
					wifiSignal = "Bom";
				}
				if (signal <= -61 && signal >= -70) {
					wifiSignal = "Fraco";
				}
				if (signal <= -71 && signal >= -99) {
					wifiSignal = "Péssimo";
				}
				if (signal <= -100 && signal >= -128) {
					wifiSignal = "Inexistente";
				}
				component.setText(String.format("%s (%d dBm)", wifiSignal, signal));
				component.setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			case PADRAO:
				component.setHorizontalAlignment(SwingConstants.CENTER);
				break;
			default:
				break;
		}

		return component;
	}

}
