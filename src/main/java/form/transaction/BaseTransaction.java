package form.transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableCellRenderer;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.JTableBinding;

/**
 * The base of the entry forms: a list of records of one entity class in a table, and the Load,
 * Add, Edit, Save, Cancel and Delete buttons that work on the selected one. The entity manager's
 * transaction is open while a record is added or edited, and ends with Save or Cancel.
 */
public abstract class BaseTransaction extends JInternalFrame {

    public enum FormState {
        NORMAL, ADD, EDIT
    }

    protected FormState formState = FormState.NORMAL;
    protected String dateFormat = "MM/dd/yyyy";
    protected DefaultTableCellRenderer amountRenderer = new DefaultTableCellRenderer() {
        @Override
        protected void setValue(Object value) {
            setHorizontalAlignment(RIGHT);
            setText(value == null ? "" : new DecimalFormat("#,##0.00").format(value));
        }
    };
    protected DefaultTableCellRenderer dateRenderer = new DefaultTableCellRenderer() {
        @Override
        protected void setValue(Object value) {
            setText(value == null ? "" : new SimpleDateFormat(dateFormat).format(value));
        }
    };

    private JTable baseTable;
    private List baseList;
    private Class baseClass;
    private EntityManager baseEntityManager;
    private BindingGroup baseBindingGroup;
    private JButton filterButton;
    private JButton addButton;
    private JButton saveButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton editButton;
    private JButton printButton;
    private JButton postButton;
    private final List<Component> editableAlways = new ArrayList<Component>();

    public BaseTransaction() {
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameOpened(InternalFrameEvent e) {
                setFormState(FormState.NORMAL);
            }
        });
    }

    protected void setBaseTable(JTable table) {
        baseTable = table;
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                rowSelectionChanged();
            }
        });
    }

    protected void setBaseList(List list) {
        baseList = list;
    }

    protected void setBaseClass(Class entityClass) {
        baseClass = entityClass;
    }

    protected void setBaseEntityManager(EntityManager entityManager) {
        baseEntityManager = entityManager;
    }

    protected void setBaseBindingGroup(BindingGroup bindingGroup) {
        baseBindingGroup = bindingGroup;
    }

    protected void setBaseFilterButton(JButton button) {
        filterButton = button;
        button.addActionListener(this::performFilter);
    }

    protected void setBaseAddButton(JButton button) {
        addButton = button;
        button.addActionListener(this::performAdd);
    }

    protected void setBaseSaveButton(JButton button) {
        saveButton = button;
        button.addActionListener(this::performSave);
    }

    protected void setBaseCancelButton(JButton button) {
        cancelButton = button;
        button.addActionListener(this::performCancel);
    }

    protected void setBaseDeleteButton(JButton button) {
        deleteButton = button;
        button.addActionListener(this::performDelete);
    }

    protected void setBaseEditButton(JButton button) {
        editButton = button;
        button.addActionListener(this::performEdit);
    }

    protected void setBasePrintButton(JButton button) {
        printButton = button;
    }

    protected void setBasePostButton(JButton button) {
        postButton = button;
    }

    /** A part that can be changed only while a record is added or edited. */
    protected void addBaseEditableAlways(Component component) {
        editableAlways.add(component);
    }

    protected abstract void performFilter(ActionEvent evt);

    protected abstract boolean canSave();

    protected abstract void beforeSave();

    protected abstract void customSave();

    protected abstract boolean canDelete();

    protected void rowSelectionChanged() {
    }

    /** The selected record, or null when none is selected. */
    protected Object fetchEntityFromList() {
        int row = baseTable.getSelectedRow();
        return row < 0 ? null : baseList.get(baseTable.convertRowIndexToModel(row));
    }

    protected void performAdd(ActionEvent evt) {
        try {
            Object entity = baseClass.getDeclaredConstructor().newInstance();
            setFormState(FormState.ADD);
            baseList.add(entity);
            selectRow(baseTable, baseTable.convertRowIndexToView(baseList.size() - 1));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void performEdit(ActionEvent evt) {
        setFormState(FormState.EDIT);
        reload(fetchEntityFromList());
    }

    protected void performSave(ActionEvent evt) {
        if (!canSave()) {
            return;
        }
        beforeSave();
        customSave();
        try {
            baseEntityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            return;
        }
        setFormState(FormState.NORMAL);
        reselect();
    }

    /** Drops the added record, or reads the edited one back from the database. */
    protected void performCancel(ActionEvent evt) {
        Object entity = fetchEntityFromList();
        FormState cancelled = formState;
        // A failed commit has already ended the transaction.
        if (baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().rollback();
        }
        setFormState(FormState.NORMAL);
        if (cancelled == FormState.ADD) {
            baseList.remove(entity);
        } else {
            reload(entity);
        }
    }

    /** Reads the record anew before its checks, then removes it for good. */
    protected void performDelete(ActionEvent evt) {
        Object entity = fetchEntityFromList();
        if (entity == null) {
            return;
        }
        entity = reload(entity);
        if (!canDelete()) {
            return;
        }
        if (!baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().begin();
        }
        baseEntityManager.remove(entity);
        baseEntityManager.getTransaction().commit();
        baseList.remove(entity);
    }

    /**
     * Reads the record anew from the database and puts that in the list. A rollback, the form's or
     * a report's, leaves every listed record detached, so it is found again first.
     */
    private Object reload(Object entity) {
        Object managed = baseEntityManager.contains(entity) ? entity
                : baseEntityManager.find(baseClass, baseEntityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity));
        baseEntityManager.refresh(managed);
        baseList.set(baseList.indexOf(entity), managed);
        reselect();
        return managed;
    }

    /**
     * Enables Save, Cancel and the editable-always parts only while adding or editing, and the
     * other buttons and the record list only in NORMAL. Adding or editing opens a transaction.
     */
    protected void setFormState(FormState formState) {
        this.formState = formState;
        boolean normal = formState == FormState.NORMAL;
        if (!normal && !baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().begin();
        }
        for (Component component : editableAlways) {
            component.setEnabled(!normal);
        }
        saveButton.setEnabled(!normal);
        cancelButton.setEnabled(!normal);
        for (JButton button : new JButton[]{filterButton, addButton, editButton, deleteButton, printButton, postButton}) {
            button.setEnabled(normal);
        }
        baseTable.setEnabled(normal);
    }

    protected void selectRow(JTable table, int row) {
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /** Selects the current row again, so that everything bound to the selection is read anew. */
    private void reselect() {
        int row = baseTable.getSelectedRow();
        baseTable.clearSelection();
        if (row >= 0) {
            selectRow(baseTable, row);
        }
    }

    /** Makes the table's bound column of that name editable or not. */
    protected void enableColumn(JTable table, String columnName, boolean editable) {
        for (Binding binding : baseBindingGroup.getBindings()) {
            if (binding instanceof JTableBinding && binding.getTargetObject() == table) {
                for (Object column : ((JTableBinding) binding).getColumnBindings()) {
                    JTableBinding.ColumnBinding columnBinding = (JTableBinding.ColumnBinding) column;
                    if (columnName.equals(columnBinding.getColumnName())) {
                        columnBinding.setEditable(editable);
                    }
                }
            }
        }
    }

    /**
     * The next number for the prefix, after the highest one stored: AP-000001, then AP-000002.
     */
    protected String generateSeries(String prefix) {
        String id = baseEntityManager.getMetamodel().entity(baseClass).getId(String.class).getName();
        String last = (String) baseEntityManager.createQuery("SELECT MAX(e." + id + ") FROM " + baseClass.getSimpleName() + " e WHERE e." + id + " LIKE :prefix")
                .setParameter("prefix", prefix + "%").getSingleResult();
        int next = last == null ? 1 : Integer.parseInt(last.substring(prefix.length())) + 1;
        return prefix + String.format("%06d", next);
    }
}
