package brivinex.wordlife.data;

/**
 * One definition: its part of speech and its text, which may hold HTML.
 */
public class WordRepresentation {
    private final String partOfSpeech;
    private final String text;

    public WordRepresentation(String partOfSpeech, String text) {
        this.partOfSpeech = partOfSpeech;
        this.text = text;
    }

    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    public String getText() {
        return text;
    }
}
