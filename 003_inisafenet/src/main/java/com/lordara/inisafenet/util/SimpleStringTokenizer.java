/*
 * Splits a string on a possibly multi-character delimiter and keeps empty fields between adjacent
 * delimiters. nextToken advances a cursor held in index, and hasMoreTokens tests that cursor.
 * hasTokenth and countToken rescan from the start and leave the cursor alone. Guard nextToken with
 * hasMoreTokens, because past the end it keeps returning an empty string.
 */
package com.lordara.inisafenet.util;

/**   
 *
 * string을 입력받아서 delimiter와 함께 시행.
 *
 * delimiter가 입력된 상태에서 2개 나오면 두번째 것은 "" 처리.
 *
 */
public class SimpleStringTokenizer {
    private String delim = null;
    private int delimLen = 0;
    private String data = null;
    private int dataLen = 0;
    /**
     * Cursor into data where the next nextToken call starts scanning.
     */
    private int index = 0;
    private boolean end = false;

    public SimpleStringTokenizer(String data, String delim) {
        this.data = data;
        this.dataLen = data.length();
        this.delim = delim;
        this.delimLen = delim.length();
    }

    /**
     * delimiter가 입력된 상태에서 2개 나오면 두번째 것은 "" 처리.
     *
     */
    public String nextToken() {
        // Example with data "a$$b" and "$": successive calls return "a" (index becomes 2), then ""
        // because the delimiter sits at the cursor (index 3), then "b" with no delimiter left
        // (index 4).
        int choose = data.indexOf(delim, index);
        String rslt = null;
        if(index==choose) {
            index += delimLen;
            return new String("");
        }
    
        // No delimiter remains, so the rest of the string is the last token; once the cursor
        // equals dataLen this yields "" because substring(dataLen, dataLen) is empty.
        if(choose==-1) {
            rslt = data.substring(index, dataLen);
            index = dataLen;
            return rslt;
        }

        rslt = data.substring(index, choose);
        index = choose+delimLen;
        return rslt;
    }
    
    /**
     * delimiter가 입력된 상태에서 2개 나오면 두번째 것은 "" 처리.
     *
     */
    public String nextToken(String delim) {
        // The given delimiter applies to this call only; the stored delimiter that hasMoreTokens
        // tests stays unchanged.
        int delimLen = delim.length();
        int choose = data.indexOf(delim, index);
        String rslt = null;
        if(index==choose) {
            index += delimLen;
            return new String("");
        }
    
        if(choose==-1) {
            rslt = data.substring(index, dataLen);
            index = dataLen;
            return rslt;
        }

        rslt = data.substring(index, choose);
        index = choose+delimLen;
        return rslt;
    }

    /**
     * True while a delimiter lies at or after the cursor or unread characters remain; a trailing
     * delimiter, as in "a$", gives no final empty token, because after "a" the cursor equals
     * dataLen.
     */
    public boolean hasMoreTokens() {
        if(data.indexOf(delim, index)>-1) {
            return true;
        }

        if(index<dataLen) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean hasMoreTokensX() {
        if(data.indexOf(delim, index)>-1) {
            return true;
        }

        if(index<dataLen) {
            return true;
        }
        else {
            return false;
        }
    }    

    public boolean hasMoreElements() {
        return hasMoreTokens(); 
    }    

    /**
     * 몇번제 토큰인지 파악한다.
     *
     */
    public String hasTokenth(int count) throws Exception {
        // Returns the zero-based count-th field by skipping count delimiters from the start of
        // data, regardless of the cursor; with "a$$b", count 1 gives "", count 2 gives "b" and
        // count 3 throws.
        int index = 0;
        int choose = -1;
        int i;
        for(i=0;i<count;i++) {
            choose = data.indexOf(delim, index);
            if(choose==-1) {
                throw new Exception("count out of bound");
            }
            index = choose+delimLen;
        }

        choose = data.indexOf(delim, index);
        if(choose==-1) {
            return(data.substring(index, dataLen));
        }
        else {
            if(choose==index) {
                return "";
            }
            else {
                return(data.substring(index, choose));
            }
        }
    }

    /**
     * 몇번제 토큰인지 파악한다.
     *
     */
    public String hasTokenth(int count, String delim) throws Exception {
        int index = 0;
        int choose = -1;
        int delimLen = delim.length();
        
        int i;
        for(i=0;i<count;i++) {
            choose = data.indexOf(delim, index);
            if(choose==-1) {
                throw new Exception("count out of bound");
            }
            index = choose+delimLen;
        }

        choose = data.indexOf(delim, index);
        if(choose==-1) {
            return(data.substring(index, dataLen));
        }
        else {
            if(choose==index) {
                return "";
            }
            else {
                return(data.substring(index, choose));
            }
        }
    }

    /**
     * delimiter가 몇개인지 파악한다.
     *
     */
    public int countToken() {
        // Counts delimiter occurrences, which is one less than the number of fields: "a$$b" gives
        // 2 against three fields.
        int index = 0;
        int choose = -1;
        int delimLen = delim.length();
        int count = 0;
        while(true) {
            choose = data.indexOf(delim, index);
            if(choose==-1) {
                break;
            }

            count++;
            
            index = choose+delimLen;
        }

        return count;
    }

    /**
     * Prints the delimiter count, then each token with its zero-based position.
     */
    public static void main(String[] args) throws Exception {
        String x = "0181927$서울$0039$demoAdmin$20040522201207$000036$$998$에러$10149474$5070928709212614031";

        int i = 0;
        SimpleStringTokenizer sstk = new SimpleStringTokenizer(x, "$");
        System.out.println("countTokens:[" + sstk.countToken() + "]");
        while(sstk.hasMoreTokensX()) {
            System.out.println("[" + i + "][" + sstk.nextToken() + "]");

            i++;
        }
    }

}
