/*
 * Starts the program on the Swing event thread and builds the frame: one Voucher menu item per
 * FormFunction constant, each opening a new VoucherEntry internal frame inside the desktop pane,
 * titled with that constant's text. Closing the frame exits the program.
 */
package form;

import form.transaction.VoucherEntry;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The program's main window: a desktop pane whose Voucher menu opens one voucher form per
 * function inside it.
 */
public class MainWindow extends JFrame {

    private final JDesktopPane desktopPane = new JDesktopPane();

    public MainWindow() {
        super("Accounting");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JMenu menu = new JMenu("Voucher");
        for (VoucherEntry.FormFunction formFunction : VoucherEntry.FormFunction.values()) {
            JMenuItem item = new JMenuItem(formFunction.toString());
            item.addActionListener(e -> open(formFunction));
            menu.add(item);
        }
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        setJMenuBar(menuBar);
        add(desktopPane);
        setSize(1360, 720);
    }

    /**
     * Each click makes a new form, so choosing the same item twice opens two frames.
     */
    private void open(VoucherEntry.FormFunction formFunction) {
        VoucherEntry form = new VoucherEntry(formFunction);
        form.setTitle(formFunction.toString());
        desktopPane.add(form);
        form.setVisible(true);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainWindow().setVisible(true));
    }
}
