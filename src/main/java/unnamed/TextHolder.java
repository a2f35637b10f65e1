/*
 * A plain holder for a text; code and position have getters but no setters, so they stay 0.
 */
package unnamed;

public class TextHolder {

    private int code;

    private int position;

    private String text;

    public TextHolder(){

    }

    public TextHolder(String text) {
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
