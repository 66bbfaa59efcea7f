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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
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

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/accounting?allowMultiQueries=true", "root", "");
    }

    public static void sql(String statement, Object... params) throws Exception {
        try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(statement)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.execute();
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

    /** The first column of the first row, or null. */
    public static Object value(String query, Object... params) throws Exception {
        try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    public static void edt(Action action) throws Exception {
        edt(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T edt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Runs the action on the event thread and, while it runs, answers the first message box it
     * shows with OK. Returns that message, or null when none came.
     */
    public static String run(Action action) throws Exception {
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
        String message = null;
        for (int i = 0; i < 1000 && !done.get(); i++) {
            if (message == null) {
                message = edt(() -> {
                    for (Window window : Window.getWindows()) {
                        JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
                        if (pane != null) {
                            window.dispose();
                            return String.valueOf(pane.getMessage());
                        }
                    }
                    return null;
                });
            }
            Thread.sleep(20);
        }
        edt(() -> { });
        return message;
    }

    public static String click(AbstractButton button) throws Exception {
        return run(() -> button.doClick(0));
    }

    /**
     * Clicks a Select button, picks the given rows of the dialog's list and confirms, or cancels
     * when no row is given. Returns the rows the dialog listed, as text.
     */
    public static List<String> choose(AbstractButton button, int... rows) throws Exception {
        List<String> listed = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            try {
                button.doClick(0);
            } finally {
                done.set(true);
            }
        });
        for (int i = 0; i < 1000 && listed.isEmpty() && !done.get(); i++) {
            Thread.sleep(20);
            edt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof LookupDialog && window.isShowing()) {
                        JTable table = find(window, JTable.class);
                        for (int row = 0; row < table.getRowCount(); row++) {
                            List<Object> cells = new ArrayList<>();
                            for (int column = 0; column < table.getColumnCount(); column++) {
                                cells.add(table.getValueAt(row, column));
                            }
                            listed.add(cells.toString());
                        }
                        listed.add("end");
                        for (int row : rows) {
                            table.addRowSelectionInterval(row, row);
                        }
                        button(window, rows.length > 0 ? "OK" : "Cancel").doClick(0);
                    }
                }
            });
        }
        edt(() -> { });
        listed.remove("end");
        return listed;
    }

    /** Types the text into the cell's editor, as a user does, and ends the edit. */
    public static void cell(JTable table, int row, String column, Object value) throws Exception {
        edt(() -> {
            table.editCellAt(row, table.getColumn(column).getModelIndex());
            Component editor = table.getEditorComponent();
            if (editor instanceof JDateChooser) {
                ((JDateChooser) editor).setDate((Date) value);
            } else {
                JTextComponent text = editor instanceof JComboBox
                        ? (JTextComponent) ((JComboBox) editor).getEditor().getEditorComponent() : (JTextComponent) editor;
                text.setText("");
                for (char c : value.toString().toCharArray()) {
                    text.replaceSelection(String.valueOf(c));
                }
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
            menuItem(window.getJMenuBar(), function).doClick(0);
            return (VoucherEntry) ((JDesktopPane) find(window, JDesktopPane.class)).getSelectedFrame();
        });
    }

    public static Date date(String isoDate) {
        return java.sql.Date.valueOf(isoDate);
    }

    /** Waits for the report viewer showing that report, closes it and returns what it showed. */
    public static JasperPrint report(String name) throws Exception {
        for (int i = 0; i < 500; i++) {
            JasperPrint print = edt(() -> {
                for (Frame frame : Frame.getFrames()) {
                    if (frame instanceof JasperViewer && frame.isShowing() && name.equals(frame.getTitle())) {
                        Field context = JRViewer.class.getDeclaredField("viewerContext");
                        context.setAccessible(true);
                        frame.dispose();
                        return ((JRViewerController) context.get(find(frame, JRViewer.class))).getJasperPrint();
                    }
                }
                return null;
            });
            if (print != null) {
                return print;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no viewer for " + name);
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
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static JButton button(Container root, String text) {
        for (Component child : root.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            JButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static JMenuItem menuItem(Container root, String text) {
        for (Component child : root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents() : root.getComponents()) {
            if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
                return (JMenuItem) child;
            }
            JMenuItem found = child instanceof Container ? menuItem((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A private field of the form, such as one of its buttons or tables. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
