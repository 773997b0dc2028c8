/*
 * Drives a USB HID controller unit and the CAN devices behind it. A singleton owns one
 * DispositivoEcu link and a background thread that polls the USB bus, tells ECU, bootloader and
 * IoT devices apart by vendor and product id, and notifies registered listeners (the priority
 * listener first) on connect and disconnect. Most command methods build a 64-byte frame, set the
 * link's bootloader-mode flag, send the frame through dispositivo and check the reply's leading
 * bytes, throwing EcuException subtypes on any unexpected answer. Identification reads fill the
 * shared serial, model and software-version fields that later commands rely on, such as the serial
 * sent when entering bootloader and the version gate before map reads. Several reads retry by
 * calling themselves, counting attempts in per-operation fields that are reset on success and on
 * the final failure.
 */
package br.com.galnotix.ecofuelmanager.ecu;

import br.com.galnotix.ecofuelmanager.App;
import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.data.enuns.EventoComandoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.MonitoramentoComandoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SenhaEnum;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.DataloggerLoaderNotifier;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.LogEcu;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.StatusDataloggerEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuEmEdicaoException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuEmptyMessageException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuMapaBloqueadoException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuMapaGravacaoException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuOcupadaException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuVersionOlderException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta.MapaAlertaEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaSenha;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.ValidacaoRemoto;
import br.com.galnotix.ecofuelmanager.util.CUtil;
import br.com.galnotix.ecofuelmanager.util.ProgressoListener;
import br.com.galnotix.ecofuelmanager.util.TelaGradeMapa;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbHostManager;

import org.usb4java.javax.Services;

public class ComunicadorEcu {

    /**
     * USB ids compared against each device descriptor. VENDOR_ID pairs with the two PRODUCT_ID
     * values for a running unit and with the two BOOTLOAD_ID values for bootloader mode.
     * VENDOR_ID_OIT pairs only with PRODUCT_ID_IOT.
     */
    public static final short VENDOR_ID = (short) 0xFFFE;
    public static final short VENDOR_ID_OIT = (short) 0x303A;

    public static final short PRODUCT_ID_IOT = (short) 0x4001;

    public static final short PRODUCT_ID_1 = (short) 0xFF6F;
    public static final short PRODUCT_ID_2 = (short) 0x2711;

    public static final short BOOTLOAD_ID_1 = (short) 0xFFD3;
    public static final short BOOTLOAD_ID_2 = (short) 0xFFFE;

    /**
     * The single link through which every command in this class is sent. The polling thread
     * connects it to a newly found device. desconectarDisposivo, liberarDispositivo and the
     * bootloader entry and exit methods release it.
     */
    private final DispositivoEcu dispositivo = new DispositivoEcuUsbHid();

    private String nomeMapa;

    private ModeloECU modeloECU;
    private int versaoSoftwareEcu;
    private int versaoEdicaoMapa;

    /**
     * Retry counters, one per operation. The recursive retry paths increment them, and they are
     * set back to 0 on success or when the last attempt throws.
     */
    private int qtdTentativasLeituraMapa = 0;
    private int qtdTentativasLeituraMapaComum = 0;
    private int qtdTentativasLeituraMapaEcoFuel = 0;
    private int qtdTentativasGravarPaginaImagem = 0;
    private int qtdTentativasListarLogsDatalogger = 0;
    private int qtdTentativasBaixarLogsDatalogger = 0;
    private int qtdTentativasIdentificacao = 0;

    /**
     * Four raw serial bytes, least significant first, filled by getIdentificacao and by both
     * bootloader-information reads. entrarEmBootloader copies them into its frame, so one of those
     * reads has to run before it.
     */
    private byte[] numSerie = new byte[4];
    private byte[] revisaoProcessador = new byte[4];

    private String numSerieFormatado;

    private boolean modoDtc;

    /**
     * Ordinary listeners, notified after listenerPrioritario on every connect and disconnect.
     * getListeners hands out this live list, so callers register by adding to it.
     */
    private List<ComunicadorEcuListener> listeners = new ArrayList<>();

    /**
     * Connect events cannot be delivered until this is set. eventoDispositivoConectado waits until
     * it is non-null, calls it first, then pauses 500 ms before calling the others.
     */
    private ComunicadorEcuListener listenerPrioritario;

    private static ComunicadorEcu instance;

    private List<byte[]> listaMapasGravar = new ArrayList<>();

    private boolean bootloaderConectado;

    /**
     * Product id of the last device the polling thread found. dataloggerLerLog compares it with
     * PRODUCT_ID_1 when building a log's raw content.
     */
    private short pID;

    /**
     * Set on connect and cleared on disconnect. ecuConectada is also cleared by
     * desconectarDisposivo.
     */
    private boolean ecuConectada;
    /**
     * Result of the last successful getIdentificacao. It is cleared at the start of each call, so
     * a failed exchange leaves it null.
     */
    private EcuIdentificacao ultimaIdentificacao;

    /**
     * Polling state. ultimoDevice is the device last reported as connected, used later to classify
     * its disconnect. ultimoEstadoConectado is the presence seen on the previous pass.
     * resetaUsbService asks the loop to rebuild the USB services after a failed connect.
     */
    private UsbDevice ultimoDevice = null;
    private boolean ultimoEstadoConectado;
    private boolean resetaUsbService;

    /**
     * countReset numbers the service resets printed to the console. countDevice is set back to 0
     * on each presence change.
     */
    private long countDevice = 0;
    private long countReset = 0;

    /**
     * Set from outside through setIotConectado. While it is true and the remote link is not over
     * USB, the polling loop only sleeps and leaves the USB bus alone.
     */
    private boolean iotConectado;

    /**
     * Starts the polling thread, which loops for the life of the process. The constructor is
     * private and only getCurrentInstance calls it, so one thread is started per instance.
     */
    private ComunicadorEcu() {
        new Thread(() -> {
            this.ultimoEstadoConectado = false;
            this.resetaUsbService = false;

            ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

            // Each pass does four things: optionally rebuild the USB services, look for a known
            // device on the root hub, act only when presence changed since the previous pass, then
            // rescan the bus. Any exception ends the pass, and the loop starts over after a 2 s
            // pause.
            while (true) {
                if (iotConectado && !comunicadorRemoto.isConexaoUsb()) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                try {
                    // Set by eventoDispositivoConectado after a failed connect. The loop waits 9
                    // s, drops the cached USB services and clears both flags in finally. The next
                    // pass therefore treats any device still present as a fresh connection, even
                    // if the reset itself throws.
                    if (resetaUsbService) {
                        try {
                            Thread.sleep(9000);

                            resetarServiceUsb();

                            System.out.println("Reset Service " + this.countReset++);
                            Thread.sleep(1000);
                        } finally {
                            this.resetaUsbService = false;
                            this.ultimoEstadoConectado = false;
                        }
                    }

                    Thread.sleep(300);

                    // Cast to usb4java's Services so that scan can be called at the end of the
                    // pass.
                    Services services = (Services) UsbHostManager.getUsbServices();

                    // findDevice returns at most one device; null means none of the recognised
                    // devices is on the bus.
                    UsbDevice dev = DispositivoEcuUsbHid.findDevice(services.getRootUsbHub());
                    boolean estadoConectado = dev != null;
                    boolean iotConectando = false;
                    if (estadoConectado) {
                        iotConectando = verificarDispositivoIot(dev);

                        this.pID = dev.getUsbDeviceDescriptor().idProduct();

                        // A different product id seen while still connected, for example
                        // PRODUCT_ID_2 replaced by BOOTLOAD_ID_1, is first reported as a
                        // disconnect of the old device. Setting the previous state to false makes
                        // the check below see a change and connect the new device in the same
                        // pass.
                        if (this.ultimoDevice != null && this.ultimoEstadoConectado && dev.getUsbDeviceDescriptor().idProduct() != this.ultimoDevice.getUsbDeviceDescriptor().idProduct()) {
                            this.ultimoEstadoConectado = false;
                            eventoDispositivoDesconectado(this.ultimoDevice);
                            System.out.println("Desconnected by id");
                        }
                    }

                    // Only a presence change triggers any action, so a device that stays plugged
                    // in is handled once; the counter reset marks the new state.
                    if (this.ultimoEstadoConectado != estadoConectado) {
                        this.countDevice = 0;
                        this.ultimoEstadoConectado = estadoConectado;

                        // IoT path: the device is remembered but no ECU listener is notified.
                        // Instead, the remote link is opened over serial and a sequence of
                        // broadcasts decides whether the session is established.
                        if (iotConectando) {
                            this.ultimoDevice = dev;

                            // Skipped when the remote side already reports an IoT session, so a
                            // re-detection does not restart the handshake.
                            if (!comunicadorRemoto.isIotConectado()) {
                                try {
                                    long idParner = 0;
                                    long idClient = 0;
                                    long idUnit = 0;

                                    long idUser = CUtil.strHexToLong(LoginApiManager.getInstance().getUserUuid());
                                    String jwtToken = LoginApiManager.getInstance().getJwtToken();

                                    int accessLevel = 0;
                                    long jwtUnitWogentime = 0;
                                    long directConnectToken = 0;
                                    char attachStatus = ' ';

                                    comunicadorRemoto.iniciar(TipoConexaoRemotoEnum.SERIAL);

                                    // The first broadcast carries all ids as zero. Only the reply
                                    // 'F' leads to the login-dependent steps below. Any final
                                    // reply other than 'A' marks the IoT session as not connected.
                                    char resposta = comunicadorRemoto.broadcast('D', 0, idParner, idClient, idUnit, 'X', 0, 0, 0, 0);
                                    if (resposta == 'F') {
                                        // Requires a logged-in user: a non-zero user id parsed
                                        // from the UUID hex and a non-empty JWT. Otherwise an
                                        // information dialog is queued, the reply stays 'F' and
                                        // the session is marked not connected.
                                        if (idUser != 0 && !jwtToken.isEmpty()) {
                                            attachStatus = comunicadorRemoto.getAttachStatus();

                                            CatalogoItem catalogo = null;

                                            // Attach status 'A' looks up the catalogue entry for
                                            // the device's unit serial. When found, it sends 'U'
                                            // with the user id and the entry's access level and
                                            // two token values. Status 'D' sends 'I' with access
                                            // level 200 and leaves the catalogue entry null.
                                            if (attachStatus == 'A') {
                                                idUnit = comunicadorRemoto.getIdUnit();

                                                catalogo = CatalogoManager.pesquisarCatalogoItemPorUnitId(ValidacaoRemoto.convertDispositivoIdToSerial(idUnit));
                                                if (catalogo != null) {
                                                    idParner = CUtil.strHexToLong(catalogo.getPartnerUuid());
                                                    idClient = CUtil.strHexToLong(catalogo.getClientUuid());
                                                    idUnit = CUtil.strHexToLong(catalogo.getUnitUuid());
                                                    accessLevel = catalogo.getAccessLevel();
                                                    jwtUnitWogentime = catalogo.getJwtUnitWogenTime();
                                                    directConnectToken = catalogo.getDirectconnectToken();

                                                    resposta = comunicadorRemoto.broadcast('U', 0, 0, 0, 0, ' ', idUser, accessLevel, jwtUnitWogentime, directConnectToken);
                                                } else {
                                                    // Dialogs are posted with invokeLater because this
                                                    // code runs on the polling thread, not on the Swing
                                                    // event thread.
                                                    SwingUtilities.invokeLater(() -> {
                                                        JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Dispositivo vinculado a uma Unidade que seu usuário não tem acesso!", "Conexão USB", JOptionPane.ERROR_MESSAGE);
                                                    });
                                                }

                                            } else if (attachStatus == 'D') {
                                                resposta = comunicadorRemoto.broadcast('I', 0, 0, 0, 0, ' ', idUser, 200, jwtUnitWogentime, directConnectToken);
                                            }

                                            // A 'T' reply triggers a unit login. When that returns
                                            // a non-empty JWT, the catalogue entry is read again
                                            // by unit UUID and 'U' is resent with the refreshed
                                            // access level and tokens. Only the 'A' branch sets
                                            // catalogo, so the 'D' branch never reaches this step.
                                            if (resposta == 'T' && catalogo != null) {
                                                String jwtUnit = LoginApiManager.getInstance().loginUnit(catalogo.getUnitUuid());
                                                if (jwtUnit != null && !jwtUnit.isEmpty()) {
                                                    catalogo = CatalogoManager.pesquisarCatalogoItemPorUnitId(catalogo.getUnitUuid());
                                                    if (catalogo != null) {
                                                        accessLevel = catalogo.getAccessLevel();
                                                        jwtUnitWogentime = catalogo.getJwtUnitWogenTime();
                                                        directConnectToken = catalogo.getDirectconnectToken();

                                                        resposta = comunicadorRemoto.broadcast('U', 0, 0, 0, 0, ' ', idUser, accessLevel, jwtUnitWogentime, directConnectToken);
                                                    }
                                                }
                                            }
                                        } else {
                                            SwingUtilities.invokeLater(() -> {
                                                JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "É necessário efetuar login de acesso ao Wogen Remote para continuar!", "Conexão USB", JOptionPane.INFORMATION_MESSAGE);
                                            });
                                        }
                                    }

                                    // 'A' is the only reply that establishes the IoT connection;
                                    // every other value leaves the remote flag false.
                                    if (resposta == 'A') {
                                        comunicadorRemoto.efetuarConexaoIot();

                                        System.out.println("Serial Iot conectado...");
                                    } else {
                                        comunicadorRemoto.setIotConectado(false);
                                    }
                                } catch (Exception ex) {
                                    // The session is marked down before rethrowing. The outer
                                    // catch then prints the error and the loop retries after its 2
                                    // s pause.
                                    comunicadorRemoto.setIotConectado(false);
                                    throw ex;
                                }
                            }
                        } else {
                            // Non-IoT path: a present device is recorded and passed to
                            // eventoDispositivoConectado. That method itself ignores ids other
                            // than the ECU and bootloader ones.
                            if (estadoConectado) {
                                this.ultimoDevice = dev;

                                eventoDispositivoConectado(dev);
                            } else {
                                // When presence is lost during an IoT session over USB, only the
                                // remote flag is cleared. Otherwise listeners receive a disconnect
                                // for the last recorded device.
                                if (iotConectado && comunicadorRemoto.isConexaoUsb()) {
                                    comunicadorRemoto.setIotConectado(false);
                                } else {
                                    eventoDispositivoDesconectado(this.ultimoDevice);
                                }
                            }
                        }
                    }
                    Thread.sleep(500); //nao consume processador muito elevado

                    // scan refreshes the library's view of the bus for the next pass. It is
                    // skipped while a reset is pending, because the services object is about to be
                    // discarded.
                    if (!this.resetaUsbService) {
                        services.scan();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        }
        ).start();
    }

    /**
     * Runs on the polling thread for a device that just appeared. A connection failure is logged
     * and becomes a USB service reset request instead of an exception, and no flag is set. On
     * success, the matching flag is set before listeners run, so they can query isEcuConectada or
     * isBootloaderConectado. Because it waits for a priority listener, bus polling pauses until
     * one is registered.
     */
    private void eventoDispositivoConectado(UsbDevice dev) {
        boolean ecu = verificarDispositivoEcu(dev);
        boolean isBoot = verificarDispositivoBootloaderEcu(dev);

        if (ecu || isBoot) {
            try {
                Thread.sleep(300);

                dispositivo.conectar(dev);
            } catch (Exception ex) {
                TrataErro.gravarLog(ex);

                this.resetaUsbService = true;
                return;
            }

            TipoConexaoEcu tipoConexao;
            if (isBoot) {
                tipoConexao = TipoConexaoEcu.BOOTLOADER;
                this.bootloaderConectado = true;
            } else {
                tipoConexao = TipoConexaoEcu.ECU;
                this.ecuConectada = true;
            }

            List<ComunicadorEcuListener> eventos = new ArrayList<>();
            try {
                // Blocks the polling thread in 100 ms steps until setListenerPrioritario is
                // called; an interrupt ends the wait early.
                while (listenerPrioritario == null) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            eventos.add(listenerPrioritario);
            eventos.addAll(listeners);

            // Each listener runs in turn on the polling thread. An exception from one is printed
            // and the rest are still notified.
            for (ComunicadorEcuListener evento : eventos) {
                try {
                    evento.dispositivoConectado(tipoConexao);
                    if (evento == this.listenerPrioritario) {
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Classifies the device by its ids; any other device, including an IoT one, notifies nobody. A
     * recognised disconnect clears the matching flag and modoDtc, then notifies the priority
     * listener, when set, ahead of the others. Called from the polling thread and from
     * desconectarDisposivo.
     */
    private void eventoDispositivoDesconectado(UsbDevice dev) {

        TipoConexaoEcu tipoConexao = TipoConexaoEcu.NENHUM;
        if (verificarDispositivoEcu(dev)) {
            tipoConexao = TipoConexaoEcu.ECU;
            this.ecuConectada = false;

        } else if (verificarDispositivoBootloaderEcu(dev)) {
            tipoConexao = TipoConexaoEcu.BOOTLOADER;
            this.bootloaderConectado = false;
        }

        if (tipoConexao != TipoConexaoEcu.NENHUM) {
            this.modoDtc = false;


            List<ComunicadorEcuListener> eventos = new ArrayList<>();
            if (listenerPrioritario != null) {
                eventos.add(listenerPrioritario);
            }
            eventos.addAll(listeners);

            for (ComunicadorEcuListener evento : eventos) {
                try {
                    evento.dispositivoDesconectado(tipoConexao);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Clears UsbHostManager's private static usbServices field by reflection. The polling loop
     * then obtains the services again through getUsbServices on its next pass. Reflection failures
     * are only printed.
     */
    private void resetarServiceUsb() {
        try {
            Field field = UsbHostManager.class.getDeclaredField("usbServices"); 
            field.setAccessible(true);
            field.set(null, null);            
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * True for VENDOR_ID with PRODUCT_ID_1 or PRODUCT_ID_2. The descriptor fields are shorts and
     * are compared directly with the short constants.
     */
    private boolean verificarDispositivoEcu(UsbDevice device) {
        UsbDeviceDescriptor descriptor = device.getUsbDeviceDescriptor();

        return descriptor.idVendor() == VENDOR_ID && (descriptor.idProduct() == PRODUCT_ID_1
            || descriptor.idProduct() == PRODUCT_ID_2);
    }

    /**
     * True only for VENDOR_ID_OIT together with PRODUCT_ID_IOT.
     */
    private boolean verificarDispositivoIot(UsbDevice device) {
        UsbDeviceDescriptor descriptor = device.getUsbDeviceDescriptor();

        return descriptor.idVendor() == VENDOR_ID_OIT && descriptor.idProduct() == PRODUCT_ID_IOT;
    }

    /**
     * True for VENDOR_ID with BOOTLOAD_ID_1 or BOOTLOAD_ID_2.
     */
    private boolean verificarDispositivoBootloaderEcu(UsbDevice device) {
        UsbDeviceDescriptor descriptor = device.getUsbDeviceDescriptor();

        return descriptor.idVendor() == VENDOR_ID && (descriptor.idProduct() == BOOTLOAD_ID_1 || descriptor.idProduct() == BOOTLOAD_ID_2);

    }

    /**
     * Creates the singleton lazily. It is synchronized so that two first callers cannot start two
     * polling threads.
     */
    public static synchronized ComunicadorEcu getCurrentInstance() {
        if (instance == null) {
            instance = new ComunicadorEcu();
        }
        return instance;
    }


    /**
     * Obtem identificao Ecu
     */
    public EcuIdentificacao getIdentificacao() throws Exception {
        // Sends 'DM' and expects a reply starting 'DH'. Any other reply resends the request, up to
        // 10 times before failing.
        dispositivo.setBootloaderMode(false);

        // Cleared first so that a failed exchange leaves getUltimaIdentificacao returning null.
        this.ultimaIdentificacao = null;

        EcuIdentificacao ecuIdent = new EcuIdentificacao();
        // Frame layout: the command letters in bytes 0 and 1, '#' in the last byte, and zeros
        // everywhere else.
        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'M';
        comando[63] = '#';

        byte[] resposta = dispositivo.enviarComando(comando);

        // Each wrong reply recurses with the counter one higher. The counter is reset both on
        // success and when it reaches 10 and the call throws.
        if (resposta[0] != 'D' || resposta[1] != 'H') {
            // tenta novamente
            if (this.qtdTentativasIdentificacao < 10) {
                this.qtdTentativasIdentificacao++;

                return getIdentificacao();
            } else {
                this.qtdTentativasIdentificacao = 0;
                throw new EcuErrorResultException("Não foi possível obter a identificação da ECU. Tente novamente...");
            }
        } else {
            this.qtdTentativasIdentificacao = 0;
            // Reply layout as read here: bytes 11..14 hold the serial (least significant first),
            // and byte 14 also selects the model. Byte 15 is the software version and 34 the map
            // edit version. Bytes 35..38 are the processor revision, and byte 39 is the DTC mode
            // flag (1 means on).
            ModeloECU modelo = ModeloECU.getByCodigo(resposta[14]);

            this.numSerie[0] = resposta[11];
            this.numSerie[1] = resposta[12];
            this.numSerie[2] = resposta[13];
            this.numSerie[3] = resposta[14];

            this.revisaoProcessador[0] = resposta[35];
            this.revisaoProcessador[1] = resposta[36];
            this.revisaoProcessador[2] = resposta[37];
            this.revisaoProcessador[3] = resposta[38];

            // Formatted most significant byte first; for example, bytes 11..14 of 0x34, 0x12,
            // 0xCD, 0xAB give "ABCD-1234".
            String numSerieFormatado = String.format("%02X%02X-%02X%02X", this.numSerie[3], this.numSerie[2], this.numSerie[1], this.numSerie[0]);
            boolean modoDtc = (resposta[39] & 0xFF) == 1;

            ecuIdent.setModelo(modelo);
            ecuIdent.setSerial(numSerieFormatado);
            // Versions are shown as "0." plus two decimal digits, so a byte of 27 gives "0.27".
            // The format uses the signed byte, while the int fields stored below use & 0xFF.
            ecuIdent.setVersaoSoftware(String.format("0.%02d", resposta[15]));
            ecuIdent.setVersaoEdicaoMapa(String.format("0.%02d", resposta[34]));
            ecuIdent.setRevisaoProcessador(String.format("%02X%02X%02X%02X", this.revisaoProcessador[3], this.revisaoProcessador[2], this.revisaoProcessador[1], this.revisaoProcessador[0]));
            ecuIdent.setModoDtc(modoDtc);

            this.numSerieFormatado = numSerieFormatado;
            this.modeloECU = modelo;
            this.versaoSoftwareEcu = resposta[15] & 0xFF;
            this.versaoEdicaoMapa = resposta[34] & 0xFF;
            this.modoDtc = modoDtc;

            this.ultimaIdentificacao = ecuIdent;

            // The version check runs after all state and ultimaIdentificacao are stored. An
            // EcuVersionOlderException therefore still leaves the identification available to
            // callers.
            travarVersaoSoftwareEcu();

            return ecuIdent;
        }
    }

 
    /**
     * Reads one module's 512-byte EcoFuel map; disp selects the module, '1' or '2' as the test
     * methods pass it. The reply is a stream of 17 packets, and byte 3 minus 58 gives each
     * packet's position, 0..16. A structurally valid stream is read a second time, and the two
     * must match byte for byte before the data is accepted.
     */
    public byte[] lerMapaEcoFuel(char disp) throws Exception {
        dispositivo.setBootloaderMode(false);

        // Refuses to read when the last known software version is outside 25..254, throwing before
        // anything is sent.
        travarVersaoSoftwareEcu();

        byte[] mapa = new byte[512];
        byte[] comando = new byte[64];
        comando[0] = 'E';
        comando[1] = 'V';
        comando[2] = (byte)disp;
        comando[63] = '/';

        // The criterion returns true to ask for another reply. The packet at position 16, or any
        // packet not starting 'EY', ends the stream.
        byte[][] resposta = dispositivo.enviarComando(comando, (byte[] resposta1, ComandoEcuCriterioParametro param) -> {
            boolean continuar = false;
            if (resposta1[0] == 'E' && resposta1[1] == 'Y') {
                int pos = (int) resposta1[3] - 58;
                continuar = pos < 16;
            }
            return continuar;
        });

        if (resposta.length == 0) {
            throw new EcuEmptyMessageException();
        } else if (resposta[0][0] == 'E' && resposta[0][1] == 'I') {
            TelaSenha ts = new TelaSenha();
            if (ts.abrir()) {
                return lerMapaEcoFuel(disp);
            } else {
                throw new EcuMapaBloqueadoException();
            }
        } else if (resposta[0][0] == '#' && resposta[0][1] == 'O') { //USB oculpada
            throw new EcuErrorResultException("USB ocupada!");
        } else if (resposta[0][0] == 'E' && resposta[0][1] == 'v') { //Erro de pacote
            throw new EcuErrorResultException("Erro de pacote!");
        } else if (resposta[0][0] == '#' && resposta[0][1] == 'C') { //Sem comunicação com o módulo
            throw new EcuErrorResultException("Sem comunicação com o Módulo EcoFuel!");
        } else if (resposta[0][0] == 'E' && resposta[0][1] == 'D') { //Edição aberta por outro dispositivo
            throw new EcuEmEdicaoException();
        } else {
            boolean validado = false;

            // A valid structure needs exactly 17 packets with positions 0, 1, ..., 16 in order.
            // For example, a stream that skips position 5 fails when the loop reaches that packet.
            if (resposta[0][3] == 58 && resposta.length == 17) { // Valida estruturas
                int posAnterior = 0;
                boolean sucessoEstrutura = true;
                for (byte[] linha : resposta) {
                    int pos = linha[3] - 58;

                    if (pos != posAnterior) {
                        sucessoEstrutura = false;
                        break;
                    }

                    posAnterior = pos + 1;
                }        
                
                // The second read uses the same command and criterion after a 600 ms pause. Any
                // difference in packet count or content fails validation.
                if (sucessoEstrutura) { // Faz uma segunda leitura para validar o conteudo de ambas
                    Thread.sleep(600);

                    byte[][] copia = dispositivo.enviarComando(comando, (resposta1, param) -> {
                        boolean continuar = false;
                        
                        if (resposta1[0] == 'E' && resposta1[1] == 'Y') {
                            int pos1 = (int) resposta1[3] - 58;
                            continuar = pos1 < 16;
                        }
                        
                        return continuar;
                    });

                    if (resposta.length == copia.length) {
                        for (int i = 0; i < resposta.length; i++) {
                            if (!Arrays.equals(resposta[i], copia[i])) {
                                sucessoEstrutura = false;
                                break;
                            }
                        }
                    } else {
                        sucessoEstrutura = false;
                    }
                }

                validado = sucessoEstrutura;
            }

            // Counter values 0 to 3 clear the buffers, wait 800 ms and recurse, so there are five
            // validation attempts in all. The fifth failure disconnects the device and throws.
            if (!validado) {
                if (qtdTentativasLeituraMapaEcoFuel >= 4) {
                    qtdTentativasLeituraMapaEcoFuel = 0;

                    desconectarDisposivo();

                    throw new EcuErrorResultException();
                } else {
                    qtdTentativasLeituraMapaEcoFuel++;
                    esvaziarBuffers();

                    Thread.sleep(800);

                    return lerMapaEcoFuel(disp);
                }
            } else {
                qtdTentativasLeituraMapaEcoFuel = 0;

                // Position 0 carries no map data. Positions 1..16 each copy bytes 4..35 to offset
                // 32*(pos-1), so position 16 fills 480..511 and the sixteen packets cover all 512
                // bytes.
                for (byte[] linha : resposta) {
                    int pos = linha[3] - 58;
                    if (pos > 0) {
                        System.arraycopy(linha, 4, mapa, 32 * (pos - 1), 32);
                    }
                }
                return mapa;
            }
        }
    }

 
    /**
     * The password is narrowed char by char into bytes 2 onward, ahead of the '/' in byte 63.
     * Replies 'EW', 'EN' and 'EH' map to the three SenhaEnum results; anything else throws.
     */
    public SenhaEnum enviarSenha(String senha) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'E';
        comando[1] = 'P';
        comando[63] = '/';

        int i = 2;
        for (char letra : senha.toCharArray()) {
            comando[i++] = (byte) letra;
        }

        byte[] resposta = dispositivo.enviarComando(comando);

        SenhaEnum retorno;
        if (resposta[0] == 'E' && resposta[1] == 'W') {
            retorno = SenhaEnum.ACERTOU_SENHA;
        } else if (resposta[0] == 'E' && resposta[1] == 'N') {
            retorno = SenhaEnum.ERROU_SENHA;
        } else if (resposta[0] == 'E' && resposta[1] == 'H') {
            retorno = SenhaEnum.BLOQUEADO_TEMPO;
        } else {
            throw new EcuErrorResultException("Não foi possivel enviar a senha. Tente novamente...");
        }
        return retorno;
    }

 
    /**
     * Writes a 512-byte map to module disp as 17 packets laid out like the ones lerMapaEcoFuel
     * reads. Byte 3 holds 58 plus the packet index, packet 0 carries no data, and packet i copies
     * map bytes from 32*(i-1) into bytes 4..35. All packets go out as one 1088-byte buffer in a
     * single call. 'Eo' in the first reply is success, and 'EI' opens the password dialog and
     * retries as in the read.
     */
    public void enviarMapaEcoFuel(byte[] mapa, char disp) throws Exception {
        dispositivo.setBootloaderMode(false);

        int pos = 58;

        byte[] listaComandos = new byte[64 * 17];

        for (int i = 0; i < 17; i++) {
            byte[] comando = new byte[64];
            comando[0] = 'E';
            comando[1] = 'p';
            comando[2] = (byte) disp;
            comando[3] = (byte) pos++;

            comando[63] = '/';

            if (i > 0) { //pula o primeiro, pois o mesmo não possui dados do mapa
                System.arraycopy(mapa, 32 * (i - 1), comando, 4, 32);
            }

            System.arraycopy(comando, 0, listaComandos, 64 * i, 64);
        }

        byte[] resposta = dispositivo.enviarComando(listaComandos);

        if (resposta[0] == 'E' && resposta[1] == 'I') {
            TelaSenha ts = new TelaSenha();
            if (ts.abrir()) {
                enviarMapaEcoFuel(mapa, disp);
                return;
            } else {
                throw new EcuMapaBloqueadoException();
            }
        } else if (resposta[0] == '#' && resposta[1] == 'O') { //USB oculpada
            throw new EcuErrorResultException("USB ocupada!");
        } else if (resposta[0] == 'E' && resposta[1] == 'v') { //Erro de pacote
            throw new EcuErrorResultException("Erro de pacote!");
        } else if (resposta[0] == '#' && resposta[1] == 'C') { //Sem comunicação com o módulo
            throw new EcuErrorResultException("Sem comunicação com o Módulo EcoFuel!");
        } else if (resposta[0] == 'E' && resposta[1] == 'D') { //Edição aberta por outro dispositivo
            throw new EcuEmEdicaoException();
        } else if (resposta[0] == 'E' && resposta[1] == 'o') { //Mapa gravado
        } else {
            throw new EcuMapaGravacaoException();
        }
    }

 
    /**
     * Builds the bootloader request: the ten letters of "BOOTLOADER" in bytes 0..9, the stored
     * serial in 10..13 and the checksum in 61..63. No reply is read. The link is then released,
     * and the polling thread reports whatever device id appears next as a new connection.
     */
    public void entrarEmBootloader() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'B';
        comando[1] = 'O';
        comando[2] = 'O';
        comando[3] = 'T';
        comando[4] = 'L';
        comando[5] = 'O';
        comando[6] = 'A';
        comando[7] = 'D';
        comando[8] = 'E';
        comando[9] = 'R';
        comando[10] = this.numSerie[0];
        comando[11] = this.numSerie[1];
        comando[12] = this.numSerie[2];
        comando[13] = this.numSerie[3];

        calcularCrcBootloader(comando);

        dispositivo.enviarComandoSemResposta(comando);

        // Libera o device. Ele ira ler ou gravar a imagem ao conectar o device novo em Modo de Bootloader.
        dispositivo.liberar(true);
    }

 
    /**
     * '#O' throws EcuOcupadaException. '/A' returns the whole 64-byte reply for the caller to
     * decode.
     */
    public byte[] receberAlertas() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'A';
        comando[2] = '0';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '#' && resposta[1] == 'O') {
            throw new EcuOcupadaException();
        } else if (resposta[0] == '/' && resposta[1] == 'A') {
            return resposta;
        } else {
            throw new EcuErrorResultException("Não foi possível receber os alertas. Tente novamente...");
        }
    }

 
    /**
     * Same exchange as receberAlertas but with '2' in byte 2; a '/A' reply is returned unchanged.
     */
    public byte[] desbloquearAlertas() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'A';
        comando[2] = '2';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '/' && resposta[1] == 'A') {
            return resposta;
        } else {
            throw new EcuErrorResultException("Não foi possível desbloquear os alertas. Tente novamente...");
        }
    }

 
    /**
     * Byte 3 carries the alert's enum ordinal, so reordering MapaAlertaEnum changes what is sent.
     * Byte 4 is 1 for active and 0 otherwise.
     */
    public void enviarAlerta(MapaAlertaEnum alerta, boolean ativo) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'A';
        comando[2] = '1';
        comando[3] = (byte) alerta.ordinal();
        comando[4] = (byte) (ativo ? 1 : 0);

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '/' && resposta[1] == 'A') {
        } else {
            throw new EcuErrorResultException("Não foi possivel notificar o alerta. Tente novamente...");
        }
    }

 
    /**
     * Succeeds only when the reply starts '/Z' and byte 3 equals 1.
     */
    public void zerarMinimosEMaximos() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'Z';
        comando[2] = '0';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '/' && resposta[1] == 'Z' && (resposta[3] & 0xff) == 1) {
        } else {
            throw new EcuErrorResultException("Não foi possível zerar os mínimos e máximos. Tente novamente...");
        }
    }

 
    /**
     * consulta puts '1' in byte 2, otherwise '0'. Reply byte 3 gives the recording status: 1 sets
     * it, 0 and 2 clear it, and other values leave it untouched. Bytes 4 and 5 form a
     * little-endian number, so 0x2C and 0x01 give 300. Byte 6 is passed through as the physical
     * number.
     */
    public EcuDataloggerComandoRapido processarComandoRapidoDatalogger(boolean consulta) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];

        comando[0] = '?';
        comando[1] = 'L';
        comando[2] = (byte) (consulta ? '1' : '0');

        byte[] resposta = dispositivo.enviarComando(comando);

        EcuDataloggerComandoRapido retorno = new EcuDataloggerComandoRapido();
        if (resposta[0] == '/' && resposta[1] == 'L') {
            int status = resposta[3] & 0xFF;
            switch (status) {
                case 0:
                    retorno.setGravando(false);
                    break;
                case 1:
                    retorno.setGravando(true);
                    break;
                case 2:
                    retorno.setGravando(false);
                    System.out.println("Não foi possível verificar o status do datalogger.");
                    break;
            }

            int lo = resposta[4] & 0xff;
            int hi = resposta[5] & 0xff;

            int valor = hi;
            valor <<= 8;
            valor |= lo;

            retorno.setNumero(valor);

            retorno.setNumFisico(resposta[6]);

            return retorno;
        } else {
            retorno.setGravando(false);

            throw new EcuErrorResultException("Não foi possível verificar o status do datalogger. Tente novamente...");
        }
    }

 
    /**
     * horas is split into four bytes and sent most significant first in bytes 3..6. For example,
     * 70000 (0x00011170) sends 0x00, 0x01, 0x11, 0x70. total selects '0', otherwise '1'. The reply
     * must echo byte 2; status 0 or 2 throws, and any other value is success.
     */
    public void configurarHorimetro(boolean total, long horas) throws Exception {
        dispositivo.setBootloaderMode(false);

        int lo = (int) (horas & 0xFF);
        int hi = (int) ((horas >> 8) & 0xFF);
        int up_lo = (int) ((horas >> 16) & 0xFF);
        int up_hi = (int) ((horas >> 24) & 0xFF);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'H';
        comando[2] = (byte) (total ? '0' : '1');
        comando[3] = (byte) up_hi;
        comando[4] = (byte) up_lo;
        comando[5] = (byte) hi;
        comando[6] = (byte) lo;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '/' && resposta[1] == 'H' && resposta[2] == comando[2]) {
            switch (resposta[3]) {
                case 0:
                    throw new EcuErrorResultException("Não foi possível configurar o Horimetro. Tente novamente...");
                case 2:
                    throw new EcuErrorResultException("Hora informada fora da faixa. Tente novamente...");
            }
        } else {
            throw new EcuErrorResultException("Não obteve resposta do Horimetro. Tente novamente...");
        }
    }

 
    /**
     * modulo is sent as the character of its first decimal digit, so 0 gives '0' and 12 gives '1'.
     * Reply byte 5 is the status: 0, 2 and 4 throw, and other values are success. Status 3 reads
     * the module's EcoFuel map ('1' for module 0, otherwise '2') and then repeats the whole test.
     */
    public void testarSaida(int modulo, int funcao, int numSaida) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'O';
        comando[2] = (byte) String.valueOf(modulo).charAt(0);
        comando[3] = (byte) funcao;
        comando[4] = (byte) numSaida;
        comando[63] = '/';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '#' && resposta[1] == 'O') {
            throw new EcuOcupadaException();
        } else if (resposta[0] == '/' && resposta[1] == 'O') {
            int status = resposta[5] & 0xFF;
            switch (status) {
                case 0:
                    throw new EcuErrorResultException("Falha ao acionar saída...");
                case 2:
                    throw new EcuErrorResultException("Desligue o motor para testar essa funcão...");
                case 3:
                    lerMapaEcoFuel(modulo == 0 ? '1' : '2');
                    testarSaida(modulo, funcao, numSaida);
                    break;
                case 4:
                    throw new EcuErrorResultException("Módulo em edição por outro dispositivo...");
            }
        } else {
            throw new EcuErrorResultException("Não foi possível testar a saída. Tente novamente...");
        }
    }

 
    /**
     * Same pattern as testarSaida, with the target in byte 3. Here the status comes from reply
     * byte 3, and 5 also throws.
     */
    public void testarBorbolela(int modulo, int objetivo) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'B';
        comando[2] = (byte) String.valueOf(modulo).charAt(0);
        comando[3] = (byte) objetivo;
        comando[63] = '/';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '#' && resposta[1] == 'O') {
            throw new EcuOcupadaException();
        } else if (resposta[0] == '/' && resposta[1] == 'B') {
            int status = resposta[3] & 0xFF;
            switch (status) {
                case 0:
                    throw new EcuErrorResultException("Falha ao testar o TBI...");
                case 2:
                    throw new EcuErrorResultException("Desligue o motor para testar o TBI...");
                case 3:
                    lerMapaEcoFuel(modulo == 0 ? '1' : '2');
                    testarBorbolela(modulo, objetivo);
                    break;
                case 4:
                    throw new EcuErrorResultException("Módulo em edição por outro dispositivo...");
                case 5:
                    throw new EcuErrorResultException("Valor fora da faixa...");
            }
        } else {
            throw new EcuErrorResultException("Não foi possível testar o TBI. Tente novamente...");
        }
    }

 
    /**
     * Status 3 reads map '1' before repeating the calibration; 0, 2 and 4 throw and any other
     * value is success.
     */
    public void calibrarMap() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'P';
        comando[2] = '0';
        comando[63] = '/';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '/' && resposta[1] == 'P') {
            int status = resposta[3] & 0xFF;
            switch (status) {
                case 0:
                    throw new EcuErrorResultException("Falha ao calibrar o MAP...");
                case 2:
                    throw new EcuErrorResultException("Desligue o motor para calibrar o MAP...");
                case 3:
                    lerMapaEcoFuel('1');
                    calibrarMap();
                    break;
                case 4:
                    throw new EcuErrorResultException("Módulo em edição por outro dispositivo...");
            }
        } else {
            throw new EcuErrorResultException("Não foi possível calibrar o MAP. Tente novamente...");
        }
    }

 
    /**
     * Sets the link timeout to 15000 ms before sending. Statuses follow the testarSaida pattern,
     * read from reply byte 3.
     */
    public void calibrarBorboleta(int modulo) throws Exception {
        dispositivo.setBootloaderMode(false);
        dispositivo.setTimeout(15000);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'T';
        comando[2] = (byte) String.valueOf(modulo).charAt(0);
        comando[63] = '/';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '/' && resposta[1] == 'T') {
            int status = resposta[3] & 0xFF;
            switch (status) {
                case 0:
                    throw new EcuErrorResultException("Falha ao calibrar o TBI...");
                case 2:
                    throw new EcuErrorResultException("Desligue o motor para calibrar o TBI...");
                case 3:
                    lerMapaEcoFuel(modulo == 0 ? '1' : '2');
                    calibrarBorboleta(modulo);
                    break;
                case 4:
                    throw new EcuErrorResultException("Módulo em edição por outro dispositivo...");
            }
        } else {
            throw new EcuErrorResultException("Não foi possível calibrar o TBI. Tente novamente...");
        }

    }

 
    /**
     * Bytes 2 and 3 are fixed as '0' and '1'. The low eight bits of each argument go in bytes 4
     * and 5, so 300 is sent as 44. Status 1 returns true and 0 returns false. Status 3 reads map
     * '1' and returns the repeated call's result. Status 4 and any other value throw.
     */
    public boolean calibrarIgnicao(int ajusteFino, int denteSincronismo) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '?';
        comando[1] = 'I';
        comando[2] = '0';
        comando[3] = '1';
        comando[4] = (byte) (ajusteFino & 0xFF);
        comando[5] = (byte) (denteSincronismo & 0xFF);
        comando[63] = '/';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '/' && resposta[1] == 'I') {
            int status = resposta[3] & 0xFF;
            switch (status) {
                case 0:
                    return false;
                case 1:
                    return true;
                case 3:
                    lerMapaEcoFuel('1');
                    return calibrarIgnicao(ajusteFino, denteSincronismo);
                case 4:
                    throw new EcuErrorResultException("Módulo em edição por outro dispositivo...");
                default:
                    throw new EcuErrorResultException("Falha ao calibrar a ignição...");
            }
        } else {
            throw new EcuErrorResultException("Não foi possível calibrar. Tente novamente...");
        }
    }

 
    public EcuFrequenciaDatalogger consultarFrequenciaDatalogger() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '!';
        comando[1] = 'D';
        comando[2] = '0';
        comando[63] = '/';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '@' && resposta[1] == 'D' && resposta[2] == '0') {
            EcuFrequenciaDatalogger retorno = new EcuFrequenciaDatalogger();
            retorno.setFrequencia(resposta[3] & 0xff);
            retorno.setOperando((resposta[5] & 0xff) != 0);
            retorno.setMapaOcupado((resposta[6] & 0xff) != 0);

            return retorno;
        } else {
            throw new EcuErrorResultException("Falha ao verificar frequência do Datalogger. Tente novamente...");
        }
    }

 
    public void configurarFrequenciaDatalogger(int frequencia) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '!';
        comando[1] = 'D';
        comando[2] = '1';
        comando[3] = (byte) (frequencia & 0xff);
        comando[63] = '/';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '@' && resposta[1] == 'D' && resposta[2] == '1') {
            int status = resposta[3] & 0xFF;
            switch (status) {
                case 0:
                    throw new EcuErrorResultException("Falha ao configurar frequência do Datalogger...");
                case 3:
                    throw new EcuErrorResultException("Datalogger operando...");
                case 4:
                    throw new EcuErrorResultException("Módulo em edição por outro dispositivo...");
            }
        } else {
            throw new EcuErrorResultException("Falha ao configurar frequência do Datalogger. Tente novamente...");
        }
    }

 
    /**
     * Maps each MonitoramentoComandoEnum to a two-character code after '$'. A valid reply starts
     * '*', echoes both code bytes and is returned whole.
     */
    public byte[] lerMonitoramento(MonitoramentoComandoEnum tipo) throws Exception {
        byte[] comando = new byte[64];
        comando[0] = '$';

        switch (tipo) {
            case COMANDO_F1:
                comando[1] = 'F';
                comando[2] = '1';
                break;
            case COMANDO_F2:
                comando[1] = 'F';
                comando[2] = '2';
                break;
            case COMANDO_F3:
                comando[1] = 'F';
                comando[2] = '3';
                break;
            case COMANDO_M1:
                comando[1] = 'M';
                comando[2] = '1';
                break;
            case COMANDO_S1:
                comando[1] = 'S';
                comando[2] = '1';
                break;
            case COMANDO_S2:
                comando[1] = 'S';
                comando[2] = '2';
                break;
            case COMANDO_S3:
                comando[1] = 'S';
                comando[2] = '3';
                break;
            case COMANDO_D1:
                comando[1] = 'D';
                comando[2] = '1';
                break;
            case COMANDO_D2:
                comando[1] = 'D';
                comando[2] = '2';
                break;
            case COMANDO_D3:
                comando[1] = 'D';
                comando[2] = '3';
                break;
            case COMANDO_C1:
                comando[1] = 'C';
                comando[2] = '1';
                break;
            case COMANDO_C2:
                comando[1] = 'C';
                comando[2] = '2';
                break;
            case COMANDO_C3:
                comando[1] = 'C';
                comando[2] = '3';
                break;
            case COMANDO_N1:
                comando[1] = 'N';
                comando[2] = '1';
                break;
            case COMANDO_N2:
                comando[1] = 'N';
                comando[2] = '2';
                break;
            case COMANDO_N3:
                comando[1] = 'N';
                comando[2] = '3';
                break;
            case COMANDO_N4:
                comando[1] = 'N';
                comando[2] = '4';
                break;
            case COMANDO_I1:
                comando[1] = 'I';
                comando[2] = '1';
                break;
        }

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '#' && resposta[1] == 'O') {
            throw new EcuOcupadaException();
        } else if (resposta[0] == '*' && resposta[1] == comando[1] && resposta[2] == comando[2]) {
            return resposta;
        } else {
            throw new EcuErrorResultException(tipo.name() + " - Resposta do monitoramento inválida");
        }
    }

 
    /**
     * Reads a 256-byte event table (64 items of 4 bytes) in five pages, with the page number 0..4
     * in byte 3. Pages 0..3 each copy 60 bytes from reply offset 4 to content offset 60*page. The
     * last page copies 256 % 60 = 16 bytes at offset 240, which fills the table exactly. A 5 ms
     * pause separates pages.
     */
    public byte[] lerEventos(EventoComandoEnum tipo) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '$';

        switch (tipo) {
            case COMANDO_E1:
                comando[1] = 'E';
                comando[2] = '1';
                break;
            case COMANDO_E2:
                comando[1] = 'E';
                comando[2] = '2';
                break;
            case COMANDO_E3:
                comando[1] = 'E';
                comando[2] = '3';
                break;
        }

        final int QTD_PAGINAS = 5;
        final int TAM_ITEM = 4;
        final int QTD_ITENS = 64;
        final int PACOTE = 60;
        byte[] conteudo = new byte[QTD_ITENS * TAM_ITEM];

        for (int pagina = 0; pagina < QTD_PAGINAS; pagina++) {
            comando[3] = (byte) pagina;

            byte[] resposta = dispositivo.enviarComando(comando);

            // Every page's reply must start '*' and echo both code bytes; one bad page aborts the
            // whole read.
            if (resposta[0] != '*' || resposta[1] != comando[1] || resposta[2] != comando[2]) {
                throw new EcuErrorResultException(tipo.name() + " - Resposta do evento inválida");
            }

            int posConteudo = PACOTE * pagina;
            int qtdBytes;
            if (pagina == (QTD_PAGINAS - 1)) {
                qtdBytes = conteudo.length % PACOTE;
            } else {
                qtdBytes = PACOTE;
            }

            System.arraycopy(resposta, 4, conteudo, posConteudo, qtdBytes);

            Thread.sleep(5);
        }

        return conteudo;
    }

 
    /**
     * Uses the same code as lerEventos but sends 255 in the page byte; the reply must echo the
     * code.
     */
    public void confirmarEventos(EventoComandoEnum tipo) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '$';

        switch (tipo) {
            case COMANDO_E1:
                comando[1] = 'E';
                comando[2] = '1';
                break;
            case COMANDO_E2:
                comando[1] = 'E';
                comando[2] = '2';
                break;
            case COMANDO_E3:
                comando[1] = 'E';
                comando[2] = '3';
                break;
        }

        comando[3] = (byte) 255;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '*' && resposta[1] == comando[1] && resposta[2] == comando[2]) {
        } else {
            throw new EcuErrorResultException(tipo.name() + " - Resposta do evento inválida");
        }
    }

 
    /**
     * Asks the running unit for its bootloader record with 'BR', resending once if the first reply
     * is all zeros. Reply byte 1 must be 'v'. Dates arrive as little-endian day counts added to
     * the base date with DAY_OF_YEAR, which rolls into later years. The call also overwrites the
     * stored serial, model and software version (byte 30), so later commands such as
     * entrarEmBootloader use these values.
     */
    public EcuBootloaderIdentificacao getInformacaoBootloaderPelaEcu() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'B';
        comando[1] = 'R';
        comando[63] = '#';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (Arrays.equals(resposta, new byte[64])) {
            resposta = dispositivo.enviarComando(comando);
        }

        if (resposta[1] != 'v') {
            throw new EcuErrorResultException("Não obteve informações sobre o módulo. Tente novamente...");
        }

        String numSerieFormatado = String.format("%02X%02X-%02X%02X", resposta[13], resposta[12], resposta[11], resposta[10]);

        // For example, bytes 22 and 23 of 0x0A and 0x01 give 266 days after the base date.
        int lo = resposta[22] & 0xFF;
        int hi = resposta[23] & 0xFF;
        int diasDataFabricacao = (hi << 8) | lo;

        GregorianCalendar dataFabricacao = new GregorianCalendar(2013, Calendar.JANUARY, 1);
        dataFabricacao.add(Calendar.DAY_OF_YEAR, diasDataFabricacao);

        lo = resposta[32] & 0xFF;
        hi = resposta[33] & 0xFF;
        int diasUltimaAtualizacao = (hi << 8) | lo;

        GregorianCalendar ultimaAtualizacao = new GregorianCalendar(2013, Calendar.JANUARY, 1);
        ultimaAtualizacao.add(Calendar.DAY_OF_YEAR, diasUltimaAtualizacao);

        EcuBootloaderIdentificacao retorno = new EcuBootloaderIdentificacao();
        retorno.setNumSerie(numSerieFormatado);
        retorno.setDataFabricacao(dataFabricacao.getTime());
        retorno.setUltimaAtualizacao(ultimaAtualizacao.getTime());

        ModeloECU modelo = ModeloECU.getByCodigo(resposta[13]);

        this.numSerie[0] = resposta[10];
        this.numSerie[1] = resposta[11];
        this.numSerie[2] = resposta[12];
        this.numSerie[3] = resposta[13];

        this.numSerieFormatado = numSerieFormatado;
        this.modeloECU = modelo;
        this.versaoSoftwareEcu = resposta[30] & 0xFF;

        return retorno;
    }

 
    /**
     * Same record read directly from the bootloader. Both the frame and the reply carry the
     * three-byte checksum, and reply byte 60 must be 'R'. The fields sit earlier here: serial
     * 1..4, dates 7..8 and 11..12, software version 9.
     */
    public EcuBootloaderIdentificacao getInformacaoBootloader() throws Exception {
        dispositivo.setBootloaderMode(true);

        byte[] comando = new byte[64];
        comando[0] = 'B';
        comando[1] = 'R';

        calcularCrcBootloader(comando);

        byte[] resposta = dispositivo.enviarComando(comando);

        // reenvia o comando se a resposta vier zerada
        if (Arrays.equals(resposta, new byte[64])) {
            resposta = dispositivo.enviarComando(comando);
        }

        if (!verificarCrcBootloader(resposta)) {
            throw new EcuErrorResultException("CRC da resposta não confere. Tente novamente...");
        }

        if (resposta[60] != 'R') {
            throw new EcuErrorResultException("Não obteve informações sobre o módulo (Bootloader). Tente novamente...");
        }

        String numSerieFormatado = String.format("%02X%02X-%02X%02X", resposta[4], resposta[3], resposta[2], resposta[1]);

        int lo = resposta[7] & 0xFF;
        int hi = resposta[8] & 0xFF;
        int diasDataFabricacao = (hi << 8) | lo;

        GregorianCalendar dataFabricacao = new GregorianCalendar(2013, Calendar.JANUARY, 1);
        dataFabricacao.add(Calendar.DAY_OF_YEAR, diasDataFabricacao);

        lo = resposta[11] & 0xFF;
        hi = resposta[12] & 0xFF;
        int diasUltimaAtualizacao = (hi << 8) | lo;

        GregorianCalendar ultimaAtualizacao = new GregorianCalendar(2013, Calendar.JANUARY, 1);
        ultimaAtualizacao.add(Calendar.DAY_OF_YEAR, diasUltimaAtualizacao);

        lo = resposta[13] & 0xFF;
        hi = resposta[14] & 0xFF;
        int up = resposta[15] & 0xFF;
        int up_hi = resposta[16] & 0xFF;

        // Bytes 13..16 form a 32-bit little-endian master checksum. The top byte is shifted as a
        // long so that the result stays positive.
        long masterChecksum = ((long) up_hi << 24) | (up << 16) | (hi << 8) | lo;

        EcuBootloaderIdentificacao retorno = new EcuBootloaderIdentificacao();
        retorno.setNumSerie(numSerieFormatado);
        retorno.setDataFabricacao(dataFabricacao.getTime());
        retorno.setUltimaAtualizacao(ultimaAtualizacao.getTime());
        retorno.setMasterChecksum(masterChecksum);

        ModeloECU modelo = ModeloECU.getByCodigo(resposta[4]);

        this.numSerie[0] = resposta[1];
        this.numSerie[1] = resposta[2];
        this.numSerie[2] = resposta[3];
        this.numSerie[3] = resposta[4];

        this.numSerieFormatado = numSerieFormatado;
        this.modeloECU = modelo;
        this.versaoSoftwareEcu = resposta[9] & 0xFF;

        return retorno;
    }

 
    /**
     * Erases the flash with 'BE' after clearing the buffers and setting a 10000 ms timeout. The
     * reply needs a valid checksum and 'E' in byte 60.
     */
    public void apagarMemoriaFlashBootloader() throws Exception {
        dispositivo.setBootloaderMode(true);
        dispositivo.esvaziarBuffers();

        dispositivo.setTimeout(10000);

        byte[] comando = new byte[64];
        comando[0] = 'B';
        comando[1] = 'E';

        calcularCrcBootloader(comando);

        byte[] resposta = dispositivo.enviarComando(comando);

        if (!verificarCrcBootloader(resposta)) {
            throw new EcuErrorResultException("CRC da resposta não confere. Tente novamente...");
        }

        if (resposta[60] != 'E') {
            throw new EcuErrorResultException("Não foi possível apagar a memória. Tente novamente...");
        }
    }

 
    /**
     * Writes conteudo[enderecoInicial..enderecoFinal] inclusive, 56 bytes per frame as 14 groups
     * of 4. Byte 1 holds the group count, bytes 2..4 the start address little-endian, and bytes
     * 5..60 the data, with unused slots set to 0xFF. Every reply needs a valid checksum and 'W' in
     * byte 60. For example, addresses 0..119 give 120 bytes in frames of 14, 14 and 2 groups at
     * addresses 0, 56 and 112.
     */
    public void gravarDadosMemoriaFlashBootloader(int enderecoInicial, int enderecoFinal, byte[] conteudo, ProgressoListener progressoListener) throws Exception {
        dispositivo.setBootloaderMode(true);
        dispositivo.esvaziarBuffers();

        byte[] dados = Arrays.copyOfRange(conteudo, enderecoInicial, enderecoFinal + 1);

        int qtdInteracoes = dados.length / 56;
        int restoInteracao = dados.length % 56;
        if (restoInteracao > 0) {
            qtdInteracoes++;
        }

        int endereco = enderecoInicial;

        for (int i = 0; i < qtdInteracoes; i++) {
            // grava de 56 em 56 bytes
            // cada pacote de programação possui 4 bytes, sendo que 14 pacotes * 4 bytes = 56 bytes
            int qtdPacotes = 14;

            // The last frame's group count is the remainder divided by 4, rounded down.
            if (i == qtdInteracoes - 1 && restoInteracao > 0) {
                qtdPacotes = restoInteracao / 4;
            }

            byte loEndereco = (byte) (endereco & 0xFF);
            byte hiEndereco = (byte) ((endereco >> 8) & 0xFF);
            byte upEndereco = (byte) ((endereco >> 16) & 0xFF);

            byte[] comando = new byte[64];
            comando[0] = 'B';
            comando[1] = (byte) qtdPacotes;
            comando[2] = loEndereco;
            comando[3] = hiEndereco;
            comando[4] = upEndereco;

            for (int pos = 0; pos < 56; pos++) {
                int posMatriz = (i * 56) + pos;

                if (posMatriz >= dados.length) {
                    comando[5 + pos] = (byte) 0xFF;
                } else {
                    comando[5 + pos] = dados[posMatriz];
                }
            }

            calcularCrcBootloader(comando);

            byte[] resposta = dispositivo.enviarComando(comando);

            // Progress is reported before the reply is checked and is based on i, so three frames
            // report 0, 33 and 66, never 100.
            if (progressoListener != null) {
                int porcentagem = (i * 100) / qtdInteracoes;
                progressoListener.registrarProgresso(i, qtdInteracoes, porcentagem);
            }

            if (!verificarCrcBootloader(resposta)) {
                throw new EcuErrorResultException("CRC da resposta não confere. Tente novamente...");
            }

            if (resposta[60] != 'W') {
                throw new EcuErrorResultException("Não foi possível gravar a memória. Tente novamente...");
            }

            // Advances by the bytes counted in this frame: 56 for a full frame, four times the
            // group count for the last.
            endereco += qtdPacotes * 4;
        }
    }

 
    /**
     * Sends the software version and the update date as a 16-bit little-endian day count since the
     * base date. The count is the millisecond difference divided by 86400000; for example, 400
     * days sends 0x90 then 0x01. The reply needs a valid checksum and 'F' in byte 60.
     */
    public void gravarVersaoBootloader(int versaoSoftware, Date dataAtualizacao) throws Exception {
        dispositivo.setBootloaderMode(true);
        dispositivo.esvaziarBuffers();
        
        GregorianCalendar dataBase = new GregorianCalendar(2013, Calendar.JANUARY, 1);
        long qtdDias = (dataAtualizacao.getTime() - dataBase.getTime().getTime()) / (1000L * 60L * 60L * 24L);

        byte loDataAtualizacao = (byte) (qtdDias & 0xff);
        byte hiDataAtualizacao = (byte) ((qtdDias >> 8) & 0xff);

        byte[] comando = new byte[64];
        comando[0] = 'B';
        comando[1] = 'F';
        comando[2] = (byte) versaoSoftware;
        comando[3] = 0;
        comando[4] = loDataAtualizacao;
        comando[5] = hiDataAtualizacao;

        calcularCrcBootloader(comando);

        byte[] resposta = dispositivo.enviarComando(comando);

        if (!verificarCrcBootloader(resposta)) {
            throw new EcuErrorResultException("CRC da resposta não confere. Tente novamente...");
        }

        if (resposta[60] != 'F') {
            throw new EcuErrorResultException("Não obteve resposta ao gravar versão. Tente novamente...");
        }
    }

 
    /**
     * Sends 'BJ' with its checksum without waiting for a reply, then releases the link as
     * entrarEmBootloader does. The polling thread reports the device that appears next.
     */
    public void sairDoBootloader() throws Exception {
        dispositivo.setBootloaderMode(true);
        dispositivo.esvaziarBuffers();

        byte[] comando = new byte[64];
        comando[0] = 'B';
        comando[1] = 'J';

        calcularCrcBootloader(comando);

        dispositivo.enviarComandoSemResposta(comando);

        // Libera o device. Ele ira ler ou gravar a imagem ao conectar o device novo em Modo de Bootloader.
        dispositivo.liberar(true);
    }

 
    /**
     * Checksum over bytes 0..60, where position p is the index plus 1 and each byte v adds v + p +
     * v*p, that is (v+1)(p+1) - 1. The 24-bit result goes into bytes 61..63, least significant
     * first, so it must run after all other bytes are set. For example, 'B' (66) at position 1
     * contributes 66 + 1 + 66 = 133.
     */
    public void calcularCrcBootloader(byte[] comando) {
        int crcCalculado = 0;

        for (int posicao = 1; posicao <= 61; posicao++) {
            final int valorPosicao = comando[posicao - 1] & 0xff;
            crcCalculado = crcCalculado + valorPosicao + posicao + (valorPosicao * posicao);
        }

        comando[61] = (byte) (crcCalculado & 0xFF);
        comando[62] = (byte) ((crcCalculado >> 8) & 0xFF);
        comando[63] = (byte) ((crcCalculado >> 16) & 0xFF);
    }

 
    /**
     * Recomputes the same sum over bytes 0..60 of a reply and compares its three low bytes with
     * bytes 61..63; bits above 24 are ignored on both sides.
     */
    public boolean verificarCrcBootloader(byte[] resposta) {
        int crcCalculado = 0;

        for (int posicao = 1; posicao <= 61; posicao++) {
            final int valorPosicao = resposta[posicao - 1] & 0xff;
            crcCalculado = crcCalculado + valorPosicao + posicao + (valorPosicao * posicao);
        }

        byte lo = (byte) (crcCalculado & 0xFF);
        byte hi = (byte) ((crcCalculado >> 8) & 0xFF);
        byte up = (byte) ((crcCalculado >> 16) & 0xFF);

        return resposta[61] == lo && resposta[62] == hi && resposta[63] == up;
    }

 
    /**
     * Sends 'MI' and accepts only 'MO' as the reply. sairModoBancoImagem sends the matching 'MF'.
     */
    public void entrarModoBancoImagem() throws Exception {
        dispositivo.setBootloaderMode(false);
        dispositivo.esvaziarBuffers();

        byte[] comando = new byte[64];
        comando[0] = 'M';
        comando[1] = 'I';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'M' && resposta[1] == 'O') {
        } else {
            throw new EcuErrorResultException("Não foi possível iniciar a atualização de imagens. Tente novamente...");
        }
    }

 
    public void sairModoBancoImagem() throws Exception {
        dispositivo.setBootloaderMode(false);
        dispositivo.esvaziarBuffers();

        byte[] comando = new byte[64];
        comando[0] = 'M';
        comando[1] = 'F';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'M' && resposta[1] == 'O') {
        } else {
            throw new EcuErrorResultException("Não foi possível finalizar a atualização das imagens. Tente novamente...");
        }
    }

 
    /**
     * Sends one image page as nine frames, 'M1' to 'M9', each holding up to 62 content bytes in
     * bytes 2..63 while a running sum of the unsigned bytes accumulates. In frame 9, bytes 59..61
     * are then replaced by the 24-bit sum (most significant first) and bytes 62..63 by the page
     * number, big-endian. Frames 1..8 expect one 'MO' reply, and frame 9 expects 'MO' then 'MW'.
     * Any failure restarts the page after 500 ms, up to three times.
     */
    public void gravarPaginaBootLoaderEcu(byte[] conteudo, int pagina) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte subComando = '1';
        int pos = 0;
        long crc = 0;

        for (int conta = 1; conta < 10; conta++) {
            byte[] comando = new byte[64];
            comando[0] = 'M';
            comando[1] = subComando++;

            for (int posComando = 2; posComando <= 63; posComando++) {
                // Once the content runs out, the remaining frame bytes stay zero and the sum stops
                // growing.
                if (pos >= conteudo.length) {
                    break;
                }
                byte valor = conteudo[pos++];
                comando[posComando] = valor;
                crc += valor & 0xFF;
            }

            if (conta == 9) {
                comando[59] = (byte) ((crc >> 16) & 0xFF);
                comando[60] = (byte) ((crc >> 8) & 0xFF);
                comando[61] = (byte) (crc & 0xFF);
                comando[62] = (byte) ((pagina >> 8) & 0xff);
                comando[63] = (byte) (pagina & 0xff);
            }

            final boolean executar2Leituras = (conta == 9);
            
            // The criterion counts replies only for frame 9 and asks for a second one after the
            // first; for the other frames it stops after one.
            byte[][] resposta = dispositivo.enviarComando(comando, new ComandoEcuCriterio() {
                private int qtd = 0;
                
                @Override
                public boolean verificar(byte[] resposta, ComandoEcuCriterioParametro param) {
                    if (executar2Leituras) {
                        this.qtd++;
                        
                        return qtd < 2;
                    }
                    
                    return false;
                }
            });

            if (resposta[0][0] == 'M' && resposta[0][1] == 'O') {
                if (executar2Leituras) {
                    if (resposta[1][0] == 'M' && resposta[1][1] == 'W') {
                        this.qtdTentativasGravarPaginaImagem = 0;
                    } else {
                        if (this.qtdTentativasGravarPaginaImagem < 3) {
                            Thread.sleep(500);

                            this.qtdTentativasGravarPaginaImagem++;

                            gravarPaginaBootLoaderEcu(conteudo, pagina);
                            return;
                        } else {
                            this.qtdTentativasGravarPaginaImagem = 0;
                            throw new EcuErrorResultException("Imagens não gravadas na memória. Tente novamente...");
                        }
                    }
                }
            } else {
                if (this.qtdTentativasGravarPaginaImagem < 3) {
                    Thread.sleep(500);

                    this.qtdTentativasGravarPaginaImagem++;

                    gravarPaginaBootLoaderEcu(conteudo, pagina);
                    return;
                } else {
                    this.qtdTentativasGravarPaginaImagem = 0;
                    throw new EcuErrorResultException("Imagens não gravadas na memória. Tente novamente...");
                }
            }
        }
    }

    /**
     * Accepts software versions 25 through 254; 0 and 255 are rejected along with anything below
     * 25.
     */
    private void travarVersaoSoftwareEcu() throws EcuException {
        if (this.versaoSoftwareEcu < 25 || this.versaoSoftwareEcu == 255 || this.versaoSoftwareEcu == 0) {
            throw new EcuVersionOlderException();
        }
    }

    /**
     * Sends the delay level in byte 2 without reading a reply. The datalogger retry paths pass 10
     * times the attempt number, so the third retry sends 30.
     */
    public void dataloggerDelay(int nivelAtraso) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'W';
        comando[2] = (byte) nivelAtraso;
        comando[63] = '#';
        System.out.println(nivelAtraso);
        dispositivo.enviarComandoSemResposta(comando);
    }

    /**
     * Sends 'DQ' and accepts only 'DF' as the reply.
     */
    public void dataloggerCancelaTransmissao() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'Q';
        comando[63] = '#';

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'D' && resposta[1] == 'F') {
        } else {
            throw new EcuErrorResultException("Não foi possível cancelar a recepção do log. Tente novamente...");
        }
    }

 
    /**
     * Lists the log directory. Replies 'DS' and 'DL' keep the read going, and the first other
     * reply ends it. That last reply must have 'E' in byte 1 and the number of 'L' entries in byte
     * 2; otherwise the listing is requested again, up to ten retries. Entries are decoded by
     * popularLogEcu and sorted by ascending log number.
     */
    public List<LogEcu> dataloggerCarregarLogs() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'D';
        comando[63] = '#';

        if (App.MODO_DEBUG) {
            new TelaGradeMapa(null, new byte[][]{comando});
        }

        byte[][] resposta = dispositivo.enviarComando(comando, (byte[] resp, ComandoEcuCriterioParametro param) -> {
                boolean continuar = false;

                if (resp[0] == 'D' && (resp[1] == 'S' || resp[1] == 'L')) {
                    continuar = true;
                }

                return continuar;
            });

        if (App.MODO_DEBUG) {
            new TelaGradeMapa(null, resposta);
        }

        int qtdRespostas = resposta.length;

        // The criterion stops on the first reply that is neither 'DS' nor 'DL', so this checks
        // that the stopping reply is the end marker.
        if (resposta[qtdRespostas - 1][1] != 'E') {
            // reenviar
            if (this.qtdTentativasListarLogsDatalogger < 10) {
                this.qtdTentativasListarLogsDatalogger++;

                Thread.sleep(100);

                return dataloggerCarregarLogs();
            } else {
                this.qtdTentativasListarLogsDatalogger = 0;
                throw new EcuErrorResultException("Leitura dos diretórios dos logs não recebida. Tente novamente...");
            }
        }

        int qtdLogs = 0;
        for (byte[] resp : resposta) {
            if (resp[1] == 'L') {
                qtdLogs++;
            }
        }

        // For example, three 'DL' entries need byte 2 equal to 3. On a mismatch, a longer
        // datalogger delay is sent before the retry.
        if (resposta[qtdRespostas - 1][2] != qtdLogs) {
            // reenviar
            if (this.qtdTentativasListarLogsDatalogger < 10) {
                this.qtdTentativasListarLogsDatalogger++;

                dataloggerDelay(this.qtdTentativasListarLogsDatalogger * 10);

                Thread.sleep(100);

                return dataloggerCarregarLogs();
            } else {
                this.qtdTentativasListarLogsDatalogger = 0;
                throw new EcuErrorResultException("Leitura dos diretórios dos logs não recebida. Tente novamente...");
            }
        }

        this.qtdTentativasListarLogsDatalogger = 0;

        List<LogEcu> logs = new ArrayList<>();

        for (byte[] resp : resposta) {
            if (resp[1] == 'L') {
                logs.add(popularLogEcu(resp));
            }
        }

        // Subtraction comparator; log numbers are 16-bit values, so the difference cannot
        // overflow.
        logs.sort((log1, log2) -> log1.getNumLog() - log2.getNumLog());

        return logs;
    }

    /**
     * Deletes log numLog (16-bit little-endian in bytes 2..3) on physical unit numFisico. Replies
     * are read until 'DX'; 'N' in byte 5 of the last one throws, and any other value is success.
     */
    public void dataloggerExcluirLog(int numLog, int numFisico) throws Exception {
        dispositivo.setBootloaderMode(false);

        int lo = numLog & 0xFF;
        int hi = (numLog >> 8) & 0xFF;

        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'A';
        comando[2] = (byte) lo;
        comando[3] = (byte) hi;
        comando[4] = (byte) numFisico;
        comando[63] = '#';

        byte[][] resposta = dispositivo.enviarComando(comando, (byte[] resp, ComandoEcuCriterioParametro param) -> {
            return !(resp[0] == 'D' && resp[1] == 'X');
        });

        if (resposta[resposta.length - 1][5] == 'N') {
            throw new EcuErrorResultException("Log não foi excluído");
        }
    }

 
    /**
     * Formats log memory; byte 2 is 'S' to reset the numbering, otherwise 'N'. Replies are read
     * until 'DI', and 'N' in byte 3 of the last one throws. In debug mode, the frame and the
     * replies are shown in a grid window.
     */
    public void dataloggerFormatarEcu(boolean resetarSeqNumerica) throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'B';
        comando[2] = (byte) (resetarSeqNumerica ? 'S' : 'N');
        comando[63] = '#';

        if (App.MODO_DEBUG) {
            new TelaGradeMapa(null, new byte[][]{comando});
        }

        byte[][] resposta = dispositivo.enviarComando(comando, (byte[] resp, ComandoEcuCriterioParametro param) -> {
                return !(resp[0] == 'D' && resp[1] == 'I');
        });

        if (App.MODO_DEBUG) {
            new TelaGradeMapa(null, resposta);
        }

        if (resposta[resposta.length - 1][3] == 'N') {
            throw new EcuErrorResultException("Não obteve resposta ao solicitar a formatação da memória dos logs. Tente novamente...");
        }
    }

 
    /**
     * Reads the datalogger status with 'DM', keeping every reply until 'DH' and decoding only the
     * last. Total and free memory are 24-bit little-endian values in bytes 3..5 and 6..8; for
     * example, 0x00, 0x00, 0x02 gives 131072. Directory counts are bytes 9 and 10. The nickname is
     * bytes 16..31, taken char by char without trimming.
     */
    public StatusDataloggerEcu dataloggerGetStatus() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'M';
        comando[63] = '#';

        if (App.MODO_DEBUG) {
            new TelaGradeMapa(null, new byte[][]{comando});
        }

        byte[][] resposta = dispositivo.enviarComando(comando, (byte[] resp, ComandoEcuCriterioParametro param) -> {
            return !(resp[0] == 'D' && resp[1] == 'H');
        });

        if (App.MODO_DEBUG) {
            new TelaGradeMapa(null, resposta);
        }

        int lastPos = resposta.length - 1;

        StatusDataloggerEcu status = new StatusDataloggerEcu();
        status.setStatus(resposta[lastPos][2]);

        int lo = resposta[lastPos][3] & 0xff;
        int hi = resposta[lastPos][4] & 0xff;
        int up = resposta[lastPos][5] & 0xff;

        int valor = up;
        valor <<= 8;
        valor |= hi;
        valor <<= 8;
        valor |= lo;

        status.setQtdTotalMemoria(valor);

        lo = resposta[lastPos][6] & 0xff;
        hi = resposta[lastPos][7] & 0xff;
        up = resposta[lastPos][8] & 0xff;

        valor = up;
        valor <<= 8;
        valor |= hi;
        valor <<= 8;
        valor |= lo;

        status.setQtdMemoriaDisponivel(valor);

        status.setQtdTotalDiretorios(resposta[lastPos][9] & 0xff);

        status.setQtdDiretoriosLivres(resposta[lastPos][10] & 0xff);

        StringBuilder apelido = new StringBuilder();
        for (int i = 16; i <= 31; i++) {
            apelido.append((char) resposta[lastPos][i]);
        }

        status.setApelido(apelido.toString());

        // The last log sequence is a 16-bit little-endian value in bytes 32..33.
        lo = resposta[lastPos][32] & 0xff;
        hi = resposta[lastPos][33] & 0xff;

        valor = 0;
        valor |= hi;
        valor <<= 8;
        valor |= lo;

        status.setSeqUltimoLog(valor);

        return status;
    }

 
    /**
     * Sets the next log sequence as 16-bit little-endian in bytes 2..3. Replies are read until
     * 'DO', and the last must have 'S' in byte 4.
     */
    public void dataloggerAlterarSeqNumerica(int novaSequencia) throws Exception {
        dispositivo.setBootloaderMode(false);

        int lo = novaSequencia & 0xff;
        int hi = (novaSequencia >> 8) & 0xff;

        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'N';
        comando[2] = (byte) lo;
        comando[3] = (byte) hi;
        comando[63] = '#';

        if (App.MODO_DEBUG) {
            new TelaGradeMapa(null, new byte[][]{comando});
        }

        byte[][] resposta = dispositivo.enviarComando(comando, (byte[] resp, ComandoEcuCriterioParametro param) -> {
            return !(resp[0] == 'D' && resp[1] == 'O');
        });

        if (App.MODO_DEBUG) {
            new TelaGradeMapa(null, resposta);
        }

        if (resposta[resposta.length - 1][4] != 'S') {
            throw new EcuErrorResultException("Não foi possível reiniciar a sequência numérica. Tente novamente...");
        }
    }

    /**
     * Downloads one log. The criterion keeps reading while replies are 'DV' (header) or 'DZ'
     * (data), resetting the timeout on each one so a long transfer does not expire. The first
     * other reply ends the read. A valid download starts 'DV' and ends 'DF'. The data packets'
     * useful bytes are joined into the raw content, and the packet count is checked against the
     * trailer, with up to five retries at a rising delay.
     */
    public LogEcu dataloggerLerLog(int numLog, int numFisico, DataloggerLoaderNotifier notifier) throws Exception {
        dispositivo.setBootloaderMode(false);

        int lo = numLog & 0xFF;
        int hi = (numLog >> 8) & 0xFF;

        byte[] comando = new byte[64];
        comando[0] = 'D';
        comando[1] = 'R';
        comando[2] = (byte) lo;
        comando[3] = (byte) hi;
        comando[4] = (byte) numFisico;
        comando[63] = '#';

        byte[][] resposta = dispositivo.enviarComando(comando, new ComandoEcuCriterio() {
            private int qtdTotalPacotes = 0;
            private int posPacotes = 0;

            @Override
            public boolean verificar(byte[] resp, ComandoEcuCriterioParametro param) {
                if (resp[0] == 'D' && resp[1] == 'V') {
                    int qtdBytesPorAmostra = resp[5] & 0xFF;

                    int _lo = resp[6] & 0xff;
                    int _hi = resp[7] & 0xff;
                    int _up = resp[8] & 0xff;

                    int _valor = _up;
                    _valor <<= 8;
                    _valor |= _hi;
                    _valor <<= 8;
                    _valor |= _lo;

                    int qtdAmostras = _valor;

                    // Header bytes 6..8 give the sample count (24-bit little-endian) and byte 5
                    // the bytes per sample. Packets carry 60 bytes, so the total rounds up: 1000
                    // samples of 6 bytes make 6000 bytes and 100 packets, while 1001 samples make
                    // 6006 bytes and 101 packets. The total is used only for progress reporting.
                    this.qtdTotalPacotes = (qtdAmostras * qtdBytesPorAmostra) / 60;
                    if ((qtdAmostras * qtdBytesPorAmostra) % 60 > 0) {
                        this.qtdTotalPacotes += 1;
                    }
                }

                // Each data packet advances the notifier's progress by one.
                if (notifier != null && resp[0] == 'D' && resp[1] == 'Z') {
                    posPacotes++;
                    notifier.notify(posPacotes, qtdTotalPacotes);
                }

                boolean continuar = false;

                if (resp[0] == 'D' && (resp[1] == 'V' || resp[1] == 'Z')) {
                    param.setResetarTimeout(true);

                    continuar = true;
                }

                if (notifier != null && notifier.isAbortar()) {
                    // On abort, 'DQ' is written through the criterion's own channel and replies
                    // are drained until 'DF' before reading stops. Errors while draining are
                    // printed, and reading stops either way.
                    byte[] comandoAbortar = new byte[64];
                    comandoAbortar[0] = 'D';
                    comandoAbortar[1] = 'Q';
                    comandoAbortar[63] = '#';

                    try {
                        byte[] respostaAbortar;

                        // aguarda a finalizacao do processamento da ecu antes de interromper o loop
                        param.escrever(comandoAbortar);

                        do {
                            respostaAbortar = param.ler();
                        } while (!(respostaAbortar[0] == 'D' && respostaAbortar[1] == 'F'));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    continuar = false;
                }

                return continuar;
            }
        });

        // An aborted download returns null instead of a partial log, so callers must check for it.
        if (notifier != null && notifier.isAbortar()) {
            return null;
        }

        // A first reply of 'DP' means the requested log was not found; this throws without
        // retrying.
        if (resposta[0][0] == 'D' && resposta[0][1] == 'P') {
            this.qtdTentativasBaixarLogsDatalogger = 0;

            throw new EcuErrorResultException("Log solicitado não existe");
        } else if (resposta[0][0] == 'D' && resposta[0][1] == 'V') {
            int qtdResp = resposta.length;

            // The last reply must be 'DF'; otherwise the log is treated as not loaded.
            if (resposta[qtdResp-1][0] == 'D' && resposta[qtdResp-1][1] == 'F') {
                LogEcu log = popularLogEcu(resposta[0]);

                List<Byte> conteudo = new ArrayList<>();
                // For PRODUCT_ID_1 the raw content starts with one extra 0x00 byte before the
                // packet data.
                if (this.pID == PRODUCT_ID_1) {
                    conteudo.add((byte) 0x00);
                }
                
                int qtdPacotesDados = 0;

                for (byte[] resp : resposta) {
                    if (resp[1] == 'Z') {
                        // Byte 62 holds the number n of useful bytes, which are copied from bytes
                        // 2..n+1; for example, 60 copies bytes 2..61.
                        int posBytesUteis = resp[62] + 2;

                        for (int i = 2; i < posBytesUteis; i++) {
                            conteudo.add(resp[i]);
                        }

                        qtdPacotesDados++;
                    }
                }

                log.setConteudoRaw(conteudo);

                // Trailer bytes 5..7 give, as a 24-bit little-endian value, the packet count the
                // unit reports having sent.
                lo = resposta[qtdResp-1][5] & 0xff;
                hi = resposta[qtdResp-1][6] & 0xff;
                int up = resposta[qtdResp-1][7] & 0xff;

                int valor = up;
                valor <<= 8;
                valor |= hi;
                valor <<= 8;
                valor |= lo;

                if (qtdPacotesDados != valor) {
                    if (this.qtdTentativasBaixarLogsDatalogger < 5) {
                        this.qtdTentativasBaixarLogsDatalogger++;

                        dataloggerDelay(this.qtdTentativasBaixarLogsDatalogger * 10);

                        return dataloggerLerLog(numLog, numFisico, notifier);
                    } else {
                        this.qtdTentativasBaixarLogsDatalogger = 0;

                        throw new EcuErrorResultException("Log está faltando dados. Tente novamente...");
                    }
                }

                this.qtdTentativasBaixarLogsDatalogger = 0;

                // 'N' in trailer byte 8 fails the download even when the packet count matched.
                if (resposta[qtdResp-1][8] == 'N') {
                    throw new EcuErrorResultException("Log está faltando dados. Tente novamente...");
                }

                //Tratamento no retorno dos dados
                log.processarValores();

                return log;
            } else {
                this.qtdTentativasBaixarLogsDatalogger = 0;

                throw new EcuErrorResultException("Log não carregado. Tente novamente....");
            }
        } else {
            this.qtdTentativasBaixarLogsDatalogger = 0;

            throw new EcuErrorResultException("Log não carregado. Tente novamente....");
        }
    }

    /**
     * All redeCan methods use the same relay frame: 'R','T', the product code in byte 2, the
     * 16-bit serial high then low in bytes 3..4, a sub-command letter in byte 5 and four parameter
     * bytes in 6..9. Replies start 'R','C' with a result letter in byte 5. Here the sub-command
     * 'B' must be answered with 'P'.
     */
    public void redeCanEntrarBootloader(int codigoProduto, int numSerie) throws Exception {
        int numSerieHi = (numSerie >> 8) & 0xFF;
        int numSerieLo = numSerie & 0xFF;

        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'R';
        comando[1] = 'T';
        comando[2] = (byte) codigoProduto;
        comando[3] = (byte) numSerieHi;
        comando[4] = (byte) numSerieLo;
        comando[5] = 'B';
        comando[6] = 0;
        comando[7] = 0;
        comando[8] = 0;
        comando[9] = 0;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == 'P') {

        } else {
            throw new EcuErrorResultException("Falha na operação de Rede Can - Entrar em Bootloader");
        }
    }

    /**
     * Decodes one log directory entry, used both for 'DL' listing entries and for the 'DV'
     * download header. Fields: number (16-bit little-endian, bytes 2..3), frequency 4, bytes per
     * sample 5, sample count (24-bit little-endian, 6..8), channels 9, physical number 10, and a
     * 16-char name from 11..26, trimmed. The serial in bytes 27..30 is read big-endian, the
     * opposite of the other fields.
     */
    private LogEcu popularLogEcu(byte[] dados) {
        int lo = dados[2] & 0xFF;
        int hi = dados[3] & 0xFF;

        int valor = hi;
        valor <<= 8;
        valor |= lo;

        LogEcu log = new LogEcu();
        log.setNumLog(valor);

        log.setFrequencia(dados[4] & 0xFF);
        log.setQtdBytesPorAmostra(dados[5] & 0xFF);

        lo = dados[6] & 0xFF;
        hi = dados[7] & 0xFF;
        int up_lo = dados[8] & 0xFF;

        valor = up_lo;
        valor <<= 8;
        valor |= hi;
        valor <<= 8;
        valor |= lo;

        log.setQtdAmostras(valor);
        log.setNumeroCanais(dados[9] & 0xFF);
        log.setNumFisico(dados[10] & 0xFF);

        char[] nomeLog = new char[16];
        for (int i = 0; i < nomeLog.length; i++) {
            nomeLog[i] = (char) dados[i + 11];
        }

        log.setNomeEcu(new String(nomeLog).trim());

        lo = dados[30] & 0xFF;
        hi = dados[29] & 0xFF;
        up_lo = dados[28] & 0xFF;
        int up_hi = dados[27] & 0xFF;

        valor = up_hi;
        valor <<= 8;
        valor |= up_lo;
        valor <<= 8;
        valor |= hi;
        valor <<= 8;
        valor |= lo;

        log.setNumSerieEcu(valor);

        int ano = dados[31] & 0xFF;
        int mes = dados[32] & 0xFF;
        int dia = dados[33] & 0xFF;
        int hora = dados[34] & 0xFF;
        int minuto = dados[35] & 0xFF;
        int segundo = dados[36] & 0xFF;

        // If every timestamp field is zero, the date is left unset. Otherwise the raw values go
        // straight into Calendar, with the month byte used as Calendar's zero-based month.
        if (ano + mes + dia + hora + minuto + segundo > 0) {
            // Starts from the current time. Every field down to milliseconds is overwritten, so
            // only the default time zone carries over.
            Calendar dataGravacao = Calendar.getInstance();
            dataGravacao.set(Calendar.YEAR, ano);
            dataGravacao.set(Calendar.MONTH, mes);
            dataGravacao.set(Calendar.DAY_OF_MONTH, dia);
            dataGravacao.set(Calendar.HOUR_OF_DAY, hora);
            dataGravacao.set(Calendar.MINUTE, minuto);
            dataGravacao.set(Calendar.SECOND, segundo);
            dataGravacao.set(Calendar.MILLISECOND, 0);

            log.setDataGravacao(dataGravacao.getTime());
        }

        return log;
    }

    /**
     * Same relay frame with the sub-command 'X'; success is 'F' in reply byte 5.
     */
    public void redeCanSairBootloader(int codigoProduto, int numSerie) throws Exception {
        int numSerieHi = (numSerie >> 8) & 0xFF;
        int numSerieLo = numSerie & 0xFF;

        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'R';
        comando[1] = 'T';
        comando[2] = (byte) codigoProduto;
        comando[3] = (byte) numSerieHi;
        comando[4] = (byte) numSerieLo;
        comando[5] = 'X';
        comando[6] = 0;
        comando[7] = 0;
        comando[8] = 0;
        comando[9] = 0;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == 'F') {

        } else {
            throw new EcuErrorResultException("Falha na operação de Rede Can - Sair do Bootloader");
        }
    }

    /**
     * Relay sub-command 'A' asks one device for its identity. A reply with 'S' in byte 5 gives the
     * board id (byte 6), software version (7), and the bootloader and replicating flags as
     * characters (8 and 9).
     */
    public DispositivoRedeCan redeCanIdentificarDispositivo(int codigoProduto, int numSerie) throws Exception {
        int numSerieHi = (numSerie >> 8) & 0xFF;
        int numSerieLo = numSerie & 0xFF;

        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'R';
        comando[1] = 'T';
        comando[2] = (byte) codigoProduto;
        comando[3] = (byte) numSerieHi;
        comando[4] = (byte) numSerieLo;
        comando[5] = 'A';
        comando[6] = 0;
        comando[7] = 0;
        comando[8] = 0;
        comando[9] = 0;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == 'S') {
            int idPlaca = (int) resposta[6] & 0xFF;
            int versaoSoftware = (int) resposta[7] & 0xFF;
            char bootloader = (char) resposta[8];
            char replicando = (char) resposta[9];

            DispositivoRedeCan disp = new DispositivoRedeCan();
            disp.setCodigoProduto(codigoProduto);
            disp.setNumSerieHi((byte) numSerieHi);
            disp.setNumSerieLo((byte) numSerieLo);
            disp.setIdPlaca(idPlaca);
            disp.setVersaoSofware(versaoSoftware);
            disp.setBootloader(bootloader);
            disp.setReplicando(replicando);

            return disp;
        } else {
            throw new EcuErrorResultException("Falha na operação de Rede Can - Identificar dispositivo");
        }
    }

    /**
     * Queries every ModuloCan type at once: one 'A' frame per module with serial 0xFFFF, all
     * joined into a single send. Send errors are only printed, so a timeout still returns whatever
     * arrived. Buffers are emptied before and after the exchange. Only 'S' replies become entries,
     * each taking its product code and serial from the reply itself.
     */
    public List<DispositivoRedeCan> redeCanListarDispositivos() throws Exception {
        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64 * ModuloCan.values().length];
        for (int i = 0; i < ModuloCan.values().length; i++) {
            int p = i * 64;
            comando[p++] = 'R';
            comando[p++] = 'T';
            comando[p++] = (byte) ModuloCan.values()[i].getId();
            comando[p++] = (byte) 0xFF;
            comando[p++] = (byte) 0xFF;
            comando[p++] = 'A';
            comando[p++] = 0;
            comando[p++] = 0;
            comando[p++] = 0;
            comando[p] = 0;
        }

        List<DispositivoRedeCan> lista = new ArrayList<>();
        List<byte[]> respostas = new ArrayList<>();

        esvaziarBuffers();

        try {
            long inicio = System.currentTimeMillis();
            dispositivo.setTimeout(3000);

            dispositivo.enviarComando(comando, (byte[] resp, ComandoEcuCriterioParametro param) -> {
                // The criterion keeps every reply and asks for more until 3000 ms have passed
                // since the send.
                respostas.add(resp);

                return (System.currentTimeMillis() - inicio) <= 3000;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        esvaziarBuffers();

        for (byte[] resposta : respostas) {
            if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == 'S') {
                int codigoProduto = (int) resposta[2] & 0xFF;
                byte numSerieHi = resposta[3];
                byte numSerieLo = resposta[4];
                int idPlaca = (int) resposta[6] & 0xFF;
                int versaoSoftware = (int) resposta[7] & 0xFF;
                char bootloader = (char) resposta[8];
                char replicando = (char) resposta[9];

                DispositivoRedeCan disp = new DispositivoRedeCan();
                disp.setCodigoProduto(codigoProduto);
                disp.setNumSerieHi(numSerieHi);
                disp.setNumSerieLo(numSerieLo);
                disp.setIdPlaca(idPlaca);
                disp.setVersaoSofware(versaoSoftware);
                disp.setBootloader(bootloader);
                disp.setReplicando(replicando);

                lista.add(disp);
            }
        }

        return lista;
    }

    /**
     * Writes conteudo from enderecoInicial in 64-byte blocks. Each block goes out as 16 frames
     * lettered 'a'..'p' in byte 5, each carrying 4 bytes and each answered with the same letter. A
     * 'W' frame then sends the block's start address and a 16-bit sum of its 64 bytes, both high
     * byte first, and must be answered 'Y'. Only whole blocks are sent, so 200 bytes give 3
     * blocks, 192 bytes. progressoListener must be non-null.
     */
    public void redeCanGravarDadosMemoriaFlash(int codigoProduto, int numSerie, int enderecoInicial, int enderecoFinal, byte[] conteudo, ProgressoListener progressoListener) throws Exception {
        dispositivo.setBootloaderMode(true);
        dispositivo.esvaziarBuffers();

        int numSerieHi = (numSerie >> 8) & 0xFF;
        int numSerieLo = numSerie & 0xFF;

        int qtdBytes = (enderecoFinal - enderecoInicial) + 1;
        int qtdBlocos64 = qtdBytes / 64;

        int enderecoInicialBloco = enderecoInicial;
        int cont = enderecoInicial;
        int crcBloco = 0;

        for (int b = 0; b < qtdBlocos64; b++) {
            for (char pos = 'a'; pos <= 'p'; pos++) {
                byte[] comando = new byte[64];
                comando[0] = 'R';
                comando[1] = 'T';
                comando[2] = (byte) codigoProduto;
                comando[3] = (byte) numSerieHi;
                comando[4] = (byte) numSerieLo;

                comando[5] = (byte) pos;
                comando[6] = conteudo[cont++];
                comando[7] = conteudo[cont++];
                comando[8] = conteudo[cont++];
                comando[9] = conteudo[cont++];

                byte[] resposta = dispositivo.enviarComando(comando);

                if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == pos) {

                } else {
                    throw new EcuErrorResultException("Falha na operação de Rede Can - Gravar dados memória flash");
                }

                // Progress is measured in bytes after each frame, relative to the full requested
                // range.
                int progresso = ((cont - enderecoInicial) * 100) / qtdBytes;
                progressoListener.registrarProgresso(cont - enderecoInicial, qtdBytes, progresso);

                crcBloco += comando[6] & 0xFF;
                crcBloco += comando[7] & 0xFF;
                crcBloco += comando[8] & 0xFF;
                crcBloco += comando[9] & 0xFF;

            }

            int enderecoInicialBlocoLo = enderecoInicialBloco & 0xFF;
            int enderecoInicialBlocoHi = (enderecoInicialBloco >> 8) & 0xFF;

            int crcBlocoLo = crcBloco & 0xFF;
            int crcBlocoHi = (crcBloco >> 8) & 0xFF;

            byte[] comando = new byte[64];
            comando[0] = 'R';
            comando[1] = 'T';
            comando[2] = (byte) codigoProduto;
            comando[3] = (byte) numSerieHi;
            comando[4] = (byte) numSerieLo;
            comando[5] = 'W';
            comando[6] = (byte) enderecoInicialBlocoHi;
            comando[7] = (byte) enderecoInicialBlocoLo;
            comando[8] = (byte) crcBlocoHi;
            comando[9] = (byte) crcBlocoLo;

            byte[] resposta = dispositivo.enviarComando(comando);

            if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == 'Y') {

            } else {
                throw new EcuErrorResultException("Falha na operação de Rede Can - Gravar dados memória flash W");
            }

            // The sum restarts, and the next block's address is the position reached by the bytes
            // already sent.
            crcBloco = 0;
            enderecoInicialBloco = cont;
        }
    }

    /**
     * Reads 1024 EEPROM bytes one per request with the relay sub-command 'D', address high then
     * low. Each reply must have 'T' in byte 5 and carries the value in byte 8. progressoListener
     * must be non-null; it is given the position out of 1024, so it reports at most 99 percent.
     */
    public byte[] redeCanLerMemoriaEEProm(int codigoProduto, int numSerie, ProgressoListener progressoListener) throws Exception {
        int numSerieHi = (numSerie >> 8) & 0xFF;
        int numSerieLo = numSerie & 0xFF;

        byte[] retorno = new byte[1024];

        for (int i = 0; i < 1024; i++) {
            int lo = i & 0xFF;
            int hi = (i >> 8) & 0xFF;

            byte[] comando = new byte[64];
            comando[0] = 'R';
            comando[1] = 'T';
            comando[2] = (byte) codigoProduto;
            comando[3] = (byte) numSerieHi;
            comando[4] = (byte) numSerieLo;

            comando[5] = 'D';
            comando[6] = (byte) hi;
            comando[7] = (byte) lo;

            comando[8] = 0;
            comando[9] = 0;

            byte[] resposta = dispositivo.enviarComando(comando);

            if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == 'T') {

            } else {
                throw new EcuErrorResultException("Falha na operação de Rede Can - Gravar dados memória flash W");
            }

            retorno[i] = resposta[8];

            int progresso = (i * 100) / 1024;
            progressoListener.registrarProgresso(i, 1024.0, progresso);

        }

        return retorno;
    }

    /**
     * Writes one EEPROM byte with the sub-command 'E': address high and low in bytes 6..7, value
     * in 8. Unlike the other relay methods, success is judged by 'S' in reply byte 9.
     */
    public void redeCanGravarEEprom(int codigoProduto, int numSerie, int posicao, int valor) throws Exception {
        int numSerieHi = (numSerie >> 8) & 0xFF;
        int numSerieLo = numSerie & 0xFF;

        int posHi = (posicao >> 8) & 0xFF;
        int posLo = posicao & 0xFF;

        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'R';
        comando[1] = 'T';
        comando[2] = (byte) codigoProduto;
        comando[3] = (byte) numSerieHi;
        comando[4] = (byte) numSerieLo;
        comando[5] = 'E';
        comando[6] = (byte) posHi;
        comando[7] = (byte) posLo;
        comando[8] = (byte) valor;
        comando[9] = 0;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[9] == 'S') {

        } else {
            throw new EcuErrorResultException("Falha na operação de Rede Can - Gravar EEpom");
        }
    }

    /**
     * Factory reset with the sub-command 'C'; success is 'R' in reply byte 5.
     */
    public void redeCanResetFabrica(int codigoProduto, int numSerie) throws Exception {
        int numSerieHi = (numSerie >> 8) & 0xFF;
        int numSerieLo = numSerie & 0xFF;

        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = 'R';
        comando[1] = 'T';
        comando[2] = (byte) codigoProduto;
        comando[3] = (byte) numSerieHi;
        comando[4] = (byte) numSerieLo;
        comando[5] = 'C';
        comando[6] = 0;
        comando[7] = 0;
        comando[8] = 0;
        comando[9] = 0;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == 'R') {

        } else {
            throw new EcuErrorResultException("Falha na operação de Rede Can - Reset de Fabrica");
        }
    }

    /**
     * Renumbers a device: the current serial addresses the frame and the new one goes in bytes
     * 6..7, high byte first. Success is 'O' in reply byte 5. Like redeCanGravarDadosMemoriaFlash,
     * this sets the link's bootloader mode.
     */
    public void redeCanGravarNumSerie(int codigoProduto, int numSerie, int numSerieNovo) throws Exception {
        int numSerieHi = (numSerie >> 8) & 0xFF;
        int numSerieLo = numSerie & 0xFF;

        int numSerieNovoHi = (numSerieNovo >> 8) & 0xFF;
        int numSerieNovoLo = numSerieNovo & 0xFF;

        dispositivo.setBootloaderMode(true);

        byte[] comando = new byte[64];
        comando[0] = 'R';
        comando[1] = 'T';
        comando[2] = (byte) codigoProduto;
        comando[3] = (byte) numSerieHi;
        comando[4] = (byte) numSerieLo;
        comando[5] = 'N';
        comando[6] = (byte) numSerieNovoHi;
        comando[7] = (byte) numSerieNovoLo;
        comando[8] = 0;
        comando[9] = 0;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == 'R' && resposta[1] == 'C' && resposta[5] == 'O') {

        } else {
            throw new EcuErrorResultException("Falha na operação de Rede Can - Gravando numero de serie");
        }
    }

    public EcuStatusRedeCanUpdate redeCanStatusUpdate() throws Exception {
        dispositivo.setBootloaderMode(false);

        esvaziarBuffers();

        byte[] comando = new byte[64];
        comando[0] = '!';
        comando[1] = 'C';
        comando[2] = '0';

        comando[3] = 0;
        comando[4] = 0;
        comando[5] = 0;
        comando[6] = 0;
        comando[7] = 0;
        comando[8] = 0;
        comando[9] = 0;

        long inicio = System.currentTimeMillis();

        byte[][] respostas = dispositivo.enviarComando(comando, new ComandoEcuCriterio() {
            @Override
            public boolean verificar(byte[] resp, ComandoEcuCriterioParametro param) {
                if (resp[0] == '@' && resp[1] == 'C' && resp[2] == '0') {
                    return false;
                }

                if ((System.currentTimeMillis() - inicio) > 5000) {
                    return false;
                }

                return true;
            }
        });

        if (respostas.length == 0) {
            throw new EcuErrorResultException("Falha na operação de Rede Can - Verificar Status Timeout. Tente novamente...");
        }

        byte[] resposta = respostas[respostas.length - 1];

        if (resposta[0] == '@' && resposta[1] == 'C' && resposta[2] == '0') {
            EcuStatusRedeCanUpdate retorno = new EcuStatusRedeCanUpdate();

            retorno.setVersaoSoftware(resposta[3] & 0xFF);
            retorno.setPic18AppVersion(resposta[4] & 0xFF);
            retorno.setPic18AppVersionWideband(resposta[5] & 0xFF);
            retorno.setPic18TryAutoUpdate(resposta[10] & 0xFF);
            retorno.setStepProdutoEmBootloader(resposta[11] & 0xFF);
            retorno.setSairAtualizacaoPic18(resposta[12] & 0xFF);
            retorno.setAtualizandoOrdemUsb(resposta[13] & 0xFF);
            retorno.setAlertandoVersaoSoftware(resposta[20] & 0xFF);
            retorno.setStepAtualizaPic18(resposta[21] & 0xFF);
            retorno.setBootCodigoProduto(resposta[22] & 0xFF);
            retorno.setBootCodigoPlaca(resposta[23] & 0xFF);
            retorno.setBootNumSerieHi(resposta[24] & 0xFF);
            retorno.setBootNumSerieLo(resposta[25] & 0xFF);
            retorno.setBootVersaoSoftware(resposta[26] & 0xFF);
            retorno.setProgressBarFirmware(resposta[30] & 0xFF);
            retorno.setPic18Erro(resposta[31] & 0xFF);
            retorno.setPic18Bootloader(resposta[32] & 0xFF);

            return retorno;
        } else {
            throw new EcuErrorResultException("Falha na operação de Rede Can - Verificar Status Resposta. Tente novamente...");
        }
    }

    /**
     * Maps the module to 1..4 for GAS, SPEED, WIDEBAND42 and WIDEBAND49, and to 0 for any other,
     * sent in byte 3 of '!C1'. Status 0 and 2..7 throw with their messages; any other status,
     * including 1, is success.
     */
    public void redeCanStartUpdate(ModuloCan modulo) throws Exception {
        byte disp;
        switch (modulo) {
            case GAS:
                disp = 1;
                break;
            case SPEED:
                disp = 2;
                break;
            case WIDEBAND42:
                disp = 3;
                break;
            case WIDEBAND49:
                disp = 4;
                break;
            default:
                disp = 0;
                break;
        }

        dispositivo.setBootloaderMode(false);

        byte[] comando = new byte[64];
        comando[0] = '!';
        comando[1] = 'C';
        comando[2] = '1';

        comando[3] = disp;

        comando[4] = 0;
        comando[5] = 0;
        comando[6] = 0;
        comando[7] = 0;
        comando[8] = 0;
        comando[9] = 0;

        byte[] resposta = dispositivo.enviarComando(comando);

        if (resposta[0] == '@' && resposta[1] == 'C' && resposta[2] == '1') {
            int status = resposta[3] & 0xFF;
            switch (status) {
                case 0:
                    throw new EcuErrorResultException("Falha ao iniciar atualização...");
                case 2:
                    throw new EcuErrorResultException("Desligue o motor para iniciar a atualização...");
                case 3:
                    throw new EcuErrorResultException("Não conseguiu ir para a função de atualização...");
                case 4:
                    throw new EcuErrorResultException("Módulo em edição por outro dispositivo...");
                case 5:
                    throw new EcuErrorResultException("Está no meio de um processo de atualização...");
                case 6:
                    throw new EcuErrorResultException("Já está executando ação de atualização por ordem da USB...");
                case 7:
                    throw new EcuErrorResultException("Ainda esta verificando se tem algum produto em bootloader ou desatualizado...");

            }
        } else {
            throw new EcuErrorResultException("Desconecte a interface da USB e conecte novamente...");
        }
    }

    /**
     * Delegates to the link; the retry paths call it to drop leftover replies.
     */
    public void esvaziarBuffers() {
        dispositivo.esvaziarBuffers();
    }

    /**
     * Marks the ECU disconnected, notifies listeners with the last recorded device and releases
     * the link with false, whereas liberarDispositivo passes true. The polling thread's state is
     * not touched, so while the device stays plugged in no new connection is reported.
     */
    public void desconectarDisposivo() {
        this.ecuConectada = false;
        eventoDispositivoDesconectado(this.ultimoDevice);

        dispositivo.liberar(false);
    }

    public void liberarDispositivo() {
        dispositivo.liberar(true);
    }

    public String getNomeMapa() {
        return nomeMapa;
    }

    /**
     * Returns the stored array itself, not a copy; changing it changes the serial that
     * entrarEmBootloader sends.
     */
    public byte[] getNumSerie() {
        return numSerie;
    }

    /**
     * Replaces the stored array and recomputes the formatted serial, most significant byte first;
     * the array needs at least four bytes.
     */
    public void setNumSerie(byte[] numSerie) {
        this.numSerie = numSerie;
        this.numSerieFormatado = String.format("%02X%02X-%02X%02X", numSerie[3], numSerie[2], numSerie[1], numSerie[0]);
    }

    public String getNumSerieFormatado() {
        return numSerieFormatado;
    }

    public ModeloECU getModeloECU() {
        return modeloECU;
    }

    public boolean isModoDtc() {
        return modoDtc;
    }

    public int getVersaoEdicaoMapa() {
        return versaoEdicaoMapa;
    }

    public byte[] getRevisaoProcessador() {
        return revisaoProcessador;
    }

    public int getVersaoSoftwareEcu() {
        return versaoSoftwareEcu;
    }

    /**
     * Asks the link directly, whereas isEcuConectada returns the flag kept by the connect and
     * disconnect handling.
     */
    public boolean isDispositivoEstaConectado() throws Exception {
        return dispositivo.isDispositivoEstaConectado();
    }

    public boolean isEcuConectada() {
        return ecuConectada;
    }

    public boolean isBootloaderConectado() {
        return bootloaderConectado;
    }

    /**
     * Live list; callers add and remove listeners on it directly.
     */
    public List<ComunicadorEcuListener> getListeners() {
        return listeners;
    }

    public ComunicadorEcuListener getListenerPrioritario() {
        return listenerPrioritario;
    }

    public void setIotConectado(boolean iotConectado) {
        this.iotConectado = iotConectado;
    }

    public void setModeloECU(ModeloECU modeloECU) {
        this.modeloECU = modeloECU;
    }

    /**
     * Setting this releases a pending eventoDispositivoConectado that is waiting on the polling
     * thread.
     */
    public void setListenerPrioritario(ComunicadorEcuListener listenerPrioritario) {
        this.listenerPrioritario = listenerPrioritario;
    }

    public EcuIdentificacao getUltimaIdentificacao() {
        return ultimaIdentificacao;
    }

}
