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

-- The remote report (RDON) log that RemoteDBLogger writes (remote.properties remote.log.db=true): its five
-- fixed columns, then those of remote.log.tablefield (default rdonip(20),mrd(50),mrdparams(200)).
CREATE TABLE IF NOT EXISTS RDREMOTELOG (RDID VARCHAR(40), START_TIME VARCHAR(14), FINISH_TIME VARCHAR(14),
  STATUS VARCHAR(1), ERROR_MSG VARCHAR(200), RDONIP VARCHAR(20), MRD VARCHAR(50), MRDPARAMS VARCHAR(200));
