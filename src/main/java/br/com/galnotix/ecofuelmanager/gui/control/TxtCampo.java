/*
 * Text field that gives each form input the same keyboard and focus behaviour. On focus it scrolls
 * into view and takes a highlight colour. Enter moves focus to the next component, and Escape
 * restores the text snapshotted when focus last arrived or left. Subclasses can override
 * armazenarValorCorrente and verificarValorInicial to change what is snapshotted and when the text
 * turns blue. An optional Runnable trigger, fired through setValue or
 * executarGatilhoAtualizacaoValor, runs only when the stored value differs from the one at its
 * last run, unless the field is used in a grid.
 */
package br.com.galnotix.ecofuelmanager.gui.control;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TxtCampo extends JTextField {
    /**
     * Kept in a field so removerEnterProximoFoco can detach this exact listener later.
     */
    private KeyAdapter enterNextListner;
    protected String valorAnterior;
    protected boolean usoEmGrade;

    private boolean executarGatilhoAlteracaoValores = true;
    private Runnable gatilhoAteracaoValor;
    private String valorExecucaoGatilhoValorAlterado = null;

    public TxtCampo() {
	setColumns(5);
	// getBounds is in the parent's coordinates, which is what the parent's scrollRectToVisible
	// expects, so a field inside a scrolled panel is brought into view when it gains focus.
	addFocusListener(new FocusAdapter() {@Override public void focusGained(FocusEvent e) {JComponent component = (JComponent)getParent();component.scrollRectToVisible(getBounds());}});
	addFocusListener(new FocusListener() {
	    @Override public void focusGained(FocusEvent e) {setBackground(ControlConstantes.COR_FOCO);}
	    @Override public void focusLost(FocusEvent e) {setBackground(UIManager.getColor("TextField.background"));}
	});
	enterNextListner = new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		    FocusManager.getCurrentManager().focusNextComponent();
		}
	    }
	};
	addKeyListener(enterNextListner);
	
	// The snapshot is taken on both focus gain and focus loss. While the field is focused, Escape
	// restores the text from when focus arrived. After the field is left, the snapshot holds the
	// text from when it left.
	addFocusListener(new FocusListener() {
	    @Override
	    public void focusGained(FocusEvent e) {
		valorAnterior = armazenarValorCorrente();
	    }

	    @Override
	    public void focusLost(FocusEvent e) {
		valorAnterior = armazenarValorCorrente();
	    }
	});
	
	addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
		    voltarValorAnterior();
		}
	    }
	});
    }

    /**
     * The listener is bound to the document present at call time. maxLength installs a new
     * document, so this must be called after maxLength for the colouring to apply. With the
     * default verificarValorInicial the text keeps the standard foreground colour, and blue
     * appears only when a subclass reports a non-initial value.
     */
    protected void criarTratamentoValorAlteradoComAlteracao() {
	getDocument().addDocumentListener(new DocumentListener() {
	    public void insertUpdate(DocumentEvent documentEvent) {analisarValores();}
	    public void removeUpdate(DocumentEvent documentEvent) {analisarValores();}
	    public void changedUpdate(DocumentEvent documentEvent) {analisarValores();}

	    private void analisarValores() {
		Font font = getFont();

		Color cor;
		if (verificarValorInicial()) {
		    cor = UIManager.getColor("TextField.foreground");
		} else {
		    cor = Color.blue;
		}

		setFont(font);
		setForeground(cor);
	    }
	});
    }
    
    public void voltarValorAnterior() {
	setText(valorAnterior);
    }

    public void incrementarOuDecrementar(boolean incrementar) {}

    public void processarIncrementarOuDecrementar(boolean incrementar) {}

    /**
     * Installs a new document, so the old document's text and listeners are not carried over. It
     * also sizes the field to maxLength columns.
     */
    public TxtCampo maxLength(int maxLength) {
	setDocument(new MaxLengthDocument(maxLength));
	setColumns(maxLength);
	return this;
    }

    public TxtCampo toolTip(String textoDica) {
	setToolTipText(textoDica);
	return this;
    }

    protected boolean verificarValorInicial() {
	return true;
    }

    protected String armazenarValorCorrente() {
	return getText();
    }

    /**
     * Example outside a grid: the first call with "5" runs the trigger and records "5", a second
     * call with "5" does nothing, and a call with "6" runs it again. In a grid every call runs it.
     * While disabled through setExecutarGatilhoAlteracaoValores, calls neither record nor run
     * anything.
     */
    public void executarGatilhoAtualizacaoValor() {
	if (!executarGatilhoAlteracaoValores) {return;}

	boolean executar = false;

	if (usoEmGrade) {
	    executar = true;
	} else {
	    String valorAtual = armazenarValorCorrente();

	    if (valorExecucaoGatilhoValorAlterado == null || !valorAtual.equals(valorExecucaoGatilhoValorAlterado)) {
		executar = true;
		valorExecucaoGatilhoValorAlterado = valorAtual;
	    }
	}

	if (executar && gatilhoAteracaoValor != null) {
	    gatilhoAteracaoValor.run();
	}
    }

    public void setGatilhoAteracaoValor(Runnable gatilhoAteracaoValor) {
	this.gatilhoAteracaoValor = gatilhoAteracaoValor;
    }

    public void setExecutarGatilhoAlteracaoValores(boolean executarGatilhoAlteracaoValores) {
	this.executarGatilhoAlteracaoValores = executarGatilhoAlteracaoValores;
    }

    public void setValue(String valor) {
	setText(valor);
	executarGatilhoAtualizacaoValor();
    }
   
    public TxtCampo removerEnterProximoFoco() {
	if (enterNextListner != null) {
	    removeKeyListener(enterNextListner);
	    enterNextListner = null;
	}
	return this;
    }
    
    public void setPausarNoZeroIncremento(boolean pausarNoZeroIncremento) {
	
    }
}
