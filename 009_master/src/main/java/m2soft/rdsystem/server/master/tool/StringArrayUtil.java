/*
 * Static helpers for String arrays: sorted copies, a group-name lookup, concatenation, splitting
 * names by a " (SAP)" suffix, and reformatting a 17-character period string. removeTag and notSap
 * use opposite forms of the same test, so together they cover every non-null element of the input.
 */
package m2soft.rdsystem.server.master.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *	문자열 배열을 처리하기 위한 class
 */
public class StringArrayUtil 
{
	public static boolean debug = false;

	/**
	 * 
	 * @param notSorted
	 * @return String[]
	 */
	public static String[] sort(String[] notSorted)
	{   
		// The input is copied into a list and sorted in natural order, so the caller's array is
		// not reordered; a null array, or a null element that gets compared, raises
		// NullPointerException and the method returns null.
		List list;
		Object sorted[];
		String ret[] = new String[1];
		try
		{
			list = new ArrayList();

			for(int i=0; i<notSorted.length; i++)
			{
				list.add(notSorted[i]); 
			}

			Collections.sort(list);

			sorted = list.toArray();
			ret = new String[sorted.length];      
			for(int i=0; i<ret.length; i++)
			{
				ret[i] = (String)sorted[i];
			}
		} catch(NullPointerException e)
		{
			ret = null;
		}
		return ret; 	
	}

	/**
	 * 
	 * @param notSorted
	 * @param comp
	 * @return String[]
	 */
	public static String[] sort(String[] notSorted, Comparator comp)
	{   
		List list;
		Object sorted[];
		String ret[] = new String[1];
		try
		{
			list = new ArrayList();

			for(int i=0; i<notSorted.length; i++)
			{
				list.add(notSorted[i]); 
			}

			// Ordering comes from comp; a NullPointerException from it or from a null array
			// likewise returns null.
			Collections.sort(list, comp);

			sorted = list.toArray();
			ret = new String[sorted.length];
			for(int i=0; i<ret.length; i++)
			{
				ret[i] = (String)sorted[i];
			}
		} catch(NullPointerException e)
		{
			ret = null;
		}
		return ret; 	
	}
	
	//그룹명 유무 검색 함수
	public static boolean isExistGroup(String [] arrGroup, String newGroupName)
	{
		boolean ret = false;
		int size;
		
		if(null != arrGroup)
		{
			size = arrGroup.length;
			for(int i = 0; i < size; i++)
			{
				// The match is exact and case-sensitive; a null array gives false and a null
				// element throws.
				if(arrGroup[i].equals(newGroupName))
				{
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * 
	 * @param s1
	 * @param s2
	 * @return String[]
	 */
	public static String[] merge(String[] s1, String[] s2)
	{
		// Elements of s1 come first, then those of s2; either array being null throws
		// NullPointerException.
		String ret[] = new String[s1.length + s2.length];
		int idx = 0;

		for(int i=0; i<s1.length; i++)
		{
			ret[idx] = s1[i];
			idx++;
		}

		for(int i=0; i<s2.length; i++)
		{
			ret[idx] = s2[i];
			idx++;
		}

		return ret;
	}

	/**
	 * 
	 * @param s
	 * @return String[]
	 */
	public static String[] removeTag(String[] s)
	{
		if(s == null)
		{
			return null;
		}

		int idx = 0;
		for(int i=0; i<s.length; i++)
		{
			// Matches are counted first so the result is sized exactly. A tag counts only after
			// the first character, so "Pool (SAP)" becomes "Pool" while a string that starts with
			// " (SAP)" is left out.
			if(s[i].indexOf(" (SAP)") > 0)			
				idx++;
		}

		String ret[] = new String[idx];

		idx = 0;
		for(int i=0; i<s.length; i++)
		{
			if(s[i].indexOf(" (SAP)") > 0)			
			{
				ret[idx] = s[i].substring(0, s[i].indexOf(" (SAP)"));
				idx++;
			}
		}

		return ret;
	}

	/**
	 * 
	 * @param s
	 * @return String[]
	 */
	public static String[] notSap(String[] s)
	{
		if(s == null)
		{
			return null;
		}

		int idx = 0;
		for(int i=0; i<s.length; i++)
		{
			if(s[i].indexOf(" (SAP)") > 0)			
				idx++;
		}

		// Keeps exactly the elements that removeTag drops, unchanged and in their original order.
		String ret[] = new String[s.length - idx];

		idx = 0;
		for(int i=0; i<s.length; i++)
		{
			if(s[i].indexOf(" (SAP)") <= 0)			
			{
				ret[idx] = s[i];
				idx++;
			}
		}

		return ret;
	}

	/**
	 * 
	 * @param period
	 * @return String
	 */
	public static String getDemoPeriod(String period)
	{
		// Any length other than 17 returns the string unchanged.
		if(period.length() != 17)
		{
			if(debug) System.out.println("AboutClassPath: getDemoPeriod: Incorrect demo period string");
			return period;
		}
		String del = "/";
		String value = null;

		StringBuffer buffer = new StringBuffer();

		// Cuts pieces of 4, 2, 7, 2 and 2 characters and joins them with slashes, so
		// "ABCDEFGHIJKLMNOPQ" gives "ABCD/EF/GHIJKLM/NO/PQ".
		value = period.substring(0,4);
		buffer.append(value);
		buffer.append(del);
		value = period.substring(4,6);
		buffer.append(value);
		buffer.append(del);
		value = period.substring(6,13);
		buffer.append(value);
		buffer.append(del);
		value = period.substring(13,15);
		buffer.append(value);
		buffer.append(del);
		value = period.substring(15,17);
		buffer.append(value);

		return buffer.toString();
	}

}
