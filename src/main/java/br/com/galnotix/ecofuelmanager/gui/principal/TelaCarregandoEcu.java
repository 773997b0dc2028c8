/*
 * A modal dialog that shows a data transfer between the ECU module and the PC. It has icons, an
 * arrow and an indeterminate progress bar. The lendo flag sets the direction: reading shows the
 * module, then the arrow, then the PC, with "Carregando" titles; writing reverses the order and
 * uses "Enviando" titles. The constructor builds and packs the dialog. abrir then shows it on the
 * event thread and publishes it in the static telaCarregandoInstance, and fechar hides it and
 * clears that field. abrir must come before fechar, since fechar does nothing otherwise.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class TelaCarregandoEcu {

    private JDialog tela;
    private JProgressBar progressBar;
    private JLabel lblProgresso;
    /**
     * Shared across instances: it holds the dialog opened last, and fechar sets it back to null.
     */
    public static JDialog telaCarregandoInstance = null;
    private boolean telaAberta;
    private boolean lendo;

    private ComunicadorEcu comunicadorEcu;

    public TelaCarregandoEcu(Window parent, boolean lendo) {
        // The module model is read through this communicator while the labels are built, so a
        // current instance with a model must exist before construction.
        this.comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        // lendo must be assigned before criarPanelConteudo runs on the next lines, because it
        // decides the label order and the progress text.
        this.lendo = lendo;

        FormLayout layout = new FormLayout("fill:pref:grow");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(criarPanelConteudo());
        builder.border(Borders.DLU4);
        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        if(lendo){
            tela.setTitle("Carregando dados do Módulo EcoFuel");
        }else{
            tela.setTitle("Enviando dados ao Módulo EcoFuel");
        }

        // Because the dialog is modal, setVisible(true) blocks until the dialog is hidden.
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);
    }

    public void abrir(){
        telaCarregandoInstance = tela;
        telaAberta = true;
        // Showing it via invokeLater lets abrir return at once instead of blocking on the modal
        // dialog, and keeps the Swing call on the event thread.
        SwingUtilities.invokeLater(() -> {
            try {
                tela.setVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private JPanel criarPanelConteudo() {
        // The five columns hold icon, gap, arrow, gap and icon. The progress panel is appended
        // with span 5 so it stretches under all of them.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
        if(lendo){
            builder.append(criarLabelModeloEcu());
            builder.append(criarImgSeta());
            builder.append(criarLabelPc());
        }else{
            builder.append(criarLabelPc());
            builder.append(criarImgSeta());
            builder.append(criarLabelModeloEcu());
        }
        builder.append(criarPanelBarraProgresso(), 5);
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JLabel criarLabelModeloEcu(){
        JLabel lbl = new JLabel();
        lbl.setVerticalTextPosition(JLabel.BOTTOM);
        lbl.setHorizontalTextPosition(JLabel.CENTER);
        lbl.setIconTextGap(0);

        ModeloECU modeloECU = comunicadorEcu.getModeloECU();
        lbl.setIcon(new ImageIcon(getClass().getResource(modeloECU.getImagem())));
        lbl.setText(modeloECU.getNome());

        return lbl;
    }

    private JLabel criarLabelPc(){
        JLabel lbl = new JLabel();
        lbl.setVerticalTextPosition(JLabel.BOTTOM);
        lbl.setHorizontalTextPosition(JLabel.CENTER);
        lbl.setIconTextGap(0);
        lbl.setIcon(new ImageIcon(getClass().getResource("/images/pc.png")));
        return lbl;
    }

    private JLabel criarImgSeta(){
        return new JLabel(new ImageIcon(getClass().getResource("/images/seta_direita.png")));
    }

    private JPanel criarPanelBarraProgresso(){
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarBarraProgresso());
        builder.append(criarLabelProgresso());
        return builder.getPanel();
    }

    private JProgressBar criarBarraProgresso() {
        // The 0 to 100 range is not displayed, because the bar is indeterminate.
        JProgressBar bar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        bar.setIndeterminate(true);
        this.progressBar = bar;
        return bar;
    }

    private JLabel criarLabelProgresso(){
        JLabel lbl = new JLabel();
        if(lendo){
            lbl.setText("Lendo dados do Módulo EcoFuel...");
        }else{
            lbl.setText("Enviado dados ao Módulo EcoFuel...");
        }
        // The label is kept in a field in addition to being returned.
        this.lblProgresso = lbl;
        return lbl;
    }

    public void fechar(){
        if(!telaAberta) return;
        // Hiding is queued on the event thread while the static reference is cleared immediately.
        // DISPOSE_ON_CLOSE applies only when the user closes the window; setVisible(false) hides
        // the dialog without disposing it.
        SwingUtilities.invokeLater(() -> tela.setVisible(false));
        telaCarregandoInstance = null;
    }
}
