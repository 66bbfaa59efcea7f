/*
 * Maps the vouchersummary table: one header with a string key, date, subsidiary, document number
 * and particulars, owning a list of voucher lines that JPA operations on the header reach through
 * cascade ALL. Each scalar setter keeps the old value and fires a change through a transient
 * PropertyChangeSupport, which listeners join through the add and remove methods. The DR and CR
 * totals are summed from the lines on each call, not stored.
 */
package entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * A voucher header. Its setters fire property changes so that the form's bound fields follow
 * values set in code, as Copy does.
 */
@Entity
@Table(name = "vouchersummary")
public class Vouchersummary implements Serializable {

    /**
     * Transient, so JPA neither maps nor stores it; each instance builds its own, so listeners
     * added to one loaded copy are not on another.
     */
    @Transient
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Not generated, so it has to be set before the header is persisted.
     */
    @Id
    private String transactionNo;
    @Temporal(TemporalType.DATE)
    private Date transactionDate;
    @ManyToOne
    @JoinColumn(name = "SubsidiaryID")
    private Subsidiary subsidiaryID;
    private String documentNo;
    private String particulars;
    @OneToMany(mappedBy = "transactionNo", cascade = CascadeType.ALL)
    private List<Voucher> voucherList = new ArrayList<Voucher>();

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        String old = this.transactionNo;
        this.transactionNo = transactionNo;
        // PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
        // the same value again notifies no one.
        changeSupport.firePropertyChange("transactionNo", old, transactionNo);
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        Date old = this.transactionDate;
        this.transactionDate = transactionDate;
        changeSupport.firePropertyChange("transactionDate", old, transactionDate);
    }

    public Subsidiary getSubsidiaryID() {
        return subsidiaryID;
    }

    public void setSubsidiaryID(Subsidiary subsidiaryID) {
        Subsidiary old = this.subsidiaryID;
        this.subsidiaryID = subsidiaryID;
        changeSupport.firePropertyChange("subsidiaryID", old, subsidiaryID);
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public void setDocumentNo(String documentNo) {
        String old = this.documentNo;
        this.documentNo = documentNo;
        changeSupport.firePropertyChange("documentNo", old, documentNo);
    }

    public String getParticulars() {
        return particulars;
    }

    public void setParticulars(String particulars) {
        String old = this.particulars;
        this.particulars = particulars;
        changeSupport.firePropertyChange("particulars", old, particulars);
    }

    public List<Voucher> getVoucherList() {
        return voucherList;
    }

    /**
     * Fires no property change, unlike the scalar setters.
     */
    public void setVoucherList(List<Voucher> voucherList) {
        this.voucherList = voucherList;
    }

    public Double getTotalDRAmount() {
        return total("DR");
    }

    public Double getTotalCRAmount() {
        return total("CR");
    }

    /**
     * Sums the amounts of the lines whose nature equals the code exactly, skipping null amounts:
     * lines DR 100, DR 50.5, CR 30 and DR with no amount give 150.5 for DR and 30.0 for CR; "dr"
     * would count in neither.
     */
    private Double total(String nature) {
        double total = 0;
        for (Voucher voucher : voucherList) {
            if (nature.equals(voucher.getNature()) && voucher.getAmount() != null) {
                total += voucher.getAmount();
            }
        }
        return total;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
