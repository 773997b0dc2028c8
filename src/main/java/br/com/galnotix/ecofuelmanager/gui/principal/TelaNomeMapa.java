/*
 * Shows a modal dialog that asks for a map name, filled in with the name given to the constructor.
 * The constructor builds the whole dialog but does not show it. abrir makes it visible and,
 * because the dialog is modal, returns only after confirmar or fechar hides it. confirmar stores
 * the trimmed field text in nomeMapa and sets selecionouConfirmar, so callers read getNomeMapa
 * after abrir returns true. Escape, Cancelar and the window's close button all leave
 * selecionouConfirmar false.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.gui.control.MaxLengthDocument;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCampo;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class TelaNomeMapa {
    
    private JDialog tela;
    
    private String nomeMapa;
    
    private TxtCampo txtNome;
    
    /**
     * Set to true only by a confirmar that passes the empty check. An Escape, Cancelar or window
     * close after a rejected empty entry still makes abrir return false.
     */
    private boolean selecionouConfirmar = false;

    public TelaNomeMapa(Frame parent, String nomeMapa) {
        this.nomeMapa = nomeMapa;
        
        // Two columns, label and field, with a 4dlu gap between them. The button panel below spans
        // all three columns.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        
        builder.append("Nome do mapa", criarCampoNomeMapa());
        
        builder.append(criarPanelBotoes(), 3);
        
        builder.border(Borders.DIALOG);
        
        tela = new JDialog(parent);
        
        tela.add(builder.getPanel());
        
        tela.setTitle("Nome do mapa");
        
        tela.setModal(true);
        
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        tela.setResizable(false);
        
        tela.pack();
        
        tela.setLocationRelativeTo(parent);
        
        // Escape is bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so it closes the dialog
        // whichever component has focus.
        tratarEscFechar();
    }
    
    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JRootPane.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }
    
    /**
     * The modal setVisible call blocks until the dialog is hidden, so the flag read afterwards
     * reflects what the user chose.
     */
    public boolean abrir() {
        tela.setVisible(true);
        
        return selecionouConfirmar;
    }
    
    private TxtCampo criarCampoNomeMapa() {
        txtNome = new TxtCampo();
        
        txtNome.setColumns(14);
        
        // Each insertion keeps only letters, digits and space characters and passes the rest to
        // MaxLengthDocument. For example, pasting "mapa_01!" inserts "mapa01". An insertion with
        // no valid character is dropped without calling the superclass.
        txtNome.setDocument(new MaxLengthDocument(14) {

            @Override
            public void insertString(int posicao, String texto, AttributeSet atributos) throws BadLocationException {
                StringBuilder validos = new StringBuilder();
                
                for (char letra : texto.toCharArray()) {
                    if (Character.isLetterOrDigit(letra) || Character.isSpaceChar(letra)) {
                        validos.append(letra);
                    }
                }
                
                if (validos.length() > 0) {
                    super.insertString(posicao, validos.toString(), atributos);
                }
            }
        });
        
        // setText goes through the same filtering document, so characters of the initial name that
        // are not letters, digits or spaces do not appear in the field.
        txtNome.setText(nomeMapa);
        
        // Selecting the whole text lets the first keystroke replace the suggested name.
        txtNome.selectAll();
        
        return txtNome;
    }
    
    private JPanel criarPanelBotoes() {
        // The first, growing column pushes both buttons to the right, and nextColumn skips it.
        // Grouping columns 2 and 4 gives the two buttons equal width.
        FormLayout layout = new FormLayout("fill:pref:grow, pref, 4dlu, pref");
        
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        
        builder.nextColumn();
        
        builder.append(criarBotaoConfirmar());
        
        builder.append(criarBotaoCancelar());
        
        layout.setColumnGroups(new int[][]{{2, 4}});
        
        return builder.getPanel();
    }
    
    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Confirmar");
        
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        
        // Enter on the focused Confirmar button also confirms. The call is deferred with
        // invokeLater so it runs after the key event has been handled.
        botao.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            confirmar();
                        }
                    });
                }
            }
        });
        
        botao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                confirmar();
            }
        });
        
        return botao;
    }
    
    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        
        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        
        botao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        fechar();
                    }
                });
            }
        });
        
        return botao;
    }
    
    /**
     * Returns the constructor's name until confirmar runs, then the trimmed field text it last
     * stored.
     */
    public String getNomeMapa() {
        return nomeMapa;
    }
    
    private void confirmar() {
        // The trimmed text is stored before the empty check. An empty result shows a message,
        // refocuses the field and leaves the dialog open with the flag unchanged.
        nomeMapa = txtNome.getText().trim();
        
        if (nomeMapa.equals("")) {
            JOptionPane.showMessageDialog(tela, "Nome do arquivo não pode ser vazio!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtNome.requestFocus();
            return;
        }
        
        selecionouConfirmar = true;
        
        // Hiding ends the modal wait in abrir; the dialog is not disposed here.
        tela.setVisible(false);
    }
    
    /**
     * Only hides the dialog, so abrir returns with selecionouConfirmar unchanged.
     */
    private void fechar() {
        tela.setVisible(false);
    }
    
    
}
