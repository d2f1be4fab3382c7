package etag;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;

import console.JPrompt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Base window that loads and edits the graph by mouse, steps through algorithm results with Next,
 * and saves to Grafo.txt. Subclasses supply the controls and the algorithms.
 */
public abstract class Controladora extends JFrame{

    /*
     * Parte do Grafo com abstracao total da Interface Grafica
     */
    protected Grafo grafo;
    /**
     * Numeric part of the next vertex ID: a new vertex gets ID "v" plus n and the label n.
     */
    private Integer proximoVertice;
    private ArrayList<Integer> listaProxVertice;

    /*
     * proximoPasso define o proximo item de explorados a ser processado durante
     * uma animacao - efetuada pelo clique no botao Next
     */
    private static int proximoPasso = 0;

    /*
     * Auxiliar, define se houve alteracao no grafo para poder reescrever o arquivo no fechamento
     */
    private boolean alteracoesSalvas = true;

    /*
     * Auxiliar, deliga o evento itemStateChanged do JCheckBox2 no passo de inicializacao da aplicacao
     */
    private boolean inicializacao = true;

    /*
     * Compara Vertices pelo Valor exposto no grafo (desenho)
     */
    protected ComparadorItens comparadorItens;

    /*
     * Componente sobre o qual o grafo desenhado sera exposto
     */
    protected mxGraphComponent grafoComponente = null;

    /*
     * Lista dos elementos graficos do grafo a serem animados, seja aresta ou vertice
     */
    protected List<Item> explorados;
    /**
     * Items highlighted so far. Only these get their default style back in limparBufferCores.
     */
    protected List<Item> jaColoridos;

    /**
     * Carrega o grafo do arquivo Grafo.txt e registra os ouvintes do diagrama
     * (inclusao e remocao de itens) e do fechamento da janela, que oferece salvar
     * as alteracoes pendentes.
     *
     */
    public Controladora() {
        listaProxVertice = new ArrayList<>();
        // Numeric comparison by default. Values that do not parse fall back to text order.
        comparadorItens = new ComparadorItens(true);
        explorados = new ArrayList<>();
        jaColoridos = new ArrayList<>();
        grafo = new Grafo();

        // Carrega o diagrama do grafo a partir do arquivo
        try {
            grafoComponente = grafo.fromFile("./Grafo.txt");
        } catch (IOException ex) {
            JPrompt.printPane("Erro na Leitura de Arquivo", "Problema ao abrir o arquivo Grafo.txt\n" + ex.getMessage());
        } catch (ArestaErradaException ex) {
            JPrompt.printPane("Aresta Invalida", ex.getMessage());
        }

        // Sem um grafo lido por inteiro, a janela abre com um grafo vazio e nao direcionado
        if (grafoComponente == null) {
            grafo = new Grafo();
            grafoComponente = grafo.drawGraph();
            grafo.conteudoArquivo = "D: Não\nV:\nA:";
            grafo.setDirecionado(false);
        }

        // O proximo ID de vertice parte do numero de vertices existentes
        proximoVertice = grafo.getMapaVertices().keySet().size() + 1;
        grafo.showGraph();

        // Visualizador de Alteracoes no diagrama com intuito de detectar alteracoes no grafo
        grafoComponente.getGraphControl().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Radio button 1 is insert mode: each click adds a vertex at the pointer.
                if (Controladora.this.getJRadioButton1().isSelected()) {

                    // Ajusta proximo ID do vertice para nao ter duplicidade de vertice (removido vertice do meio)
                    while (Controladora.this.grafo.getMapaVertices().containsKey("v" + Controladora.this.proximoVertice.toString())) {
                        // Skips every ID still in use. After v2 is removed from v1..v3, the count
                        // gives 3, which v3 still holds, so it moves on to 4.
                        proximoVertice++;
                    }

                    Controladora.this.grafo.addVerticeGrafico("v" + Controladora.this.proximoVertice, Controladora.this.proximoVertice.toString(), evt.getX(), evt.getY());
                    // Advances so the next click starts past the ID just used.
                    proximoVertice++;
                    alteracoesSalvas = false;
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                // Radio button 2 is removal mode. It acts on the cell selected when the mouse is
                // released, and does nothing if none is selected.
                if (Controladora.this.getJRadioButton2().isSelected()) {
                    Object item = Controladora.this.grafo.getParteGrafica().getSelectionCell();
                    if (item != null) {
                        Controladora.this.grafo.removeItemGrafico(((mxCell) item).getId(), item);
                        alteracoesSalvas = false;
                    }
                }
            }
        });

        // Cleared only after loading, so checkbox changes fired during setup are ignored by
        // alteraEstadoCheckBox.
        inicializacao = false;

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Asks only when there are unsaved edits. Declining closes without writing
                // Grafo.txt.
                if (!alteracoesSalvas) {
                    int resposta = JPrompt.printConf("Controle de Dados", "Deseja salvar os dados do grafo?");
                    if (resposta == JOptionPane.YES_OPTION) {
                        salvarDados();                        
                    }
                }
            }
        });
    }

    /**
     * Metodo responsavel por processar os vertices selecionados, adicionando uma aresta entre eles.
     * Caso este tipo de aresta ja exista, exibe mensagem e retorna.
     *
     */
    protected void adicionaAresta() {
        String valor;
        Object[] itensSelecionados = grafo.getParteGrafica().getSelectionCells();
        if (itensSelecionados.length == 0) {
            JPrompt.printPane("Seleção Inválida", "Nenhum vértice foi selecionado...");
        } else if (grafo.contemAresta(itensSelecionados)) {
            JPrompt.printPane("Seleção Inválida", "Para adicionar aresta, selecione apenas vértices!");
        } else if (itensSelecionados.length == 2) {
            String partida = grafo.getComponente(itensSelecionados[0]);
            String destino = grafo.getComponente(itensSelecionados[1]);
            if (grafo.contemAresta(partida + "-" + destino)) {
                JPrompt.printPane("Seleção Inválida", "Já existe aresta de " + partida + " para " + destino + "!");
            } else {
                // The edge value defaults to "?" if the user keeps the suggestion.
                valor = JPrompt.readStringPane("Informe um valor para a aresta", "Valor da Aresta", "?");
                grafo.addArestaGrafica(partida, destino, valor);
                alteracoesSalvas = false;
            }
        } else {
            JPrompt.printPane("Seleção Inválida", "Para adicionar aresta, selecione dois vértices!");
        }
    }

    /**
     * Processa a mudanca de estado do JCheckBox2, alternando o grafo entre direcionado e nao direcionado
     */
    protected void alteraEstadoCheckBox() {
        // Skipped during construction, when the checkbox may fire before the graph is ready.
        if (!inicializacao) {
            limparBufferCores();
            grafo.setDirecionado(getJCheckBox2().isSelected());

            //Atualiza elementos graficos do grafo conforme atributos na parte textual
            grafo.atualizaVertices();
            grafo.atualizaArestas();
            grafo.redrawGraph();

            // Reconstroi elementos graficos do grafo conforme parte grafica
            grafo.limpaArestasMapeadas();
            grafo.fromDiagrama();
        }
    }

    /**
     * Exibe descricao do projeto e-TAG
     */
    protected void exibeSobreETag() {
        JPrompt.printPane("Projeto e-TAG", "Ferramenta e-TAG:\n\nEnsino de Teoria Aplicada em Grafos\n\nVersão 2.0");
    }

    /**
     * Exibe os professores autores do projeto e sua instituicao
     */
    protected void exibeSobreProfessores() {
        JPrompt.printPane("Professores Autores do e-TAG", "Ana Souza Lima\nCarlos Mendes Rocha\n\nInstituição: Faculdade Exemplo (FEx)\nDisciplina: Teoria dos Grafos");
    }

    public abstract void algoritmoAGMPrim();
    public abstract void algoritmoAGMKruskal();
    public abstract void algoritmoBuscaProfundidade();
    public abstract void algoritmoBuscaLargura();
    public abstract void algoritmoDijkstra();

    /**
     * Processa a funcionalidade NEXT
     *
     * Realca o proximo item de explorados; ao fim da animacao, oferece limpar o diagrama
     */
    protected void processaFuncionalidadeNext() {
        // Any failure in a step is reported generically. proximoPasso is then not advanced, so the
        // next Next retries the same step.
        try {
            if (explorados.isEmpty()) {
                JPrompt.printPane("Coloração de Grafos", "Nenhum algoritmo foi processado!");
            } else {
                // Each call shows one step. Past the end it only offers to clear and does not
                // reset, so Next keeps asking until the user clears.
                if (proximoPasso < explorados.size()) {
                    Item item = explorados.get(proximoPasso);
                    // Items without a diagram cell are message steps. They are shown as a dialog
                    // and not recorded in jaColoridos.
                    if (item.getItem() != null) {
                        grafo.getModelo().setStyle(item.getItem(), item.getEstiloRealce());
                        jaColoridos.add(item);
                    } else {
                        JPrompt.printPane(item.getMensagem()[0], item.getMensagem()[1]);
                    }
                    proximoPasso++;
                } else {
                    int resposta = JPrompt.printConf("Processamento Terminado", "Deseja limpar o diagrama do grafo?");
                    if (resposta == JOptionPane.YES_OPTION) {
                        limparBufferCores();
                    }
                }
            }
        } catch (Exception ex) {
            JPrompt.printPane("Erro de Coloração", "Ocorreu erro ao processar um grafo!");
        }
    }

    protected abstract JRadioButton getJRadioButton1();
    protected abstract JRadioButton getJRadioButton2();
    protected abstract JPanel getJPanelFundo();
    protected abstract JCheckBox getJCheckBox2();

    /**
     * Exibe "aviso" que animacao sera apresentada utilizando o botao Next
     */
    public void animacaoColorirVertices()
    {
        limparBufferCores();
        // Steps follow the iteration order of the vertex map.
        explorados.addAll(grafo.getMapaVertices().values());
        JPrompt.printPane("Coloração de Grafos", "Para ver a animação passo-a-passo, clique em Next!");
    }

    /**
     * Exibe "aviso" que animacao sera apresentada utilizando o botao Next
     */
    public void animacaoColorirArestas()
    {
        limparBufferCores();
        explorados.addAll(grafo.getArestasGraficas().values());
        JPrompt.printPane("Coloração de Grafos", "Para ver a animação passo-a-passo, clique em Next!");
    }

    /**
     * Exibe "aviso" que animacao sera apresentada utilizando o botao Next
     */
    public void animacaoColorirVerticesArestas()
    {
        limparBufferCores();

        //Desenhando os verticesGraficos e arestasGraficas sem repeticao
        for (Aresta aresta :  grafo.getArestasGraficas().values())
        {
            // Each edge is queued between its source and its target. An endpoint is skipped when
            // contains already finds it in the queue.
            if (!explorados.contains(new Aresta(aresta.getItem().getSource())))
            {
                explorados.add(new Aresta(aresta.getItem().getSource()));
            }

            explorados.add(aresta);

            if (!explorados.contains(new Aresta(aresta.getItem().getTarget())))
            {
                explorados.add(new Aresta(aresta.getItem().getTarget()));
            }
        }

        // Vertices not yet queued, such as ones with no edges, are appended last.
        for (Vertice vertice :  grafo.getMapaVertices().values())
        {
            if (!explorados.contains(vertice))
            {
                explorados.add(vertice);
            }
        }
        JPrompt.printPane("Coloração de Grafos", "Para ver a animação passo-a-passo, clique em Next!");
    }

     /**
     * Volta o estilo padrao dos itens ja coloridos
     */
    public void limparBufferCores() {
        // Emptying explorados and resetting proximoPasso makes the next animation start from its
        // first step.
        explorados.clear();
        for (Item item : jaColoridos) {
            grafo.getModelo().setStyle(item.getItem(), item.getEstiloPadrao());
        }
        jaColoridos.clear();
        // proximoPasso is static, so this reset applies to every Controladora.
        proximoPasso = 0;
    }

    /**
     * Atualiza todos elementos graficos no modelo de dados do grafo (Grafo.class)
     */
    public void atualizarDados() {
        limparBufferCores();
        //Atualiza elementos graficos conforme atributos na parte textual
        grafo.atualizaVertices();
        grafo.atualizaArestas();
    }

    /**
     * Salva elementos graficos e textuais do grafo no arquivo Grafo.txt
     */
    public void salvarDados() {
        // Highlights are removed and vertices and edges updated before the file content is taken.
        atualizarDados();
        // Grafo.txt in the working directory is overwritten in full.
        try (FileWriter arquivo = new FileWriter("./Grafo.txt")) {
            arquivo.write(grafo.conteudoArquivo);
            arquivo.flush();
            alteracoesSalvas = true;
            JPrompt.printPane("Controle de Dados", "Os dados do grafo foram salvos com sucesso!");
        } catch (IOException ex) {
            JPrompt.printPane("Erro na Escrita de Arquivo", "Problema ao gravar no arquivo Grafo.txt\n" + ex.getMessage());
        }
    }

}
