/*
 * JPA entity for the account table, read through getters only; toString gives the name that lists
 * and lookups show, and voucherList holds the voucher lines whose accountID points here.
 */
package entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "account")
public class Account implements Serializable {

    @Id
    private Integer accountID;
    private String accountName;
    private String status;
    @OneToMany(mappedBy = "accountID")
    private List<Voucher> voucherList;

    public String getAccountName() {
        return accountName;
    }

    public List<Voucher> getVoucherList() {
        return voucherList;
    }

    @Override
    public String toString() {
        return accountName;
    }
}
