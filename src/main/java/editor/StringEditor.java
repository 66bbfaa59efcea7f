package editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits a text cell in a plain text field.
 */
public class StringEditor extends DefaultCellEditor {

    public StringEditor() {
        super(new JTextField());
    }
}
