package etag;

/**
 * Define que uma aresta foi encontrada com formato inválido conforme definido
 * no projeto e-TAG
 *
 */
public class ArestaErradaException extends Exception{

    protected ArestaErradaException(String mensagem)
    {
        // A fixed heading comes before the caller's detail, separated by a blank line.
        super("Existe uma aresta com formato invalido!\n\n"+mensagem);
    }
    
}
