/*
 * Wraps one JGraphX mxCell as a vertex or edge and derives its style from the cell kind. A
 * direction flag picks the edge arrow, and a comma-separated colour pair builds the highlight
 * style. A cell-less variant instead carries a title and a message. Equality compares cell ids,
 * and inverteAresta swaps an edge's ends and rewrites its id to match.
 */
package etag;

import com.mxgraph.model.mxCell;

public class Item {                                                                 /*
                                                                                    Item (Vertice e Aresta) para montagem do grafo.
                                                                                     */

    private final mxCell item;                                                      //Celula grafica do item
    private final Boolean direcionado;
    /**
     * Index 0 holds the title and 1 the message; both stay null unless the title/message
     * constructor is used.
     */
    private final String[] promptPane = new String[2];                              //Mensagem que é Exibida ao usuário
    /**
     * For edges only the first colour is used, as stroke; for vertices the first is the stroke and
     * the second the fill.
     */
    private String cores = "red,orange";

    /**
     * Direction defaults to false, so an edge wrapped this way gets the endArrow=none style.
     */
    public Item(Object item) {

        this.item = (mxCell) item;
        this.direcionado = false;

    }

    public Item(Object item, Boolean direcionado) {

        this.item = (mxCell) item;
        this.direcionado = direcionado;

    }

    public Item(String titulo, String mensagem) {

        this.item = null;
        this.direcionado = false;
        this.promptPane[0] = titulo;
        this.promptPane[1] = mensagem;

    }

    public mxCell getItem() {

        return item;

    }

    public Boolean getDirecionado() {

        return direcionado;

    }

    public String[] getMensagem() {

        return promptPane;

    }

    public String getCores() {

        return cores;

    }

    public void setCores(String cores) {

        this.cores = cores;

    }

    public String getID() {

        return item.getId();

    }

    public String getValor() {

        return item.getValue().toString();

    }

    public Vertice getPartida() {

        return new Vertice(item.getSource());

    }

    public Vertice getDestino() {

        return new Vertice(item.getTarget());

    }

    public String getEstiloPadrao() {

        String estiloPadrao = new String();

        if (item.isEdge()) {
            estiloPadrao = direcionado ? "endArrow=block" : "endArrow=none";
        } else if (item.isVertex()) {
            estiloPadrao = "shape=ellipse;perimeter=ellipsePerimeter";
        }

        return estiloPadrao;

    }

    public String getEstiloRealce() {

        String estiloRealce = new String();
        String[] dados = cores.split(",");

        // A value made only of commas splits to no entries, since trailing empty strings are
        // dropped; the default style is then used.
        if (dados.length == 0) {
            return getEstiloPadrao();
        }

        if (item.isEdge()) {
            estiloRealce = (direcionado ? "endArrow=block" : "endArrow=none")
                    + ";strokeColor=" + dados[0].trim();
        } else if (item.isVertex()) {

            // With one colour it serves as both stroke and fill, so "blue" gives
            // strokeColor=blue;fillColor=blue.
            if (dados.length == 1) {
                return "shape=ellipse;perimeter=ellipsePerimeter;strokeColor="
                        + dados[0].trim() + ";fillColor=" + dados[0].trim();
            }

            estiloRealce = "shape=ellipse;perimeter=ellipsePerimeter;strokeColor="
                    + dados[0].trim() + ";fillColor=" + dados[1].trim();

        }

        return estiloRealce;

    }

    public void inverteAresta() {

        if (item.isEdge()) {

            Item partida = new Vertice(item.getSource());
            Item destino = new Vertice(item.getTarget());
            // The id follows the new direction, so edge "1-2" becomes "2-1".
            item.setId(destino.getID() + "-" + partida.getID());
            item.setSource(destino.getItem());
            item.setTarget(partida.getItem());

        }

    }

    @Override
    public boolean equals(Object outro) {

        if (!(outro instanceof Item)) {
            return false;
        }

        if (outro == this) {
            return true;
        }

        // Title/message items have no cell, so they are equal only to themselves.
        if (item == null || ((Item) outro).getItem() == null) {
            return false;
        }

        return item.getId().equals(((Item) outro).getItem().getId());

    }

    @Override
    public int hashCode() {

        // A constant keeps hashCode consistent with the id-based equals, even after inverteAresta
        // changes an id; hash sets then put every item in one bucket and tell them apart by
        // equals.
        return 7;

    }

}
