-- The sample database of the report server (db.properties pool rdsample). Each new connection
-- runs this script, so it creates only what is missing.
CREATE TABLE IF NOT EXISTS DEPT (DEPTNO INT PRIMARY KEY, DNAME VARCHAR(20), LOC VARCHAR(20));
CREATE TABLE IF NOT EXISTS EMP (EMPNO INT PRIMARY KEY, ENAME VARCHAR(20), JOB VARCHAR(20),
  SAL DECIMAL(8,2), HIREDATE DATE, DEPTNO INT REFERENCES DEPT(DEPTNO));
CREATE TABLE IF NOT EXISTS DOCS (DOCNO INT PRIMARY KEY, TITLE VARCHAR(40), IMAGE BLOB, BODY CLOB);

INSERT INTO DEPT SELECT * FROM (VALUES (10, 'ACCOUNTING', 'NEW YORK'), (20, 'RESEARCH', 'DALLAS'),
  (30, 'SALES', 'CHICAGO'), (40, 'R|D `LAB`', 'BOSTON')) WHERE NOT EXISTS (SELECT 1 FROM DEPT);
INSERT INTO EMP SELECT * FROM (VALUES (7369, 'SMITH', 'CLERK', 800.00, DATE '1980-12-17', 20),
  (7499, 'ALLEN', 'SALESMAN', 1600.00, DATE '1981-02-20', 30),
  (7566, 'JONES', 'MANAGER', 2975.00, DATE '1981-04-02', 20),
  (7782, 'CLARK', 'MANAGER', 2450.00, DATE '1981-06-09', 10),
  (7839, 'KING', 'PRESIDENT', 5000.00, DATE '1981-11-17', 10)) WHERE NOT EXISTS (SELECT 1 FROM EMP);
INSERT INTO DOCS SELECT * FROM (VALUES (1, 'logo', X'89504E470D0A1A0A00FF', 'The sample document body.'))
  WHERE NOT EXISTS (SELECT 1 FROM DOCS);

-- Stored procedures (H2 Java functions): a value by key, and a result set by a parameter.
CREATE ALIAS IF NOT EXISTS EMP_NAME AS $$
String empName(java.sql.Connection conn, int empno) throws java.sql.SQLException {
    java.sql.PreparedStatement ps = conn.prepareStatement("SELECT ENAME FROM EMP WHERE EMPNO = ?");
    ps.setInt(1, empno);
    java.sql.ResultSet rs = ps.executeQuery();
    return rs.next() ? rs.getString(1) : null;
} $$;
CREATE ALIAS IF NOT EXISTS DEPT_EMP AS $$
java.sql.ResultSet deptEmp(java.sql.Connection conn, int deptno) throws java.sql.SQLException {
    java.sql.PreparedStatement ps = conn.prepareStatement("SELECT EMPNO, ENAME, SAL FROM EMP WHERE DEPTNO = ? ORDER BY EMPNO");
    ps.setInt(1, deptno);
    return ps.executeQuery();
} $$;

-- Banking TR definitions (opcodes 310-312, BankingAgent): the TR codes of the MCI host, their in (I) and out (O)
-- blocks, single (S) or repeated (A), and the blocks' fixed-width items in order (C text, N digits).
CREATE TABLE IF NOT EXISTS TR (TR_CODE VARCHAR(15) PRIMARY KEY, TR_NM VARCHAR(50));
CREATE TABLE IF NOT EXISTS TR_BLOCK (TR_CODE VARCHAR(15), BLCK_NM VARCHAR(30), IO_TYPE CHAR(1), ARRY_TYPE CHAR(1),
  PRIMARY KEY (TR_CODE, BLCK_NM));
CREATE TABLE IF NOT EXISTS TR_BLOCK_ITEM (TR_CODE VARCHAR(15), BLCK_NM VARCHAR(30), SEQ INT, ITEM_NM VARCHAR(30),
  DATA_TYPE CHAR(1), DATA_LEN INT, PRIMARY KEY (TR_CODE, SEQ));
INSERT INTO TR SELECT * FROM (VALUES ('INT0001', 'Deposit interest'), ('SCH0001', 'Equal-principal repayment schedule'))
  WHERE NOT EXISTS (SELECT 1 FROM TR);
INSERT INTO TR_BLOCK SELECT * FROM (VALUES ('INT0001', 'INT0001_IN', 'I', 'S'), ('INT0001', 'INT0001_OUT', 'O', 'S'),
  ('SCH0001', 'SCH0001_IN', 'I', 'S'), ('SCH0001', 'SCH0001_OUT', 'O', 'A')) WHERE NOT EXISTS (SELECT 1 FROM TR_BLOCK);
INSERT INTO TR_BLOCK_ITEM SELECT * FROM (VALUES ('INT0001', 'INT0001_IN', 1, 'PRINCIPAL', 'N', 15),
  ('INT0001', 'INT0001_IN', 2, 'RATE', 'N', 5), ('INT0001', 'INT0001_IN', 3, 'DAYS', 'N', 5),
  ('INT0001', 'INT0001_OUT', 4, 'INTEREST', 'N', 15), ('INT0001', 'INT0001_OUT', 5, 'TAX', 'N', 15),
  ('INT0001', 'INT0001_OUT', 6, 'NET', 'N', 15), ('SCH0001', 'SCH0001_IN', 1, 'PRINCIPAL', 'N', 15),
  ('SCH0001', 'SCH0001_IN', 2, 'MONTHS', 'N', 3), ('SCH0001', 'SCH0001_OUT', 3, 'SEQ', 'N', 3),
  ('SCH0001', 'SCH0001_OUT', 4, 'PAYMENT', 'N', 15), ('SCH0001', 'SCH0001_OUT', 5, 'BALANCE', 'N', 15))
  WHERE NOT EXISTS (SELECT 1 FROM TR_BLOCK_ITEM);

-- The remote report (RDON) log that RemoteDBLogger writes (remote.properties remote.log.db=true): its five
-- fixed columns, then those of remote.log.tablefield (default rdonip(20),mrd(50),mrdparams(200)).
CREATE TABLE IF NOT EXISTS RDREMOTELOG (RDID VARCHAR(40), START_TIME VARCHAR(14), FINISH_TIME VARCHAR(14),
  STATUS VARCHAR(1), ERROR_MSG VARCHAR(200), RDONIP VARCHAR(20), MRD VARCHAR(50), MRDPARAMS VARCHAR(200));

-- The scheduler's tables.
RUNSCRIPT FROM 'classpath:/rdschedule.sql';
