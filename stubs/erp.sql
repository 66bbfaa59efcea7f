-- Stand-in for the ERP database, an outside program's: only the two tables and the columns that
-- the voucher form's Select RR and Select DR read and flag.
CREATE DATABASE IF NOT EXISTS erp;
USE erp;

CREATE TABLE receivingsummary (
    ReceivingNo VARCHAR(20) PRIMARY KEY,
    SupplierCode VARCHAR(20) NOT NULL,
    ReceivingDate DATE,
    Amount DOUBLE,
    Sent TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE withdrawalsummary (
    WithdrawalNo VARCHAR(20) PRIMARY KEY,
    CustomerCode VARCHAR(20) NOT NULL,
    WithdrawalDate DATE,
    CostAmount DOUBLE,
    SalesAmount DOUBLE,
    SentCost TINYINT NOT NULL DEFAULT 0,
    SentSales TINYINT NOT NULL DEFAULT 0
);
