package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;

/**
 * The customer's withdrawals in the ERP database whose sales are not yet sent, with that amount.
 */
public class WithdrawalsummarySalesDialog extends LookupDialog {

    public WithdrawalsummarySalesDialog(Frame parent, String customerCode, EntityManager entityManager) {
        super(parent, "Select DR", new String[]{"Withdrawal No", "Date", "Sales"}, true, entityManager,
                "SELECT WithdrawalNo, WithdrawalDate, SalesAmount FROM withdrawalsummary WHERE CustomerCode = ?1 AND SentSales = 0 ORDER BY WithdrawalDate",
                customerCode);
    }
}
