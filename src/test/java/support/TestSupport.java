package support;

import com.toedter.calendar.JDateChooser;
import common.Variables;
import form.MainWindow;
import form.transaction.VoucherEntry;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;
import lookup.BaseLookup;
import lookup.LookupDialog;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Drives the program as a user does, through its windows, against the two MariaDB databases.
 */
public class TestSupport {

    public interface Action {
        void run() throws Exception;
    }

    /** Closes every window and loads fixture.sql into both databases afresh. */
    public static void reset() throws Exception {
        edt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        sql(new String(TestSupport.class.getResourceAsStream("/fixture.sql").readAllBytes(), StandardCharsets.UTF_8));
        EntityManager entityManager = Variables.getEntityManager();
        if (entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().rollback();
        }
        entityManager.clear();
        entityManager.getEntityManagerFactory().getCache().evictAll();
    }

    public static <T> T entity(Class<T> type, int id) {
        return Variables.getEntityManager().find(type, id);
    }

    public static void sql(String statement, Object... params) throws Exception {
        value(statement, params);
    }

    /** Runs the statement; for a query, gives the first column of its first row, or null. */
    public static Object value(String statement, Object... params) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/accounting?allowMultiQueries=true", "root", "");
                PreparedStatement ps = connection.prepareStatement(statement)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.execute() ? ps.getResultSet() : null;
            return rs != null && rs.next() ? rs.getObject(1) : null;
        }
    }

    /**
     * Stores a voucher with document number 1005 and particulars "Voucher " and its number. Each
     * line is given as four values: account, subject, nature and amount.
     */
    public static void voucher(String number, String date, Integer subject, Object... lines) throws Exception {
        sql("INSERT INTO vouchersummary VALUES (?, ?, ?, '1005', ?)", number, date, subject, "Voucher " + number);
        for (int i = 0; i < lines.length; i += 4) {
            sql("INSERT INTO voucher (TransactionNo, AccountID, SubsidiaryID, Nature, Amount, Explanation) VALUES (?, ?, ?, ?, ?, ?)",
                    number, lines[i], lines[i + 1], lines[i + 2], lines[i + 3], "Line " + (i / 4 + 1));
        }
    }

    public static void edt(Action action) throws Exception {
        edt(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T edt(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeAndWait(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * Runs the action on the event thread; while it runs, every window that shows is handed to
     * the answer, which closes it when it gives true.
     */
    private static void run(Action action, Predicate<Window> answer) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                done.set(true);
            }
        });
        for (int i = 0; i < 1500 && !done.get(); i++) {
            Thread.sleep(20);
            edt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && answer.test(window)) {
                        window.dispose();
                    }
                }
            });
        }
    }

    /** Runs the action, answering its message boxes with OK; gives the first message, or null. */
    public static String run(Action action) throws Exception {
        List<String> messages = new ArrayList<>();
        run(action, window -> {
            JOptionPane pane = find(window, JOptionPane.class);
            return pane != null && messages.add(String.valueOf(pane.getMessage()));
        });
        return messages.isEmpty() ? null : messages.get(0);
    }

    public static String click(AbstractButton button) throws Exception {
        return run(() -> button.doClick(0));
    }

    /**
     * Clicks a Select button, picks the given rows of the dialog's list and confirms, or cancels
     * when no row is given. Gives the rows the dialog listed.
     */
    public static List<String> choose(AbstractButton button, int... rows) throws Exception {
        List<String> listed = new ArrayList<>();
        run(() -> button.doClick(0), window -> {
            if (window instanceof LookupDialog) {
                JTable table = find(window, JTable.class);
                ((DefaultTableModel) table.getModel()).getDataVector().forEach(row -> listed.add(row.toString()));
                for (int row : rows) {
                    table.addRowSelectionInterval(row, row);
                }
                find(window, JButton.class, b -> b.getText().equals(rows.length > 0 ? "OK" : "Cancel")).doClick(0);
            }
            return false;
        });
        return listed;
    }

    /** Types the text into the cell's editor, as a user does, and ends the edit. */
    public static void cell(JTable table, int row, String column, String value) throws Exception {
        edt(() -> {
            table.editCellAt(row, table.getColumn(column).getModelIndex());
            Component editor = table.getEditorComponent();
            JTextComponent text = editor instanceof JComboBox
                    ? (JTextComponent) ((JComboBox) editor).getEditor().getEditorComponent() : (JTextComponent) editor;
            text.setText("");
            for (char c : value.toCharArray()) {
                text.replaceSelection(String.valueOf(c));
            }
            table.getCellEditor().stopCellEditing();
        });
    }

    /** Opens the function's voucher form from the main window's menu, starting the window if needed. */
    public static VoucherEntry open(String function) throws Exception {
        return edt(() -> {
            MainWindow window = null;
            for (Frame frame : Frame.getFrames()) {
                window = frame instanceof MainWindow && frame.isShowing() ? (MainWindow) frame : window;
            }
            if (window == null) {
                window = new MainWindow();
                window.setVisible(true);
            }
            JMenu menu = window.getJMenuBar().getMenu(0);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i).getText().equals(function)) {
                    menu.getItem(i).doClick(0);
                }
            }
            return (VoucherEntry) find(window, JDesktopPane.class).getSelectedFrame();
        });
    }

    public static Date date(String isoDate) {
        return java.sql.Date.valueOf(isoDate);
    }

    /** Closes the report viewer showing that report and gives what it showed. */
    public static JasperPrint report(String name) throws Exception {
        return edt(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof JasperViewer && frame.isShowing() && name.equals(frame.getTitle())) {
                    frame.dispose();
                    return ((JRViewerController) field(find(frame, JRViewer.class), "viewerContext")).getJasperPrint();
                }
            }
            throw new AssertionError("no viewer for " + name);
        });
    }

    /** Every text the report prints, page by page, separated by '|'. */
    public static String text(JasperPrint print) {
        StringBuilder sb = new StringBuilder();
        for (JRPrintPage page : print.getPages()) {
            for (JRPrintElement element : page.getElements()) {
                if (element instanceof JRPrintText) {
                    sb.append(((JRPrintText) element).getFullText()).append('|');
                }
            }
        }
        return sb.toString();
    }

    public static <T extends Component> T find(Component root, Class<T> type) {
        return find(root, type, found -> true);
    }

    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        for (Component child : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sets a field of the form as the user would: a lookup's entity, a date, or a text. */
    public static void set(Object owner, String name, Object value) throws Exception {
        edt(() -> {
            Object component = field(owner, name);
            if (component instanceof BaseLookup) {
                ((BaseLookup) component).setEntity(value);
            } else if (component instanceof JDateChooser) {
                ((JDateChooser) component).setDate(value == null ? null : date((String) value));
            } else {
                ((JTextComponent) component).setText((String) value);
            }
        });
    }

    /** A private field, such as one of the form's buttons or tables. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof JRViewer ? JRViewer.class : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
