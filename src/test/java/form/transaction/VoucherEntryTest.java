/*
 * Drives the VoucherEntry form as a user would, clicking its buttons, filling its fields and table
 * cells, and then checks the tables it shows and the rows it stores. Each test starts from reset
 * data; helpers open a form for a function code into the form field, which later calls act on.
 * Clicks return the message the form showed, null when none, so tests assert refusals by their
 * text. Several tests reach the ERP tables to check that receivings and withdrawals picked into a
 * voucher are flagged sent on save and unflagged on cancel.
 */
package form.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.*;

import entity.Account;
import entity.Subsidiary;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.junit.Before;
import org.junit.Test;

public class VoucherEntryTest {

    /**
     * Set by open in select, add and addJV; every other helper acts on whichever form was opened
     * last.
     */
    private VoucherEntry form;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Looks the button up by its field name, so a renamed field fails here rather than in the test
     * body.
     */
    private String click(String button) throws Exception {
        return support.TestSupport.click((JButton) field(form, button));
    }

    private JTable lines() throws Exception {
        return field(form, "voucherTable");
    }

    /** The rows of the form's table, each as its cells joined by spaces. */
    private List<String> rows(String table) throws Exception {
        JTable shown = field(form, table);
        return edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < shown.getRowCount(); row++) {
                StringBuilder sb = new StringBuilder();
                for (int column = 0; column < shown.getColumnCount(); column++) {
                    sb.append(column == 0 ? "" : " ").append(shown.getValueAt(row, column));
                }
                rows.add(sb.toString());
            }
            return rows;
        });
    }

    private List<String> load() throws Exception {
        click("loadButton");
        List<String> numbers = new ArrayList<>();
        // Only the first word of each row is kept, the transaction number, since later cells such
        // as subject names contain spaces.
        rows("vouchersummaryTable").forEach(row -> numbers.add(row.split(" ")[0]));
        return numbers;
    }

    /** Opens the form, loads its vouchers and selects the first. */
    private void select(String function) throws Exception {
        form = open(function);
        load();
        // Picks row 0 only after load has filled the header table; picking earlier would find no
        // row.
        edt(() -> pick(0, "vouchersummaryTable"));
    }

    private void pick(int row, String table) throws Exception {
        JTable shown = field(form, table);
        shown.setRowSelectionInterval(row, row);
    }

    private String shown(String name) throws Exception {
        return edt(() -> ((JTextField) field(form, name)).getText());
    }

    private void line(String account, String nature, String amount) throws Exception {
        click("addDetailButton");
        // The row count is read after the click, so the last row is the one just added.
        int row = edt(() -> lines().getRowCount() - 1);
        cell(lines(), row, "Account", account);
        cell(lines(), row, "Nature", nature);
        cell(lines(), row, "Amount", amount);
    }

    /** Opens the form and adds a voucher for the subject, dated inside the window. */
    private void add(String function, int subject) throws Exception {
        // March 5, 2026 lies inside the dates the form accepts for editing, while the end of 2025
        // and the start of 2027 are refused.
        form = open(function);
        click("addButton");
        set(form, "transactionDateField", "2026-03-05");
        set(form, "subsidiaryIDField", entity(Subsidiary.class, subject));
    }

    private List<String> choose(String button, int... rows) throws Exception {
        return support.TestSupport.choose((JButton) field(form, button), rows);
    }

    /** Adds a JV on that date, DR account / CR Sales of 1,500.00, and saves it; gives the message shown. */
    private String addJV(String date, String account) throws Exception {
        form = open("JV");
        click("addButton");
        set(form, "transactionDateField", date);
        set(form, "documentNoField", "77");
        set(form, "particularsField", "Cash sale");
        set(form, "subsidiaryIDField", entity(Subsidiary.class, 2));
        // The two amounts are typed in different formats, one with grouping and decimals and one
        // bare, so the save also covers parsing both.
        line(account, "DR", "1,500.00");
        line("Sales", "CR", "1500");
        return click("saveButton");
    }

    private int count(String table) throws Exception {
        // The table name goes into the query as given, so only fixed names are passed.
        return ((Number) value("SELECT COUNT(*) FROM " + table)).intValue();
    }

    @Test
    public void loadListsTheFunctionsHeadersByAccountSubjectTextAndDates() throws Exception {
        // The helper takes the number, date and header subject, then groups of account, line
        // subject, nature and amount; the expectations show it fills particulars as "Voucher" plus
        // the number and line descriptions as "Line" plus its index.
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100, 6, null, "CR", 100);
        voucher("JV-000002", "2026-05-01", 2, 7, null, "DR", 50, 1, null, "CR", 50);
        voucher("AP-000001", "2026-03-01", 1, 1, null, "DR", 100, 4, 1, "CR", 100);
        form = open("JV");
        // The AP voucher is not listed because the JV form lists only JV numbers.
        assertEquals(List.of("JV-000001", "JV-000002"), load());
        set(form, "accountFilter", entity(Account.class, 6));
        // Account 6 appears only on JV-000001, so filtering by it drops JV-000002.
        assertEquals(List.of("JV-000001"), load());
        set(form, "accountFilter", null);
        set(form, "subsidiaryFilter", entity(Subsidiary.class, 2));
        assertEquals(List.of("JV-000002"), load());
        set(form, "subsidiaryFilter", null);
        set(form, "transactionFilter", "Voucher JV-000001");
        // Text is matched against particulars, which the fixture sets to "Voucher JV-000001".
        assertEquals(List.of("JV-000001"), load());
        set(form, "transactionFilter", "");
        set(form, "transactionFromDateFilter", "2026-04-01");
        set(form, "transactionToDateFilter", "2026-05-01");
        // The window April 1 to May 1 holds only JV-000002, dated May 1, so the end date counts as
        // included.
        assertEquals(List.of("JV-000002"), load());
    }

    @Test
    public void selectingAHeaderShowsItsLinesAndTotals() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, 1, "DR", 1500, 6, null, "CR", 1200);
        select("JV");
        assertEquals(List.of("Cash Supplier One DR 1500.0 Line 1 null null", "Sales null CR 1200.0 Line 2 null null"), rows("voucherTable"));
        // Balance is debits less credits: 1,500 - 1,200 = 300.
        assertEquals("1,500.00 1,200.00 300.00", shown("totalDRField") + " " + shown("totalCRField") + " " + shown("balanceField"));
    }

    @Test
    public void addedVoucherIsNumberedAndStoredWithItsLines() throws Exception {
        assertNull(addJV("2026-06-30", "Cash"));
        // The first JV gets number 000001, and equal debits and credits leave a zero balance.
        assertEquals("JV-000001 0.00", shown("transactionField") + " " + shown("balanceField"));
        select("JV");
        // Sorted because the order in which new lines come back is not fixed.
        assertEquals(List.of("Cash null DR 1500.0 null null null", "Sales null CR 1500.0 null null null"), rows("voucherTable").stream().sorted().toList());
        assertEquals("77 Cash sale 2", value("SELECT CONCAT_WS(' ', DocumentNo, Particulars, SubsidiaryID) FROM vouchersummary"));
    }

    @Test
    public void numbersFollowTheHighestOfTheSamePrefix() throws Exception {
        voucher("JV-000041", "2026-03-01", null);
        voucher("AP-000099", "2026-03-01", null);
        addJV("2026-06-30", "Cash");
        // The highest JV number is 41, so the next is 42; the AP-000099 voucher is ignored as it
        // has another prefix.
        assertEquals("JV-000042", shown("transactionField"));
    }

    @Test
    public void saveRefusesALineWithoutAccountAndDatesOutsideTheWindow() throws Exception {
        // Petty Cash is not among the accounts offered, so the line has no account and the save is
        // refused.
        assertEquals("Account is required.", addJV("2026-06-30", "Petty Cash"));
        assertEquals("Cannot edit old transactions.", addJV("2025-12-31", "Cash"));
        assertEquals("Cannot edit future transactions.", addJV("2027-01-01", "Cash"));
        // None of the three refused saves may leave a header behind.
        assertEquals(0, count("vouchersummary"));
    }

    @Test
    public void editChangesAndSavesTheVoucher() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100, 6, null, "CR", 100);
        select("JV");
        click("editButton");
        set(form, "particularsField", "Corrected");
        cell(lines(), 0, "Amount", "250");
        cell(lines(), 1, "Account", "Capital");
        assertNull(click("saveButton"));
        assertEquals("Corrected", value("SELECT Particulars FROM vouchersummary"));
        assertEquals("250 1 100 5", value("SELECT GROUP_CONCAT(Amount, ' ', AccountID ORDER BY TransactionID SEPARATOR ' ') FROM voucher"));
    }

    @Test
    public void editAndDeleteRefuseOldAndFutureVouchers() throws Exception {
        voucher("JV-000001", "2025-12-31", null);
        voucher("JV-000002", "2027-01-01", null);
        select("JV");
        // The check runs when the button is pressed, before any field becomes editable.
        assertEquals("Cannot edit old transactions.", click("editButton"));
        assertEquals("Cannot delete old transactions.", click("deleteButton"));
        edt(() -> pick(1, "vouchersummaryTable"));
        assertEquals("Cannot edit future transactions.", click("editButton"));
        assertEquals("Cannot delete future transactions.", click("deleteButton"));
        assertEquals(2, count("vouchersummary"));
    }

    @Test
    public void cancelDropsAnAddAndRestoresAnEdit() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100);
        select("JV");
        click("editButton");
        set(form, "particularsField", "Changed");
        click("deleteDetailButton");
        click("cancelButton");
        // Cancel must restore both the particulars typed over and the line deleted during the
        // edit.
        assertEquals("Voucher JV-000001", edt(() -> ((JTextArea) field(form, "particularsField")).getText()));
        assertEquals(1, rows("voucherTable").size());
        click("addButton");
        click("cancelButton");
        // Adding and cancelling must not leave a new header in the table or in the database.
        assertEquals(1, rows("vouchersummaryTable").size());
        assertEquals("Voucher JV-000001", value("SELECT Particulars FROM vouchersummary"));
        assertEquals(1, count("voucher"));
    }

    @Test
    public void deleteRemovesTheVoucherWithItsLines() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100);
        select("JV");
        assertNull(click("deleteButton"));
        assertEquals(0, rows("vouchersummaryTable").size());
        // Both the header and its lines must be gone from the database.
        assertEquals(0, count("voucher") + count("vouchersummary"));
    }

    @Test
    public void deleteDetailRemovesTheSelectedLineForGood() throws Exception {
        voucher("JV-000001", "2026-03-01", 1, 1, null, "DR", 100, 6, null, "CR", 100);
        select("JV");
        click("editButton");
        edt(() -> pick(1, "voucherTable"));
        click("deleteDetailButton");
        assertNull(click("saveButton"));
        // After the save the table is reloaded, so only the first line is left.
        assertEquals(List.of("Cash null DR 100.0 Line 1 null null"), rows("voucherTable"));
        assertEquals(1, count("voucher"));
    }

    @Test
    public void copyMakesTheVoucherAMonthLaterWithTheNextDocumentNumber() throws Exception {
        voucher("JV-000001", "2026-01-31", 1, 1, 1, "DR", 100, 6, null, "CR", 100);
        select("JV");
        click("copyButton");
        // One month after January 31 is clamped to February 28, since 2026 is not a leap year.
        assertEquals("2026-02-28 1006", edt(() -> new SimpleDateFormat("yyyy-MM-dd").format(
                ((com.toedter.calendar.JDateChooser) field(form, "transactionDateField")).getDate())) + " " + shown("documentNoField"));
        assertNull(click("saveButton"));
        assertEquals("2026-02-28 1006 Voucher JV-000001 1", value("SELECT CONCAT_WS(' ', TransactionDate, DocumentNo, Particulars, SubsidiaryID) FROM vouchersummary WHERE TransactionNo = 'JV-000002'"));
        // The copy keeps each line's account, subject, nature and amount under the new number
        // JV-000002.
        assertEquals("1 1 DR 100 6 CR 100", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', AccountID, SubsidiaryID, Nature, Amount) ORDER BY AccountID SEPARATOR ' ') FROM voucher WHERE TransactionNo = 'JV-000002'"));
    }

    @Test
    public void selectAPAddsLinesThatSettleTheSubjectsPayables() throws Exception {
        // This payable belongs to subject 2, so it must not be offered to subject 1 below.
        voucher("AP-000002", "2026-03-01", 2, 4, 2, "CR", 900);
        add("AP", 1);
        set(form, "particularsField", "Invoice 12");
        line("Accounts Payable", "CR", "2000");
        cell(lines(), 0, "Subsidiary", "Supplier One");
        assertNull(click("saveButton"));
        add("CV", 1);
        // Lists the open payables of subject 1 and picks row 0; the saved AP is numbered 000003
        // because AP-000002 is already the highest.
        List<String> listed = choose("selectAPButton", 0);
        assertEquals(1, listed.size());
        assertTrue(listed.get(0).endsWith(", AP-000003, 2026-03-05, Invoice 12, 2000.0]"));
        // The picked line brings only its open amount and particulars, so account, nature and
        // amount are filled in next.
        assertEquals(List.of("null null null 2000.0 Invoice 12 null null"), rows("voucherTable"));
        cell(lines(), 0, "Account", "Accounts Payable");
        cell(lines(), 0, "Nature", "DR");
        // Paying 800 of the 2,000 settles only part of the payable.
        cell(lines(), 0, "Amount", "800");
        assertNull(click("saveButton"));
        click("addButton");
        click("cancelButton");
        form = open("AP");
        int row = load().indexOf("AP-000003");
        edt(() -> pick(row, "vouchersummaryTable"));
        // A payable with a line referencing it cannot be deleted, and the message names the
        // referencing voucher.
        assertEquals("Cannot delete as this record is being referenced by CV-000001", click("deleteButton"));
    }

    @Test
    public void selectionListsWhatIsStillOpenAndNotReferencedAlready() throws Exception {
        voucher("AP-000001", "2026-03-01", 1, 4, 1, "CR", 2000);
        voucher("CV-000001", "2026-03-05", 1);
        // Adds an 800 debit to CV-000001 that references the only existing line, the 2,000
        // payable.
        sql("INSERT INTO voucher (TransactionNo, AccountID, Nature, Amount, ReferenceID) SELECT 'CV-000001', 4, 'DR', 800, TransactionID FROM voucher");
        select("CV");
        click("editButton");
        // While editing CV-000001 the payable is not offered again, because that voucher already
        // references it.
        assertEquals(List.of(), choose("selectAPButton"));
        click("cancelButton");
        add("CV", 1);
        // A new voucher sees the payable with 2,000 - 800 = 1,200 still open.
        assertTrue(choose("selectAPButton").get(0).endsWith(", 1200.0]"));
    }

    @Test
    public void selectARAddsLinesThatReferenceTheSubjectsReceivables() throws Exception {
        voucher("AR-000001", "2026-03-01", 2, 2, 2, "DR", 450);
        add("OR", 2);
        assertTrue(choose("selectARButton", 0).get(0).endsWith(", 450.0]"));
        assertEquals(List.of("null null null 450.0 Voucher AR-000001 null null"), rows("voucherTable"));
        cell(lines(), 0, "Account", "Accounts Receivable");
        assertNull(click("saveButton"));
        // The saved receipt line keeps its link to the receivable it was picked from.
        assertEquals(1, ((Number) value("SELECT COUNT(*) FROM voucher WHERE TransactionNo = 'OR-000001' AND ReferenceID IS NOT NULL")).intValue());
    }

    @Test
    public void selectADVAddsLinesThatReferenceTheSubjectsAdvances() throws Exception {
        voucher("PV-000001", "2026-03-01", 3, 3, 3, "DR", 300);
        add("LV", 3);
        assertTrue(choose("selectAdvancesButton", 0).get(0).endsWith(", 300.0]"));
        // Unlike payables, the picked advance brings no particulars into the line.
        assertEquals(List.of("null null null 300.0 null null null"), rows("voucherTable"));
    }

    @Test
    public void selectRRAddsTheReceivingAndFlagsItSentOnSave() throws Exception {
        add("AP", 1);
        // RR-001 is subject 1's only unsent receiving, listed with its number, date and amount.
        assertEquals(List.of("[RR-001, 2026-03-01, 1000.0]"), choose("selectRRButton", 0));
        assertEquals(List.of("null null DR 1000.0 null RR-001 null"), rows("voucherTable"));
        cell(lines(), 0, "Account", "Supplies Expense");
        assertNull(click("saveButton"));
        // The flag is set in the ERP database only once the voucher is saved.
        assertEquals(1, value("SELECT Sent FROM erp.receivingsummary WHERE ReceivingNo = 'RR-001'"));
    }

    @Test
    public void cancelRollsBackTheSentFlags() throws Exception {
        add("PV", 1);
        choose("selectRRButton", 0);
        cell(lines(), 0, "Account", "Supplies Expense");
        set(form, "particularsField", "x".repeat(501));
        assertNotNull(click("saveButton"));
        click("cancelButton");
        add("JV", 2);
        choose("selectDRButton", 0);
        click("cancelButton");
        // After both cancels the receiving's Sent flag and the withdrawal's SentCost flag must be
        // back to 0.
        assertEquals("0 0", value("SELECT CONCAT(r.Sent, ' ', w.SentCost) FROM erp.receivingsummary r, erp.withdrawalsummary w WHERE ReceivingNo = 'RR-001' AND WithdrawalNo = 'WD-001'"));
    }

    @Test
    public void selectDRAddsWithdrawalsAndFlagsTheirCostOrSalesSent() throws Exception {
        add("JV", 2);
        // The JV offers the withdrawal's cost, 300, while the AR form below offers its sales
        // amount.
        assertEquals(List.of("[WD-001, 2026-03-01, 300.0]"), choose("selectDRButton", 0));
        cell(lines(), 0, "Account", "Supplies Expense");
        assertNull(click("saveButton"));
        add("AR", 2);
        // WD-001 is offered again because only its cost was sent; WD-002 is absent from the cost
        // list above, as its cost is already flagged sent.
        assertEquals(List.of("[WD-001, 2026-03-01, 450.0]", "[WD-002, 2026-03-02, 250.0]"), choose("selectDRButton", 0, 1));
        assertEquals(List.of("null null DR 450.0 null WD-001 null", "null null DR 250.0 null WD-002 null"), rows("voucherTable"));
        edt(() -> pick(1, "voucherTable"));
        // Deleting the WD-002 line before saving must leave its sales flag unset.
        click("deleteDetailButton");
        cell(lines(), 0, "Account", "Accounts Receivable");
        assertNull(click("saveButton"));
        // WD-001 ends with both flags set, while WD-002 keeps SentCost 1 and SentSales 0.
        assertEquals("WD-001 1 1,WD-002 1 0", value("SELECT GROUP_CONCAT(WithdrawalNo, ' ', SentCost, ' ', SentSales) FROM erp.withdrawalsummary WHERE CustomerCode = 'C001'"));
    }

    @Test
    public void printDocumentShowsTheVoucherInItsFunctionsLayout() throws Exception {
        // OR shares the JournalVoucher layout with JV; each other function has its own.
        Map<String, String> layouts = Map.of("AP", "AccountsPayable", "AR", "VadeInvoice", "CV", "CheckVoucher", "OR", "JournalVoucher",
                "PV", "PettyCashVoucher", "JV", "JournalVoucher", "CA", "CashVoucher", "LV", "LiquidationVoucher");
        for (String function : layouts.keySet()) {
            voucher(function + "-000001", "2026-03-01", 1, 1, 1, "DR", 1234.5);
            select(function);
            click("print1Button");
            String text = support.TestSupport.text(report(layouts.get(function)));
            // The amount 1234.5 must appear grouped and with two decimals next to the line's
            // account, subject and description.
            assertTrue(text, text.contains(function + "-000001") && text.contains("Cash|Supplier One|Line 1|1,234.50|"));
        }
    }

    @Test
    public void printCheckWritesTheChecksPdfForThePayee() throws Exception {
        voucher("CV-000001", "2026-03-01", 1, 4, 1, "DR", 1234.5);
        select("CV");
        // One second of slack allows for file systems with coarse modification times.
        long start = System.currentTimeMillis() - 1000;
        click("print2Button");
        File[] pdfs = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("PBCOM") && name.endsWith(".pdf"));
        File pdf = Arrays.stream(pdfs).filter(file -> file.lastModified() >= start).findFirst().get();
        // Whitespace is collapsed because extraction places the date, payee, figure and words on
        // separate lines; the words match the converter's output for 1,234.50.
        assertEquals("03/01/2026 Supplier One Inc.1,234.50 One Thousand Two Hundred Thirty-Four and 50/100",
                new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1).replaceAll("\\s+", " ").trim());
    }

    @Test
    public void printWithBalanceShowsWhatIsStillOpenOnEachLine() throws Exception {
        voucher("AR-000001", "2026-03-01", 2, 2, 2, "DR", 450);
        voucher("OR-000001", "2026-03-05", 2);
        // The OR credits 100 against the only existing line, the 450 receivable.
        sql("INSERT INTO voucher (TransactionNo, AccountID, Nature, Amount, ReferenceID) SELECT 'OR-000001', 2, 'CR', 100, TransactionID FROM voucher");
        select("AR");
        click("print1Button");
        String plain = support.TestSupport.text(report("VadeInvoice"));
        click("print2Button");
        // The second print must equal the first with one Balance column added, where the line
        // shows 450 - 100 = 350.
        assertEquals(plain.replace("Credit|", "Credit|Balance|").replace("Line 1|450.00||", "Line 1|450.00||350.00|"),
                support.TestSupport.text(report("VadeInvoice")));
    }
}
