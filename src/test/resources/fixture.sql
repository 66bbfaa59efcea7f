SET FOREIGN_KEY_CHECKS = 0;
DELETE FROM accounting.voucher;
DELETE FROM accounting.vouchersummary;
DELETE FROM accounting.subsidiary;
DELETE FROM accounting.subsidiarytype;
DELETE FROM accounting.account;
DELETE FROM accounting.headaccount;
DELETE FROM accounting.setting;
DELETE FROM erp.receivingsummary;
DELETE FROM erp.withdrawalsummary;
SET FOREIGN_KEY_CHECKS = 1;
INSERT INTO accounting.setting VALUES (1, '2026-01-01', '2026-12-31');
INSERT INTO accounting.headaccount VALUES (1, 'Current Assets', 'Asset'), (2, 'Current Liabilities', 'Liability'),
    (3, 'Capital', 'Equity'), (4, 'Revenue', 'Income'), (5, 'Operating Expenses', 'Expense');
INSERT INTO accounting.account VALUES (1, '1001', 'Cash', 1, 'A'), (2, '1002', 'Accounts Receivable', 1, 'A'),
    (3, '1003', 'Advances', 1, 'A'), (4, '2001', 'Accounts Payable', 2, 'A'), (5, '3001', 'Capital', 3, 'A'),
    (6, '4001', 'Sales', 4, 'A'), (7, '5001', 'Supplies Expense', 5, 'A'), (8, '5002', 'Old Expense', 5, 'I');
INSERT INTO accounting.subsidiarytype VALUES (1, 'Supplier'), (2, 'Customer'), (3, 'Employee');
INSERT INTO accounting.subsidiary VALUES (1, 'S001', 'Supplier One', 'Supplier One Inc.', 1, 'A'),
    (2, 'C001', 'Customer One', NULL, 2, 'A'), (3, 'E001', 'Employee One', NULL, 3, 'A'), (4, 'S002', 'Gone Supplier', NULL, 1, 'I');
INSERT INTO erp.receivingsummary VALUES ('RR-001', 'S001', '2026-03-01', 1000, 0), ('RR-002', 'S001', '2026-03-02', 500, 1),
    ('RR-003', 'S999', '2026-03-03', 700, 0);
INSERT INTO erp.withdrawalsummary VALUES ('WD-001', 'C001', '2026-03-01', 300, 450, 0, 0), ('WD-002', 'C001', '2026-03-02', 200, 250, 1, 0),
    ('WD-003', 'C999', '2026-03-03', 100, 150, 0, 0);
