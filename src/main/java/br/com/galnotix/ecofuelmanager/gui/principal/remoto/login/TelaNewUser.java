/*
 * Builds a modal Swing dialog that asks for a new user's full name, birth date and a password
 * typed twice, checks them, then registers the user and logs in through LoginApiManager on a
 * background SwingWorker. The constructor assembles the header, data and button panels and stores
 * the fields the later methods read. abrir blocks until the dialog is disposed and returns
 * selecionouConfirmar. confirmar validates on the event thread and disables every control while
 * the worker runs. Its done step re-enables them, sets the flag only when both server calls answer
 * "OK", and closes the dialog unless the request threw.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.login;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.control.MaxLengthDocument;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.MaskFormatter;

public class TelaNewUser
{
	private JDialog tela;
	/**
	 * Read by abrir once the modal dialog returns; only done sets it to true, after novoUsuario
	 * and login both return "OK", so cancel, Esc and the window's close button all leave it false.
	 */
	private boolean selecionouConfirmar = false;
	private JTextField txtNome;
	private JFormattedTextField mskDataNasc;
	private JPasswordField txtSenha, txtSenhaConfirma;
	private JButton botaoConfirmar, botaoCancelar;
	
	public TelaNewUser(final Window parent)
	{
		// One column that stretches to the dialog width and three rows (header, data, buttons), of
		// which only the data row grows vertically.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());
		tela = new JDialog(parent);
		tela.setTitle("Wogen Remote");
		tela.add(builder.getPanel());
		// Modality is what makes setVisible in abrir block until fechar disposes the dialog.
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		// Called last because the Esc action reads botaoCancelar, which only exists once the
		// button panel has been built.
		tratarEscFechar();
	}
	
	private void tratarEscFechar()
	{
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// While a request is running botaoCancelar is disabled, so Esc is ignored then,
				// matching the DO_NOTHING_ON_CLOSE set in confirmar.
				if (botaoCancelar.isEnabled())
				{
					fechar();
				}
			}
		});
	}
	
	public boolean abrir()
	{
		tela.setVisible(true);
		return selecionouConfirmar;
	}
	
	private JPanel criarPanelCabecalho()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/senha_small.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}
	
	private JLabel criarLabelCabecalho()
	{
		JLabel label = new JLabel("Cadastro de Novo Usuário");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados()
	{
		// Three columns: right-aligned caption, input field, and a third column for a hint or the
		// show-password button, with rows separated by 8dlu gaps.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref, 4dlu, left:pref", "pref, 8dlu, pref, 8dlu, pref, 8dlu, pref"));
		builder.append("Nome", criarCampoNome(), new JLabel());
		builder.nextRow();
		builder.append("Data de Nascimento", criarCampoDataNascimento(), new JLabel("(dd/mm/aaaa)"));
		builder.nextRow();
		// The field is assigned inline so that the same instance is stored in the field and handed
		// to its show-password button.
		builder.append("Senha", (txtSenha = criarCampoSenha()), criarBotaoMostrarSenha(txtSenha));
		builder.nextRow();
		builder.append("Confirma senha", (txtSenhaConfirma = criarCampoSenha()), criarBotaoMostrarSenha(txtSenhaConfirma));
		builder.border(Borders.DLU21);
		return builder.getPanel();
	}
	
	private JTextField criarCampoNome()
	{
		final JTextField txt = new JTextField();
		txt.setFont(txt.getFont().deriveFont(22f));
		txt.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				txt.setBackground(ControlConstantes.COR_FOCO);
				txt.selectAll();
			}
			public void focusLost(FocusEvent e)
			{
				txt.setBackground(UIManager.getColor("TextField.background"));
			}
		});
		txt.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// Deferred with invokeLater so focus moves only after the current key event
					// has finished processing.
					SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
				}
			}
		});
		txt.setDocument(new MaxLengthDocument(60));
		txtNome = txt;
		return txt;
	}

	private JFormattedTextField criarCampoDataNascimento() 
	{
		MaskFormatter mask = null;
	    try 
	    {
	      // The mask accepts digits only, and the blank placeholder leaves unfilled positions as
	      // spaces, so partial input such as "12/  /    " reaches confirmar and fails the strict
	      // parse there.
	      mask = new MaskFormatter("##/##/####");
	      mask.setPlaceholderCharacter(' ');
	    } 
	    catch (ParseException e) 
	    {
	      e.printStackTrace();
	    }
	    final JFormattedTextField txt = new JFormattedTextField(mask);
		txt.setFont(txt.getFont().deriveFont(22f));
		txt.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				txt.setBackground(ControlConstantes.COR_FOCO);
				txt.selectAll();
			}
			public void focusLost(FocusEvent e)
			{
				txt.setBackground(UIManager.getColor("TextField.background"));
			}
		});
		txt.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
				}
			}
		});
		mskDataNasc = txt;
		return txt;
	}
	private JPasswordField criarCampoSenha()
	{
		final JPasswordField txt = new JPasswordField(18);
		txt.setFont(txt.getFont().deriveFont(22f));
		txt.setEchoChar('*');
		txt.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				txt.setBackground(ControlConstantes.COR_FOCO);
				txt.selectAll();
			}
			public void focusLost(FocusEvent e)
			{
				txt.setBackground(UIManager.getColor("TextField.background"));
			}
		});
		txt.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
				}
			}
		});
		txt.setDocument(new MaxLengthDocument(60));
		return txt;
	}
	
	private JButton criarBotaoMostrarSenha(final JPasswordField txt)
	{
		JButton botao = new JButton();
		// Not focusable, so clicking it leaves focus in the password field and Enter traversal
		// skips it.
		botao.setFocusable(false);
		botao.setToolTipText("Mostrar senha");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
		botao.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Echo char 0 shows the plain text only while the mouse button is held; releasing
				// it masks the text again with '*'.
				txt.setEchoChar((char) 0);
			}
			@Override
			public void mouseReleased(MouseEvent e)
			{
				txt.setEchoChar('*');
			}
		});
		return botao;
	}
	
	private JPanel criarPanelBotoes()
	{
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// An empty label fills the growing first column and pushes both buttons to the right edge.
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		// Grouping columns 3 and 5 gives the two buttons the same width.
		layout.setColumnGroups(new int[][] { { 3, 5} });
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}
	
	private JButton criarBotaoConfirmar()
	{
		JButton botao = new JButton("Confirmar cadastro");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// Enter on the focused button also confirms; a click, the space key or the
					// mnemonic go through the action listener below.
					SwingUtilities.invokeLater(() -> confirmar());
				}
			}
		});
		botao.addActionListener(e -> confirmar());
		botaoConfirmar = botao;
		return botao;
	}
	
	private JButton criarBotaoCancelar()
	{
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		// Closing here leaves selecionouConfirmar false, so abrir returns false.
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));
		botaoCancelar = botao;
		return botao;
	}
	
	/**
	 * Disabling botaoCancelar also disables the Esc shortcut, because the Esc action checks it.
	 */
	private void habilitarControles(boolean ativo)
	{
		txtNome.setEnabled(ativo);
		mskDataNasc.setEnabled(ativo);
		txtSenha.setEnabled(ativo);
		txtSenhaConfirma.setEnabled(ativo);
		botaoConfirmar.setEnabled(ativo);
		botaoCancelar.setEnabled(ativo);
	}
	
	private void confirmar()
	{
		// Checks run in order (name, password, confirmation, then date); the first failure shows a
		// message, focuses the offending field and returns with nothing changed.
		String nome = txtNome.getText().trim();
		String dataNascStr = mskDataNasc.getText();
		String senha = new String(txtSenha.getPassword());
		String senhaConfirma = new String(txtSenhaConfirma.getPassword());		
		if(nome.isEmpty())
		{
			JOptionPane.showMessageDialog(tela, "Nome não pode ser vazio!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtNome.requestFocus();
			return;			
		}
		// Needs at least one single space between words after trimming: "Ana Souza" splits into 2
		// parts and passes, "Ana" gives 1 part and fails.
		if(nome.split(" ").length < 2)
		{
			JOptionPane.showMessageDialog(tela, "Use o nome completo!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtNome.requestFocus();
			return;			
		}		
		if(senha.isEmpty())
		{
			JOptionPane.showMessageDialog(tela, "Senha não pode ser vazia!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtSenha.requestFocus();
			return;						
		}
		// Length counts characters, so "abc" fails and "abcd" passes.
		if(senha.length() < 4)
		{
			JOptionPane.showMessageDialog(tela, "Senha deve ter no mínimo 4 caracteres!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtSenha.requestFocus();
			return;									
		}
		if(!senha.equals(senhaConfirma))
		{
			JOptionPane.showMessageDialog(tela, "Senha não confere!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtSenhaConfirma.requestFocus();
			return;												
		}
	    Date data = null;
	    DateFormat dateFormatInput = new SimpleDateFormat("dd/MM/yyyy");
	    // With lenient parsing off, an impossible date such as "31/02/2000" throws ParseException
	    // instead of rolling into March, which leaves data null for the check below.
	    dateFormatInput.setLenient(false);
	    try 
	    {
	      data = dateFormatInput.parse(dataNascStr);
	    } 
	    catch (ParseException e) 
	    {
	      e.printStackTrace();
	    }
	    if(data == null)
	    {
			JOptionPane.showMessageDialog(tela, "Data de nascimento inválida!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			mskDataNasc.requestFocus();
			return;									    	
	    }
	    // Accepted birth dates: between 100 and 10 years ago
	    Calendar agora = Calendar.getInstance();
	    Calendar dataMin = Calendar.getInstance();
	    // set changes only year, month and day, so both limits keep the current time of day. For
	    // example, on 15/06/2024 the range is 15/06/1924 to 15/06/2014, but because the parsed
	    // date is midnight, a birth exactly 10 years ago passes while one exactly 100 years ago is
	    // rejected.
	    dataMin.set(agora.get(Calendar.YEAR) - 100, agora.get(Calendar.MONTH), agora.get(Calendar.DAY_OF_MONTH));
	    Calendar dataMax = Calendar.getInstance();
	    dataMax.set(agora.get(Calendar.YEAR) - 10, agora.get(Calendar.MONTH), agora.get(Calendar.DAY_OF_MONTH));
	    if(data.before(dataMin.getTime()))
	    {
			JOptionPane.showMessageDialog(tela, "Data de nascimento inválida!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			mskDataNasc.requestFocus();
			return;									    	
	    }
	    if(data.after(dataMax.getTime()))
	    {
			JOptionPane.showMessageDialog(tela, "Data de nascimento inválida!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			mskDataNasc.requestFocus();
			return;												    	
	    }
	    // The API receives the date in ISO order, for example "05/03/1990" becomes "1990-03-05".
	    DateFormat dateFormatOutput = new SimpleDateFormat("yyyy-MM-dd");
	    final String dataNasc = dateFormatOutput.format(data);
	    habilitarControles(false);
	    // Blocks the window's close button during the request; done restores DISPOSE_ON_CLOSE.
	    tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	    SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>()
	    {
	    	// Holds the text of a non-OK reply so that done can show it.
	    	private String msg = "";
			@Override
			protected Boolean doInBackground() throws Exception 
			{
				LoginApiManager loginApiManager = LoginApiManager.getInstance();
				String retorno = loginApiManager.novoUsuario(senha, nome, dataNasc);
				switch(retorno)
				{
					case "OK":
						// Login is tried only after registration has answered "OK"; any other
						// reply from either call becomes msg and a false result.
						retorno = loginApiManager.login();
						switch(retorno)
						{
							case "OK":
								return true;
							default:
								msg = "[" + retorno + "] " + "Falha no processamento";
								return false;		
						}
					default:
						msg = "[" + retorno + "] " + "Falha no processamento";
						return false;
				}
			}	
			// Runs on the event thread after doInBackground ends, so it may touch the Swing
			// controls directly.
			protected void done()
			{
				habilitarControles(true);
 		   		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		        try 
				{
					// get rethrows any exception from doInBackground wrapped in
					// ExecutionException, which is handled below.
					Boolean processoOk = get();
					if(processoOk)
					{
						selecionouConfirmar = true;
						fechar();
					}
					else
					{
				    	JOptionPane.showMessageDialog(tela, msg, "Atenção!", JOptionPane.ERROR_MESSAGE);				    	
				    	// A non-OK reply also closes the dialog, after the message, so abrir
				    	// returns false.
				    	fechar();
					}						
				}
				catch(InterruptedException e)
				{
				}
				catch(ExecutionException execution)
				{
					// On this and the other exception paths fechar is not called, so the dialog
					// stays open with its controls re-enabled and the user can try again.
					final Exception ex = (Exception)execution.getCause();
					ex.printStackTrace();
					// Network failures are logged and shown as a retry notice; any other error is
					// passed to TrataErro.tratar.
					if(TrataErro.isNetworkError(ex))
					{
						TrataErro.gravarLog(ex);
				    	JOptionPane.showMessageDialog(tela, "Não foi possivel se comunicar com o servidor. Tente novamente.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
					}
					else
					{
						TrataErro.tratar(ex);
					}
				}
				catch(Exception ex)
				{
					TrataErro.gravarLog(ex);
				}
			}			   		
	    };
	    worker.execute();
	}
	
	/**
	 * Hides and disposes the dialog, which is enough to let abrir return and releases its native
	 * resources.
	 */
	private void fechar()
	{
		tela.dispose();
	}
}
