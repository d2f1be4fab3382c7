package console;

import javax.swing.JOptionPane;

/**
 * Mensagens e perguntas ao usuario em caixas de dialogo do Swing
 */
public class JPrompt {

    /**
     * Modal: blocks the caller until closed; a null parent centres it on the screen.
     */
    public static void printPane(String titulo, String mensagem) {
        JOptionPane.showMessageDialog(null, mensagem, titulo, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Pergunta sim ou nao; retorna a resposta do JOptionPane (YES_OPTION, NO_OPTION ou CLOSED_OPTION)
     */
    public static int printConf(String titulo, String mensagem) {
        return JOptionPane.showConfirmDialog(null, mensagem, titulo, JOptionPane.YES_NO_OPTION);
    }

    /**
     * Le um texto, com a sugestao ja preenchida; se o usuario cancelar, retorna a sugestao
     */
    public static String readStringPane(String mensagem, String titulo, String sugestao) {
        Object valor = JOptionPane.showInputDialog(null, mensagem, titulo, JOptionPane.QUESTION_MESSAGE, null, null, sugestao);
        // Null means Cancel or close; any confirmed text is returned as typed, even if it no
        // longer matches the suggestion.
        return valor == null ? sugestao : valor.toString();
    }

}
