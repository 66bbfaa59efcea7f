package form.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static support.TestSupport.*;

import com.toedter.calendar.JDateChooser;
import common.Variables;
import entity.Account;
import entity.Subsidiary;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import lookup.BaseLookup;
import org.junit.Before;
import org.junit.Test;

public class VoucherEntryTest {

    private VoucherEntry form;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private JButton button(String name) throws Exception {
        return field(form, name);
    }

    private JTable table(String name) throws Exception {
        return field(form, name);
    }

    /** The listed rows of a table, each as its cells joined by spaces. */
    private List<String> rows(String name) throws Exception {
        JTable table = table(name);
        return edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                StringBuilder sb = new StringBuilder();
                for (int column = 0; column < table.getColumnCount(); column++) {
                    sb.append(column == 0 ? "" : " ").append(table.getValueAt(row, column));
                }
                rows.add(sb.toString());
            }
            return rows;
        });
    }

    private void load() throws Exception {
        click(button("loadButton"));
    }

    private void select(int row) throws Exception {
        JTable table = table("vouchersummaryTable");
        edt(() -> table.setRowSelectionInterval(row, row));
    }

    private String text(String name) throws Exception {
        return edt(() -> ((JTextField) field(form, name)).getText());
    }

    private void line(String account, String nature, String amount) throws Exception {
        click(button("addDetailButton"));
        JTable lines = table("voucherTable");
        int row = edt(() -> lines.getRowCount() - 1);
        cell(lines, row, "Account", account);
        cell(lines, row, "Nature", nature);
        cell(lines, row, "Amount", amount);
    }

    /** Adds a JV on that date, DR account / CR Sales of 1,500.00, and saves it; gives the message shown. */
    private String addJV(String date, String account) throws Exception {
        form = open("JV");
        click(button("addButton"));
        edt(() -> {
            ((JDateChooser) field(form, "transactionDateField")).setDate(date(date));
            ((JTextField) field(form, "documentNoField")).setText("77");
            ((JTextArea) field(form, "particularsField")).setText("Cash sale");
            ((BaseLookup) field(form, "subsidiaryIDField")).setEntity(Variables.getEntityManager().find(Subsidiary.class, 2));
        });
        line(account, "DR", "1,500.00");
        line("Sales", "CR", "1500");
        return click(button("saveButton"));
    }

    private Object count(String query, Object... params) throws Exception {
        return ((Number) value(query, params)).intValue();
    }

    @Test
    public void loadListsTheFunctionsHeadersByAccountSubjectTextAndDates() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100, 6, null, "CR", 100);
        voucher("JV-000002", "2026-05-01", 2, 7, null, "DR", 50, 1, null, "CR", 50);
        voucher("AP-000001", "2026-03-01", 1, 1, null, "DR", 100, 4, 1, "CR", 100);
        form = open("JV");
        load();
        assertEquals(2, rows("vouchersummaryTable").size());
        edt(() -> ((BaseLookup) field(form, "accountFilter")).setEntity(Variables.getEntityManager().find(Account.class, 6)));
        load();
        assertEquals("JV-000001", rows("vouchersummaryTable").get(0).split(" ")[0]);
        edt(() -> {
            ((BaseLookup) field(form, "accountFilter")).setEntity(null);
            ((BaseLookup) field(form, "subsidiaryFilter")).setEntity(Variables.getEntityManager().find(Subsidiary.class, 2));
        });
        load();
        assertEquals("JV-000002", rows("vouchersummaryTable").get(0).split(" ")[0]);
        edt(() -> {
            ((BaseLookup) field(form, "subsidiaryFilter")).setEntity(null);
            ((JTextField) field(form, "transactionFilter")).setText("000001");
        });
        load();
        assertEquals(1, rows("vouchersummaryTable").size());
        edt(() -> {
            ((JTextField) field(form, "transactionFilter")).setText("");
            ((JDateChooser) field(form, "transactionFromDateFilter")).setDate(date("2026-04-01"));
            ((JDateChooser) field(form, "transactionToDateFilter")).setDate(date("2026-05-01"));
        });
        load();
        assertEquals("JV-000002", rows("vouchersummaryTable").get(0).split(" ")[0]);
        assertEquals(1, rows("vouchersummaryTable").size());
    }

    @Test
    public void selectingAHeaderShowsItsLinesAndTotals() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, 1, "DR", 1500, 6, null, "CR", 1200);
        form = open("JV");
        load();
        select(0);
        assertEquals(List.of("Cash Supplier One DR 1500.0 Line 1 null null", "Sales null CR 1200.0 Line 2 null null"), rows("voucherTable"));
        assertEquals("1,500.00 1,200.00 300.00", text("totalDRField") + " " + text("totalCRField") + " " + text("balanceField"));
    }

    @Test
    public void addedVoucherIsNumberedAndStoredWithItsLines() throws Exception {
        assertNull(addJV("2026-06-30", "Cash"));
        assertEquals("JV-000001", text("transactionField"));
        assertEquals("0.00", text("balanceField"));
        form = open("JV");
        load();
        select(0);
        assertEquals(List.of("Cash null DR 1500.0 null null null", "Sales null CR 1500.0 null null null"), rows("voucherTable"));
        assertEquals("77 Cash sale 2", value("SELECT CONCAT_WS(' ', DocumentNo, Particulars, SubsidiaryID) FROM vouchersummary"));
    }

    @Test
    public void numbersFollowTheHighestOfTheSamePrefix() throws Exception {
        voucher("JV-000041", "2026-03-01", null);
        voucher("AP-000099", "2026-03-01", null);
        addJV("2026-06-30", "Cash");
        assertEquals("JV-000042", text("transactionField"));
    }

    @Test
    public void saveRefusesALineWithoutAccountAndDatesOutsideTheWindow() throws Exception {
        assertEquals("Account is required.", addJV("2026-06-30", "Petty Cash"));
        assertEquals(0, count("SELECT COUNT(*) FROM vouchersummary"));
        assertEquals("Cannot edit old transactions.", addJV("2025-12-31", "Cash"));
        assertEquals("Cannot edit future transactions.", addJV("2027-01-01", "Cash"));
        assertEquals(0, count("SELECT COUNT(*) FROM vouchersummary"));
    }

    @Test
    public void editChangesAndSavesTheVoucher() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100, 6, null, "CR", 100);
        form = open("JV");
        load();
        select(0);
        click(button("editButton"));
        edt(() -> ((JTextArea) field(form, "particularsField")).setText("Corrected"));
        cell(table("voucherTable"), 0, "Amount", "250");
        cell(table("voucherTable"), 1, "Account", "Capital");
        assertNull(click(button("saveButton")));
        assertEquals("Corrected", value("SELECT Particulars FROM vouchersummary"));
        assertEquals("250 1 100 5", value("SELECT GROUP_CONCAT(Amount, ' ', AccountID ORDER BY TransactionID SEPARATOR ' ') FROM voucher"));
    }

    @Test
    public void editAndDeleteRefuseOldAndFutureVouchers() throws Exception {
        voucher("JV-000001", "2025-12-31", null);
        voucher("JV-000002", "2027-01-01", null);
        form = open("JV");
        load();
        select(0);
        assertEquals("Cannot edit old transactions.", click(button("editButton")));
        assertEquals("Cannot delete old transactions.", click(button("deleteButton")));
        select(1);
        assertEquals("Cannot edit future transactions.", click(button("editButton")));
        assertEquals("Cannot delete future transactions.", click(button("deleteButton")));
        assertEquals(2, count("SELECT COUNT(*) FROM vouchersummary"));
    }

    @Test
    public void cancelDropsAnAddAndRestoresAnEdit() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100);
        form = open("JV");
        load();
        select(0);
        click(button("editButton"));
        edt(() -> ((JTextArea) field(form, "particularsField")).setText("Changed"));
        click(button("deleteDetailButton"));
        click(button("cancelButton"));
        assertEquals("Voucher JV-000001", edt(() -> ((JTextArea) field(form, "particularsField")).getText()));
        assertEquals(1, rows("voucherTable").size());
        click(button("addButton"));
        click(button("cancelButton"));
        assertEquals(1, rows("vouchersummaryTable").size());
        assertEquals("Voucher JV-000001", value("SELECT Particulars FROM vouchersummary"));
        assertEquals(1, count("SELECT COUNT(*) FROM voucher"));
    }

    @Test
    public void deleteRemovesTheVoucherWithItsLines() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100);
        form = open("JV");
        load();
        select(0);
        assertNull(click(button("deleteButton")));
        assertEquals(0, rows("vouchersummaryTable").size());
        assertEquals(0, count("SELECT COUNT(*) FROM voucher"));
        assertEquals(0, count("SELECT COUNT(*) FROM vouchersummary"));
    }

    @Test
    public void deleteDetailRemovesTheSelectedLineForGood() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100, 6, null, "CR", 100);
        form = open("JV");
        load();
        select(0);
        click(button("editButton"));
        JTable lines = table("voucherTable");
        edt(() -> lines.setRowSelectionInterval(1, 1));
        click(button("deleteDetailButton"));
        assertNull(click(button("saveButton")));
        assertEquals(List.of("Cash null DR 100.0 Line 1 null null"), rows("voucherTable"));
        assertEquals(1, count("SELECT COUNT(*) FROM voucher"));
    }

    @Test
    public void copyMakesTheVoucherAMonthLaterWithTheNextDocumentNumber() throws Exception {
        voucher("JV-000001", "2026-01-31", 1, 1, 1, "DR", 100, 6, null, "CR", 100);
        form = open("JV");
        load();
        select(0);
        click(button("copyButton"));
        assertEquals("2026-02-28 1006", edt(() -> new SimpleDateFormat("yyyy-MM-dd").format(((JDateChooser) field(form, "transactionDateField")).getDate()))
                + " " + text("documentNoField"));
        assertNull(click(button("saveButton")));
        assertEquals("2026-02-28 1006 Voucher JV-000001 1", value("SELECT CONCAT_WS(' ', TransactionDate, DocumentNo, Particulars, SubsidiaryID) FROM vouchersummary WHERE TransactionNo = 'JV-000002'"));
        assertEquals("1 1 DR 100 6 CR 100", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', AccountID, SubsidiaryID, Nature, Amount) ORDER BY AccountID SEPARATOR ' ') FROM voucher WHERE TransactionNo = 'JV-000002'"));
    }
}
