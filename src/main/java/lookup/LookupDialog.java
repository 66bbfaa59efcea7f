package lookup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A modal list of rows from a native query, from which the user picks one or more and confirms.
 * The query's first column is a row's key and its last column the row's amount. After the dialog
 * closes, the picked keys and their amounts are in the two lists, in step; both stay empty when
 * it is cancelled.
 */
public class LookupDialog extends JDialog {

    private final EntityManager entityManager;
    private final String sql;
    private final Object[] parameters;
    private final DefaultTableModel model;
    private final JTable table = new JTable();
    private final List<Object> primaryKeyList = new ArrayList<Object>();
    private final List<Object> valueList = new ArrayList<Object>();

    protected LookupDialog(Frame parent, String title, String[] columns, boolean multiple, EntityManager entityManager, String sql, Object... parameters) {
        super(parent, title, true);
        this.entityManager = entityManager;
        this.sql = sql;
        this.parameters = parameters;
        model = new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table.setModel(model);
        table.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(e -> {
            for (int row : table.getSelectedRows()) {
                primaryKeyList.add(model.getValueAt(row, 0));
                valueList.add(model.getValueAt(row, columns.length - 1));
            }
            dispose();
        });
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(new JScrollPane(table));
        add(buttons, BorderLayout.SOUTH);
        setSize(600, 400);
    }

    /** Fills the list from the query. */
    public void loadData() {
        Query query = entityManager.createNativeQuery(sql);
        for (int i = 0; i < parameters.length; i++) {
            query.setParameter(i + 1, parameters[i]);
        }
        for (Object row : query.getResultList()) {
            model.addRow((Object[]) row);
        }
    }

    public List<Object> getPrimaryKeyList() {
        return primaryKeyList;
    }

    public List<Object> getValueList() {
        return valueList;
    }

    /** The picked key, or null when none was picked. */
    public Object getPrimaryKey() {
        return primaryKeyList.isEmpty() ? null : primaryKeyList.get(0);
    }

    public Object getValue() {
        return valueList.isEmpty() ? null : valueList.get(0);
    }
}
