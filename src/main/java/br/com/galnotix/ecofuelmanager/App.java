/*
 * Starts the desktop application: it quits at once when another instance is already registered,
 * then loads the device identity into the login manager, sets the Swing look and feel and starts a
 * background check for manual updates. It then queues the main window on the Swing event thread. A
 * developer-mode switch in the first argument can also open a debug grid or turn on the console
 * flag. Both flags are assigned only after the main window has been queued.
 */
package br.com.galnotix.ecofuelmanager;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.device.ConfigDeviceManager;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.manuais.loader.ManuaisLoader;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.util.GradeDebug;
import br.com.galnotix.ecofuelmanager.util.appinstance.ApplicationInstanceManager;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class App {

	/**
	 * Set to true only by the "-D" argument, and only while developer mode is on.
	 */
	public static boolean MODO_DEBUG = false;
	public static boolean MODO_DEBUG_CONSOLE = false;

	public static void main(String[] args) {
		// Verificar se uma instância do aplicativo já está em execução
		if (!ApplicationInstanceManager.registerInstance()) {
			// Exit status 0 ends a second launch before any device, login or window work begins.
			System.exit(0);
		}

		try {
			// Runs first so the login manager holds the device UUID before any request. Its errors
			// are handled inside, so startup goes on even when it fails.
			carregarDadosDevice();

			UIManager.setLookAndFeel(new Plastic3DLookAndFeel());

			verificarAtualizacaoManual();

			SwingUtilities.invokeLater(App::exibirTelaPrincipal);

			// Only the first argument is read, trimmed, and only in developer mode. Any other
			// value is ignored.
			if (args.length > 0 && GerenciadorConfiguracao.getCurrentInstance().isDeveloperMode()) { // modo DEBUG
				switch (args[0].trim()) {
					case "-D":
						MODO_DEBUG = true;
						SwingUtilities.invokeLater(App::exibirTelaDebug);
						break;
					case "-S":
						MODO_DEBUG_CONSOLE = true;
						break;
				}
			}
		} catch (Exception e) {
			TrataErro.tratar(e);
		}
	}

	private static void exibirTelaPrincipal() {
		try {
			// Registers the ImageIO reader and writer plugins on the classpath before the window
			// loads images.
			ImageIO.scanForPlugins();

			new TelaPrincipal();
		} catch (Exception e) {
			TrataErro.tratar(e);
		}
	}

	private static void verificarAtualizacaoManual() {
		// The update check runs off the startup thread so it cannot delay the window. Its failures
		// are only printed.
		final Thread thread = new Thread(() -> {
			try {
				ManuaisLoader.getInstance().verificarAtualizacoes();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		});

		thread.start();
	}

	private static void exibirTelaDebug() {
		try {
			new GradeDebug();
		} catch (Exception e) {
			TrataErro.tratar(e);
		}
	}

	private static void carregarDadosDevice() {
		try {
			String deviceUuid = ConfigDeviceManager.getDeviceUuid();

			LoginApiManager.getInstance().setDeviceUuid(deviceUuid);

			LoginApiManager.getInstance().carregar();
		} catch (Exception e) {
			TrataErro.tratar(e);
		}
	}
}
