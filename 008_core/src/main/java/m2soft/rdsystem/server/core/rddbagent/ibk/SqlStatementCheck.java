package m2soft.rdsystem.server.core.rddbagent.ibk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * 보안룰 셋을 통해 query 체크
 */
public class SqlStatementCheck
{
    
    /** debug flag */
    public static boolean debug = false;

    /** instance */
    private static volatile SqlStatementCheck instance = null;

    /** Query 체크를 위한 파일 */
    private String rdSecureFileName = RDUtil.getRDSERVER_DIR() + "/sqlFilter/rd_secure.dat";
    
    /** 필터링에 대한 key word 의 최소 길이 */
    private static final int lineSize = 3;

    /**
     * Private so callers go through getInstance and share one instance.
     */
    private SqlStatementCheck()
    {
        
    }
    
    /**
     * The instance is created lazily on first call; the class lock is taken only while it is still
     * null.
     */
    public static SqlStatementCheck getInstance()
    {
        if (instance == null) {
            synchronized (SqlStatementCheck.class) {
                if (instance == null) {
                    instance = new SqlStatementCheck();
                }
            }
        }

        return instance;
    }
    
    /**
     * 들어오는 SQL 문과 key word 가 일치하는 지 여부 검사
     * 
     * @param query SQL 문
     * @return key word 에 맞는 것이 있으면 true, 아니면 false
     */
    public synchronized boolean CompareSqlStatement(String query) 
    {
        // The rule file is read again on every call, so edits apply without a restart. A missing
        // or unreadable file returns false, so nothing matches.
        if (debug) System.out.println("The query is " + query);
        boolean ret = false;

        // security 를 위한 rd_secure.dat 파일이 있는 지 파악
        File rdSecureFile = new File(rdSecureFileName);

        if (debug) System.out.println("The rd_secure.dat directory is " + rdSecureFileName);

        if(rdSecureFile.exists() && rdSecureFile.canRead())
        {
            BufferedReader in = null;

            // The file is read as EUC_KR. Matching is a case-insensitive substring test of each
            // keyword against the whole query.
            try
            {
                String line;

                in = new BufferedReader(new InputStreamReader(new FileInputStream(rdSecureFileName), "EUC_KR"));
                
                //key word 개수 만큼 반복
                while((line = in.readLine()) != null)
                {
                    // key word 길이
                    int lineLength = line.length();

                    if (debug) System.out.println("the line size is " + lineLength);
                    
                    // key word length 가 최소 길이 보다 작을 때
                    if (lineLength < lineSize)
                    {
                        // Length is checked on the raw line, before '#' is stripped. For example,
                        // "ab" is skipped, but "ab #x" passes and becomes "ab".
                        continue;
                    }
                    else
                    {
                        // # 라인 주석 부분 처리
                        if (line.indexOf("#") != -1)
                        {
                            int index = line.indexOf("#");

                            // Only lines containing '#' are trimmed. On other lines, leading and
                            // trailing spaces stay part of the keyword.
                            line = line.substring(0, index).trim();
                        }

                        // 주석만 있는 라인은 건너뜀
                        if (line.length() == 0)
                        {
                            continue;
                        }
                        
                        if (debug) System.out.println("The line is " + line);
                        
                        //SQL 문과 key word 파싱
                        if (query.toUpperCase().indexOf(line.toUpperCase()) != -1)
                        {
                            // The first matching keyword ends the scan.
                            ret = true;
                            break;
                        }                        
                    }
                }
            }
            catch (Exception ex)
            {
                // A read error only prints a trace. ret stays false, because a match breaks out
                // before any further reading.
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if (in != null) in.close();
                }
                catch(Exception ex)
                {
                }
            }
        }

        return ret;
    }
}
