package brivinex.wordlife.data;

/**
 * One syllable; its stress is "stress" for a stressed one and empty otherwise.
 */
public class SyllableRepresentation {
    private final String word;
    private final String stress;

    public SyllableRepresentation(String word, String stress) {
        this.word = word;
        this.stress = stress;
    }

    public String getWord() {
        return word;
    }

    public String getStress() {
        return stress;
    }
}
