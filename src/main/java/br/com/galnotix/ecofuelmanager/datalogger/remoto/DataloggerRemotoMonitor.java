/*
 * Records a datalogger session over the remote IoT link and turns it into a log that is opened in
 * the main window. startStop builds the channel list from the connected modules (getCanalTamanho,
 * filtered by the configured selection in getIdCanais), asks the remote communicator to start
 * logging, then launches a background thread that polls for data blocks until it is stopped,
 * disconnected or gets an out-of-order packet. When that thread ends, the stored blocks are cut to
 * whole samples, prefixed with a channel header and handed to the Swing thread to be loaded and
 * opened. The polling thread writes the block list and counters that the UI getters read, and the
 * two volatile flags coordinate start, stop and final cleanup.
 */
package br.com.galnotix.ecofuelmanager.datalogger.remoto;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.datalogger.TelaLoadingEcu;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.LogInformacao;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.LogEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.principal.ModuloEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.datalogger.LogIotBloco;
import br.com.galnotix.ecofuelmanager.remoto.datalogger.LogIotInformacao;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Single shared instance that holds the state of at most one recording at a time; startStop resets
 * the per-session fields before each new start.
 */
public class DataloggerRemotoMonitor {

    /**
     * Fixed cap of 2^24 bytes: once the running total reaches it, the polling thread switches to
     * the stop order. It is also the denominator of getPorcentagemBuffer.
     */
    private final int MAX_BYTES_BUFFER = 16777216;
    /**
     * Guards startStop against reentry. It stays true from a start request until the start
     * completes, and from a stop request until the polling thread's finally block runs.
     */
    private volatile boolean executandoInicioOuFinalizacao;
    /**
     * True while recording should continue. A stop request, the byte cap or the end of the thread
     * clears it, and the polling loop reads it on every pass to choose the 'R' or 'S' order.
     */
    private volatile boolean executando;
    /**
     * Taken from the start reply and written into the log as its recording date.
     */
    private Date inicioGravacao;
    private LogIotInformacao logInformacao;
    /**
     * Blocks in arrival order. Only blocks with status 'R' or 'S' are kept here, and only these
     * bytes make up the final samples.
     */
    private List<LogIotBloco> blocos;
    /**
     * Channel id with the offset removed, mapped to its byte size, in the order the device
     * reported. This order decides the header written before the sample bytes.
     */
    private Map<Integer, Integer> canaisRecepcao;
    /**
     * Samples per second. The default of 25 gives a 40 ms interval. After a start it is replaced
     * by the rate derived from the interval the device actually granted.
     */
    private int frequencia = 25;
    /**
     * Bytes since the last pacing reset. It is cleared whenever a poll arrives late or returns a
     * block larger than 1000 bytes.
     */
    private int ultimasBytesRecebidos;
    private int qtdTotalBytesRecebidos;
    /**
     * Set to 80% of the buffer size reported by the device (for example 20000 gives 16000), or
     * Integer.MAX_VALUE when no size is reported.
     */
    private int limiteBytesQtdLc;
    /**
     * Last accepted packet number, compared with 16-bit wrap-around.
     */
    private int ultimoPacketNumber;
    /**
     * Incremented once per finished recording and used to name logs "#1", "#2" and so on for the
     * life of the instance.
     */
    private int sequenciaNumeroLog;

    private static DataloggerRemotoMonitor instance;

    private DataloggerRemotoMonitor() {
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static DataloggerRemotoMonitor getInstance() {
        if (instance == null) {
            instance = new DataloggerRemotoMonitor();
        }
        return instance;
    }

    /**
     * Acts as a toggle. When idle it starts a session and the polling thread; when running it only
     * clears executando, so the thread sends the stop order, drains the last data and finishes on
     * its own. Calls made while a start or finalization is in progress return at once. On any
     * exception the guard is cleared and the exception is rethrown.
     */
    public void startStop() throws Exception {
        if (executandoInicioOuFinalizacao) {
            return;
        }
        executandoInicioOuFinalizacao = true;
        try {
            if (!executando) {
                ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
                // Per-session state is reset before the start request, so data from a previous
                // recording can't mix into this one.
                blocos = new ArrayList<>();
                inicioGravacao = null;
                qtdTotalBytesRecebidos = 0;
                ultimasBytesRecebidos = 0;
                ultimoPacketNumber = 0;
                Map<Integer, Integer> canaisEnviados = getCanalTamanho();
                int[] canaisEnviadosId = getIdCanais(canaisEnviados);
                // Nothing to record when none of the available channels is in the user's
                // selection.
                if (canaisEnviadosId.length == 0) {
                    throw new EcuErrorResultException("Nenhum canal selecionado para o(s) módulo(s) atualmente conectado(s).");
                }
                // Converts samples per second into a millisecond interval with integer division:
                // 25 gives 40, 30 gives 33, and 0 falls back to 40.
                int interval = frequencia == 0 ? 40 : 1000 / frequencia;
                logInformacao = comunicadorRemoto.dataloggerInicia(interval, canaisEnviadosId);
                inicioGravacao = logInformacao.getDataIncial();
                canaisRecepcao = new LinkedHashMap<>();
                // Ids come back with the same 60000 offset that getIdCanais added, so it is
                // subtracted here. A channel that was not requested gets a size of 1 byte.
                for (int idCanalRecebido : logInformacao.getIdCanais()) {
                    int idCanal = idCanalRecebido - 60000;
                    int tamanho = canaisEnviados.getOrDefault(idCanal, 1);
                    canaisRecepcao.put(idCanal, tamanho);
                }
                // Recomputed from the interval the device granted. For example, 40 ms gives 25 and
                // 33 ms gives 30. A zero interval gives 0.
                frequencia = logInformacao.getInterval() == 0 ? 0 : 1000 / logInformacao.getInterval();
                if (logInformacao.getTamanhoBuffer() > 0) {
                    double qtdMaxBytesCom80Porc = logInformacao.getTamanhoBuffer() * 0.8;
                    limiteBytesQtdLc = (int) Math.round(qtdMaxBytesCom80Porc);
                } else {
                    limiteBytesQtdLc = Integer.MAX_VALUE;
                }
                // When the device reports zero channels, no thread is started, so the start ends
                // with both flags cleared and nothing recorded.
                if (logInformacao.getQtdCanais() > 0) {
                    iniciarProcesso();
                }
                // Cleared only on the start path. On the stop path the polling thread clears it
                // when it finishes.
                executandoInicioOuFinalizacao = false;
            } else {
                // The guard stays true here, so a new session can't begin while the previous
                // thread is still draining its last blocks.
                executando = false;
            }
        } catch (Exception e) {
            executandoInicioOuFinalizacao = false;
            throw e;
        }
    }

    /**
     * Starts the polling thread unless a recording is already running. Both flags are reset in the
     * thread's finally block whatever way the loop ends.
     */
    private void iniciarProcesso() {
        if (executando) {
            return;
        }
        executando = true;

        Thread processo = new Thread(() -> {
            ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
            // Estimated time for the device to fill 1024 bytes. For example, 64 bytes per sample
            // at 40 ms gives 16 samples times 40, which is 640 ms. The pacing below uses this as
            // its base.
            int tempoBasePorTxMs = Math.round((1024f / logInformacao.getQtdBytesAmostra()) * logInformacao.getInterval());
            int calculoEsperaMs = 100;
            int distanciaMs = 0;
            long lastCall = System.currentTimeMillis();
            try {
                // Runs while the IoT link is connected. Reception also ends on an empty closing
                // block, a packet out of sequence, or an exception in a single poll.
                while (comunicadorRemoto.isIotConectado()) {
                    try {
                        char ordem;
                        // After executando is cleared, each poll sends 'S' instead of 'R', and the
                        // loop keeps reading until the device answers with an empty block whose
                        // status is not 'R'.
                        if (executando) {
                            ordem = 'R';
                        } else {
                            ordem = 'S';
                        }
                        LogIotBloco resultado = comunicadorRemoto.dataloggerSolicita(ordem, logInformacao.getInstance(), logInformacao.getPass());
                        
                        // Validação de packet number
                        if (resultado.getBytesBloco().length > 0) {
                            int expectedPacketNumber;
                            // The first block carrying data in a session sets the baseline,
                            // whatever its number.
                            if (ultimoPacketNumber == 0 && qtdTotalBytesRecebidos == 0) {
                                // Primeira leitura, aceita o packet number atual como base
                                expectedPacketNumber = resultado.getPacketNumber();
                            } else {
                                // Packet number deve ser sequencial (16 bits, mas usa int para representar)
                                expectedPacketNumber = (ultimoPacketNumber + 1) & 0xFFFF;
                            }
                            
                            // A mismatch ends the loop. The blocks already stored are still turned
                            // into a log after the loop.
                            if (resultado.getPacketNumber() != expectedPacketNumber) {
                                System.out.printf("AVISO: Packet number fora de sequência. Esperado: %d (0x%04X), Recebido: %d (0x%04X)%n",
                                    expectedPacketNumber, expectedPacketNumber,
                                    resultado.getPacketNumber(), resultado.getPacketNumber());
                                // Interrompe a recepção ao detectar a inconsistência
                                break;
                            }
                            // Only blocks with data move the baseline. Empty polls leave it
                            // unchanged.
                            ultimoPacketNumber = resultado.getPacketNumber();
                        }
                        
                        // An empty block is accepted only while the device still reports 'R'; any
                        // other status with no data means the device has finished.
                        if (resultado.getBytesBloco().length == 0 && resultado.getStatus() != 'R') {
                            break;
                        }
                        // Blocks with any other status still add to the byte counters but are not
                        // stored.
                        if (resultado.getStatus() == 'R' || resultado.getStatus() == 'S') {
                            blocos.add(resultado);
                        }
                        qtdTotalBytesRecebidos += resultado.getQtdBytesBloco();
                        ultimasBytesRecebidos += resultado.getQtdBytesBloco();
                        distanciaMs = Math.toIntExact(System.currentTimeMillis() - lastCall);
                        // Pacing: if the poll took longer than the base time, or a large block
                        // arrived, it polls again at once. Otherwise it sleeps half the remaining
                        // time. For example, with a 640 ms base and 200 ms elapsed it sleeps (640
                        // - 200) / 2 = 220 ms.
                        if (distanciaMs > tempoBasePorTxMs || resultado.getQtdBytesBloco() > 1000) {
                            ultimasBytesRecebidos = 0;
                            calculoEsperaMs = 0;
                        } else {
                            calculoEsperaMs = (tempoBasePorTxMs - distanciaMs) / 2;
                        }
                        // Reaching the cap does not end the loop by itself. It switches to the
                        // stop order so the device can close the session.
                        if (qtdTotalBytesRecebidos >= MAX_BYTES_BUFFER) {
                            executando = false;
                        }
                        // Taken after processing and before sleeping, so the next distance
                        // includes the sleep and the request time.
                        lastCall = System.currentTimeMillis();
                        if (calculoEsperaMs > 0) {
                            Thread.sleep(calculoEsperaMs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // With no stored blocks no log is built, but the finally block still clears the
                // flags.
                if (blocos.size() == 0) {
                    return;
                }
                int qtdTotalAmostras = calcularQuantidadeAmostrasDosBytes();
                processarDadosBlocos(qtdTotalAmostras);
            } catch (Exception ex) {
                TrataErro.tratar(ex);
            } finally {
                executando = false;
                executandoInicioOuFinalizacao = false;
            }
        }, "Thread-Datalogger");
        processo.start();
    }

    /**
     * Counts whole samples from the array lengths of the stored blocks. This can differ from
     * qtdTotalBytesRecebidos, which also counts unstored blocks. For example, 1000 bytes at 64
     * bytes per sample gives 15 samples with 40 bytes dropped. Returns 0 when the sample size is
     * not positive.
     */
    private int calcularQuantidadeAmostrasDosBytes() {
        if (logInformacao.getQtdBytesAmostra() <= 0) {
            return 0;
        }
        
        // Calcula total de bytes recebidos
        int totalBytesRecebidos = 0;
        for (LogIotBloco bloco : blocos) {
            totalBytesRecebidos += bloco.getBytesBloco().length;
        }
        
        // Calcula quantidade de amostras dos bytes recebidos
        int qtdAmostrasCompletas = totalBytesRecebidos / logInformacao.getQtdBytesAmostra();
        int bytesDescartados = totalBytesRecebidos % logInformacao.getQtdBytesAmostra();
        
        if (bytesDescartados > 0) {
            System.out.printf("Descartando %d bytes incompletos de um total de %d bytes%n", 
                            bytesDescartados, totalBytesRecebidos);
        }
        
        System.out.printf("Total bytes: %d, Bytes por amostra: %d, Amostras completas: %d%n",
                        totalBytesRecebidos, logInformacao.getQtdBytesAmostra(), qtdAmostrasCompletas);
        
        return qtdAmostrasCompletas;
    }

    /**
     * Copies bytes across blocks in arrival order up to samples times bytes per sample, so a
     * trailing partial sample is left out. For example, 15 samples of 64 bytes stop after 960
     * bytes.
     */
    private List<Byte> montarDadosAmostrasCompletas(int qtdAmostrasCompletas) {
        if (logInformacao.getQtdBytesAmostra() <= 0 || qtdAmostrasCompletas <= 0) {
            return new ArrayList<>();
        }
        
        int bytesAmostrasCompletas = qtdAmostrasCompletas * logInformacao.getQtdBytesAmostra();
        List<Byte> dadosCompletos = new ArrayList<>();
        
        // Pega apenas os bytes que formam amostras completas
        int bytesProcessados = 0;
        for (LogIotBloco bloco : blocos) {
            for (byte b : bloco.getBytesBloco()) {
                if (bytesProcessados >= bytesAmostrasCompletas) {
                    break;
                }
                dadosCompletos.add(b);
                bytesProcessados++;
            }
            if (bytesProcessados >= bytesAmostrasCompletas) {
                break;
            }
        }
        
        return dadosCompletos;
    }

    /**
     * Runs on the polling thread after reception ends. It builds the LogEcu from session state and
     * the module serials held by MotorMonitor, then hands it to the Swing thread.
     */
    private void processarDadosBlocos(int qtdTotalAmostras) throws Exception {
        MotorMonitor motorMonitor = MotorMonitor.getInstance();
        int serialLo = (int)((float)motorMonitor.get(MonitoramentoEnum.N1_GAS_SERIAL_LO));
        int serialHi = (int)((float)motorMonitor.get(MonitoramentoEnum.N1_GAS_SERIAL_HI));
        int versaoPlaca = (int)((float)motorMonitor.get(MonitoramentoEnum.N1_GAS_VERSAO_PLACA));
        int codigoProdutoGas = (int)((float)motorMonitor.get(MonitoramentoEnum.N1_GAS_CODIGO_PRODUTO));
        // The four monitor values are truncated to bytes and packed into one int by
        // ByteUtil.bytesToInt, whose byte order decides the result. The Speed and Wideband serials
        // below are built the same way.
        int numeroSerieGas = ByteUtil.bytesToInt(new byte[]{(byte)serialLo, (byte)serialHi, (byte)versaoPlaca, (byte)codigoProdutoGas}, 0, 4);
        
        serialLo = (int)((float)motorMonitor.get(MonitoramentoEnum.N2_SPEED_SERIAL_LO));
        serialHi = (int)((float)motorMonitor.get(MonitoramentoEnum.N2_SPEED_SERIAL_HI));
        versaoPlaca = (int)((float)motorMonitor.get(MonitoramentoEnum.N2_SPEED_VERSAO_PLACA));
        int codigoProdutoSpeed = (int)((float)motorMonitor.get(MonitoramentoEnum.N2_SPEED_CODIGO_PRODUTO));
        int numeroSerieSpeed = ByteUtil.bytesToInt(new byte[]{(byte)serialLo, (byte)serialHi, (byte)versaoPlaca, (byte)codigoProdutoSpeed}, 0, 4);
        
        serialLo = (int)((float)motorMonitor.get(MonitoramentoEnum.N3_WIDEBAND_SERIAL_LO));
        serialHi = (int)((float)motorMonitor.get(MonitoramentoEnum.N3_WIDEBAND_SERIAL_HI));
        versaoPlaca = (int)((float)motorMonitor.get(MonitoramentoEnum.N3_WIDEBAND_VERSAO_PLACA));
        int codigoProdutoWideband = (int)((float)motorMonitor.get(MonitoramentoEnum.N3_WIDEBAND_CODIGO_PRODUTO));
        int numeroSerieWideband = ByteUtil.bytesToInt(new byte[]{(byte)serialLo, (byte)serialHi, (byte)versaoPlaca, (byte)codigoProdutoWideband}, 0, 4);
        
        // Incremented before use, so the first log of the run is numbered 1.
        sequenciaNumeroLog++;
        LogEcu logEcu = new LogEcu();
        logEcu.setNomeEcu("#" + sequenciaNumeroLog);
        logEcu.setNumLog(sequenciaNumeroLog);
        logEcu.setFrequencia(frequencia);
        logEcu.setQtdBytesPorAmostra(logInformacao.getQtdBytesAmostra());
        // Counts only complete samples, which matches the bytes appended below.
        logEcu.setQtdAmostras(qtdTotalAmostras); // Usa apenas amostras completas
        logEcu.setNumFisico(1);
        logEcu.setNumeroCanais(logInformacao.getQtdCanais());
        logEcu.setNumSerieEcu(numeroSerieGas);
        logEcu.setNumSerieMonitor(0);
        logEcu.setDataGravacao(inicioGravacao);
        logEcu.setIot(true);
        
        // Raw layout: one zero byte, then each channel's 2-byte id repeated once per byte of its
        // size, then the sample bytes. For example, a 2-byte channel adds its id twice, 4 bytes,
        // so the header is 1 + 2 × (sum of sizes) bytes long.
        List<Byte> bytesRaw = new ArrayList<>();
        bytesRaw.add((byte)0);
        for(Map.Entry<Integer, Integer> entry : canaisRecepcao.entrySet()) {
            int bytesCanal = entry.getValue();
            int canalId = entry.getKey();
            
            for(int i = 0; i < bytesCanal; i++) {
                for(byte b : ByteUtil.intToBytes(canalId, 2)) {
                    bytesRaw.add(b);
                }
                // Printed once per header entry, so a 2-byte channel is listed twice.
                System.out.printf("%s %d%n", DataloggerEnum.getById(canalId), canalId);
            }
        }
        
        // Usa apenas bytes completos para formar as amostras
        List<Byte> dadosCompletos = montarDadosAmostrasCompletas(qtdTotalAmostras);
        bytesRaw.addAll(dadosCompletos); 
        
        logEcu.setConteudoRaw(bytesRaw);
        
        System.out.printf("LogEcu criado: %d canais, %d amostras, %d bytes de dados%n", 
                         logInformacao.getQtdCanais(), qtdTotalAmostras, dadosCompletos.size());
        
        // Created here and captured by the lambda below to format both dates.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The UI is touched only on the event thread. If the loading dialog returns null, nothing
        // is opened and the information block is not built.
        SwingUtilities.invokeLater(() -> {
            TelaPrincipal.instance.setarTabModulo(ModuloEnum.DATALOGGER);
            TelaLoadingEcu tela = new TelaLoadingEcu(TelaPrincipal.instance.getTela(), true);
            Log log = tela.carregarLog(logEcu);
            if(log != null) {
                LogInformacao logInfo = new LogInformacao();
                logInfo.setIdLog(logEcu.getNumLog());
                logInfo.setNomeLog(logEcu.getNomeEcu());
                logInfo.setDataGravacao(dateFormat.format(logEcu.getDataGravacao()));
                logInfo.setDataDownload(dateFormat.format(new Date()));
                // A product code of 0 leaves that module's model and serial unset in the log
                // information. The Speed and Wideband checks below work the same way.
                if(codigoProdutoGas > 0) {
                    logInfo.setModeloEcu(ModeloECU.getByCodigo(codigoProdutoGas).ordinal());
                    logInfo.setNumSerieEcu(formatarNumeroSerie(numeroSerieGas));
                }
                if(codigoProdutoSpeed > 0) {
                    logInfo.setModeloSpeed(ModeloECU.getByCodigo(codigoProdutoSpeed).ordinal());
                    logInfo.setNumSerieSpeed(formatarNumeroSerie(numeroSerieSpeed));
                }
                if(codigoProdutoWideband > 0) {
                    logInfo.setModeloWideband(ModeloECU.getByCodigo(codigoProdutoWideband).ordinal());
                    logInfo.setNumSerieWideband(formatarNumeroSerie(numeroSerieWideband));
                }
                logInfo.setModeloMonitor(ModeloECU.ECOFUEL_IOT.ordinal());
                logInfo.setFrequencia(logEcu.getFrequencia());
                log.setInformacao(logInfo);
                TelaPrincipal.instance.abrirLogEmMemoria(log);
            }
        });
    }

    /**
     * Eight uppercase hex digits split by a dash: 0x1234ABCD gives "1234-ABCD". Zero gives an
     * empty string. A negative value prints its 32-bit two's-complement form.
     */
    private String formatarNumeroSerie(int numSerie) {
        if(numSerie == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(String.format("%08X", numSerie));
        return sb.insert(4, '-').toString();
    }

    /**
     * Keeps only channels that are both available and selected in the configuration, in the order
     * of the map passed in. It adds the 60000 offset that startStop later removes from the reply.
     */
    private int[] getIdCanais(Map<Integer, Integer> canais) {
        List<Integer> canaisSelecionados = GerenciadorConfiguracao.getCurrentInstance().getCanaisSelecionadosDatalogger();
        List<Integer> idCanais = new ArrayList<>();
        for(Map.Entry<Integer, Integer> entry : canais.entrySet()) {
            if(canaisSelecionados.contains(entry.getKey())) {
                idCanais.add(entry.getKey() + 60000);
            }
        }
        return idCanais.stream().mapToInt(i -> i).toArray();
    }

    /**
     * Percentage of the fixed 2^24 cap, not of the device buffer. For example, 8388608 bytes gives
     * 50. The result is limited to 0..100, and it is 0 before any start.
     */
    public int getPorcentagemBuffer() {
        if(logInformacao == null) {
            return 0;
        }
        int porc = Math.round((qtdTotalBytesRecebidos / (float)MAX_BYTES_BUFFER) * 100f);
        if(porc < 0) {
            porc = 0;
        } else if(porc > 100) {
            porc = 100;
        }
        return porc;
    }

    /**
     * This value drops back to zero whenever the pacing logic resets it.
     */
    public int getUltimasBytesRecebidos() {
        return ultimasBytesRecebidos;
    }

    public int getQtdTotalBytesRecebidos() {
        return qtdTotalBytesRecebidos;
    }

    /**
     * Uses the running total, which includes unstored blocks, with integer division, so it can be
     * higher than getQtdAmostrasCompletas.
     */
    public int getQtdTotalAmostrasRecebidas() {
        if(logInformacao == null || logInformacao.getQtdBytesAmostra() <= 0) {
            return 0;
        }
        return qtdTotalBytesRecebidos / logInformacao.getQtdBytesAmostra();
    }

    /**
     * Recalculated from the stored blocks on every call, and each call also prints to standard
     * output.
     */
    public int getQtdAmostrasCompletas() {
        return calcularQuantidadeAmostrasDosBytes();
    }

    public Date getInicioGravacao() {
        return inicioGravacao;
    }

    public int getFrequencia() {
        return frequencia;
    }

    /**
     * Takes effect at the next start. A value of 0 is sent as a 40 ms interval, and the field is
     * then replaced by the rate the device granted.
     */
    public void setFrequencia(int frequencia) {
        this.frequencia = frequencia;
    }

    public boolean isExecutando() {
        return executando;
    }

    public boolean isExecutandoInicioOuFinalizacao() {
        return executandoInicioOuFinalizacao;
    }

    /**
     * Retorna os canais padrão; os canais de rede e gerador só entram quando {@code somenteBiogas} é falso.
     */
    public List<DataloggerEnum> getCanaisPadrao(boolean somenteBiogas) {
        // Unlike getCanalTamanho, this lists both the narrow and wide probe channels whatever the
        // probe type, does not include H_GAS_FLAG_LIVRE and gives no sizes.
        List<DataloggerEnum> lista = new ArrayList<>();
        lista.add(DataloggerEnum.H_SONDA_NARROW);
        lista.add(DataloggerEnum.H_BIOGAS_OBJ_SONDA_NARROW);
        lista.add(DataloggerEnum.H_BIOGAS_WIDE);
        lista.add(DataloggerEnum.H_BIOGAS_OBJ_SONDA_WIDE);
        lista.add(DataloggerEnum.H_GAS_TEMP_SONDA);
        lista.add(DataloggerEnum.H_BIOGAS_HEATER_SONDA_PWM);
        lista.add(DataloggerEnum.H_BIOGAS_EGT_HI_LO);
        lista.add(DataloggerEnum.H_BIOGAS_RPM);
        lista.add(DataloggerEnum.H_BIOGAS_MEDIA_RPM);
        lista.add(DataloggerEnum.H_BIOGAS_VELOCIDADE_RPM);
        lista.add(DataloggerEnum.H_BIOGAS_RPM_ESTAVEL);
        lista.add(DataloggerEnum.H_MAP);
        lista.add(DataloggerEnum.H_BIOGAS_TPS_OBJ);
        lista.add(DataloggerEnum.H_BIOGAS_ABERTURA);
        lista.add(DataloggerEnum.H_BIOGAS_TPS_CORRENTE);
        lista.add(DataloggerEnum.H_DWELL);
        lista.add(DataloggerEnum.H_AVANCO);
        lista.add(DataloggerEnum.H_TEMP_MOTOR);
        lista.add(DataloggerEnum.H_TEMP_AR);
        lista.add(DataloggerEnum.H_OLEO);
        lista.add(DataloggerEnum.H_GAS_FEEDBACK_TPS);
        lista.add(DataloggerEnum.H_GAS_NIVEL_AGUA);
        lista.add(DataloggerEnum.H_BIOGAS_BAT);
        lista.add(DataloggerEnum.H_SPEED_AJUSTE_EXT);
        lista.add(DataloggerEnum.H_SPEED_RPM);
        lista.add(DataloggerEnum.H_SPEED_MEDIA_RPM);
        lista.add(DataloggerEnum.H_SPEED_RPM_OBJ);
        lista.add(DataloggerEnum.H_SPEED_TPS_OBJ);
        lista.add(DataloggerEnum.H_SPEED_ABERTURA);
        lista.add(DataloggerEnum.H_SPEED_TPS_CORRENTE);
        lista.add(DataloggerEnum.H_SPEED_BAT);
        lista.add(DataloggerEnum.H_SPEED_ENTRADA_OPERACAO);
        lista.add(DataloggerEnum.H_SPEED_RPM_ESTAVEL);
        if(!somenteBiogas) {
            lista.add(DataloggerEnum.H_MAINS_FREQUENCY);
            lista.add(DataloggerEnum.H_MAINS_VOLTAGE_L1_L2);
            lista.add(DataloggerEnum.H_MAINS_VOLTAGE_L2_L3);
            lista.add(DataloggerEnum.H_MAINS_VOLTAGE_L3_L1);
            lista.add(DataloggerEnum.H_MAINS_VOLTAGE_L1_N);
            lista.add(DataloggerEnum.H_MAINS_VOLTAGE_L2_N);
            lista.add(DataloggerEnum.H_MAINS_VOLTAGE_L3_N);
            lista.add(DataloggerEnum.H_MAINS_CURRENT_L1);
            lista.add(DataloggerEnum.H_MAINS_CURRENT_L2);
            lista.add(DataloggerEnum.H_MAINS_CURRENT_L3);
            lista.add(DataloggerEnum.H_MAINS_ACTIVE_POWER_L1);
            lista.add(DataloggerEnum.H_MAINS_ACTIVE_POWER_L2);
            lista.add(DataloggerEnum.H_MAINS_ACTIVE_POWER_L3);
            lista.add(DataloggerEnum.H_MAINS_ACTIVE_POWER_TOTAL);
            lista.add(DataloggerEnum.H_MAINS_REACTIVE_POWER_L1);
            lista.add(DataloggerEnum.H_MAINS_REACTIVE_POWER_L2);
            lista.add(DataloggerEnum.H_MAINS_REACTIVE_POWER_L3);
            lista.add(DataloggerEnum.H_MAINS_REACTIVE_POWER_TOTAL);
            lista.add(DataloggerEnum.H_MAINS_APPARENT_POWER_L1);
            lista.add(DataloggerEnum.H_MAINS_APPARENT_POWER_L2);
            lista.add(DataloggerEnum.H_MAINS_APPARENT_POWER_L3);
            lista.add(DataloggerEnum.H_MAINS_APPARENT_POWER_TOTAL);
            lista.add(DataloggerEnum.H_MAINS_POWER_FACTOR_L1);
            lista.add(DataloggerEnum.H_MAINS_POWER_FACTOR_L2);
            lista.add(DataloggerEnum.H_MAINS_POWER_FACTOR_L3);
            lista.add(DataloggerEnum.H_MAINS_POWER_FACTOR_TOTAL);
            lista.add(DataloggerEnum.H_GENERATOR_FREQUENCY);
            lista.add(DataloggerEnum.H_GENERATOR_VOLTAGE_L1_L2);
            lista.add(DataloggerEnum.H_GENERATOR_VOLTAGE_L2_L3);
            lista.add(DataloggerEnum.H_GENERATOR_VOLTAGE_L3_L1);
            lista.add(DataloggerEnum.H_GENERATOR_VOLTAGE_L1_N);
            lista.add(DataloggerEnum.H_GENERATOR_VOLTAGE_L2_N);
            lista.add(DataloggerEnum.H_GENERATOR_VOLTAGE_L3_N);
            lista.add(DataloggerEnum.H_GENERATOR_CURRENT_L1);
            lista.add(DataloggerEnum.H_GENERATOR_CURRENT_L2);
            lista.add(DataloggerEnum.H_GENERATOR_CURRENT_L3);
            lista.add(DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L1);
            lista.add(DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L2);
            lista.add(DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L3);
            lista.add(DataloggerEnum.H_GENERATOR_ACTIVE_POWER_TOTAL);
            lista.add(DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L1);
            lista.add(DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L2);
            lista.add(DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L3);
            lista.add(DataloggerEnum.H_GENERATOR_REACTIVE_POWER_TOTAL);
            lista.add(DataloggerEnum.H_GENERATOR_APPARENT_POWER_L1);
            lista.add(DataloggerEnum.H_GENERATOR_APPARENT_POWER_L2);
            lista.add(DataloggerEnum.H_GENERATOR_APPARENT_POWER_L3);
            lista.add(DataloggerEnum.H_GENERATOR_APPARENT_POWER_TOTAL);
            lista.add(DataloggerEnum.H_GENERATOR_POWER_FACTOR_L1);
            lista.add(DataloggerEnum.H_GENERATOR_POWER_FACTOR_L2);
            lista.add(DataloggerEnum.H_GENERATOR_POWER_FACTOR_L3);
            lista.add(DataloggerEnum.H_GENERATOR_POWER_FACTOR_TOTAL);
            lista.add(DataloggerEnum.H_GCB_STATUS);
            lista.add(DataloggerEnum.H_MCB_STATUS);
        }
        return lista;
    }

    /**
     * Maps each available channel id to its size in bytes per sample, grouped by connected module.
     * The LinkedHashMap keeps insertion order, which sets the order of ids sent to the device.
     */
    public Map<Integer, Integer> getCanalTamanho() throws EcuErrorResultException {
        Map<Integer, Integer> lista = new LinkedHashMap<>();
        MotorMonitor motorMonitor = MotorMonitor.getInstance();
        // The raw value goes through float to int. 0 selects the narrow-probe channels, and any
        // other value selects the wide-probe ones.
        int tipoSonda = (int) ((float)motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_MONITORAMENTO_SONDA_WIDE_NARROW));
        boolean gasConectado = ((int)((float)motorMonitor.getRaw(MonitoramentoEnum.N1_GAS_CONECTADO))) == 1;
        boolean speedConectado = ((int)((float)motorMonitor.getRaw(MonitoramentoEnum.N2_SPEED_CONECTADO))) == 1;
        // Held at true, so the panel channels are always added and the final check never throws.
        boolean painelConectado = true;
        if(gasConectado) {
            if(tipoSonda == 0) {
                lista.put(DataloggerEnum.H_SONDA_NARROW.getValue(), 1);
                lista.put(DataloggerEnum.H_BIOGAS_OBJ_SONDA_NARROW.getValue(), 1);
            } else {
                lista.put(DataloggerEnum.H_BIOGAS_WIDE.getValue(), 1);
                lista.put(DataloggerEnum.H_BIOGAS_OBJ_SONDA_WIDE.getValue(), 1);
                // The wide-probe temperature takes 2 bytes, while the other probe channels take 1.
                lista.put(DataloggerEnum.H_GAS_TEMP_SONDA.getValue(), 2);
            }
            lista.put(DataloggerEnum.H_BIOGAS_HEATER_SONDA_PWM.getValue(), 1);
            lista.put(DataloggerEnum.H_BIOGAS_EGT_HI_LO.getValue(), 2);
            lista.put(DataloggerEnum.H_BIOGAS_RPM.getValue(), 2);
            lista.put(DataloggerEnum.H_BIOGAS_MEDIA_RPM.getValue(), 2);
            lista.put(DataloggerEnum.H_BIOGAS_VELOCIDADE_RPM.getValue(), 2);
            lista.put(DataloggerEnum.H_BIOGAS_RPM_ESTAVEL.getValue(), 1);
            lista.put(DataloggerEnum.H_MAP.getValue(), 2);
            lista.put(DataloggerEnum.H_BIOGAS_TPS_OBJ.getValue(), 2);
            lista.put(DataloggerEnum.H_BIOGAS_ABERTURA.getValue(), 2);
            lista.put(DataloggerEnum.H_BIOGAS_TPS_CORRENTE.getValue(), 2);
            lista.put(DataloggerEnum.H_DWELL.getValue(), 1);
            lista.put(DataloggerEnum.H_AVANCO.getValue(), 1);
            lista.put(DataloggerEnum.H_TEMP_MOTOR.getValue(), 1);
            lista.put(DataloggerEnum.H_TEMP_AR.getValue(), 1);
            lista.put(DataloggerEnum.H_OLEO.getValue(), 1);
            lista.put(DataloggerEnum.H_GAS_FLAG_LIVRE.getValue(), 1);
            lista.put(DataloggerEnum.H_GAS_FEEDBACK_TPS.getValue(), 1);
            lista.put(DataloggerEnum.H_GAS_NIVEL_AGUA.getValue(), 1);
            lista.put(DataloggerEnum.H_BIOGAS_BAT.getValue(), 2);
        }
        if(speedConectado) {
            lista.put(DataloggerEnum.H_SPEED_AJUSTE_EXT.getValue(), 2);
            lista.put(DataloggerEnum.H_SPEED_RPM.getValue(), 2);
            lista.put(DataloggerEnum.H_SPEED_MEDIA_RPM.getValue(), 2);
            lista.put(DataloggerEnum.H_SPEED_RPM_OBJ.getValue(), 2);
            lista.put(DataloggerEnum.H_SPEED_TPS_OBJ.getValue(), 2);
            lista.put(DataloggerEnum.H_SPEED_ABERTURA.getValue(), 2);
            lista.put(DataloggerEnum.H_SPEED_TPS_CORRENTE.getValue(), 2);
            lista.put(DataloggerEnum.H_SPEED_BAT.getValue(), 2);
            lista.put(DataloggerEnum.H_SPEED_ENTRADA_OPERACAO.getValue(), 1);
            lista.put(DataloggerEnum.H_SPEED_RPM_ESTAVEL.getValue(), 1);
        }
        if(painelConectado) {
            lista.put(DataloggerEnum.H_MAINS_FREQUENCY.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_VOLTAGE_L1_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_VOLTAGE_L2_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_VOLTAGE_L3_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_VOLTAGE_L1_N.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_VOLTAGE_L2_N.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_VOLTAGE_L3_N.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_CURRENT_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_CURRENT_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_CURRENT_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_ACTIVE_POWER_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_ACTIVE_POWER_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_ACTIVE_POWER_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_ACTIVE_POWER_TOTAL.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_REACTIVE_POWER_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_REACTIVE_POWER_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_REACTIVE_POWER_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_REACTIVE_POWER_TOTAL.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_APPARENT_POWER_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_APPARENT_POWER_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_APPARENT_POWER_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_APPARENT_POWER_TOTAL.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_POWER_FACTOR_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_POWER_FACTOR_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_POWER_FACTOR_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_MAINS_POWER_FACTOR_TOTAL.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_FREQUENCY.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_VOLTAGE_L1_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_VOLTAGE_L2_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_VOLTAGE_L3_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_VOLTAGE_L1_N.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_VOLTAGE_L2_N.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_VOLTAGE_L3_N.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_CURRENT_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_CURRENT_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_CURRENT_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_ACTIVE_POWER_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_ACTIVE_POWER_TOTAL.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_REACTIVE_POWER_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_REACTIVE_POWER_TOTAL.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_APPARENT_POWER_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_APPARENT_POWER_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_APPARENT_POWER_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_APPARENT_POWER_TOTAL.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_POWER_FACTOR_L1.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_POWER_FACTOR_L2.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_POWER_FACTOR_L3.getValue(), 2);
            lista.put(DataloggerEnum.H_GENERATOR_POWER_FACTOR_TOTAL.getValue(), 2);
            lista.put(DataloggerEnum.H_GCB_STATUS.getValue(), 1);
            lista.put(DataloggerEnum.H_MCB_STATUS.getValue(), 1);
        }
        // Throws only when all three modules count as disconnected.
        if((gasConectado == false) && (speedConectado == false) && (painelConectado == false)) {
            throw new EcuErrorResultException("DISCONNECTED - Nenhum módulo conectado para gerar o datalogger");
        }
        return lista;
    }
}
