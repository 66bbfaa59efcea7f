/*
 * Runs each ReportLoader report against a small fixed ledger and checks the text of the filled
 * report. setUp resets the database, then inserts eight voucher headers dated from January to May
 * 2026 with balanced lines, so every expected figure can be traced back to those rows. Each test
 * calls the loader through run, fetches the filled print by its report name through report,
 * flattens it through text, and passes that text to check. The deposit slip is instead read back
 * from the PDF it leaves in the temp directory.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.report;
import static support.TestSupport.reset;
import static support.TestSupport.run;
import static support.TestSupport.sql;
import static support.TestSupport.text;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.persistence.EntityManager;
import net.sf.jasperreports.engine.JasperPrint;
import org.junit.Before;
import org.junit.Test;

public class ReportLoaderTest {

    /**
     * JUnit builds a new instance for each test, so each test reads this field afresh after setUp
     * has rebuilt the data.
     */
    private final EntityManager em = Variables.getEntityManager();

    private static Date day(String date) throws Exception {
        // Parses in the default time zone, so the report boundaries fall on local midnight of that
        // day.
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }

    /** Asserts that the text holds every part and none of the parts given after null. */
    private static void check(String text, String... parts) {
        // Flips once at the first null and stays set, so check(text, "a", null, "c") passes only
        // when "a" is present and "c" is absent.
        boolean absent = false;
        for (String part : parts) {
            if (part == null) {
                absent = true;
            } else {
                // The message names the part and the whole text, so a failure shows what the
                // report actually held.
                assertEquals(part + " in " + text, !absent, text.contains(part));
            }
        }
    }

    // Accounts: 1 Cash, 3 Advances, 4 Accounts Payable, 5 Capital, 6 Sales, 7 Supplies Expense.
    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests left, so the totals below depend only on these inserts.
        reset();
        // Dates decide every report window: JV on 2026-01-02, AP and CV in February, OR and
        // PV-000001 in March, PV-000002 in April and PV-000003 in May. PV-000002 splits its 120
        // into 100 Supplies Expense and 20 Advances.
        sql("INSERT INTO vouchersummary (TransactionNo, TransactionDate, SubsidiaryID, Particulars) VALUES"
                + " ('JV-000001', '2026-01-02', NULL, 'Capital'), ('AP-000001', '2026-02-01', 1, 'Supplies'),"
                + " ('CV-000001', '2026-02-10', 1, 'Payment'), ('AP-000002', '2026-02-15', 4, 'Supplies'),"
                + " ('OR-000001', '2026-03-01', 2, 'Sale'), ('PV-000001', '2026-03-05', 3, 'Paper'),"
                + " ('PV-000002', '2026-04-10', 3, 'Fare'), ('PV-000003', '2026-05-05', 3, 'Late');"
                + " INSERT INTO voucher (TransactionNo, AccountID, SubsidiaryID, Nature, Amount) VALUES"
                + " ('JV-000001', 1, NULL, 'DR', 5000), ('JV-000001', 5, NULL, 'CR', 5000),"
                + " ('AP-000001', 7, NULL, 'DR', 1000), ('AP-000001', 4, 1, 'CR', 1000),"
                + " ('CV-000001', 4, 1, 'DR', 600), ('CV-000001', 1, NULL, 'CR', 600),"
                + " ('AP-000002', 7, NULL, 'DR', 300), ('AP-000002', 4, 4, 'CR', 300),"
                + " ('OR-000001', 1, NULL, 'DR', 2000), ('OR-000001', 6, 2, 'CR', 2000),"
                + " ('PV-000001', 7, 3, 'DR', 250.75), ('PV-000001', 1, NULL, 'CR', 250.75),"
                + " ('PV-000002', 7, 3, 'DR', 100), ('PV-000002', 3, 3, 'DR', 20), ('PV-000002', 1, NULL, 'CR', 120),"
                + " ('PV-000003', 7, 3, 'DR', 99), ('PV-000003', 1, NULL, 'CR', 99)");
    }

    @Test
    public void showReceipt() throws Exception {
        // The 600.0 passed in matches the CV-000001 payment line, which is the figure shown after
        // Amount.
        run(() -> ReportLoader.showReceipt("CV-000001", em, 600.0));
        check(text(report("CheckVoucher")), "CHECK VOUCHER", "No.: CV-000001", "Payee: Supplier One", "Amount:|600.00",
                "Accounts Payable|Supplier One||600.00||", "Total|600.00|600.00");
    }

    @Test
    public void showSubsidiary() throws Exception {
        run(() -> ReportLoader.showSubsidiary("Supplier", em));
        // Only subjects of the named kind may appear, so the customer and employee codes after
        // null must be absent; an inactive supplier is still listed.
        check(text(report("Subsidiary")), "S001|Supplier One|Supplier One Inc.", "S002|Gone Supplier", null, "C001", "E001");
    }

    @Test
    public void showAccount() throws Exception {
        run(() -> ReportLoader.showAccount("Operating Expenses", em));
        // Both the active and the inactive expense account are listed with their status, while
        // accounts of other groups are left out.
        check(text(report("ChartAccounts")), "5001|Supplies Expense|Active", "5002|Old Expense|Inactive", null, "Cash", "Sales");
    }

    @Test
    public void showTrialBalance() throws Exception {
        run(() -> ReportLoader.showTrialBalance(day("2026-03-01"), em));
        // At 2026-03-01 Cash is 5000 - 600 + 2000 = 6,400, Accounts Payable 1000 + 300 - 600 = 700
        // and Supplies Expense 1000 + 300 = 1,300, so debits and credits both total 7,700. The
        // March 5 petty cash and the April advance are not yet counted.
        check(text(report("TrialBalance")), "1001|Cash|6,400.00||", "2001|Accounts Payable||700.00", "3001|Capital||5,000.00",
                "4001|Sales||2,000.00", "5001|Supplies Expense|1,300.00||", "Total|7,700.00|7,700.00", null, "Advances");
    }

    @Test
    public void showBalanceSheet() throws Exception {
        run(() -> ReportLoader.showBalanceSheet(day("2026-03-31"), true, em));
        // With details, March 5 petty cash lowers Cash to 6,400 - 250.75 = 6,149.25, and net
        // income is 2,000 - (1,300 + 250.75) = 449.25, so equity 5,000 + 449.25 = 5,449.25 plus
        // 700 of liabilities equals the assets. Advances is still zero at March 31.
        check(text(report("BalanceSheet")), "1001|Cash|6,149.25|Total Current Assets|6,149.25|Total Assets|6,149.25",
                "2001|Accounts Payable|700.00|Total Current Liabilities|700.00|Total Liabilities|700.00",
                "3001|Capital|5,000.00", "|Net Income|449.25|Total Net Income|449.25|Total Equity|5,449.25", null, "Advances", "Sales");
        // Without details only the group lines and totals are expected, so account names and the
        // Total Current lines must be absent.
        run(() -> ReportLoader.showBalanceSheet(day("2026-03-31"), false, em));
        check(text(report("BalanceSheet")), "Current Assets|6,149.25|Total Assets|6,149.25", "Current Liabilities|700.00|Total Liabilities|700.00",
                "Capital|5,000.00|Net Income|449.25|Total Equity|5,449.25", null, "Cash", "Total Current Assets");
    }

    @Test
    public void showIncomeStatement() throws Exception {
        run(() -> ReportLoader.showIncomeStatement(day("2026-02-01"), day("2026-04-30"), true, em));
        // Expenses from February 1 to April 30 are 1,000 + 300 + 250.75 + 100 = 1,650.75; the 20
        // booked to Advances and the May voucher stay out, leaving 2,000 - 1,650.75 = 349.25.
        check(text(report("IncomeStatement")), "4001|Sales|2,000.00", "5001|Supplies Expense|1,650.75", "Net Income|349.25");
        run(() -> ReportLoader.showIncomeStatement(day("2026-02-01"), day("2026-04-30"), false, em));
        // The summary form keeps the same totals but shows them under group names, without the
        // Sales account line.
        check(text(report("IncomeStatement")), "Revenue|2,000.00", "Operating Expenses|1,650.75", "Net Income|349.25", null, "Sales");
    }

    @Test
    public void showGeneralLedger() throws Exception {
        run(() -> ReportLoader.showGeneralLedger(1, day("2026-02-01"), day("2026-03-31"), em));
        // Cash between February 1 and March 31 takes the 2,000 receipt as debit and 600 + 250.75 =
        // 850.75 as credits; January capital, the April voucher and the AP voucher with no cash
        // line are absent.
        check(text(report("GeneralLedger")), "Account: 1001 Cash", "02/10/2026|CV-000001", "03/01/2026|OR-000001", "03/05/2026|PV-000001",
                "Total|2,000.00|850.75", null, "JV-000001", "AP-000001", "PV-000002");
    }

    @Test
    public void showSubsidiaryLedger() throws Exception {
        run(() -> ReportLoader.showSubsidiaryLedger(4, day("2026-02-05"), day("2026-12-31"), 1, em));
        // Account 4 for subject 1 from February 5: AP-000001 falls before the window and AP-000002
        // belongs to subject 4, so only the 600 payment remains.
        check(text(report("SubsidiaryLedger")), "02/10/2026|CV-000001|Supplier One||600.00||", "Total|600.00||",
                null, "AP-000001", "AP-000002", "Cash");
    }

    @Test
    public void showDepositSlip() throws Exception {
        // One second of slack allows for file systems whose modification times are coarser than
        // the clock.
        long start = System.currentTimeMillis() - 1000;
        run(() -> ReportLoader.showDepositSlip("OR-000001", em));
        // The loader must not leave a transaction open on the shared entity manager once the slip
        // is written.
        assertFalse(em.getTransaction().isActive());
        File newest = null;
        for (File file : new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.matches("DepositSlip.*\\.pdf"))) {
            // Takes the newest matching file written since the start, so older slips in the temp
            // directory are ignored.
            if (file.lastModified() >= start && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        // Reads only page 1, where all the checked parts are expected.
        String text = new PdfTextExtractor(new PdfReader(newest.getPath())).getTextFromPage(1);
        check(text, "DEPOSIT SLIP", "OR-000001", "Customer One", "Sales", "2,000.00");
    }

    @Test
    public void showBankTransmittal() throws Exception {
        run(() -> ReportLoader.showBankTransmittal("CV-000001", em));
        check(text(report("BankTransmittal")), "BANK TRANSMITTAL", "No.: CV-000001", "Cash||||600.00", "Total|600.00|600.00");
    }

    @Test
    public void showPettyCashReport() throws Exception {
        run(() -> ReportLoader.showPettyCashReport(day("2026-03-01"), day("2026-04-30"), em));
        check(text(report("PettyCashReport")), "PV-000001|Employee One|Paper|250.75", "PV-000002|Employee One|Fare|120.00",
                "Total|370.75", null, "PV-000003", "OR-000001");
    }

    @Test
    public void checkVoucherOverOnePageUsesFullLayout() throws Exception {
        // One 400 credit against forty 10 debits gives a balanced voucher with enough lines to run
        // past one page.
        StringBuilder lines = new StringBuilder("INSERT INTO voucher (TransactionNo, AccountID, Nature, Amount) VALUES ('CV-000002', 1, 'CR', 400)");
        for (int i = 0; i < 40; i++) {
            lines.append(", ('CV-000002', 4, 'DR', 10)");
        }
        sql("INSERT INTO vouchersummary (TransactionNo, TransactionDate, SubsidiaryID) VALUES ('CV-000002', '2026-02-20', 1); " + lines);
        run(() -> ReportLoader.showCheckVoucher("CV-000002", em));
        JasperPrint print = report("CheckVoucher");
        // 842 points is the height of an A4 page, the expected size once the lines overflow.
        assertEquals(842, print.getPageHeight());
        assertEquals("CheckVoucher", print.getName());
        assertTrue(text(print).contains("Total|400.00|400.00"));
    }
}
