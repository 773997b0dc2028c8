/*
 * Keeps two XML files in Cp1252 (Windows-1252) encoding, both located through
 * GerenciadorConfiguracao: a catalog of partner, client and unit access data, and a list of recent
 * unit connections. The catalog is downloaded from the access-list API by carregarDadosCatalogo,
 * which first carries over each unit's stored credentials. It is then flattened into CatalogoItem
 * rows by getListaCatalogo, and the lookups and the recent-connection list work from those rows.
 * Recent connections are always read through getListaConexoesRecentes, so every add or remove
 * rewrites the file with only the entries that still match a catalog unit. The readers and writers
 * share one XStream setup method per file, so tag names stay the same in both directions.
 */
package br.com.galnotix.ecofuelmanager.config.catalogo;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.AppAccessListEndpoit;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.AppAccessListResponse;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto.AppAccessList;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto.UserAccessListClient;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto.UserAccessListUnit;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.Catalogo;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.ConexaoRecente;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.ConexaoRecenteItem;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class CatalogoManager {

    /**
     * Retorna uma lista de ConexaoRecenteItem
     */
    public static synchronized List<ConexaoRecenteItem> getListaConexoesRecentes() throws IOException{
        // Any failure in here, including reading the catalog, is logged and turned into an empty
        // list, so callers never see an exception from this method.
        try {
            List<ConexaoRecenteItem> lista = new ArrayList<>();

            // Obtem uma lista da pesquisa de catalogo
            List<CatalogoItem> catalogoLista = getListaCatalogo();

            // A missing file, or one that fails to parse (the exception is only logged), leaves
            // the default empty ConexaoRecente in place.
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoConexoesRecentesUnit();

            ConexaoRecente conexaoRecente = new ConexaoRecente();
            if(arq.exists()){
                if(arq.exists()){
                    XStream xStream = new XStream();
                    configurarXmlProviderConexoesRecentes(xStream);
                    try(Reader reader =  new BufferedReader(new InputStreamReader(Files.newInputStream(arq.toPath()), Charset.forName("Cp1252")))) {
                        conexaoRecente = (ConexaoRecente) xStream.fromXML(reader);
                    }catch (Exception ex){
                        TrataErro.gravarLog(ex);
                    }
                }
            }
            // Adiciona a lista de itens somente se tiver um item correspondente no catalogo de unidades.
            for(ConexaoRecenteItem item: conexaoRecente.getItens()){
                Optional<CatalogoItem> catalogoItemResult = catalogoLista
                        .stream()
                        .filter(catalogoItem -> catalogoItem.getUnitUuid().equals(item.getUnitUuid()))
                        .findFirst();

                if(!catalogoItemResult.isPresent()){
                    continue;
                }
                // Attaching the catalog row gives the caller the current labels and credentials
                // for the unit, not the copies saved in the recent-connections file.
                item.setCatalogoItem(catalogoItemResult.get());
                lista.add(item);

                if(lista.size() >= 30){
                    break;
                }
            }
            // Newest first: getData is compared in reverse, so an item with data 200 comes before
            // one with 100.
            lista.sort((o1, o2) -> Long.compare(o2.getData(), o1.getData()));
            return lista;
        }catch (Exception ex){
            TrataErro.gravarLog(ex);
            return new ArrayList<>();
        }
    }

    /**
     * Moves the unit to the front of the recent list, or inserts it there. An empty unit id is
     * ignored.
     */
    public static void adicionarConexaoRecente(ConexaoRecenteItem item) throws IOException{
        if(item.getUnitUuid().isEmpty()){
            return;
        }
        // The list is already filtered against the catalog, so recent entries for units no longer
        // in the catalog are dropped from the file when it is rewritten below.
        List<ConexaoRecenteItem> lista = getListaConexoesRecentes();
        // Removing any entry with the same unit id first keeps each unit at most once.
        lista.removeIf((conexao)->{
            return conexao.getUnitUuid().equals(item.getUnitUuid());
        });
        lista.add(0, item);

        // Mantem a lista de conexoes em no maximo 30 itens
        if(lista.size() > 30){
            lista = lista.subList(0, 30);
        }
        gravarConexoesRecentes(new ConexaoRecente(lista));
    }

    /**
     * Rewrites the recent list without any entry for this unit id. Entries not in the catalog are
     * also dropped, as in adicionarConexaoRecente.
     */
    public static void removerConexaoRecente(ConexaoRecenteItem item) throws IOException{
        if(item.getUnitUuid().isEmpty()){
            return;
        }
        List<ConexaoRecenteItem> lista = getListaConexoesRecentes();
        lista.removeIf((conexao)->{
            return conexao.getUnitUuid().equals(item.getUnitUuid());
        });

        gravarConexoesRecentes(new ConexaoRecente(lista));
    }

    private static synchronized void gravarConexoesRecentes(ConexaoRecente conexaoRecente) throws IOException{
        File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoConexoesRecentesUnit();
        XStream xStream = new XStream();
        configurarXmlProviderConexoesRecentes(xStream);
        // Files.newOutputStream with no options truncates, so the whole file is replaced with the
        // given list.
        try(Writer writer =  new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(arq.toPath()), Charset.forName("Cp1252")))){
            xStream.toXML(conexaoRecente, writer);
        }
    }

    /**
     * Retorna uma lista plana de CatalogoItem
     */
    public static List<CatalogoItem> getListaCatalogo() throws IOException{
        // Each unit becomes one row that carries its partner and client ids and labels. A partner
        // with 2 clients of 3 units each yields 6 rows.
        List<CatalogoItem> lista = new ArrayList<>();

        Catalogo catalogo = getCatalogo();
        for(AppAccessList partner : catalogo.getItens()){
            for(UserAccessListClient client : partner.getClientList()){
                for(UserAccessListUnit unit : client.getUnitList()){
                    CatalogoItem item = new CatalogoItem();

                    item.setPartnerUuid(partner.getPartnerUuid());
                    item.setPartnerLabel(partner.getPartnerLabel());

                    item.setClientUuid(client.getClientUuid());
                    item.setClientLabel(client.getClientLabel());

                    item.setUnitUuid(unit.getUnitUuid());
                    item.setUnitLabel(unit.getUnitLabel());

                    item.setJwtUnit(unit.getJwtUnit());
                    item.setJwtUnitWogenTime(unit.getJwtUnitWogenTime());
                    item.setDirectconnectToken(unit.getDirectConnectToken());
                    item.setIotUuid(unit.getIotUuid());
                    item.setAccessLevel(unit.getAccessLevel());

                    lista.add(item);
                }
            }
        }
        // Ordena por cliente e, dentro do mesmo cliente, por unidade
        lista.sort((o1, o2) -> {
            int comparacaoCliente = o1.getClientLabel().compareToIgnoreCase(o2.getClientLabel());
            if(comparacaoCliente != 0){
                return comparacaoCliente;
            }
            return o1.getUnitLabel().compareToIgnoreCase(o2.getUnitLabel());
        });
        return lista;
    }

    /**
     * Carrega o arquivo de catalogo
     */
    public static Catalogo getCatalogo() throws IOException{
        // With no file this empty Catalogo is returned. A file that cannot be parsed is reported
        // through TrataErro.tratar and also yields the empty Catalogo.
        Catalogo catalogo = new Catalogo();

        File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoCatalgoUnit();

        if(arq.exists()){
            if(arq.exists()){
                XStream xStream = new XStream();
                configurarXmlProviderCatalogo(xStream);
                try(Reader reader =  new BufferedReader(new InputStreamReader(Files.newInputStream(arq.toPath()), Charset.forName("Cp1252")))) {
                    catalogo = (Catalogo) xStream.fromXML(reader);
                }catch (Exception ex){
                    TrataErro.tratar(null, "Lista de Catalogo está corrompida", ex);
                }
            }
        }
        return catalogo;
    }

    /**
     * Remove fisicamente o arquivo de catalogo.
     */
    public static synchronized void limparCatalogo() throws  IOException{
        File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoCatalgoUnit();
        if(arq.exists()){
            // An absent file counts as already cleared. Only a failed delete of an existing file
            // raises IOException.
            if(!arq.delete()){
                throw new IOException("Falha ao excluir arquivo de catálogo: " + arq.getAbsolutePath());
            }
        }
    }

    /**
     * Altera dados da unit no catolago
     */
    public static void setJwtUnit(String unitUuid, String jwtUnit, long jwtUnitWogenTime, long directConnectToken, String iotUuid, int accessLevel) throws IOException{
        // Reads, changes and rewrites the whole catalog file. The file is written even when no
        // unit matches.
        Catalogo catalogo = getCatalogo();
        for(AppAccessList partner : catalogo.getItens()){
            for(UserAccessListClient client : partner.getClientList()){
                for(UserAccessListUnit unit : client.getUnitList()){
                    if(Objects.equals(unit.getUnitUuid(), unitUuid)){
                        unit.setJwtUnit(jwtUnit);
                        unit.setJwtUnitWogenTime(jwtUnitWogenTime);
                        unit.setDirectConnectToken(directConnectToken);
                        unit.setIotUuid(iotUuid);
                        unit.setAccessLevel(accessLevel);
                        // This break only leaves the unit loop of the current client, so a unit id
                        // repeated under another client or partner is updated there too.
                        break;
                    }
                }
            }
        }
        gravarCatalogo(catalogo);
    }

    /**
     * Baixa toda a lista da API e grava no arquivo de catalogo
     */
    public static void carregarDadosCatalogo() throws IOException{
        LoginApiManager loginApiManager = LoginApiManager.getInstance();

        Catalogo catalogo = new Catalogo();
        // The new catalog is stamped with the download time and the logged-in user's id.
        catalogo.setUpTimestamp(System.currentTimeMillis());
        catalogo.setUserUuid(loginApiManager.getUserUuid());

        AppAccessListEndpoit endpoint = new AppAccessListEndpoit();
        AppAccessListResponse response = endpoint.getTodosDados();
        if(response.getStatus() == 200){
            // The downloaded data replaces the previous structure entirely. Only the per-unit
            // fields copied below survive from the old file.
            catalogo.setItens(response.getDataList());

            // Mescla chaves com a lista existente
            List<CatalogoItem> listaPesquisa = getListaCatalogo();

            for(AppAccessList partner : catalogo.getItens()){
                for(UserAccessListClient client : partner.getClientList()){
                    for(UserAccessListUnit unit : client.getUnitList()){
                        Optional<CatalogoItem> pesquisaResult = listaPesquisa.stream()
                                .filter(item -> Objects.equals(item.getUnitUuid(), unit.getUnitUuid())).findFirst();

                        // Units new to the API response keep whatever credential fields the API
                        // returned. Known units get the locally stored JWT, its time, token, IoT
                        // id and access level back.
                        if(pesquisaResult.isPresent()){
                            CatalogoItem pesquisa = pesquisaResult.get();

                            unit.setJwtUnit(pesquisa.getJwtUnit());
                            unit.setJwtUnitWogenTime(pesquisa.getJwtUnitWogenTime());
                            unit.setDirectConnectToken(pesquisa.getDirectconnectToken());
                            unit.setIotUuid(pesquisa.getIotUuid());
                            unit.setAccessLevel(pesquisa.getAccessLevel());
                        }
                    }
                }
            }

            // Grava a lista mesclada no arquivo
            gravarCatalogo(catalogo);
        }else{
            // On any status other than 200 the existing catalog file is left untouched.
            throw new IOException("["+response.getStatus()+"] Falha ao carregar catalogo");
        }
    }

    /**
     * Returns the first flattened row whose unit id matches, or null. Because Objects.equals is
     * used, a null argument matches a row with a null unit id.
     */
    public static CatalogoItem pesquisarCatalogoItemPorUnitId(String unitUuid) throws IOException{
        List<CatalogoItem> lista = getListaCatalogo();
        Optional<CatalogoItem> catalogoItemResult = lista
                .stream()
                .filter(catalogoItem -> Objects.equals(catalogoItem.getUnitUuid(), unitUuid))
                .findFirst();
        return catalogoItemResult.orElse(null);
    }

    /**
     * Same search as the unit lookup, keyed on the IoT id, and also re-reads and re-flattens the
     * catalog file on every call.
     */
    public static CatalogoItem pesquisarCatalogoItemPorIotId(String iotUuid) throws IOException{
        List<CatalogoItem> lista = getListaCatalogo();
        Optional<CatalogoItem> catalogoItemResult = lista
                .stream()
                .filter(catalogoItem -> Objects.equals(catalogoItem.getIotUuid(), iotUuid))
                .findFirst();
        return catalogoItemResult.orElse(null);
    }

    /**
     * Serialized on the class lock, the same lock used by the other synchronized methods of this
     * class.
     */
    private static synchronized void gravarCatalogo(Catalogo catalogo) throws IOException{
        File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoCatalgoUnit();
        XStream xStream = new XStream();
        configurarXmlProviderCatalogo(xStream);
        try(Writer writer =  new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(arq.toPath()), Charset.forName("Cp1252")))){
            xStream.toXML(catalogo, writer);
        }
    }

    private static void configurarXmlProviderCatalogo(XStream xStream){
        // XStream's type permissions only allow these classes to be created when reading. The
        // catalog reader is configured here as well, so it can create them.
        xStream.allowTypes(new Class[]{Catalogo.class, AppAccessList.class, UserAccessListClient.class, UserAccessListUnit.class});
        // Lets a catalog file containing tags these classes don't have still load, instead of
        // failing into the corrupt-catalog path.
        xStream.ignoreUnknownElements();
        //===================================================
        //           Muda nome das tags do XML
        //===================================================
        xStream.alias("catalogo", Catalogo.class);
        xStream.alias("partner", AppAccessList.class);
        xStream.alias("client", UserAccessListClient.class);
        xStream.alias("unit", UserAccessListUnit.class);
    }

    private static void configurarXmlProviderConexoesRecentes(XStream xStream){
        // Unlike the catalog setup, unknown elements are not ignored here, so an unexpected tag
        // makes parsing fail, and the reader then falls back to an empty list.
        xStream.allowTypes(new Class[]{ConexaoRecente.class, ConexaoRecenteItem.class});
        xStream.alias("conexaoRecente", ConexaoRecente.class);
        xStream.alias("item", ConexaoRecenteItem.class);
    }
}
