/*
 * Maps one row of the voucher table: a line of a Vouchersummary header, joined through
 * transactionNo, with an account, a subsidiary, a nature, an amount and a due date. A line may
 * point to another line through referenceID, and voucherList is the inverse side of that link. The
 * header's DR and CR totals read nature and amount from these lines.
 */
package entity;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * A voucher line. Account and subsidiary are also held as names, which the detail table edits
 * as text; the form turns them back into entities before saving. Lines sort in the order they
 * were stored, unsaved ones last.
 */
@Entity
@Table(name = "voucher")
public class Voucher implements Serializable, Comparable<Voucher> {

    /**
     * IDENTITY: the database assigns the key on insert, so a new line keeps a null key until it is
     * written, which is what sorts it last.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer transactionID;
    /**
     * Owning side of the header's voucherList: this field, not that list, sets the TransactionNo
     * column, so a line put in a header's list also needs setTransactionNo.
     */
    @ManyToOne
    @JoinColumn(name = "TransactionNo")
    private Vouchersummary transactionNo;
    @ManyToOne
    @JoinColumn(name = "AccountID")
    private Account accountID;
    @ManyToOne
    @JoinColumn(name = "SubsidiaryID")
    private Subsidiary subsidiaryID;
    /**
     * Compared exactly with "DR" and "CR" by the header's totals; any other value, or null, counts
     * in neither.
     */
    private String nature;
    /**
     * Null amounts are skipped by those totals.
     */
    private Double amount;
    private String explanation;
    private String reference;
    @Temporal(TemporalType.DATE)
    private Date dueDate;
    /**
     * Only refresh cascades along the inverse list below; persist and remove do not reach the
     * referencing lines.
     */
    @ManyToOne
    @JoinColumn(name = "ReferenceID")
    private Voucher referenceID;
    @OneToMany(mappedBy = "referenceID", cascade = CascadeType.REFRESH)
    private List<Voucher> voucherList;
    /**
     * Transient, so a line found anew from the database has it null until it is filled from
     * accountID.
     */
    @Transient
    private String account;
    @Transient
    private String subsidiary;

    public Integer getTransactionID() {
        return transactionID;
    }

    public Vouchersummary getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(Vouchersummary transactionNo) {
        this.transactionNo = transactionNo;
    }

    public Account getAccountID() {
        return accountID;
    }

    public void setAccountID(Account accountID) {
        this.accountID = accountID;
    }

    public Subsidiary getSubsidiaryID() {
        return subsidiaryID;
    }

    public void setSubsidiaryID(Subsidiary subsidiaryID) {
        this.subsidiaryID = subsidiaryID;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Voucher getReferenceID() {
        return referenceID;
    }

    public void setReferenceID(Voucher referenceID) {
        this.referenceID = referenceID;
    }

    /**
     * The lines of other vouchers that reference this one.
     */
    public List<Voucher> getVoucherList() {
        return voucherList;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSubsidiary() {
        return subsidiary;
    }

    public void setSubsidiary(String subsidiary) {
        this.subsidiary = subsidiary;
    }

    /**
     * For "Amount" this returns "Amount is required.".
     */
    public String msgValueRequired(String field) {
        return field + " is required.";
    }

    @Override
    public int compareTo(Voucher other) {
        // Nulls-last natural order on the key: lines with keys 7 and 3 sort 3, 7, an unsaved line
        // with a null key goes after both, and two unsaved lines compare equal.
        return Comparator.nullsLast(Comparator.<Integer>naturalOrder()).compare(transactionID, other.transactionID);
    }
}
