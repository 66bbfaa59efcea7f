/*
 * Fills compiled JasperReports templates with a parameter map and a JDBC connection unwrapped from
 * a JPA EntityManager. It then shows each result in a viewer panel, opens it as a PDF, or sends it
 * as plain text to the default printer. Each public show method builds a HashMap whose keys must
 * match the parameter names declared by the named template, then hands it to one of three private
 * fill routines. Those routines share one pattern: they begin a transaction only when none is
 * active, load and fill inside it, and roll back in a finally block only the transaction they
 * began. Most public methods catch failures and show the message in a dialog, while showReceipt
 * and showCheck throw to their caller.
 */
package common;

import control.JasperViewPanel;

import converter.NumberToWordsConverter;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Holds only static methods and no fields, so every call works solely on the EntityManager passed
 * in.
 */
public class ReportLoader {

    /**
     * Fills the same CheckVoucher template as showCheckVoucher, but with paymentID and amount keys
     * instead of TransactionNo. It goes through the overload without a page limit, so no Full
     * template is swapped in, and JRException reaches the caller instead of a dialog.
     */
    public static void showReceipt(String paymentID, EntityManager entityManager, Object amount) throws JRException {
        HashMap map = new HashMap();
        map.put("paymentID", paymentID);
        map.put("amount", amount);
        loadReport("CheckVoucher", map, entityManager);
    }

    public static void showSubsidiary(String subsidiarytypeDesc, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("SubsidiaryTypeDesc", subsidiarytypeDesc);
            loadReport("Subsidiary", map, entityManager);
        } catch (JRException jRException) {
            // A null parent centres the dialog on a default frame. Only the message text is shown,
            // and the stack trace is dropped.
            JOptionPane.showMessageDialog(null, jRException.getMessage());
        }
    }

    public static void showAccount(String headAccountDesc, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("HeadAccountDesc", headAccountDesc);
            loadReport("ChartAccounts", map, entityManager);
        } catch (JRException jRException) {
            JOptionPane.showMessageDialog(null, jRException.getMessage());
        }
    }

    /**
     * Passing 0 as the page limit turns off the Full-template fallback, because that check
     * requires pages > 0.
     */
    private static void loadReport(String reportName, HashMap map, EntityManager entityManager) throws JRException {
        loadReport(reportName, map, entityManager, 0);
    }

    /**
     * When pages is positive and the first fill yields more pages than that, it reloads reportName
     * + "Full" and refills it with the same map and connection. For example, with pages 1, a
     * CheckVoucher that fills to 3 pages is replaced by CheckVoucherFull, while a 1-page fill is
     * kept.
     */
    private static void loadReport(String reportName, HashMap map, EntityManager entityManager, int pages) throws JRException {
        boolean beganTransaction = false;
        // A transaction begun by a caller is joined and left open here. Only one begun here is
        // rolled back afterwards.
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            beganTransaction = true;
        }
        try {
            // The template is read through the system class loader from the classpath path
            // report/<name>.jasper. getSystemResourceAsStream returns null when no such resource
            // exists.
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));
            // The template's queries run on the EntityManager's own connection, inside the
            // transaction that is open at this point.
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map, entityManager.unwrap(Connection.class));
            if (pages > 0 && jasperPrint.getPages().size() > pages) {
                jasperReport = (JasperReport) JRLoader.loadObject(ClassLoader.getSystemResourceAsStream("report/" + reportName + "Full" + ".jasper"));
                jasperPrint = JasperFillManager.fillReport(jasperReport, map, entityManager.unwrap(Connection.class));
            }
            // The name is set after any Full swap, so the print always carries the base report
            // name passed in.
            jasperPrint.setName(reportName);
            JasperViewPanel.viewReport(jasperPrint);
        } finally {
            // Rollback comes only after the viewer call, so nothing the report reads is committed,
            // and also when the load or fill throws.
            if (beganTransaction) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    /**
     * Fills the template once, with no page-limit fallback, and writes a PDF to a new temporary
     * file prefixed with the report name. It then hands that file to the desktop's default
     * application. The rollback in finally runs after open returns or throws.
     */
    private static void loadReportAsPDF(String reportName, HashMap map, EntityManager entityManager) throws JRException, IOException {
        boolean beganTransaction = false;
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            beganTransaction = true;
        }
        try {
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map, entityManager.unwrap(Connection.class));
            File file = File.createTempFile(reportName, ".pdf");
            JasperExportManager.exportReportToPdfFile(jasperPrint, file.toURI().getRawPath());
            // Desktop.getDesktop throws UnsupportedOperationException on platforms without desktop
            // support. That exception is unchecked, so it passes the declared IOException.
            Desktop.getDesktop().open(file);
        } finally {
            if (beganTransaction) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    /**
     * Exports the filled report as a character grid to a temporary text file, then prints that
     * file on the default printer. Width and height give the pixel size of one character cell. For
     * example, a width of 7 on a 595-pixel-wide page yields 85 columns (595 / 7).
     */
    private static void printReportLX300(String reportName, HashMap map, EntityManager entityManager, float width, float height) throws JRException, IOException, PrintException {
        boolean beganTransaction = false;
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            beganTransaction = true;
        }
        try {
            JasperReport jasperReport = (JasperReport) JRLoader.loadObject(ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map, entityManager.unwrap(Connection.class));
            File file = File.createTempFile("temp", ".txt");
            JRTextExporter exporter = new JRTextExporter();
            exporter.setParameter(JRTextExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRTextExporterParameter.OUTPUT_FILE, file);
            exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, width);
            exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, height);
            exporter.exportReport();
            printFile(file);
        } finally {
            if (beganTransaction) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    /**
     * Sends the file with an AUTOSENSE flavor, so the print service decides how to read the bytes.
     * It uses an empty request attribute set. lookupDefaultPrintService returns null when no
     * default printer is configured.
     */
    private static void printFile(File file) throws PrintException, FileNotFoundException {
        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
        PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
        DocPrintJob job = printService.createPrintJob();
        FileInputStream fis = new FileInputStream(file);
        Doc doc = new SimpleDoc(fis, flavor, null);
        job.print(doc, pras);
        // Runs only when print returned without throwing. If print fails, the temporary file is
        // left in place.
        file.delete();
    }

    public static void showTrialBalance(Date transDate, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("transDate", transDate);
            loadReport("TrialBalance", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showBalanceSheet(Date date, boolean detail, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("Date", date);
            // The boolean is autoboxed to Boolean, so the template's Detail parameter must be
            // declared as java.lang.Boolean for the fill to accept it.
            map.put("Detail", detail);
            loadReport("BalanceSheet", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showIncomeStatement(Date fromDate, Date toDate, boolean detail, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("fromDate", fromDate);
            map.put("toDate", toDate);
            map.put("Detail", detail);
            // Uses the default page-limit overload, so income statements of any length are shown
            // from the single IncomeStatement template.
            loadReport("IncomeStatement", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showGeneralLedger(Integer accountID, Date fromDate, Date toDate, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("accountID", accountID);
            map.put("fromDate", fromDate);
            map.put("toDate", toDate);
            loadReport("GeneralLedger", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showSubsidiaryLedger(Integer accountID, Date fromDate, Date toDate, Integer subsidiaryID, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("accountID", accountID);
            map.put("fromDate", fromDate);
            map.put("toDate", toDate);
            // The Integer IDs may be null, and the map stores null values as given. How the
            // template treats a null subsidiaryID depends on its own query.
            map.put("subsidiaryID", subsidiaryID);
            loadReport("SubsidiaryLedger", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showAccountsPayable(String transactionNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            loadReport("AccountsPayable", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showJournalVoucher(String transactionNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            loadReport("JournalVoucher", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    /**
     * Unlike showReceipt, this keys the CheckVoucher by TransactionNo and passes a page limit of
     * 1.
     */
    public static void showCheckVoucher(String transactionNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            loadReport("CheckVoucher", map, entityManager, 1); //If CheckVoucher Report Pages are > 1 then use CheckVoucherFull instead.
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showCashVoucher(String transactionNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            loadReport("CashVoucher", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showLiquidationVoucher(String transactionNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            loadReport("LiquidationVoucher", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showPettyCashVoucher(String transactionNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            loadReport("PettyCashVoucher", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    /**
     * The amount in words is computed here through NumberToWordsConverter and passed as its own
     * parameter alongside the numeric amount. The template then only prints both. The output is a
     * PDF opened on the desktop, and failures are thrown to the caller instead of shown in a
     * dialog.
     */
    public static void showCheck(String supplierName, Date date, Double amount, EntityManager entityManager) throws IOException, JRException {
        HashMap map = new HashMap();
        map.put("supplierName", supplierName);
        map.put("date", date);
        map.put("amount", amount);
        map.put("amountInWords", NumberToWordsConverter.convert(amount));
        loadReportAsPDF("PBCOM", map, entityManager);
    }

    /**
     * Produces a PDF through the desktop viewer rather than the in-app panel. Errors from export
     * or open are still shown in a dialog.
     */
    public static void showDepositSlip(String transactionNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            loadReportAsPDF("DepositSlip", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showBankTransmittal(String transactionNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            loadReport("BankTransmittal", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    public static void showPettyCashReport(Date fromDate, Date toDate, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            // Insertion order in the map has no effect, because the template looks parameters up
            // by key.
            map.put("toDate", toDate);
            map.put("fromDate", fromDate);
            loadReport("PettyCashReport", map, entityManager);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }

    /**
     * A page limit of 1 means an invoice longer than one page is refilled from VadeInvoiceFull,
     * with the same TransactionNo and ShowBalances values.
     */
    public static void showVadeInvoice(String transactionNo, boolean showBalances, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("TransactionNo", transactionNo);
            map.put("ShowBalances", showBalances);
            loadReport("VadeInvoice", map, entityManager, 1);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(null, exception.getMessage());
        }
    }
}
