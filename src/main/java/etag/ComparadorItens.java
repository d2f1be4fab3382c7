package etag;

import java.util.Comparator;

/**
 * Compara itens utilizando o atributo valor
 *
 */
public class ComparadorItens implements Comparator<Item> {

    /**
     * When true, values are compared as numbers if both parse.
     */
    private Boolean comparaNumeros;

    public ComparadorItens(Boolean comparaNumeros)
    {
        this.comparaNumeros = comparaNumeros;
    }

    public Boolean getComparaNumeros() {
        return comparaNumeros;
    }

    public void setComparaNumeros(Boolean comparaNumeros) {
        this.comparaNumeros = comparaNumeros;
    }

    /**
     * Compara dois itens utilizando o atributo valor
     * @param item1
     * @param item2
     * @return
     */
    @Override
    public int compare(Item item1,Item item2) {
        if (!comparaNumeros)
        { // Compara como strings
            return item1.getValor().compareTo(item2.getValor());
        }
        else
        { // Compara como números
            Double valor1;
            Double valor2;
            try {
                // Surrounding spaces and any line breaks are removed first, so " 7\n" reads as 7,
                // and 9 sorts before 10, unlike text order.
                valor1 = new Double(item1.getValor().trim().replace("\n", ""));
                valor2 = new Double(item2.getValor().trim().replace("\n", ""));
            } catch (NumberFormatException nfe) {
                // If either value is not a number, both raw values are compared as text.
                return item1.getValor().compareTo(item2.getValor());
            }
            return valor1.compareTo(valor2);
        }
    }
    
}
