/*
 * Builds a panel showing a fixed list of gas-side monitoring channels in a read-only table. The
 * constructor calls criarTable, which registers each channel in display order, applies the list to
 * the table model and wraps the table in a scroll pane placed in a one-cell form layout. Callers
 * show getPanel and push live readings through getTable().setarValores, which only reach rows
 * registered here.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.table.MonitorRapidoTable;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MonitoramentoRapidoGas {

    private JPanel panel;
    private MonitorRapidoTable table;

    public MonitoramentoRapidoGas() {

        // One column and one row, both filling and growing, so the scroll pane takes all the space
        // the panel gets.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(//
                "fill:min:grow", //
                "fill:min:grow") //
        );
        builder.append(criarTable());

        panel = builder.getPanel();

    }

    private JScrollPane criarTable() {

        MonitorRapidoTable t = new MonitorRapidoTable();
        // A null title keeps the channel's own title; a string replaces it.
        t.addCanal(null, MonitoramentoEnum.F1_GAS_RPM);
        t.addCanal(null, MonitoramentoEnum.F1_GAS_AVANCO_IGN);
        t.addCanal(null, MonitoramentoEnum.F1_GAS_SONDA_WIDE);
        t.addCanal("Objetivo de sonda", MonitoramentoEnum.F1_GAS_OBJETIVO_SONDA);
        t.addCanal("Trim Valve - Objetivo", MonitoramentoEnum.F1_GAS_BORB_OBJETIVO);
        t.addCanal("Trim Valve - Abertura", MonitoramentoEnum.F1_GAS_BORB_ABERTURA);
        t.addCanal(null, MonitoramentoEnum.F1_GAS_MAP);
        t.addCanal(null, MonitoramentoEnum.F1_GAS_EGT);
        t.addCanal(null, MonitoramentoEnum.F1_GAS_PRESSAO_OLEO);
        t.addCanal(null, MonitoramentoEnum.F1_GAS_TEMP_MOTOR);
        t.addCanal(null, MonitoramentoEnum.F1_GAS_BAT);
        // Rows appear only after this call, so it must come after every addCanal.
        t.aplicar();
        table = t;
        // The vertical bar is always shown; the horizontal one only when the columns overflow.
        return new JScrollPane(t, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    }

    public MonitorRapidoTable getTable() {

        return table;

    }

    public JPanel getPanel() {

        return panel;

    }

}
