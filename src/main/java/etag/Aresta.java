/*
 * Wraps a diagram cell, or a title and message pair, as an Item; each constructor passes its
 * arguments unchanged to the matching Item constructor.
 */
package etag;

/**
 * Define aresta em formato de dados
 *
 */
public class Aresta extends Item {

    public Aresta(Object item){
        super(item);
    }

    public Aresta(Object item, Boolean direcionado) {
        super(item, direcionado);
    }

    public Aresta(String titulo, String mensagem) {
        super(titulo,mensagem);
    }
    
}
