package br.com.galnotix.ecofuelmanager.datalogger.tab;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Lets the tabs of a JTabbedPane be reordered by dragging them with the mouse.
 */
public class TabReorderHandler extends MouseAdapter {

	private JTabbedPane tabbedPane;
	/**
	 * Tab being dragged, or -1 when no drag started on a tab.
	 */
	private int indiceArrastado = -1;

	private TabReorderHandler(JTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;
	}

	public static void enableReordering(JTabbedPane tabbedPane) {
		TabReorderHandler handler = new TabReorderHandler(tabbedPane);
		tabbedPane.addMouseListener(handler);
		tabbedPane.addMouseMotionListener(handler);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		indiceArrastado = tabbedPane.indexAtLocation(e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		indiceArrastado = -1;
	}

	/**
	 * The tab moves as soon as the mouse is over another tab, so it follows the mouse.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (indiceArrastado < 0) {
			return;
		}
		int destino = tabbedPane.indexAtLocation(e.getX(), e.getY());
		if (destino < 0 || destino == indiceArrastado) {
			return;
		}
		moverTab(indiceArrastado, destino);
		indiceArrastado = destino;
	}

	private void moverTab(int origem, int destino) {
		Component componente = tabbedPane.getComponentAt(origem);
		String titulo = tabbedPane.getTitleAt(origem);
		Icon icone = tabbedPane.getIconAt(origem);
		String dica = tabbedPane.getToolTipTextAt(origem);
		boolean habilitada = tabbedPane.isEnabledAt(origem);

		tabbedPane.removeTabAt(origem);
		tabbedPane.insertTab(titulo, icone, componente, dica, destino);
		tabbedPane.setEnabledAt(destino, habilitada);
		tabbedPane.setSelectedIndex(destino);
	}
}
