-- The accounting database: the tables behind the entities and the reports, and the one setting row.
CREATE DATABASE IF NOT EXISTS accounting;
USE accounting;

-- Classification is one of Asset, Liability, Equity, Income, Expense.
CREATE TABLE headaccount (
    HeadAccountID INT PRIMARY KEY AUTO_INCREMENT,
    HeadAccountDesc VARCHAR(100) NOT NULL,
    Classification VARCHAR(10) NOT NULL
);

CREATE TABLE account (
    AccountID INT PRIMARY KEY AUTO_INCREMENT,
    AccountCode VARCHAR(20),
    AccountName VARCHAR(100) NOT NULL,
    HeadAccountID INT,
    Status CHAR(1) NOT NULL DEFAULT 'A',
    FOREIGN KEY (HeadAccountID) REFERENCES headaccount (HeadAccountID)
);

CREATE TABLE subsidiarytype (
    SubsidiaryTypeID INT PRIMARY KEY AUTO_INCREMENT,
    SubsidiaryTypeDesc VARCHAR(100) NOT NULL
);

CREATE TABLE subsidiary (
    SubsidiaryID INT PRIMARY KEY AUTO_INCREMENT,
    SubsidiaryCode VARCHAR(20),
    SubsidiaryName VARCHAR(100) NOT NULL,
    SubsidiaryPayee VARCHAR(100),
    SubsidiaryTypeID INT,
    Status CHAR(1) NOT NULL DEFAULT 'A',
    FOREIGN KEY (SubsidiaryTypeID) REFERENCES subsidiarytype (SubsidiaryTypeID)
);

CREATE TABLE vouchersummary (
    TransactionNo VARCHAR(20) PRIMARY KEY,
    TransactionDate DATE NOT NULL,
    SubsidiaryID INT,
    DocumentNo VARCHAR(50),
    Particulars VARCHAR(500),
    FOREIGN KEY (SubsidiaryID) REFERENCES subsidiary (SubsidiaryID)
);

-- Nature is DR or CR; ReferenceID points at the line this one settles.
CREATE TABLE voucher (
    TransactionID INT PRIMARY KEY AUTO_INCREMENT,
    TransactionNo VARCHAR(20) NOT NULL,
    AccountID INT,
    SubsidiaryID INT,
    Nature CHAR(2),
    Amount DOUBLE,
    Explanation VARCHAR(500),
    Reference VARCHAR(50),
    DueDate DATE,
    ReferenceID INT,
    FOREIGN KEY (TransactionNo) REFERENCES vouchersummary (TransactionNo),
    FOREIGN KEY (AccountID) REFERENCES account (AccountID),
    FOREIGN KEY (SubsidiaryID) REFERENCES subsidiary (SubsidiaryID),
    FOREIGN KEY (ReferenceID) REFERENCES voucher (TransactionID)
);

-- The open period: vouchers dated outside it cannot be saved, edited or deleted.
CREATE TABLE setting (
    SettingID INT PRIMARY KEY,
    StartDate DATE NOT NULL,
    EndDate DATE NOT NULL
);

INSERT INTO setting VALUES (1, '2026-01-01', '2026-12-31');
