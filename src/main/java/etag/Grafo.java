package etag;

import com.mxgraph.layout.mxParallelEdgeLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps an mxGraph and parallel maps of vertices and edges keyed by id. Edge ids are
 * "partidaID-destinoID". conteudoArquivo mirrors the .etg text as the lines D, V and A, and each
 * atualiza/set method rewrites one of those lines by index.
 */
public class Grafo {

    private mxGraph parteGrafica;
    private mxGraphComponent grafoComponente;
    private mxParallelEdgeLayout layout;
    private final Map<String, Vertice> mapaVertices;
    private final Map<String, Set<Aresta>> mapaArestasAdjacentes;
    private final Map<String, Aresta> mapaArestasDirecionadas;
    private final Map<String, Aresta> mapaArestasNaoDirecionadas;
    /**
     * Must hold at least three lines, "D: ...", "V: ..." and "A: ...", in that order.
     * setDirecionado and the atualiza methods read lines 0 to 2 directly.
     */
    protected String conteudoArquivo;
    private final String estiloPadraoVertice = "shape=ellipse;perimeter=ellipsePerimeter";
    /**
     * Counter for new vertex ids.
     */
    private int nextInt = 1;
    /**
     * Null until a "D" line or setDirecionado sets it. Methods that branch on it unbox it and
     * throw NullPointerException while it is null.
     */
    private Boolean direcionado;
    /**
     * Vertices are CELL_DIAMETER wide and high. A quarter of it (10) offsets the cell from the click
     * point; see addVerticeGrafico and atualizaVertices.
     */
    private final int CELL_DIAMETER = 40;

    protected Grafo() {

        //Inicializa mapas (Construtor)
        mapaVertices = new LinkedHashMap<>();
        mapaArestasAdjacentes = new LinkedHashMap<>();
        mapaArestasDirecionadas = new LinkedHashMap<>();
        mapaArestasNaoDirecionadas = new LinkedHashMap<>();

    }

    //Retorna a parte gráfica do grafo (montada)
    public mxGraph getParteGrafica() {

        return parteGrafica;

    }

    protected void setParteGrafica(mxGraph parteGrafica) {

        this.parteGrafica = parteGrafica;

    }

    //Retorna o 'container' (mxGraphComponent) que contém a parte gráfica do grafo
    public mxGraphComponent getGrafoComponente() {

        return grafoComponente;

    }

    protected void setGrafoComponente(mxGraphComponent grafoComponente) {

        this.grafoComponente = grafoComponente;

    }

    //Retorna o modelo do grafo
    public mxGraphModel getModelo() {

        return (mxGraphModel) parteGrafica.getModel();

    }

    /**
     * Returns the model key of the cell with the same id as item, or null if there is none. The
     * cast requires item to be an mxCell.
     */
    public String getComponente(Object item) {

        for (Map.Entry<String, Object> componente : getModelo().getCells().entrySet()) {
            if (((mxCell) componente.getValue()).getId().equals(((mxCell) item).getId())) {
                return componente.getKey();
            }
        }

        return null;

    }

    /**
     * True as soon as any element is an edge; false for an empty array.
     */
    public Boolean contemAresta(Object[] listaComponentes) {

        for (Object componente : listaComponentes) {

            if (getModelo().isEdge(componente)) {
                return true;
            }

        }

        return false;

    }

    /**
     * Matches the whole id, so "1-2" is not found inside "11-23". Looks only in the map for the
     * current mode.
     */
    public Boolean contemAresta(String novoID) {

        for (String arestaID : getArestasGraficas().keySet()) {

            if (arestaID.equals(novoID)) {
                return true;
            }

        }

        return false;

    }

    //Retorna o mapa com todos os vértices do grafo
    public Map<String, Vertice> getMapaVertices() {

        return mapaVertices;

    }

    /**
     * Neighbours come from the vertex's adjacency set, and a self-loop adds the vertex itself.
     * verticeID must be registered; otherwise the set is null and the loop throws.
     */
    public Set<Vertice> getVerticesAdjacentes(String verticeID) {

        Set<Vertice> vertices = new HashSet<>();

        for (Aresta aresta : getArestasAdjacentes(verticeID)) {

            if (aresta.getPartida().getID().equals(verticeID)) {
                vertices.add(aresta.getDestino());
            } else if (aresta.getDestino().getID().equals(verticeID)) {
                vertices.add(aresta.getPartida());
            }

        }

        return vertices;

    }

    /**
     * Null for ids not added through addVerticeGrafico.
     */
    public Set<Aresta> getArestasAdjacentes(String verticeID) {

        return mapaArestasAdjacentes.get(verticeID);

    }

    //Retorna um booleano que descreve se o grafo é direcionado
    public Boolean getDirecionado() {

        return direcionado;

    }

    //Muda o tipo do grafo -> Direcionado ou não
    public void setDirecionado(Boolean direcionado) {

        // Only the first line is rebuilt; lines 1 and 2 are copied, so conteudoArquivo must
        // already have three lines. Existing edges keep their arrow style until atualizaArestas
        // runs.
        this.direcionado = direcionado;
        String[] anterior = conteudoArquivo.split("\n");
        conteudoArquivo = "D: " + (direcionado ? "Sim" : "Não") + "\n"
                        + anterior[1] + "\n"
                        + anterior[2];

    }

    public String getEstiloAresta() {

        return direcionado ? "endArrow=block" : "endArrow=none";                    //Verifica se o modo é direcionado ou não

    }

    protected Integer getNextInt() {

        // Post-increment: after setNextInt(1) the first call returns 1 and the next returns 2.
        return nextInt++;

    }

    protected void setNextInt(Integer nextInt) {

        this.nextInt = nextInt;                                                     //NextInt -> id dos vértices

    }

    protected void atualizaVertices() {

        String[] anterior = conteudoArquivo.split("\n");
        StringBuilder dadosVertices = new StringBuilder();
        dadosVertices.append("V: ");

        //Monta a linha dos vértices com os dados e as posições atuais de cada um
        for (Item v : mapaVertices.values()) {

            dadosVertices.append(v.getID());
            dadosVertices.append("-");
            dadosVertices.append(v.getValor());
            dadosVertices.append("-");
            // Adds back the quarter diameter subtracted on insert. A vertex clicked at (100, 200) is
            // drawn at (90, 190) and saved as 100-200. The cast applies to getX before the
            // addition.
            dadosVertices.append((int) v.getItem().getGeometry().getX() + CELL_DIAMETER / 4);
            dadosVertices.append("-");
            dadosVertices.append((int) v.getItem().getGeometry().getY() + CELL_DIAMETER / 4);
            dadosVertices.append("; ");

        }

        // Leaves the last entry ending in ';', as in "V: 1-a-100-200;". With no vertices the line
        // becomes "V:".
        dadosVertices.replace(dadosVertices.length() - 1, dadosVertices.length(), "");      //Remove o último caractere (espaço final)
        // Entries are id-valor-x-y split on '-'. On reading, an entry that does not split into
        // exactly four fields is skipped.
        conteudoArquivo = anterior[0] + "\n" + dadosVertices + "\n" + anterior[2];          //Atualiza o conteudoArquivo com os vertices
    }

    protected void atualizaArestas() {                                              /*Faz update das arestas (coloca mudanças no .etg)

                                                                                    aresta -> representa uma relação entre dois vértices.
                                                                                     */

        String[] anterior = conteudoArquivo.split("\n");                            //Linhas do conteúdo atual
        List<String> arestas = new ArrayList<>();                                   //Lista de arestas
        StringBuilder dadosArestas = new StringBuilder();                           //StringBuilder -> textos dinamicos
        Object[] itens = getModelo().getCells().values().toArray();                 //Todos os itens do grafo
        dadosArestas.append("A: ");

        for (Object a : itens) {                                                    /*
                                                                                    verifica se o objeto 'a' é uma aresta ainda não processada;
                                                                                    se for, atualiza o valor, o estilo e a linha das arestas
                                                                                     */
            mxCell aresta = (mxCell) a;

            // The id list keeps each edge from being written twice.
            if (aresta.isEdge() && !arestas.contains(aresta.getId())) {

                String arestaUmID = aresta.getId();
                // Ids follow "partidaID-destinoID", so [0] and [1] are the endpoint ids.
                String[] arestaID = arestaUmID.trim().split("-");
                String valorAntes = getArestaGrafica(arestaUmID).getValue().toString();
                String valorAtual = aresta.getValue().toString();

                // A changed label is applied by removing the edge from the maps and the model,
                // then inserting it again with the new value.
                if (!valorAntes.equals(valorAtual)) {

                    removeArestaGrafica(arestaUmID, a);
                    addArestaGrafica(arestaID[0], arestaID[1], valorAtual);

                }

                // Applies the arrow style of the current mode, so a change made by setDirecionado
                // shows on existing edges only after this runs.
                getModelo().setStyle(a, getEstiloAresta());
                arestas.add(aresta.getId());

                dadosArestas.append(aresta.getId());
                dadosArestas.append("-");
                dadosArestas.append(aresta.getValue());
                dadosArestas.append("; ");

            }

        }

        // Same trimming as the vertex line: "A: 1-2-x;", or "A:" with no edges.
        dadosArestas.replace(dadosArestas.length() - 1, dadosArestas.length(), "");     //Remove o último caractere (espaço final)
        conteudoArquivo = anterior[0] + "\n" + anterior[1] + "\n" + dadosArestas;       //Atualiza o conteudoArquivo com arestas

    }

    /**
     * Must run before any vertex or edge is inserted; fromFile and drawGraph call it first.
     */
    protected void createGraph() {                                                      /*
                                                                                        Faz as configurações do grafo
                                                                                         */

        parteGrafica = new mxGraph();                                                   //Inicia a PG vazia
        parteGrafica.setCellStyle("edgeStyle=mxEdgeStyle.EntityRelation");
        parteGrafica.setCellsEditable(true);                                            //Configura a editabilidade das celulas

        //Proibir divisoes, clonagem, arestas soltas, etc.
        parteGrafica.setAllowDanglingEdges(false);
        // Self-loops have the id "v-v" and appear in that vertex's own adjacency set.
        parteGrafica.setAllowLoops(true);
        parteGrafica.setCellsCloneable(false);
        // Endpoints cannot be detached in the UI, so an edge's ends keep matching its
        // "partida-destino" id.
        parteGrafica.setCellsDisconnectable(false);
        parteGrafica.setDropEnabled(false);
        parteGrafica.setSplitEnabled(false);
        parteGrafica.setCellsBendable(false);
        parteGrafica.setEdgeLabelsMovable(false);
        grafoComponente = new mxGraphComponent(parteGrafica);                           //Cria o 'conteiner" onde as celulas ficam
        grafoComponente.setAntiAlias(false);
        grafoComponente.setConnectable(false);
        // Spreads edges that join the same two vertices so they do not overlap.
        layout = new mxParallelEdgeLayout(parteGrafica);                      //Para Aplicar o algoritmo(layout)

    }

    protected mxGraphComponent drawGraph() {                                        //Cria e 'desenha' o grafo na tela

        createGraph();                                                              //Monta o grafo
        showGraph();                                                                //Aplica o algoritmo (layout)

        return grafoComponente;

    }

    public void redrawGraph() {                                                     //Desenha o grafo (quando ja foi construido anteriormente)

        parteGrafica.getModel().beginUpdate();                                      //Marca o inicio da atualizaçao
        // Removing every child of the default parent between beginUpdate and endUpdate is reported
        // as one model change.
        parteGrafica.removeCells(parteGrafica.getChildCells(parteGrafica.getDefaultParent(), true, true));      //Remove todas as celulas do grafo
        grafoComponente = new mxGraphComponent(parteGrafica);                       //Cria um 'conteiner" que armazena todos os compoentes do grafo
        grafoComponente.setAntiAlias(true);                                         //Anti-aliasing
        grafoComponente.setConnectable(true);                                       //As celular podem ser conectadas via interface
        parteGrafica.getModel().endUpdate();                                        //Marca o final da atualizaçao
        // Vertex ids restart at 1 after the cells are cleared.
        setNextInt(1);
        showGraph();                                                                //Visualiza o grafo com o algoritmo de layout

    }

    public void showGraph() {                                                       //Visualiza o grafo com o layout

        parteGrafica.getModel().beginUpdate();                                      //serve para marcar o início de uma atualização do modelo do grafo
        layout.execute(parteGrafica.getDefaultParent());                            //Aplica o layout
        parteGrafica.getModel().endUpdate();                                        //Marca o final da atualização

    }

    protected void addVerticeGrafico(String verticeID, String valor, Integer xMouse, Integer yMouse) {

        // Offset by a quarter diameter so the point saved in the file maps back to the same place.
        int x = xMouse - CELL_DIAMETER / 4;
        int y = yMouse - CELL_DIAMETER / 4;

        Object vertex = parteGrafica.insertVertex(parteGrafica.getDefaultParent(),
                verticeID, valor, x, y, CELL_DIAMETER, CELL_DIAMETER,
                estiloPadraoVertice);
        mapaVertices.put(verticeID, new Vertice(vertex));
        // Every vertex gets an empty adjacency set here, and addArestaMapeada needs it for both
        // ends.
        mapaArestasAdjacentes.put(verticeID, new HashSet<>());

    }

    protected void removeVerticeGrafico(String verticeID, Object vertice) {

        mapaVertices.remove(verticeID);

        if (mapaArestasAdjacentes.get(verticeID) != null) {                         //Verifica se o vertice possui arestas adjacentes

            for (Item item : new ArrayList<>(mapaArestasAdjacentes.get(verticeID))) {  //Percorre uma copia das arestas adjacentes do vertice
                removeArestaGrafica(item.getItem().getId(), item.getItem());        //Remove todas as arestas adjacentes ao vertice selecionado
            }

        }

        // Iterates a copy because removeArestaGrafica removes from that map, and iterating the map
        // directly would throw ConcurrentModificationException. In directed mode an incoming edge
        // sits only in its source's adjacency set, so it is found here by target.
        List<Item> arestas = new ArrayList<>();                                     //Copia das arestas para remover as que chegam ao vertice
        arestas.addAll(mapaArestasDirecionadas.values());

        for (Item item : arestas) {

            if (item.getItem().getTarget().getId().equals(verticeID)) {
                removeArestaGrafica(item.getItem().getId(), item.getItem());
            }

        }

        mapaArestasAdjacentes.remove(verticeID);                                    //Remove as arestas adjacentes ao vertice selecionado
        // The vertex cell goes last, after every edge that touches it.
        getModelo().remove(vertice);                                                //Remove o vertice selecionado

    }

    /**
     * Both ids must be registered vertices. The edge id is "partidaID-destinoID", e.g. "3-5".
     */
    protected void addArestaGrafica(String partidaID, String destinoID,             //Adiciona uma aresta a 'parte grafica' (parteGrafica)
            String valor) {
        Item partida = mapaVertices.get(partidaID);
        Item destino = mapaVertices.get(destinoID);
        Object edge = parteGrafica.insertEdge(parteGrafica.getDefaultParent(),
                partidaID + "-" + destinoID,
                valor, partida.getItem(), destino.getItem(), getEstiloAresta());
        // The edge records the mode that is current when it is inserted.
        addArestaMapeada(partidaID + "-" + destinoID, new Aresta(edge, direcionado));

    }

    protected void addArestaMapeada(String arestaID, Aresta edge) {

        // Directed edges go only into the source's set; undirected ones go into both ends' sets.
        Set<Aresta> arestas1 = getArestasAdjacentes(edge.getPartida().getID());
        arestas1.add(edge);
        Set<Aresta> arestas2;

        if (!edge.getDirecionado()) {

            arestas2 = getArestasAdjacentes(edge.getDestino().getID());
            arestas2.add(edge);
            mapaArestasAdjacentes.put(edge.getDestino().getID(), arestas2);

        }
        
        mapaArestasAdjacentes.put(edge.getPartida().getID(), arestas1);
        // Both maps receive every edge; getArestasGraficas picks one by the current mode.
        mapaArestasDirecionadas.put(arestaID, edge);
        mapaArestasNaoDirecionadas.put(arestaID, edge);

    }

    protected void removeArestaGrafica(String arestaID, Object aresta) {            //Remove uma aresta da 'parte grafica'

        mapaArestasDirecionadas.remove(arestaID);
        mapaArestasNaoDirecionadas.remove(arestaID);
        // Also leaves the adjacency sets, which the algorithms walk
        for (Set<Aresta> arestas : mapaArestasAdjacentes.values()) {
            arestas.remove(new Aresta(aresta));
        }
        getModelo().remove(aresta);

    }

    /**
     * Cells that are neither vertex nor edge are ignored.
     */
    protected void removeItemGrafico(String itemID, Object item) {                  //Remove uma celula (vertice/aresta) do grafo

        if (((mxCell) item).isVertex()) {
            removeVerticeGrafico(itemID, item);
        } else if (((mxCell) item).isEdge()) {
            removeArestaGrafica(itemID, item);
        }

    }

    /**
     * Throws NullPointerException if arestaID is not in the map for the current mode.
     */
    public mxCell getArestaGrafica(String arestaID) {                               //Porta de saida de uma aresta

        mxCell aresta;

        if (direcionado) {
            aresta = mapaArestasDirecionadas.get(arestaID).getItem();
        } else {
            aresta = mapaArestasNaoDirecionadas.get(arestaID).getItem();
        }

        return aresta;

    }

    public Map<String, Aresta> getArestasGraficas() {                               //Porta de saida das arestas de um grafo

        if (direcionado) {
            return mapaArestasDirecionadas;
        } else {
            return mapaArestasNaoDirecionadas;
        }

    }

    /**
     * Null when nothing is selected or the selection is an edge.
     */
    public Vertice getVerticeSelecionado() {                                        //Saida do vertice selecionado

        if (parteGrafica.getSelectionCell() == null) {
            return null;
        }

        Vertice item = new Vertice(parteGrafica.getSelectionCell());
        return item.getItem().isVertex() ? item : null;

    }

    /**
     * Also drops the vertices' empty adjacency sets, so vertices must be added again before any
     * edge.
     */
    protected void limpaArestasMapeadas() {

        mapaArestasAdjacentes.clear();
        mapaArestasDirecionadas.clear();
        mapaArestasNaoDirecionadas.clear();

    }

    /**
     * Lines are trimmed and dispatched by their first letter, and substring(2) skips the tag and
     * colon. The D line must come before A because edges unbox direcionado. V must come before A
     * because edges look up both vertices.
     */
    protected mxGraphComponent fromFile(String path) throws IOException, ArestaErradaException {     //Le um arquivo e monta o grafo a partir do seu conteudo

        File file = new File(path);
        // Builds the graph first so the insert calls have somewhere to go.
        createGraph();

        try (BufferedReader fileBuffer = new BufferedReader(new FileReader(file))) {

            // Rebuilt from the trimmed lines as they are read.
            conteudoArquivo = "";

            while (fileBuffer.ready()) {                                            //Ler o arquivo se tiver linhas

                String lineFile = fileBuffer.readLine().trim();

                if (!lineFile.isEmpty()) {

                    if (lineFile.startsWith("D")) {

                        // Directed only for exactly "Sim"; any other text means undirected.
                        direcionado = lineFile.substring(2).trim().equals("Sim");
                    } else if (lineFile.startsWith("V")) {                               //Offset vertice

                        for (String lineVertex : lineFile.substring(2).split(";")) {    //Quebra a linha da string baseado no ';'

                            String[] dados = lineVertex.trim().split("-");

                            // Non-numeric coordinates throw NumberFormatException, which is not
                            // wrapped.
                            if (dados.length == 4) {
                                /*
                                dados[0] = id do vertice
                                dados[1] = valor do vertice
                                dados[2] = coordenada do eixo x
                                dados[3] = coordenada do eixo y
                                 */
                                addVerticeGrafico(dados[0], dados[1],           //Adiciona componente Grafico
                                        new Integer(dados[2]), new Integer(dados[3]));

                            }

                        }

                    } else if (lineFile.startsWith("A")) {                          //offset aresta

                        try {

                            for (String aresta : lineFile.substring(2).split(";")) {

                                if (!aresta.trim().equals("")) {

                                    String[] arestaLine = aresta.trim().split("-");

                                    // Skips an edge already present, using contemAresta.
                                    if (!contemAresta(arestaLine[0].trim() + "-" + arestaLine[1].trim())) {

                                        // The label is the third field, and is empty when the
                                        // entry has only two.
                                        String valor = arestaLine.length > 2 ? arestaLine[2].trim() : "";
                                        addArestaGrafica(arestaLine[0].trim(),  //Adiciona Aresta Gráfica
                                                arestaLine[1].trim(), valor);

                                    }

                                }

                            }

                        } catch (ArrayIndexOutOfBoundsException ex) {           //Se a aresta estiver mal formada

                            // An entry without '-' has no [1] and is reported as
                            // ArestaErradaException.
                            throw new ArestaErradaException(ex.getMessage());

                        }

                    }

                }

                conteudoArquivo += lineFile + "\n";                             //Atualiza o conteudoArquivo (string)

            }

        }

        return grafoComponente;

    }

    /**
     * Parses conteudoArquivo with the same rules as fromFile, onto the existing graph, so
     * createGraph must have run. Here a malformed edge throws ArrayIndexOutOfBoundsException
     * unwrapped.
     */
    protected void fromDiagrama() {

        for (String lineText : conteudoArquivo.split("\n")) {

            if (!lineText.isEmpty()) {

                if (lineText.startsWith("D")) {
                    direcionado = lineText.substring(2).trim().equals("Sim");
                } else if (lineText.startsWith("V")) {

                    for (String lineVertex : lineText.substring(2).split(";")) {

                        String[] dados = lineVertex.trim().split("-");

                        if (dados.length == 4) {
                            addVerticeGrafico(dados[0], dados[1], new Integer(dados[2]), new Integer(dados[3]));
                        }

                    }

                } else if (lineText.startsWith("A")) {

                    for (String aresta : lineText.substring(2).split(";")) {

                        if (!aresta.trim().equals("")) {

                            String[] arestaLine = aresta.trim().split("-");

                            if (!contemAresta(arestaLine[0].trim() + "-" + arestaLine[1].trim())) {

                                String valor = arestaLine.length > 2 ? arestaLine[2].trim() : "";
                                addArestaGrafica(arestaLine[0].trim(), arestaLine[1].trim(), valor);

                            }

                        }

                    }

                }

            }

        }

    }

}
