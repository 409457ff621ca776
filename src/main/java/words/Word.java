/*
 * Pairs a word's text with the ordered tile indices that spell it; the array is stored as given,
 * not copied, and BoardView uses it to highlight the path.
 */
package words;

/**
 * A word found on a board, with the indices of the tiles that spell it, in order.
 */
public class Word {

    private final String text;
    private final Integer[] wordIds;

    public Word(final String pText, final Integer[] pWordIds) {
        text = pText;
        wordIds = pWordIds;
    }

    public String getText() {
        return text;
    }

    public Integer[] getWordIds() {
        return wordIds;
    }
}
