/*
 * Assembles monitoring boxes into titled groups and routes readings to them. Each addCaixa puts
 * the new box both into the full list and into a pending list. addTitulo then wraps every pending
 * box into one titled group and empties the pending list. So boxes must be added before the title
 * that heads them, and aplicar must run after all groups exist to stack them vertically into the
 * panel. setarValores walks the full list, so it updates every box whose id matches, whether or
 * not it ended up in a group.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.caixa;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.Canal;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.CanalMonitorProvider;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MonitorCaixaPanel {

    private JPanel panel;
    private List<MonitorCaixaTitulo> titulos = new ArrayList<>();
    private List<MonitorCaixa> caixas = new ArrayList<>();
    /**
     * Boxes added since the last addTitulo; they are not shown until a later addTitulo adopts
     * them.
     */
    private List<MonitorCaixa> caixasPendentes = new ArrayList<>();

    public void addCaixa(MonitoramentoEnum id, String nome, String unidadeMedida, Color corFundo) {
        MonitorCaixa caixa = new MonitorCaixa(id, nome, unidadeMedida, corFundo);
        this.caixas.add(caixa);
        this.caixasPendentes.add(caixa);
    }

    public void addCaixa(MonitoramentoEnum id, Color corFundo) {
        // Name and unit come from the channel registry for this id instead of from the caller.
        CanalMonitorProvider provider = CanalMonitorProvider.getInstance();
        Canal canal = provider.procurarPorId(id);
        MonitorCaixa caixa = new MonitorCaixa(id, canal.getTitulo(), canal.getUnidadeMedida(), corFundo);
        this.caixas.add(caixa);
        this.caixasPendentes.add(caixa);
    }

    public void addTitulo(String titulo, Color corFundo) {
        // The group copies the pending list, so clearing it right after does not empty the new
        // group.
        MonitorCaixaTitulo caixaTitulo = new MonitorCaixaTitulo(titulo, corFundo, this.caixasPendentes);
        this.titulos.add(caixaTitulo);
        this.caixasPendentes.clear();
    }

    public void aplicar() {
        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout("fill:min:grow"));

        for (MonitorCaixaTitulo titulo : this.titulos) {
            builder.append(titulo.getPanel());
            // The empty label fills the next row of the single column, acting as a spacer between
            // consecutive groups.
            builder.append(new JLabel(""));
        }

        JPanel panel = builder.getPanel();
        panel.setOpaque(true);
        panel.setBackground(Color.WHITE);

        this.panel = panel;
    }

    public JPanel getPanel() {
        // Before aplicar runs, each call returns a new blank panel that is not kept.
        if (this.panel == null)
            return new JPanel();
        return this.panel;
    }

    public void setarValores(MonitoramentoEnum id, String valor, String valorMinimo, String valorMaximo, String parametro, String unidadeMedida,
            boolean emAlerta, Color corAlerta) {

        // Every box with this id is updated. A null parametro or unidadeMedida keeps the box's
        // current name or unit, but valor is always passed on.
        this.caixas.stream().filter(x -> x.getId() == id).forEach(caixa -> {
            if (parametro != null) {
                caixa.setNome(parametro);
            }
            if (unidadeMedida != null) {
                caixa.setUnidadeMedida(unidadeMedida);
            }
            caixa.setValor(valor);
        });

    }

}
