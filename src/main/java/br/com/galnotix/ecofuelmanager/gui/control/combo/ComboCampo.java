package br.com.galnotix.ecofuelmanager.gui.control.combo;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
import br.com.galnotix.ecofuelmanager.gui.control.CampoMapa;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.FocusManager;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

@SuppressWarnings("serial")
public class ComboCampo extends JComboBox<ComboItem> implements CampoMapa {
	private int valorAnterior = 0;
	private int valorInicial = 0;
	private MapaEnum campoMapa = MapaEnum.VAZIO;
	private int campoMapaIndex;
	private boolean gravaNoMapa = true;
	private Integer valorExecucaoGatilhoValorAlterado = null;
	private Runnable gatilhoAteracaoValor;
	private boolean setarItemNaoVisivel = false; // flag para habilitar o item se ele estiver desabilitado quando for feito set

	public ComboCampo() {
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// quando o componente recebe o foco, dar um scroll para que ele esteja vis√≠vel
				//
				// pegando o objeto pai (JViewport) para que possa ser utilizado o scrollRectToVisible
				JComponent parent = (JComponent) getParent();
				// solicitando para dar um scroll e fazer o componente ficar inteiramente vis√≠vel
				parent.scrollRectToVisible(getBounds());
			}
		});

		// se o usu√°rio tecla <ENTER> neste campo, o foco ser√° jogado pro pr√≥ximo campo
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					FocusManager.getCurrentManager().focusNextComponent();
				}
			}
		});

		// para poder usar a tecla escape para resgatar o valor anterior, guarda o valor
		// atual quando o componente ganha e perde o foco
		addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Stored on both gaining and losing focus, so ESC restores the value as of the
				// last focus change.
				valorAnterior = getValue();
			}

			@Override
			public void focusGained(FocusEvent e) {
				valorAnterior = getValue();
			}
		});

		// usar a tecla ESC para restaurar o valor anterior
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					// Deferred to a later turn of the event queue, so the restore runs after the
					// rest of this key event's handling.
					SwingUtilities.invokeLater(() -> setValue(valorAnterior));
				}
			}
		});

		// informando pra combo fazer o rendering customizado pra ela poder formatar
		// cada linha dentro do popup
		DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// - se o objeto list vier nulo o proprio c√≥digo da DefaultListCellRenderer gera
				// uma exception NPE em "list.getFont()" e como n√£o vai ser utilizado nada do
				// objeto list dentro do c√≥digo da DefaultListCellRenderer, passamos um objeto list dummy para evitar a exception
				if (list == null) {
					list = new JList<>();
				}
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				ComboItem item = (ComboItem) value;
				if (item != null) {
					label.setText(item.getTexto());
					// Items equal to the base-map value draw in the default color and others in
					// blue, marking changes from the base map.
					if (item.getValor() == valorInicial) {
						label.setForeground(UIManager.getColor("ComboBox.foreground"));
					} else {
						label.setForeground(Color.BLUE);
					}
				}
				return label;
			}
		};
		this.setRenderer(renderer);

		// atualiza a cor do texto conforme o item selecionado
		addItemListener(ie -> {
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				tratarCorValorInicial();
			}
		});

		// capturando evenos relacionados ao Popup do componente para que sejam feitas as chamadas a setValue() corretamente
		addPopupMenuListener(new PopupMenuListener() {
			// Set when the popup is cancelled so that the hide event after it skips the map write
			// and the trigger. The cancel handler's setValue already does both, subject to its own
			// conditions.
			private boolean cancelado;

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// resetar a flag que diz se um popup foi cancelado
				cancelado = false;
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// se o popup esta escondendo porque o usuario cancelou o mesmo, ignorar o evento e nao fazer nada
				if (!cancelado) {
					// A pick made in the popup changes the model's selection directly, without
					// setValue. Closing the popup is where that pick is written to the map and
					// announced.
					if (gravaNoMapa) {
						gravarValorMapa();
					}
					// execuÁ„o do gatilho de atualizaÁ„o do valor
					executarGatilhoAtualizacaoValor();
				}
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// marcando a fla que diz que o Popup foi cancelado
				cancelado = true;
				// restaurando o valor anterior
				setValue(valorAnterior);
			}
		});
	}

	private void tratarCorValorInicial() {
		if (getValue() == valorInicial) {
			this.setForeground(UIManager.getColor("ComboBox.foreground"));
		} else {
			this.setForeground(Color.BLUE);
		}
	}

	@Override
	public ComboCampo setCampoMapa(MapaEnum campoMapa) {
		this.campoMapa = campoMapa;
		return this;
	}

	@Override
	public ComboCampo setCampoMapa(MapaEnum campoMapa, int campoMapaIndex) {
		this.campoMapa = campoMapa;
		this.campoMapaIndex = campoMapaIndex;
		return this;
	}

	public ComboCampo setNaoGravaNoMapa() {
		gravaNoMapa = false;
		return this;
	}

	/**
	 * Retorna o valor selecionado na combo, com base na propriedade
	 * ComboItem.valor marcada em cada item da combo.
	 * 
	 * @return O valor selecionado na combo
	 */
	public int getValue() {
		// No selection reads as 0, the same as an item whose value is 0.
		int valor = 0;

		ComboItem itemSelecionado = (ComboItem) getSelectedItem();
		if (itemSelecionado != null) {
			valor = itemSelecionado.getValor();
		}

		return valor;
	}

	/**
	 * Posiciona o item na combo que possui o valor informado na
	 * propriedade ComboItem.valor de cada item.
	 * 
	 * @param valor
	 *            Valor do item da combo que ser√° selecionado
	 */
	public void setValue(int valor) {
		ComboCampoModel model = (ComboCampoModel) getModel();
		// Null for a value no item has, which leaves the combo with no selection.
		ComboItem item = model.getItemByValor(valor);
		// valor is passed as a position in the full item list. It matches the right item only
		// where each item's value equals its position, as the String[] model constructor assigns.
		// Without this flag, a hidden value selects nothing and getValue then returns 0.
		if (setarItemNaoVisivel) { // se o item que sera definido esta desabilitado, habilitar o mesmo
			model.enableItem(valor);
		}
		setSelectedItem(item);
		// This global flag in PanelOpcao suppresses writing to the map while values are set from
		// code. The trigger below still runs either way.
		if (!PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE && gravaNoMapa) {
			gravarValorMapa();
		}
		this.updateUI();

		// execuÁ„o do gatilho de atualizaÁ„o do valor
		executarGatilhoAtualizacaoValor();
	}

	/**
	 * Define qual o valor inicial vindo do mapa base.
	 * 
	 * @param value
	 *            Valor inicial obtido do mapa
	 * @return The object itself (fluent interface)
	 */
	public ComboCampo setValorInicial(int value) {
		valorInicial = value;
		tratarCorValorInicial();
		return this;
	}

	/**
	 * Executa o gatilho de atualizaÁ„o do valor, se o mesmo estiver definido e o valor tiver mudado
	 */
	protected void executarGatilhoAtualizacaoValor() {
		int valorAtual = getValue();
		// The trigger runs only when the value differs from the one seen at its last run. The
		// first call always runs it because the stored value starts as null. Example: setValue(3)
		// twice runs the runnable once. The stored value is updated even with no runnable set, so
		// a runnable set afterwards does not fire for the current value.
		if (valorExecucaoGatilhoValorAlterado == null || valorAtual != valorExecucaoGatilhoValorAlterado) {
			if (gatilhoAteracaoValor != null) {
				gatilhoAteracaoValor.run();
			}
			valorExecucaoGatilhoValorAlterado = valorAtual;
		}
	}

	/**
	 * Define o runnable que ser√° executado toda vez que o valor do componente for alterado
	 * 
	 * @param gatilhoAteracaoValor
	 *            Runnable que ser√° executado ap√≥s um set no valor
	 */
	public void setGatilhoAteracaoValor(Runnable gatilhoAteracaoValor) {
		this.gatilhoAteracaoValor = gatilhoAteracaoValor;
	}

	@Override
	public void carregarValorMapa() {
		if (campoMapa != MapaEnum.VAZIO) {
			MotorMapa motorBasedMapa;
			MotorMapa motorMapa;
			// verificacao para identificar se sera utilizado o mapa do motorGas ou motorSpeed
			if (campoMapa.ordinal() >= MapaEnum.SPEED_NOME_MAPA.ordinal()) {
				// MAPAS DO MOTORSPEED
				motorBasedMapa = MotorMapaSpeedFactory.getBasedMapa();
				motorMapa = MotorMapaSpeedFactory.getInstance();
			} else {
				// MAPAS DO MOTORGAS
				motorBasedMapa = MotorMapaGasFactory.getBasedMapa();
				motorMapa = MotorMapaGasFactory.getInstance();
			}
			// The base value is set first so the color check in setValue compares against it.
			// setValue also writes back to the map and runs the trigger.
			setValorInicial((Integer) motorBasedMapa.get(campoMapa, campoMapaIndex));
			setValue((Integer) motorMapa.get(campoMapa, campoMapaIndex));
		}
	}

	@Override
	public void gravarValorMapa() {
		if (campoMapa != MapaEnum.VAZIO) {
			MotorMapa motorMapa;
			// verificacao para identificar se sera utilizado o mapa do motorGas ou motorSpeed
			if (campoMapa.ordinal() > MapaEnum.SPEED_NOME_MAPA.ordinal()) {
				// MAPAS DO MOTORSPEED
				motorMapa = MotorMapaSpeedFactory.getInstance();
			} else {
				// MAPAS DO MOTORGAS
				motorMapa = MotorMapaGasFactory.getInstance();
			}
			motorMapa.set(campoMapa, getValue(), campoMapaIndex);
		}
	}

	public void setarItemNaoVisivel() {
		setarItemNaoVisivel = true;
	}

	@Override
	public void setEditavel(boolean editavel) {
		this.setEditable(editavel);
	}

	/**
	 * Desativa um item da combo (ele desaparece dos itens disponÌveis).  Se o item em quest„o é o
	 * item selecionado no momento, ser· automaticamente escolhido um outro item da combo.
	 * 
	 * @param index do item a desativar
	 */
	public void disableItem(int index) {
		ComboCampoModel model = (ComboCampoModel) getModel();
		model.disableItem(index);
		// The model announces nothing to listeners, so the view's selection is re-synced by hand.
		// The trigger runs because disabling may have moved the selection.
		this.setSelectedIndex(model.getSelectedIndex());
		executarGatilhoAtualizacaoValor();
	}

	/**
	 * Ativa um item da combo (ele passa a aparecer nos itens disponÌveis)
	 * 
	 * @param index do item a ativar
	 */
	public void enableItem(int index) {
		ComboCampoModel model = (ComboCampoModel) getModel();
		model.enableItem(index);
		// Enabling never moves the selection, so no trigger is run here.
		this.setSelectedIndex(model.getSelectedIndex());
	}
}
