/*
 * Answers client requests about rules held by a rule web service and writes a line-based reply to
 * an RDOutputStream: a status line, a count, then one item per line. The constructor stores the
 * connection and the stream and creates the InnoRulesConnect that every query method then uses.
 * InnoRulesStringParse turns the pipe-encoded request parameter into the multi-line form passed on
 * to that connector. Each query method writes SUCCESS before its data, or FAIL joined to the
 * exception message when the connector throws. When the encoding flag read at construction is set,
 * every written string first passes through toHangleEncode.
 */
package m2soft.rdsystem.server.core.rddbagent.innorules;

import java.sql.Connection;
import java.util.Vector;

import m2soft.rdsystem.server.RDOutputStream;

public class InnoRulesAgent
{
	/**
	 * Status line of an error reply; such a reply is FAIL, then SEPERATOR, then the exception
	 * message, all on one line.
	 */
	String FAIL = "0";
	String SUCCESS = "1"+"|"+"1008"+"|"+"0";
	String SEPERATOR = "|";
	
	/**
	 * Read once from the connector in the constructor and checked again before each string is
	 * written.
	 */
	boolean encodingFlag = false;
	InnoRulesConnect ircon = null;

	/*-------------------------------------------------------------------------
	 	클래스 변수
   --------------------------------------------------------------------------*/
    RDOutputStream out = null;
    Connection conn = null;
	/*-------------------------------------------------------------------------
		생성자
	--------------------------------------------------------------------------*/
    public InnoRulesAgent(Connection conn, RDOutputStream out) throws Exception
    {
    	this.conn = conn;
		this.out = out;

    	
		// With no connection the reply is FAIL alone and the method returns before the connector
		// is created, so ircon stays null for this instance.
		if (conn == null) {
			out.println( FAIL );
			return;
		}

		if(ircon ==  null)
		{
			ircon =  new InnoRulesConnect(); 

		}
		encodingFlag = ircon.getInnoRulesEncodingFlag();
    }
    
	/*-------------------------------------------------------------------------
		InnoRules 웹 서비스에 등록된 룰 목록 조회
		출력 : 룰이름들을 출력 
	--------------------------------------------------------------------------*/
    public void InnoRulesList() throws Exception
    {
        try 
        {
	        // Lists come from the connector as Vectors of Strings; the count is written before the
	        // items so the reader knows how many lines follow.
	        Vector rulelist = ircon.getRuleList();
		    
	        if(rulelist.size()!=0)
	        {
	        	out.println(SUCCESS);
	        	out.println(rulelist.size());
			        
	    		for(int i=0; i<rulelist.size(); i++)
	    		{
	    			if(encodingFlag)
	    			{out.println(ircon.toHangleEncode((String)rulelist.elementAt(i)));}
	    			else
	    			{out.println((String)rulelist.elementAt(i));}
	    		}	
	        }
	        else
	        {
	        	out.println(SUCCESS);
	        	out.println("0");
	        }
        } 
        catch (Exception e) 
        {
    		if(encodingFlag)
    		{out.println(FAIL+SEPERATOR+(ircon.toHangleEncode(e.getMessage())));} 
    		else
    		{out.println(FAIL+SEPERATOR+e.getMessage());} 
        }
    }
    
	/*-------------------------------------------------------------------------
		InnoRules 웹 서비스에 등록된 룰에 쓰인 파라메터 상세 조회
		param : spname 으로  등록된 룰 명  
		출력 : 파라메터 항목들을 출력 
	--------------------------------------------------------------------------*/
    public void InnoRulesParamInfo(String spname) throws Exception
    {
		// The rule name arrives pipe-encoded and is decoded before the lookup.
		spname = InnoRulesStringParse(spname);
	              
        try 
        {
	        Vector usedItems = ircon.getUsedItem(spname);
	        
	        if(usedItems.size()!=0)
	        {
	        	out.println(SUCCESS);
	        	out.println(usedItems.size());
	        	
		        for(int i=0; i<usedItems.size(); i++)
		        {
	    			if(encodingFlag)
	    			{out.println(ircon.toHangleEncode((String)usedItems.elementAt(i)));}
	    			else
	    			{out.println((String)usedItems.elementAt(i));}
		        }	        	
	        }
	        else
	        {
	        	out.println(SUCCESS);
	        	out.println("0");
	        }

        } 
        catch (Exception e) 
        {
    		if(encodingFlag)
    		{out.println(FAIL+SEPERATOR+(ircon.toHangleEncode(e.getMessage())));} 
    		else
    		{out.println(FAIL+SEPERATOR+e.getMessage());} 
        }
    }
    
	/*--------------------------------------------------------------------------------
		InnoRules 웹 서비스에 등록된 룰에서 사용자가 선택한 컬럼명 조회
		param : innorulesparam 으로 룰 호출 정보  
		출력 : 룰 호출 결과의 컬럼명들을 출력
	---------------------------------------------------------------------------------*/
    public void InnoRulesSelectedInfo(String innorulesparam) throws Exception
    {
		// Decoded the same way as in InnoRulesFetch, so both methods pass the connector the same
		// call-info form.
		innorulesparam = InnoRulesStringParse(innorulesparam);
		
    	try 
        {
	        Vector vcallrulefieldname = ircon.getCallRuleFieldName(innorulesparam);

	        
	        if(vcallrulefieldname.size() != 0)
	        {
	        	out.println(SUCCESS);
	        	out.println(vcallrulefieldname.size());
	        	
	        	for(int i=0; i<vcallrulefieldname.size(); i++)
	    		{
	    			if(encodingFlag)
	    			{out.println(ircon.toHangleEncode((String)vcallrulefieldname.elementAt(i)));}
	    			else
	    			{out.println((String)vcallrulefieldname.elementAt(i));}
	    		}

	        }
	        else
	        {
	        	out.println(SUCCESS);
	        	out.println("0");
	        }
        } 
        catch (Exception e) 
        {
    		if(encodingFlag)
    		{out.println(FAIL+SEPERATOR+(ircon.toHangleEncode(e.getMessage())));} 
    		else
    		{out.println(FAIL+SEPERATOR+e.getMessage());} 
        }

    }
    
	/*--------------------------------------------------------------------------------
		InnoRules 웹 서비스에 등록된 룰을 호출하여 결과 조회
		param : innorulesfetchinfo 로 룰 호출 정보, pwKey 에 "editor" 가 있으면 결과값만 출력  
		출력 : 룰 호출 결과의 컬럼명들과 결과값들을 출력
	---------------------------------------------------------------------------------*/    
    public void InnoRulesFetch(String innorulesfetchinfo, String pwKey) throws Exception
    {
		innorulesfetchinfo = InnoRulesStringParse(innorulesfetchinfo);
		try 
        {
	        
	        // Field names and values are fetched separately for the same decoded call info; if
	        // either one is null or empty, the reply is SUCCESS and a count of 0.
	        Vector vcallrulefieldname = ircon.getCallRuleFieldName(innorulesfetchinfo);
	        Vector vcallrule = ircon.getCallRule(innorulesfetchinfo);
	        
	        
    		if( vcallrulefieldname == null ||
    			vcallrule == null ||
    			vcallrule.size() == 0 ||
    			vcallrulefieldname.size() == 0)
            {
		    	out.println(SUCCESS);
		    	out.println("0");
    		}
    		else
    		{
    			// An editor request gets SUCCESS followed only by the values, each followed by
    			// SEPERATOR, on one unterminated line; for example, values A and B give "A|B|".
    			if(pwKey.toLowerCase().indexOf("editor")!=-1)
	        	{
	    			out.println(SUCCESS);
	    							
	    			for(int j=0; j<vcallrule.size(); j++)
	    			{
	    				if(encodingFlag)
	    				{out.print((ircon.toHangleEncode((String)vcallrule.elementAt(j)))+SEPERATOR);}
	    				else
	    				{out.print((String)vcallrule.elementAt(j)+SEPERATOR);}
	    			}
		        }
	        	else
	        	{
	    			// Otherwise the reply is SUCCESS, the field count, one field name per line, a
	    			// second SUCCESS, and then the values in the same trailing-separator form.
	    			out.println(SUCCESS);
	    			out.println(vcallrulefieldname.size());
	        		
	    			for(int i=0; i<vcallrulefieldname.size(); i++)
	        		{
	        			if(encodingFlag)
	        			{out.println(ircon.toHangleEncode((String)vcallrulefieldname.elementAt(i)));}
	        			else
	        			{out.println((String)vcallrulefieldname.elementAt(i));}
	        		}
	    			
	        		out.println(SUCCESS);
		
	    			for(int j=0; j<vcallrule.size(); j++)
	    			{
	    				if(encodingFlag)
	    				{out.print((ircon.toHangleEncode((String)vcallrule.elementAt(j)))+SEPERATOR);}
	    				else
	    				{out.print((String)vcallrule.elementAt(j)+SEPERATOR);}
	    			}
	        	}
    		}
        } 
        catch (Exception e) 
        {
    		if(encodingFlag)
    		{out.println(FAIL+SEPERATOR+(ircon.toHangleEncode(e.getMessage())));} 
    		else
    		{out.println(FAIL+SEPERATOR+e.getMessage());} 
        }
    }
    
    
	/*--------------------------------------------------------------------------------
	param 으로 송신된 문자열을 파싱하여서 볼 수 있도록 해준다. 
	--------------------------------------------------------------------------------*/
    public String InnoRulesStringParse(String innorulesparam)
    {
		// Null input is treated as empty, so the result is an empty string.
		if(innorulesparam == null)
		{
			innorulesparam = "";
		}
    	
    	String tempinnorulesparam = innorulesparam;
        innorulesparam = "";
        // Toggle that makes successive '|' characters alternate between a newline (first) and a
        // carriage return (second), starting again with a newline on the third.
        int change=1;
        
        // The input is read one character at a time; for example, "a|b|c`xd" becomes "a\nb\rc|d".
        for(int i=0; i<tempinnorulesparam.length(); i++)
        {	
        	if(tempinnorulesparam.substring(i,i+1).equals("|")) 
        	{
        		
        		if(change==1)
        		{
        			innorulesparam = innorulesparam+"\n";
        			change--;	
        		}
        		else if(change==0)
        		{
        			innorulesparam = innorulesparam+"\r";
        			change++;
        		}
        	
        	}
        	else if (tempinnorulesparam.substring(i,i+1).equals("`"))
        	{
        		// A backtick consumes the following character and writes a literal '|' in its
        		// place; a backtick at the very end still yields '|'.
        		i++;
        		innorulesparam = innorulesparam + "|";
        	}
        	else
        	{
        		innorulesparam = innorulesparam + tempinnorulesparam.substring(i,i+1);
        	}
        }
    	
    	return innorulesparam;

    }    

        
}
