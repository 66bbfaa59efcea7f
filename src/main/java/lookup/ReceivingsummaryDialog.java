package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;

/**
 * The supplier's receivings in the ERP database that are not yet sent; one may be picked.
 */
public class ReceivingsummaryDialog extends LookupDialog {

    public ReceivingsummaryDialog(Frame parent, String supplierCode, EntityManager entityManager) {
        super(parent, "Select RR", new String[]{"Receiving No", "Date", "Amount"}, false, entityManager,
                "SELECT ReceivingNo, ReceivingDate, Amount FROM receivingsummary WHERE SupplierCode = ?1 AND Sent = 0 ORDER BY ReceivingDate",
                supplierCode);
    }
}
