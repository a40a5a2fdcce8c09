// Stand-in for the host platform's label control: a keyed text.
package kd.bos.form.control;

public class Label {
    private final String key;
    private String text;

    public Label(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
