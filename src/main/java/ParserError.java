import java.io.Serializable;

/**
 * In der Klasse ParserError werden Fehler aus dem Parser gespeichert.
 */
class ParserError extends Exception implements Serializable {
    public int lineNr;
    public String line;
    public String error;
    
    /**
     * Konstruktor
     * Weist Fehlerobjekt mit String error Message zu.
     */
    public ParserError(String error, String line, int lineNr) {
        this.error = error;
        this.line = line;
        this.lineNr = lineNr;
    }
    
    /**
     * String Repräsentation des Fehlers.
     */
    public String toString() {
        return "Parser Error: " + error + "\n" + lineNr + ": " + line + "\n";
    }
}
