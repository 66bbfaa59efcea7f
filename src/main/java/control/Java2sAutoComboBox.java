/*
 * Turns the combo box's text field into an autocompleter: every insertion into its document is
 * checked against the combo's items, and the text is rewritten to the first item it begins, with
 * the untyped tail selected. setStrict decides whether a miss is undone.
 */
package control;

import java.util.List;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * An editable combo box over a list of names that completes the typed text with the first name
 * it begins. When strict, text that begins no name is refused; otherwise it stands as typed.
 */
public class Java2sAutoComboBox extends JComboBox<Object> {

    /**
     * Starts true, so unmatched input is refused until setStrict(false) is called.
     */
    private boolean strict = true;

    public Java2sAutoComboBox(List list) {
        super(list.toArray());
        setEditable(true);
        JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();
        editor.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
                // The text goes in first, so the whole field, not just the keystroke, is what gets
                // matched.
                super.insertString(offset, text, attributes);
                String typed = getText(0, getLength());
                String match = null;
                for (int i = 0; i < getItemCount(); i++) {
                    String item = String.valueOf(getItemAt(i));
                    if (item.equalsIgnoreCase(typed)) {
                        // An item equal to the text apart from case ends the check before
                        // completion, so the text keeps the case it was typed in.
                        return;
                    }
                    if (match == null && !typed.isEmpty() && item.regionMatches(true, 0, typed, 0, typed.length())) {
                        match = item;
                    }
                }
                if (match != null) {
                    // The super calls write straight to the document without running this override
                    // again. For typed "ca" and item "Cash", the field becomes "Cash", the caret
                    // goes to 4 and the selection back to 2, marking "sh" for the next keystroke
                    // to overwrite.
                    super.remove(0, getLength());
                    super.insertString(0, match, attributes);
                    editor.setCaretPosition(getLength());
                    editor.moveCaretPosition(typed.length());
                } else if (strict) {
                    // Removes only the text just inserted, at its own offset, and leaves the
                    // earlier text.
                    super.remove(offset, text.length());
                }
            }
        });
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }
}
