package etag;

public class VerticeInexistenteException extends Exception {

    /**
     * Creates a new instance of <code>VerticeInexistenteException</code>
     * with the given detail message.
     */
    public VerticeInexistenteException(String mensagem) {
        // Fixed text, then a blank line, then the detail.
        super("Vértice informado na aresta não existe!\n\n" + mensagem);
    }

}
