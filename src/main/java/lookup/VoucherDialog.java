package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;

/**
 * The subject's voucher lines of one type (AP, AR, PV) that are still open: each line's amount
 * less what the lines referencing it took. The exclusion, when given, is SQL appended to the
 * condition as it stands.
 */
public class VoucherDialog extends LookupDialog {

    public VoucherDialog(Frame parent, String type, Integer subsidiaryID, String exclusion, EntityManager entityManager) {
        super(parent, "Select " + type, new String[]{"ID", "Transaction No", "Date", "Particulars", "Open Amount"}, true, entityManager,
                "SELECT * FROM (SELECT v.TransactionID, vs.TransactionNo, vs.TransactionDate, vs.Particulars,"
                + " v.Amount - COALESCE((SELECT SUM(r.Amount) FROM voucher r WHERE r.ReferenceID = v.TransactionID), 0) AS OpenAmount"
                + " FROM voucher v JOIN vouchersummary vs ON vs.TransactionNo = v.TransactionNo"
                + " WHERE vs.TransactionNo LIKE ?1 AND v.SubsidiaryID = ?2" + (exclusion == null ? "" : exclusion)
                + ") open WHERE OpenAmount > 0 ORDER BY TransactionDate, TransactionID",
                type + "-%", subsidiaryID);
    }
}
