/*
 * Binds the left and right arrow keys to moving the datalogger bar chart, held in the static field
 * TelaDataloggerPanel.graficoDataloggerBarra, back and forward. One method puts window-wide key
 * bindings on any component; the other adds a key listener to a table, which acts only while that
 * table has focus.
 */
package br.com.galnotix.ecofuelmanager.datalogger.util;

import br.com.galnotix.ecofuelmanager.datalogger.TelaDataloggerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class DataloggerEventoSetas {
	
	public static void tratar(JComponent component) {
		// WHEN_IN_FOCUSED_WINDOW makes the binding fire whenever the component's window has focus,
		// not only the component itself.
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "Avancar");
		component.getActionMap().put("Avancar", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chart field is read when the key is pressed, so the keys can be bound before
				// the chart exists; until it is set, presses do nothing.
				if(TelaDataloggerPanel.graficoDataloggerBarra != null)
					TelaDataloggerPanel.graficoDataloggerBarra.avancar();
			}
		});
		
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "Voltar");
		component.getActionMap().put("Voltar", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(TelaDataloggerPanel.graficoDataloggerBarra != null)
					TelaDataloggerPanel.graficoDataloggerBarra.voltar();
			}
		});
	}
	
	public static void tratarKeyPressed(JTable component) {
		component.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent e) {
				if(TelaDataloggerPanel.graficoDataloggerBarra != null) {
					if(e.getKeyCode() == KeyEvent.VK_LEFT)
						TelaDataloggerPanel.graficoDataloggerBarra.voltar();
					else if(e.getKeyCode() == KeyEvent.VK_RIGHT)
						TelaDataloggerPanel.graficoDataloggerBarra.avancar();
				}
			};
		});
	}

}
