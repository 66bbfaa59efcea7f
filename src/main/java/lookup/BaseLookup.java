/*
 * A read-only name field with two buttons: "..." asks the shared entity manager for the active
 * rows of the set lookup type and offers them in an input dialog, and "X" clears the choice. Both
 * paths go through setEntity, which updates the shown name and fires the "entity" change that
 * bindings follow.
 */
package lookup;

import common.Variables;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows one account or subject by name, and lets the user pick another of the active ones or
 * clear it. The choice is the bound property "entity".
 */
public class BaseLookup extends JPanel {

    public enum LookupType {
        Account, Subsidiary
    }

    /**
     * Set it before the pick button is pressed; pick calls toString on it.
     */
    private LookupType lookupType;
    private Object entity;
    private final JTextField nameField = new JTextField();
    private final JButton pickButton = new JButton("...");
    private final JButton clearButton = new JButton("X");

    public BaseLookup() {
        super(new BorderLayout());
        // Not editable, so the name changes only through setEntity.
        nameField.setEditable(false);
        JPanel buttons = new JPanel(new GridLayout(1, 2));
        buttons.add(pickButton);
        buttons.add(clearButton);
        add(nameField);
        add(buttons, BorderLayout.EAST);
        pickButton.addActionListener(e -> pick());
        clearButton.addActionListener(e -> setEntity(null));
    }

    public void setLookupType(LookupType lookupType) {
        this.lookupType = lookupType;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        Object old = this.entity;
        this.entity = entity;
        nameField.setText(entity == null ? "" : entity.toString());
        firePropertyChange("entity", old, entity);
    }

    /**
     * Also switches the two buttons, which disabling the panel alone would not reach; the name
     * field keeps its state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pickButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    private void pick() {
        // Only rows with status 'A' are offered, sorted by name.
        String query = lookupType == LookupType.Account
                ? "SELECT a FROM Account a WHERE a.status = 'A' ORDER BY a.accountName"
                : "SELECT s FROM Subsidiary s WHERE s.status = 'A' ORDER BY s.subsidiaryName";
        Object[] choices = Variables.getEntityManager().createQuery(query).getResultList().toArray();
        // The current entity is preselected; Cancel returns null, which leaves the choice as it
        // was.
        Object chosen = JOptionPane.showInputDialog(this, "Select " + lookupType, lookupType.toString(),
                JOptionPane.PLAIN_MESSAGE, null, choices, entity);
        if (chosen != null) {
            setEntity(chosen);
        }
    }
}
