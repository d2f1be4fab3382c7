/*
 * Builds the main window and runs five graph algorithms over the inherited grafo. Each algorithm
 * reads the current selection and, for Prim, Kruskal and Dijkstra, every edge value as a number.
 * It then appends to the inherited explorados sequence the vertices and edges in the order it
 * reaches them, and ends with a Mensagem that carries the result, which the user then steps
 * through with Next. Neighbour choice and sort order come from the inherited comparadorItens, so
 * traversal order follows it rather than map order. Controladora gets the controls built here
 * through the four overridden getters.
 */
package etag;

import console.JPrompt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Janela principal: liga os controles e menus as acoes da Controladora e implementa os algoritmos,
 * cujos passos sao exibidos pela animacao do botao Next.
 */
public class TelaPrincipal extends Controladora {

    /**
     * Java runs Controladora's constructor before these initialisers, so grafo already exists when
     * jCheckBox2 below reads its direction.
     */
    private final JPanel jPanelFundo = new JPanel(new BorderLayout());
    private final JRadioButton jRadioButton1 = new JRadioButton("Inserir Vértice");
    private final JRadioButton jRadioButton2 = new JRadioButton("Remover");
    private final JRadioButton jRadioButton3 = new JRadioButton("Selecionar", true);
    /*
     * Criado ja no estado do grafo carregado, antes do ouvinte, para nao disparar alteraEstadoCheckBox
     */
    private final JCheckBox jCheckBox2 = new JCheckBox("Direcionado", grafo.getDirecionado());

    public TelaPrincipal() {
        setTitle("Proofs and algorithms");
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // Modos do clique no diagrama
        ButtonGroup modos = new ButtonGroup();
        JPanel jPanelControles = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JRadioButton modo : new JRadioButton[]{jRadioButton1, jRadioButton2, jRadioButton3}) {
            modos.add(modo);
            jPanelControles.add(modo);
        }
        jCheckBox2.addItemListener(evt -> alteraEstadoCheckBox());
        jPanelControles.add(jCheckBox2);
        // Each button and menu item only forwards to a Controladora or local method, and the
        // lambdas ignore the event.
        adicionaBotao(jPanelControles, "Adicionar Aresta", evt -> adicionaAresta());
        adicionaBotao(jPanelControles, "Next", evt -> processaFuncionalidadeNext());
        adicionaBotao(jPanelControles, "Limpar", evt -> limparBufferCores());
        adicionaBotao(jPanelControles, "Atualizar", evt -> atualizarDados());
        adicionaBotao(jPanelControles, "Salvar", evt -> salvarDados());

        JMenu algoritmos = new JMenu("Algoritmos");
        adicionaItem(algoritmos, "Prim", evt -> algoritmoAGMPrim());
        adicionaItem(algoritmos, "Kruskal", evt -> algoritmoAGMKruskal());
        adicionaItem(algoritmos, "Busca em Profundidade", evt -> algoritmoBuscaProfundidade());
        adicionaItem(algoritmos, "Busca em Largura", evt -> algoritmoBuscaLargura());
        adicionaItem(algoritmos, "Dijkstra", evt -> algoritmoDijkstra());
        JMenu coloracao = new JMenu("Coloração");
        adicionaItem(coloracao, "Vértices", evt -> animacaoColorirVertices());
        adicionaItem(coloracao, "Arestas", evt -> animacaoColorirArestas());
        adicionaItem(coloracao, "Vértices e Arestas", evt -> animacaoColorirVerticesArestas());
        JMenu sobre = new JMenu("Sobre");
        adicionaItem(sobre, "Ferramenta", evt -> exibeSobreETag());
        adicionaItem(sobre, "Professores", evt -> exibeSobreProfessores());
        JMenuBar jMenuBar = new JMenuBar();
        jMenuBar.add(algoritmos);
        jMenuBar.add(coloracao);
        jMenuBar.add(sobre);
        setJMenuBar(jMenuBar);

        // grafoComponente is wrapped in jPanelFundo, which Controladora also receives through
        // getJPanelFundo.
        jPanelFundo.add(grafoComponente, BorderLayout.CENTER);
        getContentPane().add(jPanelControles, BorderLayout.NORTH);
        getContentPane().add(jPanelFundo, BorderLayout.CENTER);
        setSize(1050, 650);
        setLocationRelativeTo(null);
    }

    public static void main(String[] args) {
        // The window is built and shown on the Swing event thread, and the tests open it through
        // this method and wait for it on that thread.
        SwingUtilities.invokeLater(() -> new TelaPrincipal().setVisible(true));
    }

    /**
     * Small helpers so that each control takes one line: create it, attach the listener, add it to
     * its container.
     */
    private static void adicionaBotao(JPanel painel, String texto, ActionListener acao) {
        JButton botao = new JButton(texto);
        botao.addActionListener(acao);
        painel.add(botao);
    }

    private static void adicionaItem(JMenu menu, String texto, ActionListener acao) {
        JMenuItem item = new JMenuItem(texto);
        item.addActionListener(acao);
        menu.add(item);
    }

    /**
     * These overrides hand Controladora the controls that exist only in this subclass.
     */
    @Override
    protected JRadioButton getJRadioButton1() {
        return jRadioButton1;
    }

    @Override
    protected JRadioButton getJRadioButton2() {
        return jRadioButton2;
    }

    @Override
    protected JPanel getJPanelFundo() {
        return jPanelFundo;
    }

    @Override
    protected JCheckBox getJCheckBox2() {
        return jCheckBox2;
    }

    /**
     * Arvore geradora minima de Prim, a partir do vertice selecionado
     */
    @Override
    public void algoritmoAGMPrim() {
        Vertice verticeInicial = verticeInicial();
        // The conditional skips reading weights when no vertex is selected, so the user sees one
        // warning at most, and a null pesos stands for either failure.
        Map<String, Double> pesos = verticeInicial == null ? null : lerPesos();
        if (pesos == null) {
            return;
        }

        List<Vertice> arvore = new ArrayList<>();
        arvore.add(verticeInicial);
        explorados.add(verticeInicial);
        double pesoTotal = 0;
        Aresta escolhida;
        // Grows the tree by one vertex per pass until no edge leaves it, so vertices unreachable
        // from the start stay out. From v4 in the test graph, v2-v4 (5) beats v3-v4 (8), then
        // v3-v2 (2) is taken, then v1-v3 (1), for a total of 5+2+1 = 8.0.
        do {
            // A aresta mais leve que sai da arvore para um vertice fora dela
            escolhida = null;
            Vertice novoVertice = null;
            for (Vertice vertice : arvore) {
                for (Aresta aresta : grafo.getArestasAdjacentes(vertice.getID())) {
                    Vertice vizinho = outraPonta(aresta, vertice.getID());
                    // Strict < keeps the first edge found among equal ones. The choice uses
                    // comparadorItens, and pesos only feeds the total.
                    if (!arvore.contains(vizinho) && (escolhida == null || comparadorItens.compare(aresta, escolhida) < 0)) {
                        escolhida = aresta;
                        novoVertice = vizinho;
                    }
                }
            }
            if (escolhida != null) {
                arvore.add(novoVertice);
                // The edge goes in before the vertex, so Next shows the connecting edge and then
                // the vertex it reaches.
                explorados.add(escolhida);
                explorados.add(novoVertice);
                pesoTotal += pesos.get(escolhida.getID());
            }
        } while (escolhida != null);

        exibeAnimacao("Árvore Geradora Mínima - Prim", "Peso total da árvore: " + pesoTotal);
    }

    /**
     * Arvore (ou floresta) geradora minima de Kruskal, sobre todas as arestas, ignorando a direcao
     */
    @Override
    public void algoritmoAGMKruskal() {
        // Kruskal needs no start vertex, so it clears the previous animation itself instead of
        // through verticeInicial.
        limparBufferCores();
        Map<String, Double> pesos = lerPesos();
        if (pesos == null) {
            return;
        }

        // Cada vertice comeca no seu proprio componente
        Map<String, String> componentes = new HashMap<>();
        for (String verticeID : grafo.getMapaVertices().keySet()) {
            componentes.put(verticeID, verticeID);
        }
        // Sorted ascending with comparadorItens. The test graph gives v1-v3(1), v3-v2(2),
        // v1-v2(4), v2-v4(5), v3-v4(8); v1-v2 and v3-v4 are skipped because their ends already
        // share a label, which leaves 1+2+5 = 8.0. With no edges, only the message with 0.0 is
        // queued.
        List<Aresta> arestas = new ArrayList<>(grafo.getArestasGraficas().values());
        arestas.sort(comparadorItens);
        double pesoTotal = 0;
        for (Aresta aresta : arestas) {
            String componentePartida = componentes.get(aresta.getPartida().getID());
            String componenteDestino = componentes.get(aresta.getDestino().getID());
            // A label is the id of one member of the component, and equal labels mean the edge
            // would close a cycle.
            if (!componentePartida.equals(componenteDestino)) {
                // Junta os dois componentes
                for (Map.Entry<String, String> componente : componentes.entrySet()) {
                    // Relabels every vertex of the destination's component, not only the endpoint.
                    // setValue on an entry is not a structural change, so doing it while iterating
                    // the map is allowed.
                    if (componente.getValue().equals(componenteDestino)) {
                        componente.setValue(componentePartida);
                    }
                }
                // An endpoint may already be queued by an earlier edge. The check keeps each
                // vertex once, so for v3-v2 only the edge and v2 are appended.
                if (!explorados.contains(aresta.getPartida())) {
                    explorados.add(aresta.getPartida());
                }
                explorados.add(aresta);
                if (!explorados.contains(aresta.getDestino())) {
                    explorados.add(aresta.getDestino());
                }
                pesoTotal += pesos.get(aresta.getID());
            }
        }

        exibeAnimacao("Árvore Geradora Mínima - Kruskal", "Peso total da árvore: " + pesoTotal);
    }

    /**
     * Busca em profundidade a partir do vertice selecionado
     */
    @Override
    public void algoritmoBuscaProfundidade() {
        Vertice verticeInicial = verticeInicial();
        if (verticeInicial == null) {
            return;
        }

        List<Vertice> visitados = new ArrayList<>();
        // The start is queued here because the recursion adds only the neighbours it reaches.
        explorados.add(verticeInicial);
        buscaProfundidade(verticeInicial, visitados);
        exibeAnimacao("Busca em Profundidade", "Ordem de visita: " + valores(visitados));
    }

    /**
     * Marks the vertex, then descends into each unvisited neighbour in comparadorItens order. From
     * v1 in the test graph: v2 comes before v3; from v2, v1 is already visited and v3 comes before
     * v4; from v3 only v4 remains, which gives 1, 2, 3, 4.
     */
    private void buscaProfundidade(Vertice vertice, List<Vertice> visitados) {
        visitados.add(vertice);
        for (Aresta aresta : arestasOrdenadas(vertice.getID())) {
            Vertice vizinho = outraPonta(aresta, vertice.getID());
            // Checked when each edge is reached, so a neighbour visited in a deeper branch is not
            // entered again when the loop resumes.
            if (!visitados.contains(vizinho)) {
                explorados.add(aresta);
                explorados.add(vizinho);
                buscaProfundidade(vizinho, visitados);
            }
        }
    }

    /**
     * Busca em largura a partir do vertice selecionado
     */
    @Override
    public void algoritmoBuscaLargura() {
        Vertice verticeInicial = verticeInicial();
        if (verticeInicial == null) {
            return;
        }

        // visitados serve tambem de fila: i aponta o proximo vertice a expandir
        List<Vertice> visitados = new ArrayList<>();
        visitados.add(verticeInicial);
        explorados.add(verticeInicial);
        // size() is read again on every pass, so vertices appended inside the loop are expanded
        // later, and the loop ends after the last one.
        for (int i = 0; i < visitados.size(); i++) {
            Vertice vertice = visitados.get(i);
            for (Aresta aresta : arestasOrdenadas(vertice.getID())) {
                Vertice vizinho = outraPonta(aresta, vertice.getID());
                // A vertex is marked visited when it is enqueued, not when it is expanded, so it
                // enters the list once even if several vertices reach it.
                if (!visitados.contains(vizinho)) {
                    visitados.add(vizinho);
                    explorados.add(aresta);
                    explorados.add(vizinho);
                }
            }
        }
        exibeAnimacao("Busca em Largura", "Ordem de visita: " + valores(visitados));
    }

    /**
     * Menores distancias a partir do vertice selecionado, com os valores das arestas como pesos
     */
    @Override
    public void algoritmoDijkstra() {
        Vertice verticeInicial = verticeInicial();
        Map<String, Double> pesos = verticeInicial == null ? null : lerPesos();
        if (pesos == null) {
            return;
        }

        // Empates entre distancias iguais seguem o comparadorItens
        List<Vertice> vertices = new ArrayList<>(grafo.getMapaVertices().values());
        vertices.sort(comparadorItens);
        // distancias has entries only for reached vertices, so a missing key means unreached.
        // ultimaAresta holds the edge that gave each vertex its current distance, and fechados the
        // vertices whose distance is final.
        Map<String, Double> distancias = new HashMap<>();
        Map<String, Aresta> ultimaAresta = new HashMap<>();
        List<Vertice> fechados = new ArrayList<>();
        StringBuilder resultado = new StringBuilder("Distâncias a partir de " + verticeInicial.getValor() + ":");
        distancias.put(verticeInicial.getID(), 0.0);
        Vertice atual;
        // Each pass closes one vertex, and the last pass finds none. From v1: v1 closes at 0; v3
        // closes at 1 via v1-v3; v2 drops from 4 to 1+2 = 3 via v3-v2; v4 drops from 9 to 3+5 = 8
        // via v2-v4.
        do {
            // O vertice alcancado e ainda aberto de menor distancia
            atual = null;
            for (Vertice vertice : vertices) {
                Double distancia = distancias.get(vertice.getID());
                if (distancia != null && !fechados.contains(vertice)
                        && (atual == null || distancia < distancias.get(atual.getID()))) {
                    atual = vertice;
                }
            }
            if (atual != null) {
                fechados.add(atual);
                // The start vertex has no entry, so only the vertex itself is animated for it.
                // Every other vertex shows the edge that fixed its distance, then itself.
                if (ultimaAresta.containsKey(atual.getID())) {
                    explorados.add(ultimaAresta.get(atual.getID()));
                }
                explorados.add(atual);
                resultado.append("\n").append(atual.getValor()).append(": ").append(distancias.get(atual.getID()));
                for (Aresta aresta : grafo.getArestasAdjacentes(atual.getID())) {
                    String vizinhoID = outraPonta(aresta, atual.getID()).getID();
                    double distancia = distancias.get(atual.getID()) + pesos.get(aresta.getID());
                    // Both maps are overwritten together, so ultimaAresta always matches the
                    // distance that is kept.
                    if (!distancias.containsKey(vizinhoID) || distancia < distancias.get(vizinhoID)) {
                        distancias.put(vizinhoID, distancia);
                        ultimaAresta.put(vizinhoID, aresta);
                    }
                }
            }
        } while (atual != null);

        exibeAnimacao("Caminhos Mínimos - Dijkstra", resultado.toString());
    }

    /**
     * Limpa a animacao anterior e retorna o vertice selecionado, de onde o algoritmo parte;
     * sem vertice selecionado, pede um ao usuario e retorna null
     */
    private Vertice verticeInicial() {
        limparBufferCores();
        Vertice verticeInicial = grafo.getVerticeSelecionado();
        if (verticeInicial == null) {
            JPrompt.printPane("Seleção Inválida", "Selecione o vértice de partida do algoritmo!");
        }
        return verticeInicial;
    }

    /**
     * Le o valor de cada aresta como numero, como o ComparadorItens le; se algum nao for numero,
     * avisa qual aresta e retorna null
     */
    private Map<String, Double> lerPesos() {
        // Every edge is parsed, not just those an algorithm will use, so one non-numeric value
        // anywhere stops Prim, Kruskal and Dijkstra.
        Map<String, Double> pesos = new HashMap<>();
        for (Aresta aresta : grafo.getArestasGraficas().values()) {
            try {
                // The value is trimmed and inner newlines are removed before parsing, so " 4\n"
                // reads as 4.0, while "?" throws.
                pesos.put(aresta.getID(), new Double(aresta.getValor().trim().replace("\n", "")));
            } catch (NumberFormatException ex) {
                // Reports the first bad edge in the map's iteration order; callers take the null
                // as a signal to stop.
                JPrompt.printPane("Valor de Aresta Inválido", "A aresta " + aresta.getID() + " tem valor \"" + aresta.getValor() + "\", que não é um número!");
                return null;
            }
        }
        return pesos;
    }

    /**
     * Arestas adjacentes ao vertice, na ordem do comparadorItens sobre o vizinho de cada uma
     */
    private List<Aresta> arestasOrdenadas(String verticeID) {
        // The list is copied before sorting, so the graph's own adjacency list keeps its order.
        List<Aresta> arestas = new ArrayList<>(grafo.getArestasAdjacentes(verticeID));
        // Sorting by the far endpoint rather than by the edge makes traversal order follow vertex
        // order.
        arestas.sort((aresta1, aresta2) -> comparadorItens.compare(outraPonta(aresta1, verticeID), outraPonta(aresta2, verticeID)));
        return arestas;
    }

    private static Vertice outraPonta(Aresta aresta, String verticeID) {
        // Returns destino when the given vertex is partida, otherwise partida. For an edge from a
        // vertex to itself it returns that same vertex, which the visited checks in the searches
        // and in Prim then skip.
        return aresta.getPartida().getID().equals(verticeID) ? aresta.getDestino() : aresta.getPartida();
    }

    /**
     * Uses values, not ids, so vertices v1..v4 appear as "1, 2, 3, 4".
     */
    private static String valores(List<Vertice> vertices) {
        List<String> valores = new ArrayList<>();
        for (Vertice vertice : vertices) {
            valores.add(vertice.getValor());
        }
        return String.join(", ", valores);
    }

    /**
     * Fecha a fila de explorados com o resultado e avisa que a animacao segue pelo botao Next
     */
    private void exibeAnimacao(String titulo, String resultado) {
        // The Mensagem goes last, so the result text is the final step after every vertex and
        // edge.
        explorados.add(new Mensagem(titulo, resultado));
        JPrompt.printPane(titulo, "Para ver a animação passo-a-passo, clique em Next!");
    }

}
