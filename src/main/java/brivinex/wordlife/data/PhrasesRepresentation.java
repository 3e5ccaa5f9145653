/*
 * Holds one two-word phrase read by ParserAPIs.parsePhrases, with its mi and wlmi scores, which
 * are 0 when the answer omits them; every field is fixed at construction.
 */
package brivinex.wordlife.data;

/**
 * A two-word phrase with its mi and wlmi scores.
 */
public class PhrasesRepresentation {
    private final String gram1;
    private final String gram2;
    private final double mi;
    private final double wlmi;

    public PhrasesRepresentation(String gram1, String gram2, double mi, double wlmi) {
        this.gram1 = gram1;
        this.gram2 = gram2;
        this.mi = mi;
        this.wlmi = wlmi;
    }

    public String getGram1() {
        return gram1;
    }

    public String getGram2() {
        return gram2;
    }

    public double getMi() {
        return mi;
    }

    public double getWlmi() {
        return wlmi;
    }
}
