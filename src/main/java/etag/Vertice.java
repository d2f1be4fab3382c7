/*
 * Item subtype, used for vertex cells, that forwards each constructor to Item and adds nothing.
 */
package etag;

public class Vertice extends Item {

    public Vertice(Object item) {
        super(item);
    }

    public Vertice(Object item, Boolean direcionado) {
        super(item, direcionado);
    }

    public Vertice(String titulo, String mensagem) {
        super(titulo, mensagem);
    }

}
