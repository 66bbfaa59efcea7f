/*
 * Starts the application and checks, for every voucher function, that its form opens from the main
 * menu with the expected set of buttons showing. The expected set is the shared ALWAYS list plus
 * that function's entries from a map, compared as sorted sets. It then opens the JV form to check
 * the account and subject choices in its line editors, and checks that closing the form closes its
 * ERP entity manager.
 */
package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static support.TestSupport.*;

import form.transaction.VoucherEntry;
import java.awt.Component;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Before;
import org.junit.Test;

public class MainWindowTest {

    /**
     * The trailing comma leaves no empty entry, since String.split drops trailing empty strings.
     */
    private static final String ALWAYS = "Add,Add Detail,Cancel,Copy,Delete,Delete Detail,Edit,Load,Print Document,Save,";

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** The start opens the main window, whose menu opens each function's form with its own buttons. */
    @Test
    public void eachFunctionOpensFromTheMenuWithItsButtons() throws Exception {
        MainWindow.main(new String[0]);
        // Each value lists that function's extra buttons in one comma-joined string; CA has none,
        // so its split yields one empty entry that is removed below.
        Map<String, String> extra = Map.of("AP", "Select RR", "AR", "Print Document w/ Balance,Select DR",
                "CV", "Print Check,Select AP,Select RR", "OR", "Select AR", "PV", "Select AP,Select RR",
                "JV", "Select DR", "LV", "Select ADV", "CA", "");
        for (VoucherEntry.FormFunction function : VoucherEntry.FormFunction.values()) {
            VoucherEntry form = open(function.toString());
            TreeSet<String> shown = new TreeSet<>(Arrays.asList(ALWAYS.split(",")));
            shown.addAll(Arrays.asList(extra.get(function.toString()).split(",")));
            shown.remove("");
            // Buttons with no text give an empty name, which is dropped so that only labelled
            // buttons are compared.
            TreeSet<String> visible = edt(() -> visibleButtons(form, new TreeSet<>()));
            visible.remove("");
            assertEquals(function.toString(), shown, visible);
        }
        VoucherEntry form = open("JV");
        JTable table = field(form, "voucherTable");
        JComboBox accounts = edt(() -> (JComboBox) ((javax.swing.DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor()).getComponent());
        JComboBox subjects = edt(() -> (JComboBox) ((javax.swing.DefaultCellEditor) table.getColumnModel().getColumn(1).getCellEditor()).getComponent());
        // Choices are sorted by name after a blank first entry that leaves the cell empty.
        assertEquals("[, Accounts Payable, Accounts Receivable, Advances, Capital, Cash, Sales, Supplies Expense]", items(accounts));
        assertEquals("[, Customer One, Employee One, Supplier One]", items(subjects));
        edt(form::doDefaultCloseAction);
        // Closing through the default close action must close the form's ERP entity manager.
        assertFalse(((javax.persistence.EntityManager) field(form, "entityManagerERP")).isOpen());
    }

    private static TreeSet<String> visibleButtons(Component component, TreeSet<String> found) {
        // Only buttons on screen count, and buttons inside a lookup dialog are skipped so that a
        // dialog left open does not add its own buttons.
        if (component instanceof AbstractButton && component.isShowing() && SwingUtilities.getAncestorOfClass(lookup.BaseLookup.class, component) == null) {
            found.add(((AbstractButton) component).getText());
        }
        if (component instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) component).getComponents()) {
                visibleButtons(child, found);
            }
        }
        return found;
    }

    private static String items(JComboBox combo) {
        // Copies item by item because a JComboBox offers no call that returns all its items at
        // once.
        Object[] items = new Object[combo.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = combo.getItemAt(i);
        }
        return Arrays.toString(items);
    }
}
