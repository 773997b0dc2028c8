/*
 * Shows a live table of the monitoring channels, with one row per MonitoramentoEnum constant, and
 * each row gives the raw reading in decimal, the raw reading in hexadecimal and the converted
 * value. The rows are built once, when the panel content is created, and take their title and unit
 * from CanalMonitorProvider where a channel exists. iniciarLeitura starts a background thread that
 * polls MotorMonitor and writes into the shared table model, and finalizarLeitura stops it. The
 * model field is set in criarModel, so the table must be built before reading starts. The two
 * volatile fields pass state between the calling thread and the reader thread.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.Canal;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.CanalMonitorProvider;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.DescricaoItemMonitor;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;
import br.com.galnotix.ecofuelmanager.util.debugmonitoramento.DebugMonitoramento;
import br.com.galnotix.ecofuelmanager.util.debugmonitoramento.DebugMonitoramentoTableModel;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class OpcaoDebugMonitoramento extends PanelOpcao {
	
	private JTable table;
	private DebugMonitoramentoTableModel model;
	
	/**
	 * Stays true while the reader loop should keep running, and finalizarLeitura clears it.
	 */
	private volatile boolean processandoMonitoramento;
	
	/**
	 * The loop exits once this no longer refers to it. After a stop and a quick restart, an older
	 * thread still finishing a pass therefore ends instead of running alongside the new one.
	 */
	private volatile Thread threadLeitura;

	public OpcaoDebugMonitoramento() {
		super("Debug", "Debug Monitoramento", ItemOpcaoCor.ROXO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
		builder.append(new JScrollPane(criarTable()));
		return builder.getPanel();
	}

	private TableModel criarModel() {
		List<DebugMonitoramento> lista = new ArrayList<>();
		CanalMonitorProvider canalMonitorProvider = CanalMonitorProvider.getInstance();
		for (MonitoramentoEnum id : MonitoramentoEnum.values()) {
			Canal canal = canalMonitorProvider.procurarPorId(id);
			DebugMonitoramento item = new DebugMonitoramento();
			item.setId(id);
			// A row with no registered channel keeps only its id, and its name and unit stay
			// unset.
			if(canal != null){
				item.setNome(canal.getTitulo());
				item.setUnidadeMedida(canal.getUnidadeMedida());
			}
			lista.add(item);
		}
		DebugMonitoramentoTableModel model = new DebugMonitoramentoTableModel();
		model.setLista(lista);
		this.model = model;
		return model;
	}

	private JTable criarTable() {
		JTable table = new JTable(criarModel());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table = table;
		return table;
	}

	/**
	 * A call made while reading is active returns at once, so a second thread is not started.
	 */
	public void iniciarLeitura() {
		if(processandoMonitoramento)
			return;
		
		processandoMonitoramento = true;
		
		Thread proc = new Thread(() -> {
			MotorMonitor motorMonitor = MotorMonitor.getInstance();
			while(processandoMonitoramento && threadLeitura == Thread.currentThread()){
				try{
					motorMonitor.iniciarMonitoramento();
					for (MonitoramentoEnum canalId : MonitoramentoEnum.values()) {
						// getRaw's result is cast to Float and then truncated to int, so a reading
						// of 12.7 shows as 12.
						int raw = (int) ((Float) motorMonitor.getRaw(canalId)).floatValue();
						Object converter = motorMonitor.get(canalId);
						int tamanho = 1;
						// Procura canal
						Optional<DescricaoItemMonitor> canal = motorMonitor.getCanais().stream().filter(c -> c.getCanalId() == canalId).findFirst();
						if(canal.isPresent()){
							tamanho = canal.get().getTamanho();
						}
						// The hex text is zero-padded to two digits per byte of the channel size.
						// With tamanho 2 the format is %04X, and raw 255 gives 00FF. A channel
						// missing from getCanais falls back to size 1.
						model.atualizarValor(canalId, String.valueOf(raw), String.format("%0" + tamanho*2 + "X", raw), converter.toString());
					}
					Thread.sleep(33);
				}catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}, "LeituraMonit-Debug");
		
		// This is assigned before start so that the loop's identity check passes on its first
		// test.
		threadLeitura = proc;
		proc.start();
	}

	/**
	 * This only clears the flag and does not interrupt the thread, so the thread ends after its
	 * current pass and sleep.
	 */
	public void finalizarLeitura() {
		processandoMonitoramento = false;
		MotorMonitor motorMonitor = MotorMonitor.getInstance();
		motorMonitor.finalizarMonitoramento();
	}

	@Override
	public void eventoCarregar() {
	}

}
