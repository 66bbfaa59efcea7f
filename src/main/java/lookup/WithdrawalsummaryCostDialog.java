package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;

/**
 * The customer's withdrawals in the ERP database whose cost is not yet sent, with that cost.
 */
public class WithdrawalsummaryCostDialog extends LookupDialog {

    public WithdrawalsummaryCostDialog(Frame parent, String customerCode, EntityManager entityManager) {
        super(parent, "Select DR", new String[]{"Withdrawal No", "Date", "Cost"}, true, entityManager,
                "SELECT WithdrawalNo, WithdrawalDate, CostAmount FROM withdrawalsummary WHERE CustomerCode = ?1 AND SentCost = 0 ORDER BY WithdrawalDate",
                customerCode);
    }
}
