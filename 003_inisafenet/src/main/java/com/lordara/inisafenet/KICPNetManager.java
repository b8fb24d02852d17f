/*
 * Decrypts an encrypted request string through SHBNetManager and keeps the plain result as
 * name/value pairs. decrypt must run first: it URL-encodes the input, decrypts it, splits the text
 * on '&' and then on '=', URL-decodes each name and value, and fills hashMap. getParameter then
 * reads from hashMap.
 */
package com.lordara.inisafenet;

import com.lordara.common.logger.Logger;
import com.lordara.inisafenet.exception.INISAFENetException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 
 * KICP 관련 정보처리를 한다.
 * KICP결제시 KICP에서 전송된 request Param을 decoding하는 클래스
 *
 */
public class KICPNetManager {
	/**
	 * Null until decrypt gets past decryption, so calling getParameter before that throws
	 * NullPointerException; each such decrypt call replaces the map.
	 */
	private HashMap hashMap = null;
	
	/**
	*  값 파라미터 복호화
	*  @param String encStr : 암호화된 결제 요청값	
	*  @throws INISAFENetException
	* 정보처리 예외
	*/
	public void decrypt(String encStr, String propertiesPath, String cerName) throws INISAFENetException {
		
		Logger logger = Logger.getLogger(KICPNetManager.class);
		try{
			SHBNetManager sHBNetManager = new SHBNetManager(propertiesPath);
			sHBNetManager.init(2);
			
			sHBNetManager.setPubCert(cerName);
			
			// SHBNetManager.decrypt receives the URL-encoded form of the input.
			encStr = URLEncoder.encode(encStr); 
			String result = sHBNetManager.decrypt(encStr);
			
			StringTokenizer st = new StringTokenizer(result, "&");
			hashMap = new HashMap();
			
			while( st.hasMoreTokens() ){
				String param = st.nextToken() ;
				
				StringTokenizer st2 = new StringTokenizer(param, "=");
				
				int i = 0;
				String name = "";
				String value = "";
				// The first token is the name. The rest of the pair is read with nextToken("") and
				// its leading '=' is dropped by substring(1), so "k=a=b" gives name k and value
				// a=b, and "k=" leaves the value empty.
				while(st2.hasMoreTokens()){				
					if(i == 0)
						name = URLDecoder.decode(st2.nextToken());
					else
						value = URLDecoder.decode(st2.nextToken("").substring(1));
						
					i++;
				}
				// A repeated name overwrites the earlier value, so the last occurrence wins.
				hashMap.put(name, value);
			}
		}catch(Exception e){
			// Any failure, whether in setup, decryption or parsing, is logged and rethrown as one
			// INISAFENetException carrying only a message.
			logger.error(e.getMessage(), e);
			throw new INISAFENetException("복호화중 에러발생");
		}
			
	}
	
	/**
	  * KICP 에서 전송된 paramiter 값을 가져온다.
	  * @param String name  KICP에서 지정한 파라미터이름
	  * @return String  KICP에서 사용자 결제중 입력한 값
	  */
	public String getParameter(String name){
		
		// A name that is absent returns the empty string, not null.
		if(hashMap.get(name) != null){
			return (String)hashMap.get(name);
		}else{			
			return "";
		}		
	}	
	
	static public void main(String args[]){
		try{
			String sicpReq = "vf=0&vd=&sk=VEXYjDsyMl0qXyM9TLjNjIN6VLRAcr/5OwWefZyd6MgBF4WillK9aSDMNnWt59l7%0a2exuqKUhATrAMmPcV7q9dFPjXVn5eR1FB4cR8OenzA%2bVAsSTEL14Fufc5QCWfPIM%0aQ59pYIthvKAV7XIuZrXbf4KT/1qznEBhOdkRWgfmh9k%3d%0a&cc=&sg=&alg=SEED-CBC&dt=7j3O1CN57H3xEsJUmS63G2KtxrfMJVQip87aFHlEPlpSKnPpUDNLcHI8vPHhfcMi%0awysrNXzbl7VHxhzx40cClR9zqJitvdDD8CqSLWhn2HFKCRvdcZSVPlqHF/7vvSiA%0aOHdLJVsayTAiSeDzz9JBvM/cfLfVe%2bMi4LxjWctlWem99Hs5KjkFTVG0B1YV123T%0afRVnrRjA6FoHRDblei6t6Q%3d%3d%0a&er=";
			KICPNetManager kICPNetManager = new KICPNetManager();
			
			// Decrypts the built-in request with the properties path and certificate name taken
			// from the first two arguments, then prints parameters A and D.
			kICPNetManager.decrypt(sicpReq,args[0], args[1]);
			
			// kICPNetManager.getParameter( "parameter_name" ) 와 같이 사용한다.  
			System.out.println( kICPNetManager.getParameter("A") );
			System.out.println( kICPNetManager.getParameter("D") );
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
