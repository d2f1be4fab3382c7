/*
 * Drives the real window end to end. Each test writes Grafo.txt, starts the window through
 * TelaPrincipal.main, acts on the Swing event thread, and answers the JOptionPane dialogs from the
 * test thread by polling for a showing JDialog. abre loads the file and finds the window;
 * seleciona and clicaNoDiagrama act on the diagram; executa and responde run an action and answer
 * its dialogs; passos and realcados read back the animation queue and the highlighted vertices.
 * Actions that may open a modal dialog are queued with invokeLater, so the test thread stays free
 * to answer them.
 */
package etag;

import com.mxgraph.swing.mxGraphComponent.mxGraphControl;
import com.mxgraph.view.mxCellState;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Testa a janela como o main a abre, sobre um Grafo.txt escrito na pasta de trabalho dos testes
 * (target/teste), respondendo os dialogos do JPrompt como o usuario.
 */
public class TelaPrincipalTest {

    /**
     * Vertex entries read id-value-x-y and edge entries origin-destination-value, as the
     * assertions on v3 and v2-v4 show. The weights make Prim and Kruskal both total 8.0, and
     * Dijkstra from v1 improves v2 through v3 and v4 through v2.
     */
    private static final String GRAFO = "D: Não\n"
            + "V: v1-1-100-100; v2-2-250-100; v3-3-100-250; v4-4-250-250;\n"
            + "A: v1-v2-4; v1-v3-1; v3-v2-2; v2-v4-5; v3-v4-8;";
    /**
     * The message each algorithm shows once its queue is filled; asserting it proves the action
     * reached the end.
     */
    private static final String ANIMACAO = "Para ver a animação passo-a-passo, clique em Next!";

    private TelaPrincipal tela;

    /**
     * Runs after each test. Tests that reopen the window call it first themselves, and a disposed
     * frame is no longer displayable, so abre picks the new one.
     */
    @After
    public void fecha() throws Exception {
        SwingUtilities.invokeAndWait(() -> tela.dispose());
    }

    @Test
    public void carregaVerticesArestasEDirecaoDoArquivo() throws Exception {
        abre(GRAFO);
        assertEquals(Arrays.asList("v1", "v2", "v3", "v4"), new ArrayList<>(tela.grafo.getMapaVertices().keySet()));
        assertEquals("3", tela.grafo.getMapaVertices().get("v3").getValor());
        assertEquals(Arrays.asList("v1-v2", "v1-v3", "v3-v2", "v2-v4", "v3-v4"), new ArrayList<>(tela.grafo.getArestasGraficas().keySet()));
        assertEquals("5", tela.grafo.getArestasGraficas().get("v2-v4").getValor());
        assertFalse(tela.grafo.getDirecionado());
        assertFalse(tela.getJCheckBox2().isSelected());

        // Uma aresta cujo id esta contido no de outra, como v1-v2 em v1-v22, tambem e carregada
        fecha();
        abre("D: Não\nV: v1-1-100-100; v2-2-250-100; v22-22-100-250;\nA: v1-v22-3; v1-v2-4;");
        assertEquals(Arrays.asList("v1-v22", "v1-v2"), new ArrayList<>(tela.grafo.getArestasGraficas().keySet()));

        // Sem o arquivo, avisa e abre a janela com um grafo vazio
        fecha();
        // With the file deleted, the only expected dialog is the load warning, and answering it
        // with OK lets the window finish opening.
        assertTrue(abre(null, JOptionPane.OK_OPTION).get(0).startsWith("Problema ao abrir o arquivo Grafo.txt"));
        assertTrue(tela.isShowing());
        assertTrue(tela.grafo.getMapaVertices().isEmpty());
        assertFalse(tela.getJCheckBox2().isSelected());
    }

    @Test
    public void cliqueNoModoInserirAdicionaVertice() throws Exception {
        abre(GRAFO);
        SwingUtilities.invokeAndWait(() -> tela.getJRadioButton1().doClick());
        clicaNoDiagrama(400, 300);
        Vertice novo = tela.grafo.getMapaVertices().get("v5");
        assertEquals("5", novo.getValor());
        // The stored x is 10 below the click point (400 to 390), as it is for loaded vertices (100
        // to 90 below).
        assertEquals(390, (int) novo.getItem().getGeometry().getX());

        // Pula todo id em uso, qualquer que seja a ordem do mapa
        fecha();
        abre("D: Não\nV: v4-4-100-100; v3-3-250-100;\nA: v4-v3-1;");
        SwingUtilities.invokeAndWait(() -> tela.getJRadioButton1().doClick());
        clicaNoDiagrama(400, 300);
        assertEquals(Arrays.asList("v4", "v3", "v5"), new ArrayList<>(tela.grafo.getMapaVertices().keySet()));
        assertEquals(90, (int) tela.grafo.getMapaVertices().get("v4").getItem().getGeometry().getX());
    }

    @Test
    public void removerVerticeLevaSuasArestas_eBuscaNaoPassaMaisPorEle() throws Exception {
        abre(GRAFO);
        SwingUtilities.invokeAndWait(() -> tela.getJRadioButton2().doClick());
        // Clicks the centre of v2's drawn cell, taken from the graph view, so the hit lands on it
        // whatever its size.
        mxCellState estado = tela.grafo.getParteGrafica().getView().getState(tela.grafo.getMapaVertices().get("v2").getItem());
        clicaNoDiagrama(estado.getCenterX(), estado.getCenterY());
        assertEquals(Arrays.asList("v1", "v3", "v4"), new ArrayList<>(tela.grafo.getMapaVertices().keySet()));
        assertEquals(Arrays.asList("v1-v3", "v3-v4"), new ArrayList<>(tela.grafo.getArestasGraficas().keySet()));
        assertEquals(7, tela.grafo.getModelo().getCells().size());     // raiz, camada, 3 vertices e 2 arestas

        seleciona("v1");
        executa(() -> tela.algoritmoBuscaLargura(), JOptionPane.OK_OPTION);
        // With v2 gone, the search from v1 can reach v4 only through v3.
        assertEquals(Arrays.asList("v1", "v1-v3", "v3", "v3-v4", "v4", "Ordem de visita: 1, 3, 4"), passos());
    }

    @Test
    public void adicionaArestaComValorDigitado_eRecusaSemSelecao() throws Exception {
        abre(GRAFO);
        seleciona("v1", "v4");
        // A String answer is typed into the input dialog and confirmed.
        assertEquals(Arrays.asList("Informe um valor para a aresta"), executa(() -> tela.adicionaAresta(), "7"));
        assertEquals("7", tela.grafo.getArestasGraficas().get("v1-v4").getValor());

        seleciona();
        assertEquals(Arrays.asList("Nenhum vértice foi selecionado..."), executa(() -> tela.adicionaAresta(), JOptionPane.OK_OPTION));
        // Still six edges: the five loaded plus v1-v4 from the first part.
        assertEquals(6, tela.grafo.getArestasGraficas().size());
    }

    @Test
    public void direcionadoReescreveLinhaDESetasDasArestas() throws Exception {
        abre(GRAFO);
        SwingUtilities.invokeAndWait(() -> tela.getJCheckBox2().doClick());
        assertTrue(tela.grafo.conteudoArquivo.startsWith("D: Sim\n"));
        assertEquals(5, tela.grafo.getArestasGraficas().size());
        for (Aresta aresta : tela.grafo.getArestasGraficas().values()) {
            assertEquals("endArrow=block", aresta.getItem().getStyle());
        }
    }

    @Test
    public void coloracaoRealcaUmItemPorNext_eOfereceLimpar() throws Exception {
        abre(GRAFO);
        assertEquals(Arrays.asList(ANIMACAO), executa(() -> tela.animacaoColorirVertices(), JOptionPane.OK_OPTION));
        // One more vertex is highlighted per Next, up to all four, and the fifth Next asks about
        // clearing instead.
        for (int passo = 1; passo <= 4; passo++) {
            executa(() -> tela.processaFuncionalidadeNext());
            assertEquals(passo, realcados());
        }
        assertEquals(Arrays.asList("Deseja limpar o diagrama do grafo?"), executa(() -> tela.processaFuncionalidadeNext(), JOptionPane.YES_OPTION));
        assertEquals(0, realcados());
    }

    @Test
    public void salvarGravaArquivoQueACargaLeIgual() throws Exception {
        abre(GRAFO);
        assertEquals(Arrays.asList("Os dados do grafo foram salvos com sucesso!"), executa(() -> tela.salvarDados(), JOptionPane.OK_OPTION));
        String salvo = new String(Files.readAllBytes(Paths.get("Grafo.txt")), StandardCharsets.UTF_8);
        // As arestas saem na ordem do modelo
        assertEquals(GRAFO.length(), salvo.length());
        // Same length, same text up to "A: ", and every original edge entry present together allow
        // the edges to come back in another order.
        assertTrue(salvo.startsWith(GRAFO.substring(0, GRAFO.indexOf("A: ") + 3)));
        for (String aresta : GRAFO.substring(GRAFO.indexOf("A: ") + 3).split(" ")) {
            assertTrue(salvo.contains(aresta));
        }

        fecha();
        abre(salvo);
        SwingUtilities.invokeAndWait(() -> tela.atualizarDados());
        // After reloading the saved text and calling atualizarDados, the stored text equals what
        // was saved, so saving and loading agree.
        assertEquals(salvo, tela.grafo.conteudoArquivo);
    }

    @Test
    public void buscaEmProfundidadeSegueVizinhosEmOrdem() throws Exception {
        abre(GRAFO);
        seleciona("v1");
        assertEquals(Arrays.asList(ANIMACAO), executa(() -> tela.algoritmoBuscaProfundidade(), JOptionPane.OK_OPTION));
        // Edge ids keep the file's direction, so the step from v2 to v3 shows as v3-v2.
        assertEquals(Arrays.asList("v1", "v1-v2", "v2", "v3-v2", "v3", "v3-v4", "v4", "Ordem de visita: 1, 2, 3, 4"), passos());
    }

    @Test
    public void buscaEmLarguraSegueAsSetasNoGrafoDirecionado() throws Exception {
        abre(GRAFO.replace("D: Não", "D: Sim"));
        seleciona("v3");
        executa(() -> tela.algoritmoBuscaLargura(), JOptionPane.OK_OPTION);
        // With arrows on, the search from v3 reaches v2 and v4 but not v1, whose two edges both
        // start at v1.
        assertEquals(Arrays.asList("v3", "v3-v2", "v2", "v3-v4", "v4", "Ordem de visita: 3, 2, 4"), passos());
    }

    @Test
    public void primAPartirDoVerticeSelecionado() throws Exception {
        abre(GRAFO);
        seleciona("v4");
        executa(() -> tela.algoritmoAGMPrim(), JOptionPane.OK_OPTION);
        // Weights 5, 2 and 1 are added in the order the edges are taken.
        assertEquals(Arrays.asList("v4", "v2-v4", "v2", "v3-v2", "v3", "v1-v3", "v1", "Peso total da árvore: 8.0"), passos());
    }

    @Test
    public void kruskalTomaArestasMaisLevesEntreComponentes() throws Exception {
        abre(GRAFO);
        executa(() -> tela.algoritmoAGMKruskal(), JOptionPane.OK_OPTION);
        assertEquals(Arrays.asList("v1", "v1-v3", "v3", "v3-v2", "v2", "v2-v4", "v4", "Peso total da árvore: 8.0"), passos());
    }

    @Test
    public void dijkstraFechaVerticesPorDistancia() throws Exception {
        abre(GRAFO);
        seleciona("v1");
        executa(() -> tela.algoritmoDijkstra(), JOptionPane.OK_OPTION);
        // Distances print as doubles in closing order, not in id order.
        assertEquals(Arrays.asList("v1", "v1-v3", "v3", "v3-v2", "v2", "v2-v4", "v4",
                "Distâncias a partir de 1:\n1: 0.0\n3: 1.0\n2: 3.0\n4: 8.0"), passos());
    }

    @Test
    public void algoritmosRecusamSemVerticeSelecionadoOuComValorNaoNumerico() throws Exception {
        // Only v3-v4 is non-numeric. The depth-first search needs no weights and is refused for
        // lack of a selection; Dijkstra is then refused because of the value.
        abre(GRAFO.replace("v3-v4-8", "v3-v4-?"));
        assertEquals(Arrays.asList("Selecione o vértice de partida do algoritmo!"), executa(() -> tela.algoritmoBuscaProfundidade(), JOptionPane.OK_OPTION));
        // A refusal leaves the animation queue empty.
        assertTrue(tela.explorados.isEmpty());

        seleciona("v1");
        assertEquals(Arrays.asList("A aresta v3-v4 tem valor \"?\", que não é um número!"), executa(() -> tela.algoritmoDijkstra(), JOptionPane.OK_OPTION));
        assertTrue(tela.explorados.isEmpty());
    }

    /**
     * Escreve o Grafo.txt (ou o apaga, se conteudo e null), abre a janela pelo main e responde os
     * dialogos da abertura. Retorna as mensagens deles.
     */
    private List<String> abre(String conteudo, Object... respostas) throws Exception {
        if (conteudo == null) {
            Files.deleteIfExists(Paths.get("Grafo.txt"));
        } else {
            Files.write(Paths.get("Grafo.txt"), conteudo.getBytes(StandardCharsets.UTF_8));
        }
        // main only queues the window on the event thread. responde answers its dialogs and
        // flushes the queue before the frame is looked up.
        TelaPrincipal.main(new String[0]);
        List<String> mensagens = responde(respostas);
        for (Frame janela : Frame.getFrames()) {
            // Frame.getFrames also returns frames disposed by earlier calls to fecha, and
            // isDisplayable filters them out.
            if (janela instanceof TelaPrincipal && janela.isDisplayable()) {
                tela = (TelaPrincipal) janela;
            }
        }
        return mensagens;
    }

    private void seleciona(String... verticesID) throws Exception {
        // The selection is set on the event thread, and passing no ids clears it.
        SwingUtilities.invokeAndWait(() -> {
            List<Object> celulas = new ArrayList<>();
            for (String verticeID : verticesID) {
                celulas.add(tela.grafo.getMapaVertices().get(verticeID).getItem());
            }
            tela.grafo.getParteGrafica().setSelectionCells(celulas);
        });
    }

    /**
     * Aperta, solta e clica o botao do mouse no ponto do diagrama
     */
    private void clicaNoDiagrama(double x, double y) throws Exception {
        mxGraphControl controle = tela.grafoComponente.getGraphControl();
        // Each event is dispatched and handled on the event thread before the next is sent, which
        // keeps the press, release, click order.
        for (int evento : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            SwingUtilities.invokeAndWait(() -> controle.dispatchEvent(new MouseEvent(controle, evento,
                    System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, (int) x, (int) y, 1, false, MouseEvent.BUTTON1)));
        }
    }

    /**
     * Roda a acao na thread do Swing e responde, em ordem, os dialogos que ela abre: um texto e
     * digitado na entrada, um numero e o botao escolhido. Retorna as mensagens dos dialogos.
     */
    private List<String> executa(Runnable acao, Object... respostas) throws Exception {
        // invokeLater rather than invokeAndWait, because a modal dialog blocks the action and the
        // test thread must stay free to answer it.
        SwingUtilities.invokeLater(acao);
        return responde(respostas);
    }

    private List<String> responde(Object... respostas) throws Exception {
        List<String> mensagens = new ArrayList<>();
        for (Object resposta : respostas) {
            JOptionPane dialogo = null;
            // Polls every 50 ms, up to 100 tries (about 5 seconds), for a dialog to appear.
            for (int tentativa = 0; dialogo == null && tentativa < 100; tentativa++) {
                Thread.sleep(50);
                dialogo = dialogoAberto();
            }
            if (dialogo == null) {
                fail("Nenhum diálogo foi aberto");
            }
            mensagens.add(dialogo.getMessage().toString());
            JOptionPane respondido = dialogo;
            SwingUtilities.invokeAndWait(() -> {
                // A String is typed as the input value and confirmed with OK. Any other answer is
                // used as the option value itself, such as YES_OPTION.
                if (resposta instanceof String) {
                    respondido.setInputValue(resposta);
                }
                respondido.setValue(resposta instanceof String ? JOptionPane.OK_OPTION : resposta);
            });
        }
        // The empty task flushes the event queue, so the answered dialog has closed and the action
        // has moved on before the check that no dialog is left open.
        SwingUtilities.invokeAndWait(() -> { });
        assertNull("Diálogo não respondido", dialogoAberto());
        return mensagens;
    }

    private static JOptionPane dialogoAberto() {
        for (Window janela : Window.getWindows()) {
            if (janela instanceof JDialog && janela.isShowing()) {
                // Relies on the dialog's first content component being the JOptionPane, as it is
                // in dialogs built by JOptionPane's static show methods.
                return (JOptionPane) ((JDialog) janela).getContentPane().getComponent(0);
            }
        }
        return null;
    }

    /**
     * Itens da fila de animacao: o id de cada vertice ou aresta, o texto de cada mensagem
     */
    private List<String> passos() {
        List<String> passos = new ArrayList<>();
        for (Item item : tela.explorados) {
            // An item with a graph cell is a vertex or an edge. Otherwise it is a Mensagem, whose
            // second element is the result text passed to exibeAnimacao.
            passos.add(item.getItem() != null ? item.getID() : item.getMensagem()[1]);
        }
        return passos;
    }

    private int realcados() {
        int realcados = 0;
        for (Vertice vertice : tela.grafo.getMapaVertices().values()) {
            // A vertex counts as highlighted when its style sets fillColor.
            if (vertice.getItem().getStyle().contains("fillColor")) {
                realcados++;
            }
        }
        return realcados;
    }

}
