/*
 * JPA entity for the subsidiary table, exposed through getters only; toString gives the name,
 * which is what BaseLookup's choice list shows for each row.
 */
package entity;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "subsidiary")
public class Subsidiary implements Serializable {

    @Id
    private Integer subsidiaryID;
    private String subsidiaryCode;
    private String subsidiaryName;
    private String subsidiaryPayee;
    /**
     * BaseLookup offers only rows whose status is 'A'.
     */
    private String status;

    public Integer getSubsidiaryID() {
        return subsidiaryID;
    }

    public String getSubsidiaryCode() {
        return subsidiaryCode;
    }

    public String getSubsidiaryName() {
        return subsidiaryName;
    }

    public String getSubsidiaryPayee() {
        return subsidiaryPayee;
    }

    @Override
    public String toString() {
        return subsidiaryName;
    }
}
