/*
 * Formats a channel's current value for display, choosing the text by channel id. The result is a
 * disconnection marker, an on/off or yes/no label, a temperature limit, a breaker status name or a
 * wide-probe code; otherwise a DecimalFormat built from the channel's own pattern formats it. The
 * DataCanal for each row comes from either a CanalInfoTableModel or a MinMaxTableModel, and its
 * selected flag makes the text bold. Classification first sets flags, then a single if-else chain
 * turns the first true flag into text.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableminmax.MinMaxTableModel;

import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class ValorCanalInfoTableRenderer extends DefaultTableCellRenderer
{

	private static int[] canaisBotoes = {};

	private static int[] canaisSimNao = { DataloggerEnum.H_GAS_FLAG_LIVRE.getValue() };

	/**
	 * H_SPEED_ENTRADA_OPERACAO is listed here, but the earlier branch for that id always claims it
	 * first. It therefore renders as Ativada/Desativada rather than Ativado/Desativado.
	 */
	private static int[] canaisAtivadosDesativados = { DataloggerEnum.H_SPEED_ENTRADA_OPERACAO.getValue(), DataloggerEnum.H_SPEED_RPM_ESTAVEL.getValue(), DataloggerEnum.H_BIOGAS_RPM_ESTAVEL.getValue() };

	private static int[] canaisPowerStatus = { DataloggerEnum.H_GCB_STATUS.getValue(), DataloggerEnum.H_MCB_STATUS.getValue() };

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		Canal canal;
		TableModel model = table.getModel();
		DataCanal dataCanal;

		// Any model other than these two fails the MinMaxTableModel cast.
		if (model instanceof CanalInfoTableModel)
		{
			CanalInfoTableModel modelCanalInfo = (CanalInfoTableModel) model;
			dataCanal = modelCanalInfo.getLog().getListaDados().get(row);
		}
		else
		{
			MinMaxTableModel modelMinMax = (MinMaxTableModel) model;
			dataCanal = modelMinMax.getLog().getListaDados().get(row);
		}

		canal = dataCanal.getCanal();

		boolean isCanalDesconectado = false;
		boolean isCanalBotao = false;
		boolean isCanalAtivadoDesativado = false;
		boolean isCanalMarcha = false;
		boolean isCanalSimNao = false;
		boolean isCanalTempSonda = false;
		boolean isSondaWide = false;
		boolean isSpeedOperacao = false;
		boolean isCanalPowerStatus = false;

		// Only one branch of this chain runs. The list lookups in the final else are reached only
		// by channels that match no special id and are not at their disconnected value.
		if (canal.getId() == DataloggerEnum.H_BIOGAS_EGT_HI_LO.getValue())
		{
			// value must be a Float, as the VALOR column declares. Readings above 1500 show as
			// ---.
			isCanalDesconectado = (Float) value > 1500.0f;
		}
		else if (canal.getId() == DataloggerEnum.H_BIOGAS_OBJ_SONDA_WIDE.getValue())
		{
			// Readings outside 0.75 to 2.41 count as disconnected; for example, 0.70 or 2.5 shows
			// ---.
			isCanalDesconectado = (((Float) value).floatValue() < 0.75 || ((Float) value).floatValue() > 2.41);
		}
		else if (canal.getId() == DataloggerEnum.H_SPEED_ENTRADA_OPERACAO.getValue())
		{
			isSpeedOperacao = true;
		}
		else if (canal.getId() == DataloggerEnum.H_BIOGAS_WIDE.getValue())
		{
			isSondaWide = true;
		}
		else if (canal.getDesconectado() != null && canal.getDesconectado().equals(value))
		{
			isCanalDesconectado = true;
		}
		else
		{
			for (int id : ValorCanalInfoTableRenderer.canaisBotoes)
			{
				if (canal.getId() == id)
				{
					isCanalBotao = true;
					break;
				}
			}

			for (int id : ValorCanalInfoTableRenderer.canaisSimNao)
			{
				if (canal.getId() == id)
				{
					isCanalSimNao = true;
					break;
				}
			}

			for (int id : canaisAtivadosDesativados)
			{
				if (canal.getId() == id)
				{
					isCanalAtivadoDesativado = true;
					break;
				}
			}

		}

		// The temperature-probe and power-status checks run outside the chain, but the text chain
		// below still lets a disconnected value take precedence.
		if (canal.getId() == DataloggerEnum.H_GAS_TEMP_SONDA.getValue())
		{
			isCanalTempSonda = true;
		}

		for (int id : canaisPowerStatus)
		{
			if (canal.getId() == id)
			{
				isCanalPowerStatus = true;
				break;
			}
		}

		if (isCanalDesconectado)
		{
			component.setText("---");
		}
		else if (isCanalBotao)
		{
			int valorInteiro = (int) ((Float) value).floatValue();

			if (valorInteiro == 0)
			{
				component.setText("Pressionado");
			}
			else if (valorInteiro == 1)
			{
				component.setText("Solto");
			}
			else
			{
				component.setText(String.valueOf(valorInteiro));
			}
		}
		else if (isCanalAtivadoDesativado)
		{
			// The cast truncates, so 0.9 counts as 0 and shows Desativado. Integers other than 0
			// and 1 print as numbers.
			int valorInteiro = (int) ((Float) value).floatValue();

			if (valorInteiro == 0)
			{
				component.setText("Desativado");
			}
			else if (valorInteiro == 1)
			{
				component.setText("Ativado");
			}
			else
			{
				component.setText(String.valueOf(valorInteiro));
			}
		}
		else if (isCanalSimNao)
		{
			int valorInteiro = (int) ((Float) value).floatValue();

			if (valorInteiro == 0)
			{
				component.setText("Não");
			}
			else if (valorInteiro == 1)
			{
				component.setText("Sim");
			}
			else
			{
				component.setText(String.valueOf(valorInteiro));
			}
		}
		else if (isCanalTempSonda)
		{
			// The value is truncated before the comparison: 629.7 becomes 629 and shows < 630, and
			// 900.5 becomes 900 and prints 900.
			int valorInteiro = (int) ((Float) value).floatValue();

			if (valorInteiro < 630)
			{
				component.setText("< 630");
			}
			else if (valorInteiro > 900)
			{
				component.setText("> 900");
			}
			else
			{
				component.setText(String.valueOf(valorInteiro));
			}
		}
		else if (isSpeedOperacao)
		{
			// Any nonzero integer part, including a negative one, shows Ativada.
			int valorInteiro = (int) ((Float) value).floatValue();

			if (valorInteiro == 0)
			{
				component.setText("Desativada");
			}
			else
			{
				component.setText("Ativada");
			}
		}
		else if (isCanalPowerStatus)
		{
			int valorInteiro = (int) ((Float) value).floatValue();
			String texto;

			// Unmapped codes such as 2 or 5 print as plain numbers.
			switch (valorInteiro)
			{
				case 0:
					texto = "no info";
					break;
				case 1:
					texto = "opened";
					break;
				case 4:
					texto = "opening";
					break;
				case 6:
					texto = "closing";
					break;
				case 9:
					texto = "closed";
					break;
				case 10:
					texto = "invalid";
					break;
				default:
					texto = String.valueOf(valorInteiro);
					break;
			}

			component.setText(texto);

		}
		else if (isCanalMarcha)
		{
			int valorInteiro = (int) ((Float) value).floatValue();
			String texto;

			switch (valorInteiro)
			{
				case 0:
					texto = "R";
					break;
				case 1:
					texto = "N";
					break;
				default:
					texto = String.valueOf(valorInteiro - 1);
					break;
			}

			component.setText(texto);
		}
		else if (isSondaWide)
		{
			component.setText(this.processarSondaWide(canal, (Float) value));
		}
		else
		{
			// pt-BR symbols use a comma as the decimal separator, so a pattern of 0.00 renders 1.5
			// as 1,50.
			DecimalFormat decimalFormat = new DecimalFormat(canal.getFormato(), new DecimalFormatSymbols(new Locale("pt", "BR")));
			component.setText(decimalFormat.format(value));
		}

		component.setHorizontalTextPosition(SwingConstants.RIGHT);
		component.setHorizontalAlignment(SwingConstants.RIGHT);

		// This is the same bold rule as the description column, so the selected channel stands out
		// across the whole row.
		if (dataCanal.isSelecionado())
		{
			component.setFont(component.getFont().deriveFont(Font.BOLD));
		}
		else
		{
			component.setFont(component.getFont().deriveFont(Font.PLAIN));
		}

		return component;
	}

	/**
	 * Tests ranges in order: 0 gives ---, 0.01 to 0.19 gives an error number, exact 0.2 to 0.5
	 * give dots, anything else up to 0.74 gives Lo, 2.41 and above gives Hi, and all other values
	 * use the channel's format.
	 */
	private String processarSondaWide(Canal canal, float valor)
	{
		String retorno;

		if (valor == 0)
		{
			retorno = "---";
		}
		else if (valor >= 0.01f && valor <= 0.19f)
		{
			// 0.07 is multiplied by 100, rounded to 7 and zero-padded to two digits, giving Er.
			// 07.
			retorno = "Er. " + String.format("%02d", (Math.round(valor * 100f)));
		}
		else if (valor == 0.2f)
		{
			// This is exact float equality, so only the float nearest 0.2 matches. 0.25, or 0.195
			// lying between the error range and 0.2, falls through to Lo.
			retorno = ".";
		}
		else if (valor == 0.3f)
		{
			retorno = "..";
		}
		else if (valor == 0.4f)
		{
			retorno = "...";
		}
		else if (valor == 0.5f)
		{
			retorno = "....";
		}
		else if (valor <= 0.74f)
		{
			retorno = "Lo";
		}
		else if (valor >= 2.41f)
		{
			retorno = "Hi";
		}
		else
		{
			DecimalFormat decimalFormat = new DecimalFormat(canal.getFormato(), new DecimalFormatSymbols(new Locale("pt", "BR")));
			retorno = decimalFormat.format(valor);
		}

		return retorno;
	}

}
