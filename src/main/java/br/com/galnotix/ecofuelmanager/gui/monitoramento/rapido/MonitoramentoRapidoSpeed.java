/*
 * Builds a panel listing the speed-governor monitoring channels in a read-only table. The
 * constructor calls criarTable, which registers the channels in display order, applies them to the
 * model and puts the table in a scroll pane inside a one-cell form layout. getTable gives callers
 * the table so they can update values by channel id.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.table.MonitorRapidoTable;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MonitoramentoRapidoSpeed {

    private JPanel panel;
    private MonitorRapidoTable table;

    public MonitoramentoRapidoSpeed() {

        // A single growing cell lets the scroll pane fill the panel.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(//
                "fill:min:grow", //
                "fill:min:grow") //
        );
        builder.append(criarTable());

        panel = builder.getPanel();

    }

    private JScrollPane criarTable() {

        MonitorRapidoTable t = new MonitorRapidoTable();
        t.addCanal(null, MonitoramentoEnum.F3_SPEED_RPM);
        t.addCanal(null, MonitoramentoEnum.F3_SPEED_RPM_MEDIA);
        t.addCanal(null, MonitoramentoEnum.F3_SPEED_RPM_OBJETIVO);
        // Given titles override the channel's own; F3_SPEED_RPM_BIAS keeps its default title,
        // while the "Speed Governor - Bias" label goes on C3_SPEED_AD_ANALOG2.
        t.addCanal("TBI Speed - Objetivo", MonitoramentoEnum.F3_SPEED_BORB_OBJETIVO);
        t.addCanal("TBI Speed - Abertura", MonitoramentoEnum.F3_SPEED_BORB_ABERTURA);
        t.addCanal(null, MonitoramentoEnum.F3_SPEED_RPM_BIAS);
        t.addCanal("Speed Governor - Bias", MonitoramentoEnum.C3_SPEED_AD_ANALOG2);
        t.addCanal(null, MonitoramentoEnum.F3_SPEED_BAT);

        // Must follow the last addCanal, or the rows are not shown.
        t.aplicar();
        table = t;
        return new JScrollPane(t, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    }

    public MonitorRapidoTable getTable() {

        return table;

    }

    public JPanel getPanel() {

        return panel;

    }

}
