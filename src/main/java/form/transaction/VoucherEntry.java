/*
 * Swing internal frame for entering and browsing accounting vouchers: a header (Vouchersummary)
 * with its debit and credit lines (Voucher), specialised by a FormFunction that decides the
 * visible buttons, the printed report and the two-letter prefix of each transaction number. Load
 * runs a JPQL search into vouchersummaryList on the left. Choosing a header makes
 * rowSelectionChanged copy its lines into voucherList, which the right-hand table edits, and
 * customSave hands a copy of that list back to the header before persisting. Detail lines can be
 * typed in or pulled from earlier vouchers, receiving records or withdrawal records through lookup
 * dialogs. Flag updates on the receiving and withdrawal tables go through a second entity manager:
 * setFormState begins its transaction on entering edit, performSave commits it, and performCancel,
 * or closing the frame while it is active, rolls it back.
 */
package form.transaction;

import common.Variables;

import control.Java2sAutoComboBox;

import editor.DateEditor;
import editor.StringEditor;

import entity.Account;
import entity.Subsidiary;
import entity.Voucher;
import entity.Vouchersummary;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import lookup.LookupDialog;
import lookup.ReceivingsummaryDialog;
import lookup.VoucherDialog;
import lookup.WithdrawalsummaryCostDialog;
import lookup.WithdrawalsummarySalesDialog;

import net.sf.jasperreports.engine.JRException;

/**
 * Extends BaseTransaction, which the constructor hands the tables, lists, entity manager, binding
 * group and buttons, and whose protected hooks (performEdit, canSave, canDelete, beforeSave,
 * customSave, performFilter, rowSelectionChanged, setFormState, performSave, performCancel) are
 * overridden below.
 */
public class VoucherEntry extends BaseTransaction {
    
    /**
     * Eight voucher kinds, each named by exactly two letters. customSave passes the name plus a
     * hyphen, such as "AP-", to generateSeries for new transaction numbers, and performFilter
     * keeps only headers whose transactionNo starts with the same two letters, so each form lists
     * only its own kind.
     */
    public enum FormFunction {
        AP, AR, CV, OR, PV, JV, CA, LV
    };
    /**
     * Set in the constructor before initComponents runs and read by most handlers to choose
     * visible buttons, reports, dialog types and which ERP flag column to update.
     */
    FormFunction formFunction;
    
    /**
     * Builds the widgets, registers the tables, lists, entity manager and buttons with
     * BaseTransaction, hides the controls that do not apply to formFunction, and installs the
     * account and subsidiary combo editors on the detail table. The names typed into those cells
     * are later turned back into entities through accountMap and subsidiaryMap, which are filled
     * here.
     */
    public VoucherEntry(FormFunction formFunction) {
        this.formFunction = formFunction;
        initComponents();
        setBaseTable(vouchersummaryTable);
        setBaseList(vouchersummaryList);
        setBaseClass(Vouchersummary.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        
        setBaseFilterButton(loadButton);
        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        setBaseEditButton(editButton);
        setBasePrintButton(print1Button);
        setBasePostButton(print2Button);
        addBaseEditableAlways(transactionDateField);
        addBaseEditableAlways(subsidiaryIDField);
        addBaseEditableAlways(documentNoField);
        addBaseEditableAlways(particularsField);
        addBaseEditableAlways(addDetailButton);
        addBaseEditableAlways(deleteDetailButton);
        addBaseEditableAlways(selectAPButton);
        addBaseEditableAlways(selectARButton);
        addBaseEditableAlways(selectAdvancesButton);
        addBaseEditableAlways(selectRRButton);
        addBaseEditableAlways(selectDRButton);
        addBaseEditableAlways(computeButton);
        // The ERP unit is this form's own, so it is released when the form closes; flag updates
        // that no Save committed are rolled back first.
        addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent e) {
                if (entityManagerERP.getTransaction().isActive()) {
                    entityManagerERP.getTransaction().rollback();
                }
                // The factory is fetched before close because a closed EntityManager refuses
                // further calls; closing the factory as well releases the connection resources
                // created for this form in initComponents.
                javax.persistence.EntityManagerFactory factory = entityManagerERP.getEntityManagerFactory();
                entityManagerERP.close();
                factory.close();
            }
        });
        
        // Compute, Print Deposit Slip and Print Transmittal are hidden for every kind; their
        // action listeners stay attached in initComponents.
        print3Button.setVisible(false);
        print4Button.setVisible(false);
        computeButton.setVisible(false);
        
        // Select RR stays only for AP, PV and CV, and Select DR only for JV and AR, matching the
        // receiving and withdrawal flag tables that those handlers and Delete Detail update.
        if (formFunction != FormFunction.AP && formFunction != FormFunction.PV && formFunction != FormFunction.CV) {
            selectRRButton.setVisible(false);
        }
        if (formFunction != FormFunction.JV && formFunction != FormFunction.AR) {
            selectDRButton.setVisible(false);
        }        
        
        // For PV, and for JV below, the third summary column (Subject) is removed from the view's
        // column model only; the table binding still supplies the value and the Subject lookup on
        // the right still shows the header's subsidiary.
        if (formFunction == FormFunction.PV) {
            vouchersummaryTable.getColumnModel().removeColumn(vouchersummaryTable.getColumnModel().getColumn(2));
        }
        
        if (formFunction == FormFunction.JV) {
            vouchersummaryTable.getColumnModel().removeColumn(vouchersummaryTable.getColumnModel().getColumn(2));
        }
        
        // The empty then-branches here and below mean "keep visible": Select AP remains only for
        // CV and PV.
        if (formFunction == FormFunction.CV || formFunction == FormFunction.PV) {
        } else {
            selectAPButton.setVisible(false);
        }
        
        // Print Check stays as labelled for CV; for AR the same button is relabelled and its
        // handler prints the invoice report with the balance flag set; for every other kind it is
        // hidden.
        if (formFunction == FormFunction.CV) {
        } else {
            if (formFunction == FormFunction.AR) {                
                print2Button.setText("Print Document w/ Balance");
            } else {
                print2Button.setVisible(false);
            }
            print3Button.setVisible(false);
            print4Button.setVisible(false);
        }
        
        // Select AR is shown only on OR forms.
        if (formFunction == FormFunction.OR) {
        } else {
            selectARButton.setVisible(false);
        }
        
        // Select ADV is shown only on LV forms.
        if (formFunction == FormFunction.LV) {
        } else {
            selectAdvancesButton.setVisible(false);
        }
        
        
        // The account combo lists an empty entry first, then every active account name in name
        // order from accountQuery. accountMap keys each name to its Account so canSave, canDelete,
        // beforeSave and computeButtonActionPerformed can get the entity back from the text in the
        // cell; if two accounts share a name, the later one in the list replaces the earlier in
        // the map.
        List<String> accounts = new ArrayList<String>();
        accounts.add("");
        for (Account a : accountList) {
            accounts.add(a.getAccountName());
            accountMap.put(a.getAccountName(), a);
        }
        // Wrapped in a DefaultCellEditor for view column 0 (Account), so the cell writes the
        // chosen name as a String into the line's account property through the READ_WRITE column
        // binding, not an Account entity.
        Java2sAutoComboBox accountCombo = new Java2sAutoComboBox(accounts);
        accountCombo.setStrict(false);
        voucherTable.getColumnModel().getColumn(0).setCellEditor(
                new DefaultCellEditor(accountCombo));
        
        // Same scheme for subsidiaries on column 1. A blank or unknown subsidiary name looks up to
        // null, which canSave accepts, while a blank or unknown account name makes canSave refuse
        // the save.
        List<String> subsidiaries = new ArrayList<String>();
        subsidiaries.add("");
        for (Subsidiary s : subsidiaryList) {
            subsidiaries.add(s.getSubsidiaryName());
            subsidiaryMap.put(s.getSubsidiaryName(), s);
        }
        Java2sAutoComboBox subsidiaryCombo = new Java2sAutoComboBox(subsidiaries);
        subsidiaryCombo.setStrict(false);
        voucherTable.getColumnModel().getColumn(1).setCellEditor(
                new DefaultCellEditor(subsidiaryCombo));
        
    }
    
    /**
     * Raw name-to-entity maps filled by the constructor loops. Instance field initialisers run
     * before the constructor body, so both maps already exist when those loops put into them even
     * though they are declared after the constructor.
     */
    HashMap accountMap = new HashMap();
    HashMap subsidiaryMap = new HashMap();
    
    /**
     * Creates the entity managers, queries, observable lists, widgets and bindings, and lays them
     * out in a split pane with the header search on the left and the current voucher on the right.
     * The two table bindings are bound as soon as they are built; the others are collected in
     * bindingGroup and bound together at the end.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        // entityManager comes from common.Variables and carries all voucher data. entityManagerERP
        // is a separate manager from its own factory for the "erpPU" unit, used only for the
        // receiving and withdrawal dialogs and flag updates. At design time (Beans.isDesignTime)
        // the ERP manager and the queries are not created and the lists start as empty lists.
        entityManager = common.Variables.getEntityManager();
        entityManagerERP = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("erpPU").createEntityManager();

        // The WHERE 0 = 1 queries match no rows, so voucherList and vouchersummaryList start empty
        // but as observable lists; JTableBinding follows adds and removes on such lists, which is
        // how rowSelectionChanged and performFilter refresh the two tables by editing the lists in
        // place.
        voucherQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT v from Voucher v WHERE 0 = 1");
        voucherList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(voucherQuery.getResultList());
        vouchersummaryQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT e from Vouchersummary e WHERE 0 = 1");
        vouchersummaryList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(vouchersummaryQuery.getResultList());

        // Only accounts and subsidiaries with status 'A' are loaded, ordered by name. They are the
        // only names the combos offer and the only ones the maps can resolve, so a line whose
        // account is not active cannot pass canSave until another account is chosen.
        accountQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT a FROM Account a WHERE a.status = 'A' ORDER BY a.accountName");
        accountList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(accountQuery.getResultList());
        subsidiaryQuery = java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT s FROM Subsidiary s WHERE s.status = 'A' ORDER BY s.subsidiaryName");
        subsidiaryList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(subsidiaryQuery.getResultList());

        natureCombo = new javax.swing.JComboBox<>();
        jSplitPane1 = new javax.swing.JSplitPane();
        rightPanel = new javax.swing.JPanel();
        rightPanel1 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        voucherTable = new javax.swing.JTable();
        cancelButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        transactionDateField = new com.toedter.calendar.JDateChooser();
        jLabel2 = new javax.swing.JLabel();
        transactionField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        documentNoField = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        particularsField = new javax.swing.JTextArea();
        jLabel6 = new javax.swing.JLabel();
        subsidiaryIDField = new lookup.BaseLookup();
        jLabel3 = new javax.swing.JLabel();
        print1Button = new javax.swing.JButton();
        print2Button = new javax.swing.JButton();
        print3Button = new javax.swing.JButton();
        print4Button = new javax.swing.JButton();
        copyButton = new javax.swing.JButton();
        deleteDetailButton = new javax.swing.JButton();
        addDetailButton = new javax.swing.JButton();
        selectAPButton = new javax.swing.JButton();
        selectARButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        totalCRField = new javax.swing.JFormattedTextField();
        totalDRField = new javax.swing.JFormattedTextField();
        jLabel10 = new javax.swing.JLabel();
        balanceField = new javax.swing.JFormattedTextField();
        selectAdvancesButton = new javax.swing.JButton();
        computeButton = new javax.swing.JButton();
        selectRRButton = new javax.swing.JButton();
        selectDRButton = new javax.swing.JButton();
        leftPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        vouchersummaryTable = new javax.swing.JTable();
        transactionFromDateFilter = new com.toedter.calendar.JDateChooser();
        jLabel8 = new javax.swing.JLabel();
        transactionFilter = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        loadButton = new javax.swing.JButton();
        accountFilter = new lookup.BaseLookup();
        jLabel11 = new javax.swing.JLabel();
        transactionToDateFilter = new com.toedter.calendar.JDateChooser();
        subsidiaryFilter = new lookup.BaseLookup();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();

        natureCombo.setEditable(true);
        natureCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {"CR", "DR"}));

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setMaximumSize(new java.awt.Dimension(1300, 600));
        setPreferredSize(new java.awt.Dimension(1300, 600));

        // The divider at 600 pixels gives the search panel the left part of the 1300-pixel
        // preferred width.
        jSplitPane1.setDividerLocation(600);

        voucherTable.setAutoCreateRowSorter(true);
        voucherTable.setRowHeight(28);

        // The detail table binds READ_WRITE to voucherList with seven columns in this order:
        // Account, Subsidiary, Nature, Amount, Explanation, Reference, Due. All start not
        // editable; setFormState switches every column except Reference through enableColumn, so
        // in this form Reference is set only by Select RR and Select DR.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, voucherList, voucherTable);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${account}"));
        columnBinding.setColumnName("Account");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${subsidiary}"));
        columnBinding.setColumnName("Subsidiary");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${nature}"));
        columnBinding.setColumnName("Nature");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${amount}"));
        columnBinding.setColumnName("Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${explanation}"));
        columnBinding.setColumnName("Explanation");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${reference}"));
        columnBinding.setColumnName("Reference");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${dueDate}"));
        columnBinding.setColumnName("Due");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane3.setViewportView(voucherTable);
        // The widths and editors below address view columns 0 to 6 and are applied only after the
        // binding has created the columns. Amount (3) gets a DoubleEditor with the #,##0.00
        // pattern and Due (6) a DateEditor; Nature (2) takes free text through StringEditor, and
        // elsewhere only the exact string "DR" counts as a debit, as in
        // computeButtonActionPerformed.
        if (voucherTable.getColumnModel().getColumnCount() > 0) {
            voucherTable.getColumnModel().getColumn(0).setPreferredWidth(150);
            voucherTable.getColumnModel().getColumn(1).setPreferredWidth(150);
            voucherTable.getColumnModel().getColumn(2).setPreferredWidth(50);
            voucherTable.getColumnModel().getColumn(2).setCellEditor(new StringEditor());
            voucherTable.getColumnModel().getColumn(3).setCellEditor(new editor.DoubleEditor("#,##0.00"));
            voucherTable.getColumnModel().getColumn(3).setCellRenderer(amountRenderer);
            voucherTable.getColumnModel().getColumn(4).setPreferredWidth(100);
            voucherTable.getColumnModel().getColumn(6).setCellEditor(new DateEditor());
            voucherTable.getColumnModel().getColumn(6).setCellRenderer(dateRenderer);
        }

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");

        saveButton.setMnemonic('S');
        saveButton.setText("Save");

        deleteButton.setMnemonic('D');
        deleteButton.setText("Delete");

        editButton.setMnemonic('E');
        editButton.setText("Edit");

        addButton.setMnemonic('A');
        addButton.setText("Add");

        // The date, transaction number, reference and remarks fields start disabled; all but the
        // transaction number are among the controls passed to addBaseEditableAlways in the
        // constructor.
        transactionDateField.setDateFormatString(dateFormat);
        transactionDateField.setEnabled(false);

        // Header fields bind READ_WRITE to the selected element of vouchersummaryTable, so editing
        // a field writes straight into the selected Vouchersummary; with no selection the date
        // shows null.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.transactionDate}"), transactionDateField, org.jdesktop.beansbinding.BeanProperty.create("date"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel2.setText("Transaction No");

        transactionField.setEnabled(false);

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.transactionNo}"), transactionField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel4.setText("Date");

        documentNoField.setEnabled(false);

        // Null or unreadable document numbers show as an empty string; copyButtonActionPerformed
        // later tries to parse this value as a check number.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.documentNo}"), documentNoField, org.jdesktop.beansbinding.BeanProperty.create("text"), "documentNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel5.setText("Reference");

        // Header block: labels in the first column, and the transaction number, date and reference
        // fields in the second, from top to bottom in that order.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                        .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jLabel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(transactionDateField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 157, Short.MAX_VALUE)
                    .add(transactionField)
                    .add(documentNoField))
                .add(7, 7, 7))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(transactionField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(transactionDateField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(documentNoField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel1Layout.linkSize(new java.awt.Component[] {jLabel4, transactionDateField}, org.jdesktop.layout.GroupLayout.VERTICAL);

        particularsField.setColumns(20);
        particularsField.setRows(5);
        particularsField.setEnabled(false);

        // Remarks map to the header's particulars; copyButtonActionPerformed copies them, and
        // Select AP and Select AR use the referenced header's particulars as the explanation of
        // each new line.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.particulars}"), particularsField, org.jdesktop.beansbinding.BeanProperty.create("text"), "particularsFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jScrollPane2.setViewportView(particularsField);

        jLabel6.setText("Remarks");

        subsidiaryIDField.setLookupType(lookup.BaseLookup.LookupType.Subsidiary);

        // The Subject lookup binds to the header's subsidiaryID entity; the select handlers read
        // its ID or code to narrow their dialogs, and print2ButtonActionPerformed reads its payee
        // and name for the check.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.subsidiaryID}"), subsidiaryIDField, org.jdesktop.beansbinding.BeanProperty.create("entity"), "subsidiaryIDFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel3.setText("Subject");

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
                    .add(jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane2)
                    .add(subsidiaryIDField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                )
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(subsidiaryIDField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel6)
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 66, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPanel2Layout.linkSize(new java.awt.Component[] {jLabel3, subsidiaryIDField}, org.jdesktop.layout.GroupLayout.VERTICAL);

        jPanel2Layout.linkSize(new java.awt.Component[] {jLabel6, jScrollPane2}, org.jdesktop.layout.GroupLayout.VERTICAL);

        // Print Document: print1ButtonActionPerformed chooses one report from formFunction.
        print1Button.setText("Print Document");
        print1Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                print1ButtonActionPerformed(evt);
            }
        });

        // Labelled Print Check here; the constructor relabels it for AR and hides it for every
        // kind other than CV and AR.
        print2Button.setText("Print Check");
        print2Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                print2ButtonActionPerformed(evt);
            }
        });

        print3Button.setText("Print Deposit Slip");
        print3Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                print3ButtonActionPerformed(evt);
            }
        });

        print4Button.setText("Print Transmittal");
        print4Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                print4ButtonActionPerformed(evt);
            }
        });

        // Copy is not registered with BaseTransaction; setFormState keeps its enabled state equal
        // to the Add button's, because copying starts with performAdd.
        copyButton.setText("Copy");
        copyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });

        // Right-hand layout: the header panels on top, then a button row with the print buttons at
        // the left, a stretchable gap, and Copy, Add, Edit, Delete, Save and Cancel pushed to the
        // right edge, then the detail table filling the remaining height.
        org.jdesktop.layout.GroupLayout rightPanel1Layout = new org.jdesktop.layout.GroupLayout(rightPanel1);
        rightPanel1.setLayout(rightPanel1Layout);
        rightPanel1Layout.setHorizontalGroup(
            rightPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(rightPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(rightPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane3)
                    .add(rightPanel1Layout.createSequentialGroup()
                        .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, rightPanel1Layout.createSequentialGroup()
                        .add(print1Button)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(print2Button)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(print3Button)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(print4Button)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, -1, Short.MAX_VALUE)
                        .add(copyButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(addButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(editButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(deleteButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(saveButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cancelButton)))
                .addContainerGap())
        );
        rightPanel1Layout.setVerticalGroup(
            rightPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(rightPanel1Layout.createSequentialGroup()
                .add(rightPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(rightPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(rightPanel1Layout.createSequentialGroup()
                        .add(6, 6, 6)
                        .add(rightPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(saveButton)
                            .add(editButton)
                            .add(addButton)
                            .add(cancelButton)
                            .add(deleteButton)
                            .add(copyButton)))
                    .add(rightPanel1Layout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(rightPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(print1Button)
                            .add(print2Button)
                            .add(print3Button)
                            .add(print4Button))))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
                .addContainerGap())
        );

        deleteDetailButton.setText("Delete Detail");
        deleteDetailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteDetailButtonActionPerformed(evt);
            }
        });

        addDetailButton.setMnemonic('t');
        addDetailButton.setText("Add Detail");
        addDetailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addDetailButtonActionPerformed(evt);
            }
        });

        selectAPButton.setText("Select AP");
        selectAPButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAPButtonActionPerformed(evt);
            }
        });

        selectARButton.setText("Select AR");
        selectARButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectARButtonActionPerformed(evt);
            }
        });

        // The DR and CR labels are placed in front of totalDRField and totalCRField by the
        // bottom-row layout, so each label sits beside its own total.
        jLabel1.setText("DR:");

        jLabel7.setText("CR:");

        // Totals are read-only and show two decimals with grouping, so 12345.5 appears as
        // 12,345.50; they display the header's stored totalCRAmount and totalDRAmount.
        totalCRField.setEditable(false);
        totalCRField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        totalCRField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.totalCRAmount}"), totalCRField, org.jdesktop.beansbinding.BeanProperty.create("value"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        totalDRField.setEditable(false);
        totalDRField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        totalDRField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.totalDRAmount}"), totalDRField, org.jdesktop.beansbinding.BeanProperty.create("value"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel10.setText("BAL:");

        balanceField.setEditable(false);
        balanceField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        balanceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        // The EL expression computes debit total minus credit total: 1,500.00 DR and 1,200.00 CR
        // show 300.00, and a negative value means credits exceed debits. The field is not
        // editable, so nothing flows back into the header through this binding.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryTable, org.jdesktop.beansbinding.ELProperty.create("${selectedElement.totalDRAmount - selectedElement.totalCRAmount}"), balanceField, org.jdesktop.beansbinding.BeanProperty.create("value"));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        selectAdvancesButton.setText("Select ADV");
        selectAdvancesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAdvancesButtonActionPerformed(evt);
            }
        });

        computeButton.setText("Compute");
        computeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                computeButtonActionPerformed(evt);
            }
        });

        selectRRButton.setText("Select RR");
        selectRRButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectRRButtonActionPerformed(evt);
            }
        });

        selectDRButton.setText("Select DR");
        selectDRButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectDRButtonActionPerformed(evt);
            }
        });

        // Bottom row: the DR, CR and balance totals, then Compute, Select RR, Select DR, Select
        // ADV, Select AP, Select AR, Add Detail and Delete Detail.
        org.jdesktop.layout.GroupLayout rightPanelLayout = new org.jdesktop.layout.GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
            rightPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(rightPanelLayout.createSequentialGroup()
                .add(rightPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(rightPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(rightPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel1)
                        .add(2, 2, 2)
                        .add(totalDRField)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel7)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(totalCRField)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel10)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(balanceField)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(computeButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectRRButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectDRButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectAdvancesButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectAPButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectARButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(addDetailButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(deleteDetailButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(7, 7, 7)))
                .add(0, 0, 0))
        );
        rightPanelLayout.setVerticalGroup(
            rightPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(rightPanelLayout.createSequentialGroup()
                .add(0, 0, 0)
                .add(rightPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(rightPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(addDetailButton)
                    .add(deleteDetailButton)
                    .add(selectAPButton)
                    .add(selectARButton)
                    .add(jLabel1)
                    .add(jLabel7)
                    .add(totalCRField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(totalDRField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel10)
                    .add(balanceField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(selectAdvancesButton)
                    .add(computeButton)
                    .add(selectRRButton)
                    .add(selectDRButton))
                .add(8, 8, 8))
        );

        jSplitPane1.setRightComponent(rightPanel);

        // The summary table is sortable, so its view rows can be in a different order from
        // vouchersummaryList.
        vouchersummaryTable.setAutoCreateRowSorter(true);
        vouchersummaryTable.setMaximumSize(new java.awt.Dimension(600, 600));
        vouchersummaryTable.setRowHeight(24);

        // Summary columns are System # (transactionNo), Date, Subject (subsidiaryID) and Remarks
        // (particulars); Subject is the column the constructor removes from the view for PV and
        // JV.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, vouchersummaryList, vouchersummaryTable);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${transactionNo}"));
        columnBinding.setColumnName("System #");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${transactionDate}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${subsidiaryID}"));
        columnBinding.setColumnName("Subject");
        columnBinding.setColumnClass(Subsidiary.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${particulars}"));
        columnBinding.setColumnName("Remarks");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(vouchersummaryTable);
        if (vouchersummaryTable.getColumnModel().getColumnCount() > 0) {
            vouchersummaryTable.getColumnModel().getColumn(0).setPreferredWidth(15);
            vouchersummaryTable.getColumnModel().getColumn(1).setPreferredWidth(20);
            vouchersummaryTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
            vouchersummaryTable.getColumnModel().getColumn(2).setPreferredWidth(50);
            vouchersummaryTable.getColumnModel().getColumn(3).setPreferredWidth(120);
        }

        // The From and To dates feed performFilter as inclusive bounds; either may be left empty
        // to leave that side open.
        transactionFromDateFilter.setDateFormatString(dateFormat);

        jLabel8.setText("From Date");

        jLabel9.setText("Search");

        loadButton.setMnemonic('L');
        loadButton.setText("Load");

        // accountFilter keeps headers with at least one line on the chosen account;
        // subsidiaryFilter keeps headers whose subject is the chosen subsidiary.
        accountFilter.setLookupType(lookup.BaseLookup.LookupType.Account);

        jLabel11.setText("Account");

        transactionToDateFilter.setDateFormatString(dateFormat);

        subsidiaryFilter.setLookupType(lookup.BaseLookup.LookupType.Subsidiary);

        jLabel12.setText("Subject");

        jLabel13.setText("To Date");

        org.jdesktop.layout.GroupLayout leftPanelLayout = new org.jdesktop.layout.GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(leftPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
                    .add(leftPanelLayout.createSequentialGroup()
                        .add(leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel8)
                            .add(jLabel9)
                            .add(jLabel11)
                            .add(jLabel12)
                            .add(jLabel13))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(transactionToDateFilter, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, subsidiaryFilter, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, accountFilter, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, leftPanelLayout.createSequentialGroup()
                                .add(transactionFilter)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(loadButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 62, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(1, 1, 1))
                            .add(transactionFromDateFilter, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE))))
                .addContainerGap())
        );
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(leftPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(transactionFromDateFilter, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabel8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel13)
                    .add(transactionToDateFilter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(accountFilter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(subsidiaryFilter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel12))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(transactionFilter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jLabel9, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, loadButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                .addContainerGap())
        );

        leftPanelLayout.linkSize(new java.awt.Component[] {jLabel8, transactionFromDateFilter}, org.jdesktop.layout.GroupLayout.VERTICAL);

        leftPanelLayout.linkSize(new java.awt.Component[] {accountFilter, jLabel11}, org.jdesktop.layout.GroupLayout.VERTICAL);

        leftPanelLayout.linkSize(new java.awt.Component[] {jLabel12, subsidiaryFilter}, org.jdesktop.layout.GroupLayout.VERTICAL);

        leftPanelLayout.linkSize(new java.awt.Component[] {jLabel13, transactionToDateFilter}, org.jdesktop.layout.GroupLayout.VERTICAL);

        jSplitPane1.setLeftComponent(leftPanel);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(0, 0, 0)
                .add(jSplitPane1)
                .add(0, 0, 0))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSplitPane1)
        );

        // Binds every binding collected in bindingGroup now that all components exist; the detail
        // and summary table bindings were already bound when they were built.
        bindingGroup.bind();

        pack();
    }

    /**
     * Appends an empty line owned by the current header. It goes only into voucherList; customSave
     * gives the header a copy of voucherList, which is how new lines reach the database, and
     * canSave refuses the save while the line has no known account name.
     */
    private void addDetailButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addDetailButtonActionPerformed
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        Voucher voucher = new Voucher();
        voucher.setTransactionNo(vouchersummary);
        voucherList.add(voucher);
    }//GEN-LAST:event_addDetailButtonActionPerformed

    /**
     * Removes the selected line from the header's own list, from the table's list and through
     * entityManager.remove; nothing happens when no line is selected. The view row is converted to
     * a model index because the table can be sorted. For a line added since the last save, JPA
     * ignores remove on the still-new entity.
     */
    private void deleteDetailButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteDetailButtonActionPerformed
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        if (voucherTable.getSelectedRowCount() != 0) {
            Voucher voucher = voucherList.get(voucherTable.convertRowIndexToModel(voucherTable.getSelectedRow()));
            vouchersummary.getVoucherList().remove(voucher);
            voucherList.remove(voucher);
            entityManager.remove(voucher);
            // A line from Select RR or Select DR gives back the flag that the selection set, in the
            // same ERP transaction.
            if (voucher.getReference() != null) {
                // The flag table follows formFunction: AR clears SentSales and JV clears SentCost
                // on withdrawalsummary, as Select DR set them; any other kind clears Sent on
                // receivingsummary, as Select RR set it. Lines from Select AP, AR or ADV, and
                // copied lines, carry no reference and skip this update.
                Query query = entityManagerERP.createNativeQuery(formFunction == FormFunction.AR ? "UPDATE withdrawalsummary SET SentSales = 0 WHERE WithdrawalNo = ?1"
                        : formFunction == FormFunction.JV ? "UPDATE withdrawalsummary SET SentCost = 0 WHERE WithdrawalNo = ?1"
                        : "UPDATE receivingsummary SET Sent = 0 WHERE ReceivingNo = ?1");
                query.setParameter(1, voucher.getReference());
                query.executeUpdate();
            }
        }
    }//GEN-LAST:event_deleteDetailButtonActionPerformed

    /**
     * Adds lines that settle earlier AP vouchers. The dialog is limited to the header's subject
     * when one is set, and told to leave out every voucher already referenced by a line here so
     * the same one is not picked twice.
     */
    private void selectAPButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectAPButtonActionPerformed
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        Integer subsidiary = null;
        if (vouchersummary.getSubsidiaryID() != null) {
            subsidiary = vouchersummary.getSubsidiaryID().getSubsidiaryID();
        }
        // The exclusion is a SQL fragment: lines referencing transactions 17 and 42 give " AND
        // TransactionID <> 17 AND TransactionID <> 42", and no such lines give an empty string.
        StringBuilder sb = new StringBuilder();
        for (Voucher voucher : voucherList) {
            if (voucher.getReferenceID() != null) {
                sb.append(" AND TransactionID <> ").append(voucher.getReferenceID().getTransactionID());
            }
        }
        VoucherDialog voucherDialog = new VoucherDialog(null, "AP", subsidiary, sb.toString(), entityManager);
        voucherDialog.loadData();
        // Places the dialog just above the button with their right edges nearly aligned: for a
        // button at (900, 700) that is 100 wide and a 600 by 400 dialog, p becomes (900 - 600 +
        // 100 + 5, 700 - 400 - 5) = (405, 295).
        Point p = selectAPButton.getLocationOnScreen();
        p.move(p.x - voucherDialog.getWidth() + selectAPButton.getWidth() + 5, p.y - voucherDialog.getHeight() - 5);
        voucherDialog.setLocation(p);
        voucherDialog.setVisible(true);
        // Results are read right after setVisible returns. getPrimaryKeyList and getValueList are
        // read by the same index: entry i is the chosen voucher's key and the amount to apply, and
        // each pair becomes one new line referencing that voucher. Account and nature are left for
        // the user to enter.
        for (int i = 0; i < voucherDialog.getPrimaryKeyList().size(); i++) {
            Voucher reference = entityManager.find(Voucher.class, voucherDialog.getPrimaryKeyList().get(i));
            Voucher voucher = new Voucher();
            voucher.setTransactionNo(vouchersummary);
            voucher.setReferenceID(reference);
            voucher.setExplanation(reference.getTransactionNo().getParticulars());
            voucher.setAmount((Double) voucherDialog.getValueList().get(i));
            voucherList.add(voucher);
        }
    }//GEN-LAST:event_selectAPButtonActionPerformed

    /**
     * Same steps as selectAPButtonActionPerformed, but the dialog lists AR vouchers; the button is
     * shown only on OR forms.
     */
    private void selectARButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectARButtonActionPerformed
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        Integer subsidiary = null;
        if (vouchersummary.getSubsidiaryID() != null) {
            subsidiary = vouchersummary.getSubsidiaryID().getSubsidiaryID();
        }
        StringBuilder sb = new StringBuilder();
        for (Voucher voucher : voucherList) {
            if (voucher.getReferenceID() != null) {
                sb.append(" AND TransactionID <> ").append(voucher.getReferenceID().getTransactionID());
            }
        }
        VoucherDialog voucherDialog = new VoucherDialog(null, "AR", subsidiary, sb.toString(), entityManager);
        voucherDialog.loadData();
        Point p = selectARButton.getLocationOnScreen();
        p.move(p.x - voucherDialog.getWidth() + selectARButton.getWidth() + 5, p.y - voucherDialog.getHeight() - 5);
        voucherDialog.setLocation(p);
        voucherDialog.setVisible(true);
        for (int i = 0; i < voucherDialog.getPrimaryKeyList().size(); i++) {
            Voucher reference = entityManager.find(Voucher.class, voucherDialog.getPrimaryKeyList().get(i));
            Voucher voucher = new Voucher();
            voucher.setTransactionNo(vouchersummary);
            voucher.setReferenceID(reference);
            voucher.setExplanation(reference.getTransactionNo().getParticulars());
            voucher.setAmount((Double) voucherDialog.getValueList().get(i));
            voucherList.add(voucher);
        }
    }//GEN-LAST:event_selectARButtonActionPerformed

    /**
     * Each of the eight kinds maps to one report keyed by the header's transaction number. OR and
     * JV share the journal voucher report, and AR prints the invoice report with the balance flag
     * false, unlike the AR branch of print2.
     */
    private void print1ButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_print1ButtonActionPerformed
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        if (formFunction == FormFunction.AP) {
            common.ReportLoader.showAccountsPayable(vouchersummary.getTransactionNo(), entityManager);
        }
        if (formFunction == FormFunction.AR) {
            common.ReportLoader.showVadeInvoice(vouchersummary.getTransactionNo(), false, entityManager);
        }
        if (formFunction == FormFunction.CV) {
            common.ReportLoader.showCheckVoucher(vouchersummary.getTransactionNo(), entityManager);
        }
        if (formFunction == FormFunction.OR) {
            common.ReportLoader.showJournalVoucher(vouchersummary.getTransactionNo(), entityManager);
        }
        if (formFunction == FormFunction.PV) {
            common.ReportLoader.showPettyCashVoucher(vouchersummary.getTransactionNo(), entityManager);
        }
        if (formFunction == FormFunction.JV) {
            common.ReportLoader.showJournalVoucher(vouchersummary.getTransactionNo(), entityManager);
        }
        if (formFunction == FormFunction.CA) {
            common.ReportLoader.showCashVoucher(vouchersummary.getTransactionNo(), entityManager);
        }
        if (formFunction == FormFunction.LV) {
            common.ReportLoader.showLiquidationVoucher(vouchersummary.getTransactionNo(), entityManager);
        }
    }//GEN-LAST:event_print1ButtonActionPerformed

    /**
     * On AR forms prints the invoice report with the balance flag true; otherwise prints a check
     * for the selected line. IOException and JRException from the report are shown in a message
     * dialog instead of propagating.
     */
    private void print2ButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_print2ButtonActionPerformed
        try {
            Vouchersummary vs = (Vouchersummary) fetchEntityFromList();
            if (formFunction == FormFunction.AR) {
                common.ReportLoader.showVadeInvoice(vs.getTransactionNo(), true, entityManager);
            } else if (voucherTable.getSelectedRow() != -1) {
                // The check is made out to the subject's payee when that is set and non-empty,
                // otherwise to the subject name. The amount is that of the selected detail line,
                // not the header total, and the row is converted to the model index because the
                // table is sortable. Nothing is printed while no detail line is selected.
                common.ReportLoader.showCheck(
                    vs.getSubsidiaryID().getSubsidiaryPayee() != null && !vs.getSubsidiaryID().getSubsidiaryPayee().isEmpty()
                            ? vs.getSubsidiaryID().getSubsidiaryPayee() : vs.getSubsidiaryID().getSubsidiaryName(),
                    vs.getTransactionDate(),
                    voucherList.get(voucherTable.convertRowIndexToModel(voucherTable.getSelectedRow())).getAmount(),
                    entityManager);
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        } catch (JRException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }//GEN-LAST:event_print2ButtonActionPerformed

    /**
     * Adds lines referencing PV vouchers chosen for the header's subject. Unlike the AP and AR
     * selectors it passes null instead of an exclusion fragment and sets no explanation on the new
     * lines.
     */
    private void selectAdvancesButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectAdvancesButtonActionPerformed
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        Integer subsidiary = null;
        if (vouchersummary.getSubsidiaryID() != null) {
            subsidiary = vouchersummary.getSubsidiaryID().getSubsidiaryID();
        }
        VoucherDialog voucherDialog = new VoucherDialog(null, "PV", subsidiary, null, entityManager);
        voucherDialog.loadData();
        Point p = selectAdvancesButton.getLocationOnScreen();
        p.move(p.x - voucherDialog.getWidth() + selectAdvancesButton.getWidth() + 5, p.y - voucherDialog.getHeight() - 5);
        voucherDialog.setLocation(p);
        voucherDialog.setVisible(true);
        for (int i = 0; i < voucherDialog.getPrimaryKeyList().size(); i++) {
            Voucher reference = entityManager.find(Voucher.class, voucherDialog.getPrimaryKeyList().get(i));
            Voucher voucher = new Voucher();
            voucher.setTransactionNo(vouchersummary);
            voucher.setReferenceID(reference);
            voucher.setAmount((Double) voucherDialog.getValueList().get(i));
            voucherList.add(voucher);
        }
    }//GEN-LAST:event_selectAdvancesButtonActionPerformed

    /**
     * Prints the deposit slip for the current header's transaction number; setFormState disables
     * the button while editing.
     */
    private void print3ButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_print3ButtonActionPerformed
        Vouchersummary vs = (Vouchersummary) fetchEntityFromList();
        common.ReportLoader.showDepositSlip(vs.getTransactionNo(), entityManager);
    }//GEN-LAST:event_print3ButtonActionPerformed

    /**
     * Prints the bank transmittal for the current header's transaction number; setFormState
     * disables the button while editing.
     */
    private void print4ButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_print4ButtonActionPerformed
        Vouchersummary vs = (Vouchersummary) fetchEntityFromList();
        common.ReportLoader.showBankTransmittal(vs.getTransactionNo(), entityManager);
    }//GEN-LAST:event_print4ButtonActionPerformed

    /**
     * Sets the selected line's amount from its account's balance for that subsidiary and an ending
     * balance typed by the user. canSave runs first because it fills accountID and subsidiaryID
     * from the names in the cells, which the loop below reads; it shows its own message and stops
     * the computation when the date is out of range or an account is unknown.
     */
    private void computeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_computeButtonActionPerformed
        if (canSave()) {
            Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
            if (voucherTable.getSelectedRow() != -1) {
                Voucher voucher = voucherList.get(voucherTable.convertRowIndexToModel(voucherTable.getSelectedRow()));
                double amount = 0;
                // Sums every stored line of the same account that has the same subsidiary, adding
                // "DR" amounts and subtracting all others: lines DR 1,000, CR 400 and DR 250 give
                // 850.
                for (Voucher line : voucher.getAccountID().getVoucherList()) {
                    if (line.getSubsidiaryID().equals(voucher.getSubsidiaryID())) {
                        if (line.getNature().equals("DR")) {
                            amount += line.getAmount();
                        } else {
                            amount -= line.getAmount();
                        }
                    }
                }
                JTextField field = new JTextField();
                JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Ending Balance: "), field}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                JDialog dialog = jop.createDialog("Ledger");
                dialog.setSize(400, dialog.getHeight());
                dialog.setVisible(true);
                // The value is OK_OPTION only when OK was pressed; Cancel or closing the dialog
                // leaves the amount unchanged.
                if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
                    // With 850 from the loop and an ending balance of 600, the line's amount
                    // becomes 250; text that is not a number, including an empty field, makes
                    // Double.valueOf throw NumberFormatException.
                    Double ending = Double.valueOf(field.getText());
                    voucher.setAmount(amount - ending);
                }
            }
        }
    }//GEN-LAST:event_computeButtonActionPerformed

    /**
     * Starts a new header through performAdd and fills it from the header that was current just
     * before, for repeating a voucher one month later. fetchEntityFromList is called before and
     * after performAdd to obtain the source and then the new target.
     */
    private void copyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyButtonActionPerformed
        Vouchersummary source = (Vouchersummary) fetchEntityFromList();
        performAdd(evt);
        Vouchersummary target = (Vouchersummary) fetchEntityFromList();
        // TRANSFER CORE INFO
        Calendar cal = Calendar.getInstance();
        // Calendar.add moves one month and keeps the day when it exists, otherwise clamping to the
        // month's last day: 15 March becomes 15 April, and 31 January becomes 28 or 29 February.
        cal.setTime(source.getTransactionDate());
        cal.add(Calendar.MONTH, 1);
        target.setTransactionDate(cal.getTime());
        target.setParticulars(source.getParticulars());
        target.setSubsidiaryID(source.getSubsidiaryID());
        target.setDocumentNo(source.getDocumentNo());
        // INCREMENT CHECK NO.
        try {
            // A document number of 1005 becomes 1006, and 007 becomes 8; text that does not parse
            // as an int, including an empty or null value, is left as copied.
            int checkNo = Integer.parseInt(target.getDocumentNo());
            checkNo++;
            target.setDocumentNo(Integer.toString(checkNo));
        } catch (Exception e) {
        }
        // COPY DETAIL INFO
        for (Voucher sourceVoucher : source.getVoucherList()) {
            // Copies the account and subsidiary names, explanation, nature and amount; the entity
            // links are resolved from the names on save. Reference, referenceID and due date are
            // not carried over, so copied lines point to no receiving record, withdrawal record or
            // earlier voucher.
            Voucher targetVoucher = new Voucher();
            targetVoucher.setTransactionNo(target);
            targetVoucher.setAccount(sourceVoucher.getAccount());
            targetVoucher.setSubsidiary(sourceVoucher.getSubsidiary());
            targetVoucher.setExplanation(sourceVoucher.getExplanation());
            targetVoucher.setNature(sourceVoucher.getNature());
            targetVoucher.setAmount(sourceVoucher.getAmount());
            voucherList.add(targetVoucher);
        }
    }//GEN-LAST:event_copyButtonActionPerformed

    /**
     * Adds one debit line for a receiving record chosen in a dialog that reads through
     * entityManagerERP, filtered by the subject's subsidiary code when one is set. The line's
     * reference holds the receiving key as text and its amount the dialog's value; when the dialog
     * returns no key, nothing is added or updated.
     */
    private void selectRRButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectRRButtonActionPerformed
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        String supplierCode = null;
        if (vouchersummary.getSubsidiaryID() != null) {
            supplierCode = vouchersummary.getSubsidiaryID().getSubsidiaryCode();
        }
        ReceivingsummaryDialog receivingsummaryDialog = new ReceivingsummaryDialog(null, supplierCode, entityManagerERP);
        receivingsummaryDialog.loadData();
        Point p = selectRRButton.getLocationOnScreen();
        p.move(p.x - receivingsummaryDialog.getWidth() + selectRRButton.getWidth() + 5, p.y - receivingsummaryDialog.getHeight() - 5);
        receivingsummaryDialog.setLocation(p);
        receivingsummaryDialog.setVisible(true);
        if (receivingsummaryDialog.getPrimaryKey() != null) {
            Voucher voucher = new Voucher();
            voucher.setTransactionNo(vouchersummary);
            voucher.setNature("DR");
            voucher.setReference(receivingsummaryDialog.getPrimaryKey().toString());
            voucher.setAmount((Double) receivingsummaryDialog.getValue());
            voucherList.add(voucher);
            // This update runs on the ERP entity manager inside the transaction begun in
            // setFormState. It becomes permanent only when performSave commits, and performCancel
            // rolls it back together with the unsaved voucher line.
            Query query = entityManagerERP.createNativeQuery("UPDATE receivingsummary SET Sent = 1 WHERE ReceivingNo = ?1");
            query.setParameter(1, voucher.getReference());
            query.executeUpdate();
        }
    }//GEN-LAST:event_selectRRButtonActionPerformed

    /**
     * Adds one line per withdrawal record chosen, using the sales dialog on AR forms and the cost
     * dialog on any other (the button is shown only for AR and JV). The cost dialog is created
     * first and replaced when the form is AR.
     */
    private void selectDRButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectDRButtonActionPerformed
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        String customerCode = null;
        if (vouchersummary.getSubsidiaryID() != null) {
            customerCode = vouchersummary.getSubsidiaryID().getSubsidiaryCode();
        }
        LookupDialog withdrawalsummaryDialog = new WithdrawalsummaryCostDialog(null, customerCode, entityManagerERP);
        if (formFunction == FormFunction.AR) {
            withdrawalsummaryDialog = new WithdrawalsummarySalesDialog(null, customerCode, entityManagerERP);
        }
        withdrawalsummaryDialog.loadData();
        Point p = selectDRButton.getLocationOnScreen();
        p.move(p.x - withdrawalsummaryDialog.getWidth() + selectDRButton.getWidth() + 5, p.y - withdrawalsummaryDialog.getHeight() - 5);
        withdrawalsummaryDialog.setLocation(p);
        withdrawalsummaryDialog.setVisible(true);
        for (int i = 0; i < withdrawalsummaryDialog.getPrimaryKeyList().size(); i++) {
            Voucher voucher = new Voucher();
            voucher.setTransactionNo(vouchersummary);
            voucher.setReference(withdrawalsummaryDialog.getPrimaryKeyList().get(i).toString());

            Query query;
            // Both branches set nature DR; they differ only in the flag column, SentSales for AR
            // and SentCost otherwise, the same choice deleteDetailButtonActionPerformed uses to
            // clear it. Each update joins the ERP transaction opened by setFormState.
            if (formFunction == FormFunction.AR) {
                voucher.setNature("DR");
                query = entityManagerERP.createNativeQuery("UPDATE withdrawalsummary SET SentSales = 1 WHERE WithdrawalNo = ?1");
            } else {
                voucher.setNature("DR");
                query = entityManagerERP.createNativeQuery("UPDATE withdrawalsummary SET SentCost = 1 WHERE WithdrawalNo = ?1");
            }
            query.setParameter(1, voucher.getReference());
            voucher.setAmount((Double) withdrawalsummaryDialog.getValueList().get(i));
            voucherList.add(voucher);
            query.executeUpdate();
        }
    }//GEN-LAST:event_selectDRButtonActionPerformed

    /**
     * Allows editing only when the header date lies within the window from Variables.getSetting().
     * The bounds themselves are allowed because before and after are strict, so with a start date
     * of 1 January a voucher dated exactly that instant passes.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void performEdit(ActionEvent evt) {
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        if (vouchersummary.getTransactionDate().before(Variables.getSetting().getStartDate())) {
            JOptionPane.showMessageDialog(this, "Cannot edit old transactions.");
            return;
        }
        if (vouchersummary.getTransactionDate().after(Variables.getSetting().getEndDate())) {
            JOptionPane.showMessageDialog(this, "Cannot edit future transactions.");
            return;
        }
        super.performEdit(evt);
    }

    /**
     * Applies the same date window, then resolves each line's account and subsidiary from the cell
     * names and refuses when any line has entries in its own voucher list, naming the transaction
     * number of the first entry's header. A header with no lines passes.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected boolean canDelete() {
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        if (vouchersummary.getTransactionDate().before(Variables.getSetting().getStartDate())) {
            JOptionPane.showMessageDialog(this, "Cannot delete old transactions.");
            return false;
        }
        if (vouchersummary.getTransactionDate().after(Variables.getSetting().getEndDate())) {
            JOptionPane.showMessageDialog(this, "Cannot delete future transactions.");
            return false;
        }

        for (Voucher voucher : voucherList) {
            voucher.setAccountID((Account) accountMap.get(voucher.getAccount()));
            voucher.setSubsidiaryID((Subsidiary) subsidiaryMap.get(voucher.getSubsidiary()));
            if (voucher.getVoucherList() != null && !voucher.getVoucherList().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Cannot delete as this record is being referenced by " + voucher.getVoucherList().get(0).getTransactionNo().getTransactionNo());
                return false;
            }
        }
        return true;
    }

    /**
     * Same date window as performEdit, then every line must resolve to an account found in
     * accountMap; the message comes from voucher.msgValueRequired("Account"). Subsidiary, nature
     * and amount are not checked here, and the resolved links stay set on the lines even when the
     * save is refused.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected boolean canSave() {
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        if (vouchersummary.getTransactionDate().before(Variables.getSetting().getStartDate())) {
            JOptionPane.showMessageDialog(this, "Cannot edit old transactions.");
            return false;
        }
        if (vouchersummary.getTransactionDate().after(Variables.getSetting().getEndDate())) {
            JOptionPane.showMessageDialog(this, "Cannot edit future transactions.");
            return false;
        }

        for (Voucher voucher : voucherList) {
            voucher.setAccountID((Account) accountMap.get(voucher.getAccount()));
            voucher.setSubsidiaryID((Subsidiary) subsidiaryMap.get(voucher.getSubsidiary()));

            if (voucher.getAccountID() == null) {
                JOptionPane.showMessageDialog(this, voucher.msgValueRequired("Account"));
                return false;
            }

        }
        return true;
    }

    /**
     * Resolves the account and subsidiary entities from the cell names once more for every line; a
     * name missing from the maps sets that link to null.
     */
    @Override
    protected void beforeSave() {
        for (Voucher voucher : voucherList) {
            voucher.setAccountID((Account) accountMap.get(voucher.getAccount()));
            voucher.setSubsidiaryID((Subsidiary) subsidiaryMap.get(voucher.getSubsidiary()));
        }
    }

    /**
     * Outside NORMAL the six editable detail columns are switched on; Reference is left out.
     * Deposit slip and transmittal printing are disabled while editing.
     */
    @Override
    protected void setFormState(FormState formState) {
        super.setFormState(formState);
        boolean editing = formState != FormState.NORMAL;
        enableColumn(voucherTable, "Due", editing);
        enableColumn(voucherTable, "Account", editing);
        enableColumn(voucherTable, "Subsidiary", editing);
        enableColumn(voucherTable, "Nature", editing);
        enableColumn(voucherTable, "Amount", editing);
        enableColumn(voucherTable, "Explanation", editing);
        print3Button.setEnabled(!editing);
        print4Button.setEnabled(!editing);
        copyButton.setEnabled(addButton.isEnabled());
        if (editing) {
            // Every entry into a non-NORMAL state opens the ERP transaction that the RR and DR
            // selections write their flag updates into. It must be closed by performSave (commit)
            // or performCancel (rollback) before the next entry, because JPA throws
            // IllegalStateException when begin is called on a transaction that is already active.
            entityManagerERP.getTransaction().begin();
        }
    }

    /**
     * Rolls back the ERP transaction after the base cancel, undoing the Sent, SentSales and
     * SentCost updates made by the selections and by Delete Detail since editing began.
     */
    @Override
    protected void performCancel(ActionEvent evt) {
        super.performCancel(evt);
        entityManagerERP.getTransaction().rollback();
    }

    @Override
    protected void performSave(ActionEvent evt) {
        super.performSave(evt);
        // Commits the Sent, SentSales and SentCost updates made since editing began, once the
        // voucher is stored; a refused or failed save leaves them uncommitted.
        if (formState == FormState.NORMAL) {
            entityManagerERP.getTransaction().commit();
        }
    }

    /**
     * Only a new header gets a transaction number, from generateSeries with the kind and a hyphen
     * such as "JV-"; edited headers keep theirs, so their prefix stays in step with the filter in
     * performFilter.
     */
    @Override
    protected void customSave() {
        Vouchersummary v = (Vouchersummary) fetchEntityFromList();
        if (formState == FormState.ADD) {
            v.setTransactionNo(generateSeries(formFunction.toString() + "-"));
        }
        // The header receives a copy of voucherList, so the voucherList.clear() at the next
        // rowSelectionChanged cannot empty the list handed to the header.
        v.setVoucherList(new ArrayList<Voucher>(voucherList));
        entityManager.persist(v);
    }

    /**
     * Refills the detail table from the current header: clears voucherList, copies the header's
     * lines in, fills the account and subsidiary name cells from their entities so the combos show
     * them, sorts by Voucher's natural order and selects the first row. With no header the table
     * is left empty. The base method runs last, once the details are in place.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void rowSelectionChanged() {
        Vouchersummary vouchersummary = (Vouchersummary) fetchEntityFromList();
        voucherList.clear();
        if (vouchersummary != null) {
            voucherList.addAll(vouchersummary.getVoucherList());
            for (Voucher voucher : voucherList) {
                if (voucher.getAccountID() != null) {
                    voucher.setAccount(voucher.getAccountID().getAccountName());
                }
                if (voucher.getSubsidiaryID() != null) {
                    voucher.setSubsidiary(voucher.getSubsidiaryID().getSubsidiaryName());
                }
            }
            Collections.sort(voucherList);
            if (!voucherList.isEmpty()) {
                selectRow(voucherTable, 0);
            }
        }
        super.rowSelectionChanged();
    }

    /**
     * Rebuilds the JPQL from the filter controls each time Load is pressed and replaces the
     * contents of vouchersummaryList with the result.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void performFilter(ActionEvent evt) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT vs ");
        sb.append("FROM Vouchersummary vs ");
        // The line join is added only when a filter refers to v; DISTINCT keeps a header with
        // several matching lines from being listed more than once.
        if (accountFilter.getEntity() != null || !transactionFilter.getText().isEmpty()) {
            sb.append("LEFT JOIN vs.voucherList v ");
        }
        // JPQL SUBSTRING counts from 1, so this compares the first two characters, such as "CV" of
        // a "CV-" number on a CV form.
        sb.append("WHERE SUBSTRING(vs.transactionNo, 1, 2) = '").append(formFunction.toString()).append("' ");
        // Each parameter is put into the map together with its clause, so the query string and the
        // map hold the same names and every named parameter receives a value.
        HashMap map = new HashMap();
        if (accountFilter.getEntity() != null) {
            sb.append("AND v.accountID = :account ");
            map.put("account", accountFilter.getEntity());
        }
        if (subsidiaryFilter.getEntity() != null) {
            sb.append("AND vs.subsidiaryID = :subsidiary ");
            map.put("subsidiary", subsidiaryFilter.getEntity());
        }
        if (!transactionFilter.getText().isEmpty()) {
            sb.append("AND (vs.transactionNo LIKE :search ");
            sb.append(" OR vs.documentNo LIKE :search ");
            sb.append(" OR vs.particulars LIKE :search ");
            sb.append(" OR v.reference LIKE :search) ");
            // Search text abc becomes %abc% and matches anywhere in the transaction number,
            // document number, remarks or any line's reference.
            map.put("search", "%" + transactionFilter.getText() + "%");
        }
        if (transactionFromDateFilter.getDate() != null) {
            sb.append("AND vs.transactionDate >= :fromDate ");
            map.put("fromDate", transactionFromDateFilter.getDate());
        }
        if (transactionToDateFilter.getDate() != null) {
            sb.append("AND vs.transactionDate <= :toDate ");
            map.put("toDate", transactionToDateFilter.getDate());
        }
        Query query = entityManager.createQuery(sb.toString());
        Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            query.setParameter(key, map.get(key));
        }
        // The list is cleared and refilled in place rather than replaced, so the observable list
        // stays the one bound to vouchersummaryTable and the table updates.
        vouchersummaryList.clear();
        vouchersummaryList.addAll(query.getResultList());
    }
    private lookup.BaseLookup accountFilter;
    private javax.swing.JButton addButton;
    private javax.swing.JButton addDetailButton;
    /**
     * Active accounts loaded once in initComponents; the source of the account combo names and of
     * accountMap.
     */
    private java.util.List<entity.Account> accountList;
    private javax.persistence.Query accountQuery;
    private javax.swing.JFormattedTextField balanceField;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton computeButton;
    private javax.swing.JButton copyButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton deleteDetailButton;
    private javax.swing.JTextField documentNoField;
    private javax.swing.JButton editButton;
    /**
     * Voucher data manager from common.Variables; every voucher query, find, remove and persist in
     * this form goes through it.
     */
    private javax.persistence.EntityManager entityManager;
    /**
     * ERP manager created for this form in initComponents; its transaction brackets each edit
     * session and it is closed with its factory when the frame closes.
     */
    private javax.persistence.EntityManager entityManagerERP;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JButton loadButton;
    private javax.swing.JComboBox<String> natureCombo;
    private javax.swing.JTextArea particularsField;
    private javax.swing.JButton print1Button;
    private javax.swing.JButton print2Button;
    private javax.swing.JButton print3Button;
    private javax.swing.JButton print4Button;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JPanel rightPanel1;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton selectAPButton;
    private javax.swing.JButton selectARButton;
    private javax.swing.JButton selectAdvancesButton;
    private javax.swing.JButton selectDRButton;
    private javax.swing.JButton selectRRButton;
    private lookup.BaseLookup subsidiaryFilter;
    private lookup.BaseLookup subsidiaryIDField;
    private java.util.List<entity.Subsidiary> subsidiaryList;
    private javax.persistence.Query subsidiaryQuery;
    private javax.swing.JFormattedTextField totalCRField;
    private javax.swing.JFormattedTextField totalDRField;
    private com.toedter.calendar.JDateChooser transactionDateField;
    private javax.swing.JTextField transactionField;
    private javax.swing.JTextField transactionFilter;
    private com.toedter.calendar.JDateChooser transactionFromDateFilter;
    private com.toedter.calendar.JDateChooser transactionToDateFilter;
    /**
     * Observable list behind the detail table: the current header's lines while browsing and the
     * working lines while editing, handed to the header as a copy in customSave.
     */
    private java.util.List<entity.Voucher> voucherList;
    private javax.persistence.Query voucherQuery;
    private javax.swing.JTable voucherTable;
    /**
     * Observable list behind the summary table, refilled by each Load.
     */
    private java.util.List<entity.Vouchersummary> vouchersummaryList;
    private javax.persistence.Query vouchersummaryQuery;
    private javax.swing.JTable vouchersummaryTable;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    
}
