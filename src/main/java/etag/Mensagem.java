/*
 * Item subtype with the same three constructors, adding no state or behaviour of its own.
 */
package etag;

public class Mensagem extends Item {

    public Mensagem(Object item) {
        super(item);
    }

    public Mensagem(Object item, Boolean direcionado) {
        super(item, direcionado);
    }

    public Mensagem(String titulo, String mensagem) {
        super(titulo, mensagem);
    }

}
