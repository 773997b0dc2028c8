package br.com.galnotix.ecofuelmanager.gui.control;

import br.com.galnotix.ecofuelmanager.gui.principal.ArvoreModel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTree;

/**
 * Tree of options. ArvoreCellRenderer paints every row with the focus colour while the tree holds
 * the focus, so the whole tree is repainted when the focus comes or goes.
 */
public class TreeArvore extends JTree {
    public TreeArvore(ArvoreModel model) {
	super(model);
	addFocusListener(new FocusListener() {
	    @Override public void focusGained(FocusEvent e) {repaint();}
	    @Override public void focusLost(FocusEvent e) {repaint();}
	});
    }
}
