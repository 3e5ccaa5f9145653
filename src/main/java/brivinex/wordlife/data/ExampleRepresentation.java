/*
 * Holds one example sentence's text, as ParserAPIs.parseExamples reads it from the API's answer.
 */
package brivinex.wordlife.data;

/**
 * One example sentence.
 */
public class ExampleRepresentation {
    private final String text;

    public ExampleRepresentation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
