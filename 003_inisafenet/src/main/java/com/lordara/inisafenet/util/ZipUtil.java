/*
 * Compresses a byte array by giving each byte a class tag and bit-packing runs of one class, and
 * unpacks the result again. zipData stores the input in the shared data and size fields and has
 * init build the check array. It then runs nine scan passes in a fixed order, and each pass claims
 * unclaimed runs of its class long enough to qualify, so a byte taken by an earlier pass is
 * skipped by later ones and splits their runs. zip cuts check into segments of one tag and at most
 * 16 bytes, writing each as one header byte (class in the high nibble, length minus one in the low
 * nibble) followed by packed codes. unZipData reads those headers in order and rebuilds each
 * segment's bytes. Because data, size and check are instance fields, each zipData call replaces
 * the previous call's state.
 */
package com.lordara.inisafenet.util;

import java.util.Arrays;

import com.lordara.util.Hex;

/**
 * 압축시 사용하는 문자들의 char.. 셋
 * 
 * -------------- CHARACTER SET --------------------
 *  BLANK_PATTERN           < [' ']                // ' ', 0x20(space)  
 *  NUMERIC_PATTERN         < [0~9, ' ', '-', '=', '#', '\n', '\r']
 *  ALPHAMERIC_CASE_PATTERN < [a~z, A~Z, 0~9, ' ', '-']
 *  LOWER_CASE_PATTERN      < [a~z, ' ', '\t', '\n', '\r', '-','='] // 'a'~'z' 
 *  UPPER_CASE_PATTERN      < [A~Z, ' ', '\t', '\n', '\r', '-','='] // 'A'~'Z'
 *  CONTROL_FRONT_PATTERN   < [0x00~0x3f]          // 0x00~0x3f
 *  CONTROL_TAIL_PATTERN    < [0x40~0x7f]          // 0x40~0x7f
 *  BINARY_FRONT_PATTERN    < [0x80~0xbf]          // 0x80~0xbf
 *  BINARY_TAIL_PATTERN     < [0xbf~0xff]          // 0xbf~0xff
 *  CONTROL_ASCII_PATTERN   < [0x00~0x7f]          // 0x00~0x7f
 *  BINARY_PATTERN          < [0x80~0xff]          // 0x80~0xff
 *-------------------------------------------------
 */

public class ZipUtil
{
    /**
     * Parallel to data, one tag per input byte: '0' while unclaimed, then one of '1' to '9', 'A'
     * or 'B' once a pass takes it; zip chooses each segment's encoding from these tags.
     */
    byte[] check = null; 
    // -- 이때 check[]으로 저장되는 값은  문자의 종류를 ASC 값으로 갖고 있는다. 

    byte[] data = null;
    /**
     * Number of input bytes; every scan loop and zip stop their indexes at size, and init sizes
     * check from it, so size must be set before init runs.
     */
    int size = 0;
    
    
    /**
     * 압축 데이타 분석용 check 버퍼 초기화 
     * 
     */
    public void init()
    {
        // One slot longer than the input; no scan loop and no zip loop reads past index size-1, so
        // the extra slot only acts as a terminator.
        check = new byte[size+1];
        
        // The character '0' (0x30), not the value 0, marks a position as unclaimed; every pass
        // tests for exactly this character before taking a byte.
        for( int i = 0; i <= size-1; i++ )
            check[i] = (byte) '0';
        
        // The terminator slot gets the value 0, so it never compares equal to the unclaimed mark.
        check[size] = 0;
    }
    
    /**
     * check 영역중 지정된 부분때 패턴의 종류에 대한 설정
     */
    public int SetCheckFlag( int start,  int end,   int flag)
    {

        int i  = 0;
        


        // Writes flag into check[start..end], both ends included; when start is greater than end
        // nothing is written. Callers pass character literals such as '1', which widen to int and
        // narrow back to the same byte. The method always returns 0, and an index outside 0..size
        // throws ArrayIndexOutOfBoundsException.
        for(i=start; i<=end; i++) {
            check[i] = (byte) flag;
        }

        
        return 0;
    }

    
    
    /**
     * 공백의 집합 (최소 2byte 이상)
     */
    public int SetBlankPattern()
    {
//' '의 집합 (최소 2byte 이상)
        int cnt = 0;
        int cnt2 = 0;
        // Run state used the same way by every scan pass: chk is 1 while a run is open, cnt2
        // counts its bytes, start is its first index, and end is moved to the current index for
        // each byte after the first.
        int chk = 0;
        int start = 0, end = 0;

        int i  = 0;
        

        // With null data or zero size this pass claims nothing and returns -1; it is the only pass
        // with this check, the others just run zero iterations when size is 0.
        if ( data != null && size>0 ) {
            
            for( i=0; i<size; i++) {
                // A space opens or extends a run only if no earlier pass claimed it; any other
                // byte, or an already tagged space, falls to the else branch and closes the
                // current run.
                if ( (data[i] == ' ') && check[i] == '0' ) {
                    if (chk == 0 ) {
                        chk=1;
                        cnt2 = 1;           // count for ' '  
                        start = i;          // start index for ' '
                        
                    }
                    else {
                        cnt2++;
                        // end is set only from the second byte of a run on, so for runs of two or
                        // more it always holds the run's last index.
                        end = i;
                    }
                }
                else {
                    // A run broken by a non-space byte is tagged '1' over start..end. cnt2 is not
                    // reset here, but chk=0 makes the next matching byte restart it at 1.
                    if ( cnt2 >= 1 && chk == 1 ) {
                        cnt += cnt2;
                        chk=0;
                        SetCheckFlag(start, end, '1');
                        start = 0;
                        end = 0;
                    }
                    else {
                        // Reached when no run is open; clears the state so the next space starts a
                        // fresh run.
                        chk=0;
                        cnt2 = 0;
                        start = 0;
                        end = 0;
                    }
                }
            }
            
            // for end 
            if ( cnt2 >= 2 && chk == 1) {
                // A run that lasts to the final byte never meets a closing byte inside the loop,
                // so it is tagged here; this check wants at least two spaces.
                cnt += cnt2;
                chk=0;
                SetCheckFlag(start, end, '1');
            }
            
        } 
        else {
            return  -1;
        }
        
        // Returns 0 whether or not any run was tagged; the caller learns the outcome only from
        // check.
        return 0;
    }

    
    /**
     * numeric 관련 패턴 탐색    
     */ 
    public int SetNumericPattern()
    {
        
        // '0'~'9'의 집합 (최소 4byte 이상 ' ','-','=','#', '\n', '\r' 포함) 
        int cnt = 0;
        int cnt2 = 0;
        int chk = 0;

        int start = 0, end = 0;
        
        int i  = 0;        
        
        // Same run scan as the blank pass, over digits plus space, '-', '=', '#', LF and CR, with
        // a minimum of 4 bytes and tag '2'. Blank runs are tagged first, so two or more adjacent
        // spaces are already claimed and split a numeric run at that point.
        for( i=0; i<size; i++) {
            if ( ( (data[i] >= '0') && (data[i] <= '9')     // '0'~'9'
                    || data[i] == ' ' 
                    || data[i] == '-' 
                    || data[i] == '='  
                    || data[i] == '#' 
                    || data[i] == '\n' 
                    || data[i] == '\r')     // +----< numeric punct >
                && check[i]=='0' ) {
                        // The class test above already required check[i] to be '0', so any claimed
                        // byte breaks the run exactly like a byte outside the class.
                        if (chk == 0 ) {
                            chk=1;
                            cnt2 = 1;    // count for numeric pattern
                            start = i;          // start index for numeric pattern
                            
                        }
                        else {
                            cnt2++;
                            end = i;
                        }
            }
            else {
                // Runs of 1 to 3 such bytes stay unclaimed for later passes: "12-" is dropped
                // here, while "010-1234" (8 bytes) is tagged '2'.
                if ( cnt2 >= 4 &&  chk==1 ) {
                    cnt += cnt2;
                    chk=0;
                    SetCheckFlag(start,end,'2');
                    start = 0;
                    end = 0;
                }
                else {
                    // Too short or no run open: the bytes stay '0' and the state is cleared.
                    chk=0;
                    cnt2 = 0;
                    start = 0;
                    end = 0;
                }
            }
        }
        
        
        // check for end if 
        if ( cnt2 >= 4 &&  chk==1 ) {
            // Tags a qualifying run that reaches the end of the data.
            cnt += cnt2;
            SetCheckFlag(start,end,'2');
        }
        
        return 0;
        
    }
            
    /**
     * Upper, Lower and number(위2개가 합해진 범위) 에 대해서 대한 패턴
     */
    public int SetAlphaNumericCasePattern()
    {
//'a'~'z', 'A'~'Z', 0~9, ' ', '-'의 집합 (최소 6byte 이상) // ALPHAMERIC_CASE_PATTERN
  int cnt = 0;
  int cnt2 = 0;
  int chk = 0;

  int start=0, end=0;
        int i  = 0;
  
  

  // Scans for runs of letters of either case, digits, space and '-', at least 6 bytes, tagged '3'.
  // zipData runs this after the lowercase and uppercase passes, so it sees only bytes those passes
  // left unclaimed, such as mixed-case words or letters mixed with digits.
  for( i=0; i<size; i++) {
      if ( ( (data[i] >= 'A' && data[i] <= 'Z')
           || (data[i] >= 'a' && data[i] <= 'z')
              || (data[i] >= '0' && data[i] <= '9') 
                 || data[i] == ' '
                || data[i] == '-' )
          && check[i] == '0' ) {
              if (chk == 0 ) {
                  chk  = 1;
                  cnt2 = 1;    // count for alphamerci pattern
                  start = i;          // start index for alphamerci pattern
            
              }
              else {
                  cnt2 ++;
                  end = i;
              }
      }
      else {
          // For "Hello1", the lowercase pass left "ello" (4 bytes, under its minimum of 5) and the
          // uppercase pass left "H", so here the whole 6-byte run qualifies and is tagged '3'.
          if ( ( cnt2 >= 6) && (chk == 1) ) {
              cnt += cnt2;
              chk=0;
              SetCheckFlag(start, end, '3');
              start = 0;
              end = 0;
          }
          else {
              // Shorter runs are abandoned and their bytes stay '0'.
              chk=0;
              cnt2 = 0;
              start = 0;
              end = 0;
          }
      }
  }

  // Tags a qualifying run that reaches the end of the data.
  if ( ( cnt2 >= 6) && (chk == 1) ) {
      cnt += cnt2;
      chk=0;
      SetCheckFlag(start, end, '3');
  }
  return 0; 
    }

    
    /**
     * Lower 패턴 검색 
     */
    public int SetLowerCasePattern()
    {
        //    'a'~'z' (최소 5byte 이상 ' ','-','=', '\n', '\r' '\t' 포함) // LOWER_CASE_PATTERN
            int cnt = 0;
            int cnt2 = 0;
            int chk = 0;

            int start = 0, end = 0;
            
            int i  = 0;
            
            
            // Scans for runs of a-z plus space, tab, LF, CR, '-' and '=', at least 5 bytes, tagged
            // '4'. Digits and capitals are outside this class, so "abc1d" breaks at the digit and
            // neither part is long enough.
            for( i=0; i<size; i++) {
                if ( (( data[i] >= 'a'  && data[i] <= 'z')
            || data[i] == ' '
            || data[i] == '\t'
            || data[i] == '\n'
            || data[i] == '\r'
            || data[i] == '-'
            || data[i] == '=' ) && check[i]=='0' ) {

                    if (chk == 0 ) {
                        chk=1;
                        cnt2 = 1;    // count for lower pattern
                        start = i;          // start index for lower pattern
                        
                    }
                    else {
                        cnt2++;
                        end = i;
                    }



            }
                else {
                    // " test" (a space plus four letters) just meets the 5-byte minimum, while
                    // "test" alone does not and stays unclaimed for later passes.
                    if ( cnt2 >= 5 &&  chk==1  ) {
                        cnt += cnt2;
                        chk=0;
                        SetCheckFlag(start,end,'4');
                        start = 0;
                        end = 0;
                    }

                    else {
                        // Too short or no run open: the bytes stay '0' and the state is cleared.
                        chk=0;
                        cnt2 = 0;
                        start = 0;
                        end = 0;
                    }
                }
      }

            // for end if 
            if ( cnt2 >= 5 &&  chk==1 ) {
                // Tags a qualifying run that reaches the end of the data.
                cnt += cnt2;
                chk=0;
                SetCheckFlag(start,end,'4');
            }
            
      return 0;
    }

    /**
     * Upper 패턴 검색 
     */
    public int SetUpperCasePattern()
    {
    //  A~Z의 집합 (최소 5byte 이상 ' ','-','=', '\n', '\r' '\t' 포함) // UPPER_CASE_PATTERN
        int cnt = 0;
        int cnt2 = 0;
        int chk = 0;
        int i = 0;
        
        
        int start = 0, end = 0;
        
        
        
        // Mirror of the lowercase pass for A-Z with the same punctuation, 5-byte minimum, tag '5'.
        // It runs after the lowercase pass, so whitespace already claimed by a lowercase run is
        // not available here and ends an uppercase run.
        for( i=0; i<size; i++) {
                if ( ( ((data[i] >= 'A' && data[i] <= 'Z')
              ||  data[i] == ' ' 
              || (data[i] == '\t' )
              || ( data[i] == '\n' )
              || ( data[i] == '\r' )
              || (data[i] == '-' )
              || ( data[i] == '=' ))
                    &&  check[i] =='0')) {
                     if (chk == 0 ) {
                            chk=1;
                            cnt2 = 1;    // count for upper pattern
                            start = i;          // start index for upper pattern
                            
                        }
                        else {
                            cnt2++;
                            end = i;
                        }
                }
                else {
                    // "EXAMPLE" followed by a byte claimed by an earlier pass is 7 bytes and
                    // qualifies; "ABC" does not.
                    if (cnt2 >= 5 && chk == 1) {
                        cnt += cnt2;
                        chk=0;
                        SetCheckFlag(start,end,'5');
                        start = 0;
                        end = 0;
                    }
                    else {
                        // Too short or no run open: the bytes stay '0' and the state is cleared.
                        chk=0;
                        cnt2 = 0;
                        start = 0;
                        end = 0;
                    }
                }
        }

            // for end if 
            if ( cnt2 >= 5 && chk == 1)  {
                // Tags a qualifying run that reaches the end of the data.
                cnt += cnt2;
                chk=0;
                SetCheckFlag(start,end,'5');
            }
            
      return 0;
    }


    /**
     * control characters 와 0x3f 까지의 패턴 
     */
    public int SetControlFrontPattern()
    {
//        (0x00~0x3f}의 집합 (최소 6 byte 이상) // CONTOL_FRONT_PATTERN // ( 0x00~0X3f)
        int cnt = 0;
        int cnt2 = 0;
        int chk = 0;
        int i=0;
        int start = 0, end = 0;


        
        for( i=0; i<size; i++) {
            // Takes bytes 0x00 to 0x3f (control characters, space, digits and most punctuation)
            // that earlier passes left, in runs of at least 6, tagged '7'. Since data[i] is a
            // signed byte, this range test covers exactly the values 0 to 63.
            if ( data[i] >= 0x00 && data[i]<= 0x3f && check[i]=='0') {
                if (chk == 0 ) {
                    chk=1;
                    cnt2 = 1;    // count for control front pattern
                    start = i;          // start index for control front pattern
                    
                }
                else {
                    cnt2++;
                    end = i;
                }
            }
            else {
                // For example ".,;:!?" is six bytes in this range and qualifies, while "#$%" is
                // too short.
                if ( cnt2 >= 6 && chk == 1 ) {
                    cnt += cnt2;
                    chk=0;
                    SetCheckFlag(start, end, '7');
                    start = 0;
                    end = 0;
                }
                else {
                    chk=0;
                    cnt2 = 0;
                    start = 0;
                    end = 0;
                }
                
            }
        }

        // for end if 
        if (  cnt2 >= 6 && chk == 1) {
            // Tags a qualifying run that reaches the end of the data.
            cnt += cnt2;
            chk =0;
            SetCheckFlag(start, end, '7');
        }

        return 0;
    }


    /**
     * (0x40~0x7f)의 집합 (최소 6byte 이상  // CONTROL_TAIL_PATTERN // (0x40 ~ 0x7f)
     */  
    public int SetControlTailPattern()
    {
        int cnt = 0;
        int cnt2 = 0;
        int chk = 0;
        int i=0;
        int start = 0, end = 0;

    
        
    // This for has no braces: its body is only the if/else that follows, and the end-of-data check
    // after it runs once after the loop.
    for( i=0; i<size; i++)
      if ( data[i] >= 0x40 && data[i] <= 0x7f && check[i]=='0' ) {
          if (chk == 0 ) {
              chk=1;
              cnt2 = 1;    // count for control tail pattern
              start = i;          // start index for control tail pattern
            
          }
          else {
              cnt2++;
              end = i;
          }
      }
      else {
          // A qualifying run is tagged; shorter ones are dropped and their bytes stay '0'.
          if (  cnt2 >= 6 && chk == 1 ) {
              cnt += cnt2;
              chk=0;
              SetCheckFlag(start, end, '8');
              start = 0;
              end = 0;
          }
          else {
              chk=0;
              cnt2 = 0;
              start = 0;
              end = 0;
          }
      }
      // for end if
      if ( cnt2 >= 6 && chk == 1) {
          // Tags a qualifying run that reaches the end of the data.
          cnt += cnt2;
          chk=0;
          SetCheckFlag(start, end, '8');
      }

      return 0;

    }

    
    /**
     * (0x80~0xbf)의 집합 (최소 6byte 이상)// BINARY_FRONT_PATTERN //( 0x80~0xbf)
     */
    public int SetBinaryFrontPattern()
    {
        int cnt = 0;
        int cnt2 = 0;
        int chk = 0;
        int i = 0;
        
        int start = 0, end = 0;

        // Same run scan as the other passes with flag '9' and a 6-byte minimum; zip encodes '9'
        // positions as 6-bit offsets from 0x80.
        for( i=0; i<size; i++) {
            if ( data[i] >= 0x80 && data[i]<= 0xbf && check[i]=='0') {
                if (chk == 0 ) {
                    chk=1;
                    cnt2 = 1;    // count for binary front pattern
                    start = i;          // start index for binary front pattern
                    
                }
                else {
                    cnt2++;
                    end = i;
                }
            }
            else {
                // A run of 6 or more bytes is tagged '9'; shorter ones are dropped.
                if ( cnt2 >= 6 && chk == 1 ) {
                    cnt += cnt2;
                    chk=0;
                    SetCheckFlag(start, end, '9');
                    start = 0;
                    end = 0;
                }
                else {
                    chk=0;
                    cnt2 = 0;
                    start = 0;
                    end = 0;
                }
                
            }
        }

        // for end if 
        if (  cnt2 >= 6 && chk == 1) {
            cnt += cnt2;
            chk =0;
            
        }
        return 0;
    }

     

    /**
     * (0xbf~0xff}의 집합 (최소 6byte 이상)// BINARY_TAIL_PATTERN //( 0xbf~0xff)
     */
    public int SetBinaryTailPattern()
    {
        int cnt = 0;
        int cnt2 = 0;
        int chk = 0;
        int i=0;
        
        int start = 0, end = 0;

    
        
    // Same run scan with flag 'A' and a 6-byte minimum; zip encodes 'A' positions as 6-bit offsets
    // from 0xc0.
    for( i=0; i<size; i++) {
      if ( data[i] >= 0xbf && data[i] <= 0xff && check[i]=='0') {
          if (chk == 0 ) {
              chk=1;
              cnt2 = 1;    // count for binary tail pattern
              start = i;          // start index for binary tail pattern
            
          }
          else {
              cnt2++;
              end = i;
          }
      }
      else {
          // A run of 6 or more bytes is tagged 'A'; shorter ones are dropped.
          if (  cnt2 >= 6 && chk == 1 ) {
              cnt += cnt2;
              chk=0;
              SetCheckFlag(start, end, 'A');
              start = 0;
              end = 0;
          }
          else {
              chk=0;
              cnt2 = 0;
              start = 0;
              end = 0;
          }
      }
    }

    // for end if
    if ( cnt2 >= 6 && chk == 1 ) {
        cnt += cnt2;
        chk=0;
        // Tags a qualifying run that reaches the end of the data.
        SetCheckFlag(start, end, 'A');
    }

    return 0;

    }


    /**
     * control ascii (0x00~0x7f) 패턴 
     */
    public int SetControlASCIIPattern()
    {
        //(0x00~0x7f)의 집합 (최소 7byte 이상) // ASCII_CONTROL_PATTERN
        int cnt = 0;
        int cnt2 = 0;
        int chk = 0;

    
        int start = 0, end = 0;
        int i  = 0;
        

        for( i=0; i<size; i++) {
            // Takes any byte from 0x00 to 0x7f, minimum 7, tag '6'. It runs after both 6-bit ASCII
            // passes, so it collects stretches where classes alternate too often for any narrower
            // pass: "a.B,c;D" has no same-class run long enough elsewhere but is 7 bytes here.
            if ( data[i] >= 0x00 && data[i] <= 0x7f && check[i]=='0' ) {
                if (chk == 0 ) {
                    chk=1;
                    cnt2 = 1;    // count for control ascii pattern
                    start = i;          // start index for control ascii pattern
                    
                }
                else {
                    cnt2++;
                    end = i;
                }
            }
            else {
                // A run of 7 or more is tagged; shorter ones stay '0' and are later stored raw.
                if ( cnt2 >= 7 && chk == 1 ) {
                    cnt += cnt2;
                    chk=0;
                    SetCheckFlag(start,end, '6');
                    start = 0;
                    end = 0;
                }
                else {
                    chk=0;
                    cnt2 = 0;
                    start = 0;
                    end = 0;
                }
            }
        }

        // for end if 
        if ( cnt2 >= 7 && chk == 1 ) {
            // Tags a qualifying run that reaches the end of the data.
            cnt += cnt2;
            chk =0;
            SetCheckFlag(start, end, '6');
            
        }
        return 0;
    }



    
    /**
     * binary 를 압축대상에 포함했을 경우 
     */
    public int SetBinaryPattern()
    {
//다음값들을 binary_pattern으로 한다(최소 7번이상)
  /* (0x80~0xff)의 집합 	// BINARY_PATTERN */


  int cnt = 0;
  int cnt2 = 0;
  int chk = 0;

  
  int start = 0, end = 0;
  int i=0;
  
  for( i=0; i<size; i++ ) {
      // Java bytes are signed, so masking with 0xff is what lets the test see 0x80..0xff as
      // 128..255; runs of at least 7 such bytes are tagged 'B'.
      if ( (data[i] & 0xff) >= 0x80  && (data[i] & 0xff) <= 0xff && check[i]=='0') {
            if ( chk == 0 ) {
                chk= 1;
                cnt2 = 1;             // count for binary pattern
                start = i;          // start index for binary pattern
                
            }
            else {
                cnt2++;
                end = i;
            }
      }
      else {
          // A run of 7 or more high bytes is tagged; shorter ones stay '0'.
          if ( cnt2 >= 7 && chk == 1  ) {
              cnt += cnt2;
              chk=0;
              SetCheckFlag(start, end, 'B');
              start = 0;
              end = 0;
          }
          else {
              chk=0;
              cnt2 = 0;
              start = 0;
              end = 0;
          }
      }
  }

    
    // for end if
  if ( cnt2 >= 7 && chk == 1    ) {
      // Tags a qualifying run that reaches the end of the data.
      cnt += cnt2;
      chk=0;
      SetCheckFlag(start, end, 'B');
  }

  return 0;
    }
    
    
    /**
     * check 영역의 패턴 구간별로 data 를 압축 
     */
    public byte[] zip()
    {
        
        // Worst case is one-byte segments at two output bytes each, so 2*size+1 (at least 8192)
        // always has room; the result is trimmed to pos at the end.
        byte[] zipdata = new byte [Math.max(8192, 2 * size + 1)];   /* compressed */
        
        /*start & end가 포함된다. */
        int start=0;
        int end=0;
        int pos=0;
        
        int i  = 0;
        int j  = 0;
        byte c = 0;
        
    
        int cnt     = 0;
        // s[k] and e[k] hold the first and last index of segment k; each segment has at least one
        // byte, so there are at most size segments and size+1 entries suffice.
        int[]  s    = new int[Math.max(4096, size + 1)];
        int[]  e    = new int[Math.max(4096, size + 1)];
      
        // loop ends up as the number of segments recorded by the split pass; pos is the write
        // position in zipdata.
        int loop    = 0;
        int flag    = 0; 
        
        
        for( i=0; i<size; i++ ) {    
            
            flag = 0;

            cnt = 0;
            
            // Opens a segment at i whose tag is c; the inner loop extends it while the tag stays c
            // and the length cap is not reached.
            c = check[i];
            s[loop] = i;
        
        
            // When j is tested, cnt equals the bytes already in the segment (j-i). A tag change
            // closes the segment before j; tags '6' and 'B' stop at 14 bytes, all others at 16,
            // which keeps length-1 within the header's 4-bit field (0..15).
            for( j=i; j<size; j++) {
              if (c != check[j]) {
                e[loop] = j-1;
                // i is set to the segment's last index, so the outer loop's i++ starts the next
                // segment at j.
                i = j-1;
                
                break;
              }
            
              // A 20-byte '6' run becomes segments of 14 and 6 bytes, headers 0x6d and 0x65.
              if ( (c=='6' || c=='B') && cnt > 13 ) {
                e[loop] = j-1;
                i = j-1;
                
                break;
              }
            
              // Any other tag is capped at 16 bytes: 40 unclaimed bytes become 16+16+8, each with
              // its own header.
              if (cnt > 15) {
                e[loop] = j-1;
                i = j-1;
                
                break;
              }
              cnt++;
            }
        
            // The inner loop ran off the end of the data, so the segment closes at size-1 and i
            // becomes size, ending the outer loop after its i++.
            if ( j==size ) {
                e[loop] = j-1;
                i = j;
            }
        
            if (flag == 2)  {
                break;
            }
            
            loop++;
        }


        
        cnt = 0;
        
        for( i=0; i<zipdata.length; i++) {
            zipdata[i] = 0;
        }

        i = 0;

        // Emits segments 0..loop-1 in order. i is incremented before the test, so the loop stops
        // right after the last recorded segment; for empty input loop is 0 and nothing is written.
        while (true) {
            
        
            start   = s[i];
            end     = e[i];
            i++;
            
            if (i > loop) break;

            
          
            // Blank segment: the header alone encodes it as 0x10 plus length-1, so 5 spaces become
            // the single byte 0x14.
            if ( check[start] == '1' ) {
                zipdata[pos] = (byte) (0x10 + (end-start) );
                pos++;
            } else if ( check[start] == '2' ) {
                cnt = 0;
                int add_pos = 0;
                j = 0;
                byte t = 0;
                
                // Numeric: after the header, each byte becomes a 4-bit code, two codes per output
                // byte with the first in the high nibble.
                zipdata[pos] = (byte) ( 0x20 + (end-start) );       // 2byte 쌍으로 표현되는 numeric 이 길이를 표현
                pos++;
                  
                for( j=start; j<=end; j++ ) {
                    // Digits map to 0..9 and space, '-', '=', '#', LF and CR to 0xa..0xf, so "12
                    // -" becomes header 0x23 followed by 0x12 and 0xab.
                    if ( data[j]>= '0' && data[j]<='9' ) t = (byte) (data[j]-'0');     // number 값에 대응되는 4bit marking
                    else {
                        if ( data[j]==' ' ) t=0x0a;
                        if ( data[j]=='-' ) t=0x0b;
                        if ( data[j]=='=' ) t=0x0c;
                        if ( data[j]=='#' ) t=0x0d;
                        if ( data[j]=='\n') t=0x0e;
                        if ( data[j]=='\r') t=0x0f;
                    }
                    
                    cnt++;
                    // Odd-numbered codes start a new byte in its high nibble; even-numbered codes
                    // fill its low nibble and move pos on.
                    if ( (cnt%2) == 1 ) {
                        zipdata[pos] = (byte) ( t << 4);  // 4bit left shift 
                        add_pos = 1;
                    } else {
                        zipdata[pos] |= t;                    // 나머지 4bit or(|) 연산   
                        add_pos = 0;
                        pos++;
                    }
                }
                
                // An odd count leaves a half-filled byte whose low nibble stays 0; this moves past
                // it, so 5 codes take 3 payload bytes.
                if ( add_pos==1 ) pos++;
            } else if ( check[start] == '3' ) {
                cnt = 0;
                int add_pos = 0;
                
                // Alphanumeric: 6-bit codes packed most significant bit first, four codes into
                // three bytes.
                zipdata[pos] = (byte) ( 0x30 + (end-start) );       // 6bit 단위
                pos++;
                
                for( j=start; j<=end; j++ ) {
                    byte t = 0;                               /* check alphanumeric pattern */
                    
                    if ( data[j]>='A' && data[j]<='Z'     )  t = (byte) (data[j] - 'A');            // 0~25
                    else 
                        if ( data[j]>='a' && data[j]<='z'  )  t = (byte) (data[j] - 'a' + 26);   // 26~51
                    else 
                        if ( data[j]>='0' && data[j]<='9'  )  t = (byte) (data[j] - '0' + 52);   // 52~61
                    else 
                        if ( data[j]==' ' )  t = 62;
                    else 
                        if ( data[j]=='-' )  t = 63;

                    // cnt is incremented before the tests, so cnt%4 is 1, 2, 3, 0 for the first to
                    // fourth code of each group. For "Hi", H=7 gives 0x1c; i=34 ORs its top two
                    // bits in (0x1e) and starts the next byte with 0x20.
                    cnt++;
                    if ( (cnt%4) == 1 ) {
                        zipdata[pos] = (byte) (t << 2     );
                        add_pos = 0;
                        pos++;
                    }
                    else {
                        if ( (cnt%4) == 2 ) {
                            // t>>4 fills the previous byte's last 2 bits; t<<4 keeps t's low 4
                            // bits once cast to byte.
                            zipdata[pos-1] = (byte) (zipdata[pos-1] |  (t >> 4));
                            zipdata[pos] = (byte) (t<<4);
                            add_pos = 0;
                            pos++;
                        }
                        else {
                            if ( (cnt%4) == 3 ) {
                                // The third code puts its top 4 bits in the current byte and its
                                // low 2 bits at the top of a new byte.
                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 2) );
                                zipdata[pos] = (byte) (t<<6);
                                pos++;
                                add_pos = 0;                    
                            }
                            else {
                                // The fourth code fills the low 6 bits of the byte the third one
                                // started; pos already points past it.
                                zipdata[pos-1] |= t;
                                add_pos = 0;
                            }
                        }
                    }
                    
                }
                if ( add_pos==1 ) pos++;
            } else if ( check[start] == '4' ) {                     // LOWERCASE PATTERN 일때
                cnt = 0;
                int add_pos = 0;
                
                // Lowercase: 5-bit codes, eight codes into five bytes. cnt is incremented after
                // packing, so cnt%8 is 0 for the first code of each group.
                zipdata[pos] = (byte) ( 0x40 + (end-start) );   // 5bit 단위
                pos++;
                
                for( j=start; j<=end; j++ ) {
                    byte t = 0;                               /* check lowercase pattern */
                    
                    //'a'~'z' (최소 5byte 이상 ' ','-','=', '\n', '\r' '\t' 포함) 
                    if ( data[j]>='a' && data[j]<='z' ) t = (byte) (data[j] - 'a');     // 26bytes 
                    else if ( data[j]==' ' ) t = 26;    // 0x20
                    else if ( data[j]=='\t' ) t = 27;    // 0x09
                    else if ( data[j]=='\n' ) t = 28;    // 0x0a
                    else if ( data[j]=='\r' ) t = 29;    // 0x0d
                    else if ( data[j]=='-' ) t = 30;    // 0x2d
                    else if ( data[j]=='=' ) t = 31;    // 0x3d

                   
                    // Per group of eight: code 0 fills bits 7-3 of byte 0; code 1 ends byte 0 and
                    // puts 2 bits in byte 1; code 2 takes bits 5-1; code 3 ends byte 1 and starts
                    // byte 2 with 4 bits; code 4 ends byte 2 and puts 1 bit in byte 3; code 5
                    // takes bits 6-2; code 6 ends byte 3 and starts byte 4 with 3 bits; code 7
                    // fills byte 4's low 5 bits.
                    if ( (cnt%8) == 0 ) {                        
                        zipdata[pos] = (byte) ( t << 3 );
                        add_pos = 0;
                        pos++;
                    }
                    else {
                        if ( (cnt%8) == 1 ) {
                            // For "abc": a=0 gives 0x00, b=1 adds nothing to it and starts 0x40,
                            // c=2 ORs 2<<1 into that byte, giving 0x00 0x44.
                            zipdata[pos-1] = (byte) ( zipdata[pos-1] |  (t >> 2) );
                            zipdata[pos]   = (byte)  (t<<6);     // 6bit left shift  
                            add_pos = 0;
                            pos++;
                        }
                        else {
                            if ( (cnt%8) == 2 ) {
                                // A code that fits entirely inside the current byte does not
                                // advance pos.
                                zipdata[pos-1] = (byte)  (zipdata[pos-1] | (t << 1) );
                                add_pos = 0;
                            }
                            else {
                                if ( (cnt%8) == 3 ) {
                                    zipdata[pos-1] = (byte)  (zipdata[pos-1] | (t >> 4) );
                                    zipdata[pos] = (byte) (t<<4);    // 4bit left shift
                                    add_pos = 0;
                                    pos++;
                                }
                                else {
                                    if ( (cnt%8) == 4 ) {
                                        zipdata[pos-1] = (byte)  (zipdata[pos-1] | (t >> 1) );
                                        zipdata[pos] = (byte)  ( t<<7);
                                        add_pos = 0;
                                        pos++;
                                    }
                                    else {
                                        if ( (cnt%8) == 5 ){
                                            zipdata[pos-1] = (byte)  (zipdata[pos-1] | (t << 2) );
                                            add_pos = 0;
                                        }
                                        else {
                                            if ( (cnt%8) == 6 )  {
                                                zipdata[pos-1] = (byte)  (zipdata[pos-1] | (t >> 3) );
                                                zipdata[pos] = (byte)  ( t<<5);   //  5bit left shift
                                                add_pos = 0;
                                                pos++;
                                            } else
                                                {
                                                    zipdata[pos-1] = (byte)  (zipdata[pos-1] | t);
                                                    add_pos = 0;
                                                }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Counting after packing keeps cnt%8 aligned with the layout of each
                    // eight-code group.
                    cnt++;                
                }
                
                
                if ( add_pos==1 ) pos++;
                
            } 
            else {
                
                
                if ( check[start] == '5' ) {       // UPPERCASE_PATTERN 일때
                    cnt = 0;
                    int add_pos = 0;
                    
                    // Uppercase: the same 5-bit layout as the lowercase branch, with A-Z as codes
                    // 0..25 and the same six extra bytes as 26..31.
                    zipdata[pos] = (byte) ( 0x50 + (end-start) );   // 5bit 단위
                    pos++;
                    for( j=start; j<=end; j++ ) {
                        byte t = 0;                               /* check uppercase pattern */

                        // 'A'~'Z' (최소 5byte 이상 ' ','-','=', '\n', '\r' '\t' 포함) 
                        if ( data[j]>='A' && data[j]<='Z' ) t = (byte) (data[j] - 'A');     // 26 bytes
                        else if ( data[j]==' ' ) t = 26;    // 0x20
                        else if ( data[j]=='\t' ) t = 27;    // 0x09
                        else if ( data[j]=='\n' ) t = 28;    // 0x0a
                        else if ( data[j]=='\r' ) t = 29;    // 0x0d
                        else if ( data[j]=='-' ) t = 30;    // 0x2d
                        else if ( data[j]=='=' ) t = 31;    // 0x3d

                        // Seven 'E','X','A','M','P','L','E' codes advance pos at codes 0, 1, 3, 4
                        // and 6, giving 5 payload bytes after header 0x56.
                        if ( (cnt%8) == 0 ) {
                            zipdata[pos] = (byte) ( t << 3);
                            add_pos = 0;
                            pos++;
                        }
                        else {
                            if ( (cnt%8) == 1 ) {
                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 2) );
                                zipdata[pos] = (byte) (t<<6);    // 6bit left shift  
                                add_pos = 0;
                                pos++;
                            }
                            else {
                                if ( (cnt%8) == 2 ) {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t << 1) );
                                    add_pos = 0;
                                }
                                else {
                                    if ( (cnt%8) == 3 ) {
                                        zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 4) );
                                        zipdata[pos] = (byte) (t<<4);    // 4bit left shift
                                        add_pos = 0;
                                        pos++;
                                    }
                                    else {
                                        if ( (cnt%8) == 4 ) {
                                            zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 1) );
                                            zipdata[pos] = (byte) ( t<<7);
                                            add_pos = 0;
                                            pos++;
                                        }
                                        else {
                                            if ( (cnt%8) == 5 ) {
                                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t << 2) );
                                                add_pos = 0;
                                            }
                                            else {
                                                if ( (cnt%8) == 6 ) {
                                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 3) );
                                                    zipdata[pos] = (byte) ( t<<5);   // 5bit left shift
                                                    add_pos = 0;
                                                    pos++;
                                                }
                                                else {
                                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | t);
                                                    add_pos = 0; 
                                                }
                                            }
                                        }   
                                    }
                                }
                            }
                        }
                        
                        
                        cnt++;
                    }
                    if ( add_pos==1 ) pos++;
                } else if ( check[start] == '6' ) {
                    cnt = 0;
                    int add_pos = 0;
                    
                    // 7-bit ASCII: each byte's low 7 bits are packed, eight bytes into seven. Only
                    // bytes 0..0x7f are tagged '6', so t is never negative here.
                    zipdata[pos] = (byte) ( 0x60 + (end-start) );   // 7bit 단위
                    pos++;
                    for( j=start; j<=end; j++ ) {
                        byte t = data[j];
                        
                        // For step k from 1 to 6, t >> (7-k) finishes the previous byte with t's
                        // top k bits and t << (k+1) starts the next byte with the rest; step 7
                        // fills the last 7 bits of the current byte.
                        if ( (cnt%8) == 0 ) {
                            zipdata[pos] = (byte) ( t << 1);
                            add_pos = 0;
                            pos++;
                        }
                        else {
                            if ( (cnt%8) == 1 ) {
                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 6) );
                                zipdata[pos] = (byte) (t<<2);
                                add_pos = 0;
                                pos++;
                            }
                            else {
                                if ( (cnt%8) == 2 ) {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 5) );
                                    zipdata[pos] = (byte) (t<<3);
                                    add_pos = 0;
                                    pos++;
                                }
                                else {
                                    if ( (cnt%8) == 3 ) {
                                        zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 4) );
                                        zipdata[pos] = (byte) (t<<4);
                                        add_pos = 0;
                                        pos++;
                                    }
                                    else {
                                        if ( (cnt%8) == 4 ) {
                                            zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 3) );
                                            zipdata[pos] = (byte) ( t<<5);
                                            add_pos = 0;
                                            pos++;
                                        }
                                        else {
                                            if ( (cnt%8) == 5 ) {
                                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 2) );
                                                zipdata[pos] = (byte) ( t<<6);
                                                add_pos = 0;
                                                pos++;
                                            }
                                            else {
                                                if ( (cnt%8) == 6 ) {
                                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 1) );
                                                    zipdata[pos] = (byte) ( t<<7);
                                                    add_pos = 0;
                                                    pos++;
                                                }
                                                else {
                                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | t);
                                                    add_pos = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            } 
                        }                   
                        cnt++;              
                    }
                    if ( add_pos==1 ) pos++;

                } else if ( check[start] == '7' ) {
                    cnt = 0;
                    int add_pos = 0;
                    
                    // Control-front: raw values 0x00..0x3f packed 6 bits each, with the same
                    // four-into-three layout as the alphanumeric branch but cnt%4 tested before
                    // the increment.
                    zipdata[pos] = (byte) ( 0x70 + (end-start) );   // 6bit 단위
                    pos++;
                    for( j=start; j<=end; j++ ) {
                        byte t = data[j];
                        
                        
                        
                        if ( (cnt%4) == 0 ) {                        
                            zipdata[pos] = (byte) ( t << 2);
                            add_pos = 0;
                            pos++;
                        } else { 
                            if ( (cnt%4) == 1 ) {
                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 4) ); 
                                zipdata[pos] = (byte) (t<<4);    // 4bit left shift  
                                add_pos = 0;
                                pos++;
                            } else {
                                if ( (cnt%4) == 2 ) {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 2) );
                                    zipdata[pos] = (byte) (t<<6);
                                    add_pos = 0;
                                    pos++;
                                } else {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | t);
                                    add_pos = 0;
                                }
                            }
                        }                   
                        cnt++;                
                    }
                    if ( add_pos==1 ) pos++;
                } else if ( check[start] == '8' ) {
                    cnt = 0;
                    int add_pos = 0;
                    
                    // Control-tail: subtracting '@' (0x40) maps 0x40..0x7f onto 0..63, e.g. 'a'
                    // (0x61) becomes 33, then the same 6-bit layout.
                    zipdata[pos] = (byte) ( 0x80 + (end-start) );   // 6bit 단위
                    pos++;
                    for( j=start; j<=end; j++ ) {
                        byte t = (byte) (data[j]-'@');
                        
                        
                        
                        
                        if ( (cnt%4) == 0 ) {                        
                            zipdata[pos] = (byte)  ( t << 2);
                            add_pos = 0;
                            pos++;
                        } else 
                            if ( (cnt%4) == 1 ) {
                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 4) ); 
                                zipdata[pos] = (byte) (t<<4);    // 4bit left shift  
                                add_pos = 0;
                                pos++;
                            } else {
                                if ( (cnt%4) == 2 ) {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 2) );
                                    zipdata[pos] = (byte) (t<<6);
                                    add_pos = 0;
                                    pos++;
                                } else {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | t);
                                    add_pos = 0;
                                }
                                
                            }
                        cnt++;
                    }
                    if ( add_pos==1 ) pos++;
                } else if ( check[start] == '9' ) {
                    cnt = 0;
                    int add_pos = 0;
                    
                    // data[j] is signed, so 0x80..0xbf read as -128..-65; subtracting 0x80 and
                    // casting to byte still yields 0..63.
                    zipdata[pos] = (byte) ( 0x90 + (end-start) );   // 6bit 단위
                    pos++;
                    for( j=start; j<=end; j++ ) {
                        byte t = (byte) (data[j]-0x80);
                        
                        
                        
                        
                        if ( (cnt%4) == 0 ) {                        
                            zipdata[pos] = (byte) ( t << 2);
                            add_pos = 0;
                            pos++;
                        } else 
                            if ( (cnt%4) == 1 ) {
                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 4) ); 
                                zipdata[pos] = (byte) (t<<4);    // 4bit left shift  
                                add_pos = 0;
                                pos++;
                            } else {
                                if ( (cnt%4) == 2 ) {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 2) );
                                    zipdata[pos] = (byte) (t<<6);
                                    add_pos = 0;
                                    pos++;
                                } else {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | t);
                                    add_pos = 0;
                                }
                            }
                        cnt++;                
                    }
                    if ( add_pos==1 ) pos++;
                } else if ( check[start] == 'A' ) {
                    cnt = 0;
                    int add_pos = 0;
                    
                    // 0xc0..0xff read as -64..-1; subtracting 0xc0 and casting to byte yields
                    // 0..63.
                    zipdata[pos] = (byte) ( 0xa0 + (end-start) );   // 6bit 단위
                    pos++;
                    for( j=start; j<=end; j++ ) {
                        byte t = (byte) (data[j]-0xc0);
                        
                        
                        
                        
                        if ( (cnt%4) == 0 ) {                        
                            zipdata[pos] = (byte) ( t << 2);
                            add_pos = 0;
                            pos++;
                        } else 
                            if ( (cnt%4) == 1 ) {
                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 4) ); 
                                zipdata[pos] = (byte) (t<<4);    // 4bit left shift  
                                add_pos = 0;
                                pos++;
                            } else {
                                if ( (cnt%4) == 2 ) {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 2) );
                                    zipdata[pos] = (byte) (t<<6);
                                    add_pos = 0;
                                    pos++;
                                } else {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | t);
                                    add_pos = 0;
                                }
                            }
                        cnt++;                
                    }
                    if ( add_pos==1 ) pos++;
                } else if ( check[start] == 'B' ) {
                    cnt = 0;
                    int add_pos = 0;
                    
                    // Subtracting 0x80 and casting keeps the low 7 bits: 0xc8 reads as -56,
                    // -56-128 = -184, which casts to 72 (0x48). The packing then matches the 7-bit
                    // ASCII branch.
                    zipdata[pos] = (byte) ( 0xb0 + (end-start) );   // 7bit 단위
                    pos++;
                    for( j=start; j<=end; j++ ) {
                        byte t = (byte) (data[j]-0x80);
                        
                        
                        
                        
                        if ( (cnt%8) == 0 ) {                        
                            zipdata[pos] = (byte) ( t << 1);
                            add_pos = 0;
                            pos++;
                        } else 
                            if ( (cnt%8) == 1 ) {
                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 6) ); 
                                zipdata[pos] = (byte) (t<<2);
                                add_pos = 0;
                                pos++;
                            } else {
                                if ( (cnt%8) == 2 ) {
                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 5) );
                                    zipdata[pos] = (byte) (t<<3);
                                    add_pos = 0;
                                    pos++;
                                } else {
                                    if ( (cnt%8) == 3 ) {
                                        zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 4) );
                                        zipdata[pos] = (byte) (t<<4);
                                        add_pos = 0;
                                        pos++;
                                    } else {
                                        if ( (cnt%8) == 4 ) {
                                            zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 3) );
                                            zipdata[pos] = (byte) ( t<<5);
                                            add_pos = 0;
                                            pos++;
                                        } else {
                                            if ( (cnt%8) == 5 ) {
                                                zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 2) );
                                                zipdata[pos] = (byte) ( t<<6);
                                                add_pos = 0;
                                                pos++;
                                            } else {
                                                if ( (cnt%8) == 6 ) {
                                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | (t >> 1) );
                                                    zipdata[pos] = (byte) ( t<<7);
                                                    add_pos = 0;
                                                    pos++;
                                                } else {
                                                    zipdata[pos-1] = (byte) (zipdata[pos-1] | t);
                                                    add_pos = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        cnt++;                
                    }
                    if ( add_pos==1 ) pos++;
                } 
                else {
                    // Any other tag, including '0' for unclaimed bytes, is copied unchanged after
                    // a 0xf header, so a 16-byte stretch costs 17 bytes.
                    zipdata[pos] = (byte) ( 0xf0 + (end-start) );    // 안압축된 데이터 
                    pos++;
                    for( j=start; j<=end; j++ ) {
                        zipdata[pos] = data[j];
                        pos++;
                    }
                }
            }
        }
        
        // Trims the buffer to the bytes actually written.
        byte[] zip_outdata = new byte[pos];
        for( i=0; i<=pos-1; i++ ) {
            zip_outdata[i] = zipdata[i];
        }
        
        
        return zip_outdata;
        
    }
    
    
    /**
     * 압축해제 
     * 
     * @param zipdata1 압축된 데이터
     * 
     * @return byte[]
     */
    public byte[] unZipData( byte[] zipdata1 )
    {

        // Output buffer starts at 8192 bytes and doubles on demand; the result is trimmed to pos
        // at the end.
        byte[] unzipdata = new byte [8192];  /* uncompressed */
        int pos = 0;
        int rept = 0;
        int i=0, j=0, x=0, x2=0;
        
        // A null argument throws NullPointerException here; an empty array skips the loop and
        // returns an empty array.
        int isize = zipdata1.length;
        
        
        // At the top of each pass i points at a header byte. Each branch that reads payload leaves
        // i on its last payload byte, so the loop's i++ lands on the next header.
        for( i=0; i<isize; i++ ) {
//        type and length check 
            if ( pos + 16 > unzipdata.length ) {
                // Each segment yields at most 16 bytes, so having 16 free slots before decoding a
                // header keeps every write in this pass in bounds.
                unzipdata = Arrays.copyOf(unzipdata, unzipdata.length * 2);
            }
            byte tp = 0;
            // tp is a signed byte, so headers from 0x80 up give negative values and are compared
            // against (byte) casts below; 0x10..0x70 compare directly.
            tp = (byte) (zipdata1[i] & 0xf0);       // 상위 4bit : type
            rept = zipdata1[i] & 0x0f;      // 하위 4bit : 길이-1
            // tmp receives one unpacked bit per element and cdata the rebuilt values; both are new
            // for each segment.
            byte[] tmp    = new byte[9608];       // unpack tmp buffer 
            byte[] cdata  = new byte[100]; 
            
            
            // Blank segment: there is no payload, so i does not move.
            if ( tp == 0x10 ) {      /* blank pattern ' ' */ 
                for( j=0; j<=rept; j++ )    // 중복횟수 만큼 unzipdata[]에 공백(SPACE) 저장
                {
                    unzipdata[pos] = ' ';
                    pos++;
                }
            } 

            else if ( tp == 0x20) {      /* NUMERIC PATTERN */
//            2^4(16 = 0~F) 
                int cnt = 0; 
                int idx = 0;
                int idx2 = 0;
                
                // Moves i to the first payload byte.
                i++;
                
                // Unpacks rept+1 bytes from i into tmp, eight bits each, most significant first.
                // That is at least as many bits as the codes need; bits taken from following
                // segments are never used, and an index past the array end is caught while idx
                // still advances.
                do { 
                    cnt++;
                    for( x=0; x<8; x++ ) { /* numeric bit unpack (2개씩 묶음)*/
                        try {
                            // ((b << x) & 0x80) >> 7 isolates bit 7-x of the byte, giving 0 or 1.
                            tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7); // ==> 1비트씩 구해와서 byte[] 각각 저장(1개의 데이터가 8번 순환 저장된다)
                        } catch (Exception e) {
                        }
                        idx++;
                        
                    }                     
                } while( cnt < rept+1 ); // 중복 횟수 만큼
                
                
                // Rebuilds each 4-bit code from tmp, most significant bit first; i is incremented
                // whenever the first bit of a new payload byte is used, counting the bytes
                // consumed.
                idx = 0; 
                for( x=0; x<=rept; x++ ) {              // 4bit 단위
                    cdata[idx2] = 0;
                    for( x2=0; x2<4; x2++ ) {
                        cdata[idx2] <<= 1; /* c numeric pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                        // 3 codes use bits 0..11, so idx 0 and 8 advance i twice, past the 2
                        // payload bytes; the i-- after the loop then leaves i on the last of them.
                        if (idx % 8 == 0) i++;
                        idx++;
                    }
                    unzipdata[pos] = cdata[idx2];
                    // Reverses the encoder's table: 0..9 back to digits, 10..15 to space, '-',
                    // '=', '#', LF and CR.
                    if (unzipdata[pos] >= 0 && unzipdata[pos] <= 9 ) {  // 0~9 까지는 범위 
                        unzipdata[pos] = (byte) (unzipdata[pos] + '0');
                    }   
                    else {
                        if ( unzipdata[pos] == 10 ) unzipdata[pos] = ' ';
                        if ( unzipdata[pos] == 11 ) unzipdata[pos] = '-';
                        if ( unzipdata[pos] == 12 ) unzipdata[pos] = '=';
                        if ( unzipdata[pos] == 13 ) unzipdata[pos] = '#';
                        if ( unzipdata[pos] == 14 ) unzipdata[pos] = '\n';
                        if ( unzipdata[pos] == 15 ) unzipdata[pos] = '\r';
                    } 
                    idx2++;
                    pos++;
                    
                }
                // Steps back onto the last payload byte so the outer i++ reaches the next header.
                i--;
            }
            else if ( tp == 0x30) {      /* Alphanumeric pattern */

//            2^6 (64 = 0~9,A~Z,a~z,' ', -) 
                int cnt = 0; 
         
                int idx = 0;
                int idx2 = 0;
                
                i++;
                do
                      {
                        cnt++;
                        for( x=0; x<8; x++ ) {        /* bit unpack */
                            try {
                                tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7);
                            } catch (Exception e) {
                            }
                            idx++;
                        }
                        
                    } while( cnt < rept+1 );
                     
                idx = 0;
                // 6 bits per code; the ranges below reverse the encoder: 0..25 'A'-'Z', 26..51
                // 'a'-'z', 52..61 '0'-'9', 62 space, 63 '-'.
                for( x=0; x<=rept; x++ ) {                 //  6bit 단위
                    cdata[idx2] = 0;
                    for( x2=0; x2<6; x2++ ) {
                        cdata[idx2] <<= 1; /* alphanumeric pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                        if (idx % 8 == 0) i++;
                        idx++;
                    }
                    unzipdata[pos] = cdata[idx2];
                    if ( unzipdata[pos] >= 0 && unzipdata[pos] <26 )     // upper alaphabet
                        unzipdata[pos] += 'A';                      // 값 변환함 
                    else 
                        if ( unzipdata[pos] >= 26 && unzipdata[pos] <52)             // lower
                            unzipdata[pos] = (byte) (unzipdata[pos] + 'a'-26);
                        else 
                            if ( unzipdata[pos] >= 52 && unzipdata[pos] <62)             // num
                                unzipdata[pos] = (byte) (unzipdata[pos] + '0'-52);
                        else 
                            if ( unzipdata[pos] == 62)
                                unzipdata[pos] = ' ';
                        else 
                            if ( unzipdata[pos] == 63)
                                unzipdata[pos] = '-';
                        idx2++; 
                        pos++;
                    
                  }
                // Steps back onto the last payload byte so the outer i++ reaches the next header.
                i--;
            }

            
              else if ( tp == 0x40) {     /* LOWER_CASE_PATTERN pattern */
//            2^5 (32 = a~z ' ' -, =,\t, \n, \r) 
                int cnt = 0;

                int idx = 0;
                int  idx2 = 0;
                
                i++;
                    
                do
                {
                    cnt++;
                    try {
                        for (x = 0; x < 8; x++) {
                            try {
                                tmp[idx] = (byte) (((zipdata1[i + cnt - 1] << x) & 0x80) >> 7);  // byte copy 하는 부분 
                            } catch (Exception e) {
                            }
                            idx++;
                            
                        }
                    } catch (Exception e) {
                    }
                    
                } while( cnt < rept+1 );
                 
                    
                idx = 0;
                for( x=0; x<=rept; x++ ) {
                    cdata[idx2] = 0;
                    // 5 bits per code; 0..25 become 'a'-'z' and 26..31 become space, tab, LF, CR,
                    // '-' and '=' in that order.
                    for( x2=0; x2<5; x2++ ) {
                        cdata[idx2] <<= 1; /* lower case pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                        if (idx % 8 == 0) i++;
                        idx++;
                    }
                    unzipdata[pos] = cdata[idx2];

                    if ( unzipdata[pos] >= 0 && unzipdata[pos] <= 25 )        // lower alphabet
                        unzipdata[pos] = (byte) (unzipdata[pos] + 'a');
                    else 
                        if ( unzipdata[pos] == 26 ) unzipdata[pos] = ' ';
                    else 
                        if ( unzipdata[pos] == 27 ) unzipdata[pos] = '\t';
                    else 
                        if ( unzipdata[pos] == 28 ) unzipdata[pos] = '\n';
                    else 
                        if ( unzipdata[pos] == 29 ) unzipdata[pos] = '\r';
                    else 
                        if ( unzipdata[pos] == 30 ) unzipdata[pos] = '-';
                    else 
                        if ( unzipdata[pos] == 31 ) unzipdata[pos] = '=';
                    
                    idx2++;                        
                    pos++;
                }
                i--;
            }
              
              else if ( tp == 0x50) {     /* UPPER_CASE_PATTERN pattern */
//            2^5 (32 = A~Z ' ' -, =,\t, \n, \r) 
                int cnt = 0;  
                int idx = 0;
                int  idx2 = 0;
                i++;
        
                do
                    {
                        cnt++;
                        for (x = 0; x < 8; x++) {
                            try {
                                tmp[idx] = (byte) (((zipdata1[i + cnt - 1] << x) & 0x80) >> 7);
                            } catch (Exception e) {
                            }
                            idx++;
                        }
                        
                    } while( cnt < rept+1 );
                    
                    
                idx = 0;
                for( x=0; x<=rept; x++ ) {
                    cdata[idx2] = 0;
                    // Same 5-bit rebuild as the lowercase branch, with 0..25 mapped to 'A'-'Z'.
                    for( x2=0; x2<5; x2++ ) {
                        cdata[idx2] <<= 1; /* upper case pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                          if (idx % 8 == 0) i++;
                        idx++;
                    }
                    unzipdata[pos] = cdata[idx2];
                    
                    if ( unzipdata[pos] >= 0 && unzipdata[pos] <= 25 )        // upper alphabet
                        unzipdata[pos] = (byte) (unzipdata[pos] + 'A');
                    else 
                        if ( unzipdata[pos] == 26 ) unzipdata[pos] = ' ';
                    else 
                        if ( unzipdata[pos] == 27 ) unzipdata[pos] = '\t';
                    else 
                        if ( unzipdata[pos] == 28 ) unzipdata[pos] = '\n';
                    else 
                        if ( unzipdata[pos] == 29 ) unzipdata[pos] = '\r';
                    else 
                        if ( unzipdata[pos] == 30 ) unzipdata[pos] = '-';
                    else 
                        if ( unzipdata[pos] == 31 ) unzipdata[pos] = '=';
                    
                    idx2++;                        
                    pos++;
                }
                i--;
            }
              
              else if ( tp == 0x60) {     /* CONTROL_ASCII_PATTERN  pattern */
                int cnt = 0;
                
                int idx = 0;
                int idx2 = 0;

                i++;
                do
                {              
                    cnt++;
                    for( x=0; x<8; x++ ) {
                        try {
                            tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7);
                        } catch (Exception e) {
                        }
                        idx++;
                    }  
                } while( cnt < rept+1 );
                 
                idx = 0;
                for( x=0; x<=rept; x++ ) {
                    cdata[idx2] = 0;
                    // 7 bits per code, used directly as the byte value because the encoder packed
                    // raw 7-bit bytes.
                    for( x2=0; x2<7; x2++ ) {
                        cdata[idx2] <<= 1; /* control ascii pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                          if (idx % 8 == 0) i++;
                            idx++;
                    }
                    unzipdata[pos] = cdata[idx2];
                    idx2++;
                    pos++;
                }
                i--;
            }
              
            else if ( tp == 0x70) {      /* CONTROL_FRONT_PATTERN pattern */
                int cnt = 0;
                
                int idx = 0;
                int idx2 = 0;

                i++;
                do
                {              
                    cnt++;
                    for( x=0; x<8; x++ ) {
                        try {
                            tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7);
                        } catch (Exception e) {
                        }
                        idx++;
                    }  
                } while( cnt < rept+1 );
                 
                idx = 0;
                for( x=0; x<=rept; x++ ) {
                    cdata[idx2] = 0;
                    // 6 raw bits give the original value 0x00..0x3f with no offset.
                    for( x2=0; x2<6; x2++ ) {
                        cdata[idx2] <<= 1; /* control front pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                          if (idx % 8 == 0) i++;
                        idx++;
                    }
                    unzipdata[pos] = cdata[idx2];
                    idx2++;
                    pos++;
                }
                i--;
            }
            
              else if ( tp == (byte) 0x80) {      /* control tail pattern */
                int cnt = 0;

                int idx = 0;
                int  idx2 = 0;
                
                i++;
                
                
                do
                      {              
                        cnt++;
                        for( x=0; x<8; x++ ) {
                            try {
                                tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7);
                            } catch (Exception e) {
                            }
                            idx++;
                            
                        }  
                        
                      } while( cnt < rept+1 );
                    
                    idx = 0;
                    for( x=0; x<=rept; x++ ) {
                        cdata[idx2] = 0;
                        
                        
                        for( x2=0; x2<6; x2++ ) {
                            
                            cdata[idx2] <<= 1; /* control tail pattern */
                            cdata[idx2] |= tmp[idx] & 1;
                            if (idx % 8 == 0) i++;

                            idx++;
                        }

                        // Adds back the '@' (0x40) the encoder subtracted, so 33 becomes 'a'.
                        unzipdata[pos] = (byte)(cdata[idx2]+'@'); 
                       
                        idx2++;
                        pos++;
                    }
                 i--;   
            }
            
              else if ( tp == (byte) 0x90) {      /* binary front pattern */
                int cnt = 0;
                
                int idx = 0;
                int idx2 = 0;

                i++;
                do
                {              
                    cnt++;
                    for( x=0; x<8; x++ ) {
                        try {
                            tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7);
                        } catch (Exception e) {
                        }
                        idx++;
                        
                    }  
                } while( cnt < rept+1 );
                 
                idx = 0;
                for( x=0; x<=rept; x++ ) {
                    cdata[idx2] = 0;
                    for( x2=0; x2<6; x2++ ) {
                        cdata[idx2] <<= 1; /* binary front pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                          if (idx % 8 == 0) i++;
                        idx++;
                    }
                    // Adding (byte)0x80, which is -128, maps 0..63 onto the signed values of
                    // 0x80..0xbf.
                    unzipdata[pos] = (byte)(cdata[idx2]+(byte)0x80);
                    idx2++;
                    pos++;
                }
                i--;
            }
              
              else if ( tp == (byte) 0xa0) {      /* binary tail pattern */
                int cnt = 0;
                
                int idx = 0;
                int idx2 = 0;

                i++;
                do
                {              
                    cnt++;
                    for( x=0; x<8; x++ ) {
                        try {
                            tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7);
                        } catch (Exception e) {
                        }
                        idx++;
                        
                    }  
                } while( cnt < rept+1 );
                 
                idx = 0;
                for( x=0; x<=rept; x++ ) {
                    cdata[idx2] = 0;
                    for( x2=0; x2<6; x2++ ) {
                        cdata[idx2] <<= 1; /* binary tail pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                          if (idx % 8 == 0) i++;
                        idx++;
                    }
                    // (byte)0xc0 is -64, so 0..63 map onto 0xc0..0xff.
                    unzipdata[pos] = (byte)(cdata[idx2]+(byte)0xc0);
                    idx2++;
                    pos++;
                }
                i--;
            }
              
              else if ( tp == (byte) 0xb0) {      /* binary pattern */
                int cnt = 0;
                
                int idx = 0;
                int idx2 = 0;

                i++;
        
                do
                      {              
                        cnt++;
                        for( x=0; x<8; x++ ) {
                            try {
                                tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7);
                            } catch (Exception e) {
                            }
                            idx++;
                            
                        }  
                        
                      } while( cnt < rept+1 );
                     
                    idx = 0;
                    for( x=0; x<=rept; x++ ) {
                        cdata[idx2] = 0;
                        for( x2=0; x2<7; x2++ ) {
                            cdata[idx2] <<= 1; /* binary pattern */
                            cdata[idx2] |= tmp[idx] & 1;
                            if (idx % 8 == 0) i++;
                            idx++;
                        }
                        // 0..127 plus -128 restores 0x80..0xff: 72 (0x48) becomes 0xc8.
                        unzipdata[pos] = (byte)(cdata[idx2]+(byte)0x80);
                        idx2++;
                        pos++;
                    }
                i--;
            }
            
            else { 
                
                // 압축되지 않은 데이터 (8bit 단위)
                int cnt = 0;
                int idx = 0;
                int idx2 = 0;

                // Reached for header 0xf0 and for any type nibble not handled above, including
                // 0x00, all of which are decoded as raw bytes.
                i++;
                
                
                do
                {              
                    cnt++;
                    try {
                        for( x=0; x<8; x++ ) {
                            try {
                                tmp[idx] = (byte) (((zipdata1[i+cnt-1] << x) & 0x80) >> 7);
                            } catch (Exception e) {
                            }
                            idx++;
                        }
                                 
                    } catch (Exception e) {
                    }  
                } while( cnt < rept+1 );
                 
                idx = 0;
                for( x=0; x<=rept; x++ ) {
                    cdata[idx2] = 0;
                    // 8 bits per byte, so the rept+1 payload bytes come back unchanged.
                    for( x2=0; x2<8; x2++ ) {
                        cdata[idx2] <<= 1; /* uncompressed pattern */
                        cdata[idx2] |= tmp[idx] & 1;
                        if (idx % 8 == 0) i++;
                        idx++;
                    }
                    
                    unzipdata[pos] = cdata[idx2];
                    
                    idx2++;
                    pos++;
                }
                i--;
            }
        }

        // Trims the buffer to the bytes actually decoded.
        byte[] unzip_outdata = new byte[pos];

        for( i=0; i<pos; i++) {
            unzip_outdata[i] = unzipdata[i];
        }
        
        
        return unzip_outdata;
    }
    

    /**
     * 압축 헬퍼 attach 
     * 
     * @param data 압축할 데이터
     * 
     * @return byte[]
     */
    public byte[] zipData( byte[] data )
    {
        byte[] zip_outdata = null;

        // Replaces any earlier call's state; a null argument throws NullPointerException at
        // data.length.
        this.data = data;
        this.size = data.length;
        
        // Must run after size is set, since check is sized from it, and before any pass, which all
        // read check.
        init();

        // Pass order decides which class gets a byte: blanks, numbers, lowercase, uppercase, mixed
        // alphanumerics, the two 6-bit ASCII halves, general 7-bit ASCII and then high bytes;
        // anything left stays '0' and is stored raw.
        SetBlankPattern();
        SetNumericPattern();
        SetLowerCasePattern();
        SetUpperCasePattern();
        SetAlphaNumericCasePattern();
        SetControlFrontPattern();
        SetControlTailPattern();
        SetControlASCIIPattern();
        SetBinaryPattern();
        
        // zip reads the data, size and check fields set above.
        zip_outdata = zip();
        
        return zip_outdata;
    }
    
    
    
    
    /**
     * 압축이 잘되는지 테스트를 위한 main 
     */
    public static void main( String[] args )
    {
        // Sample of 33 ASCII bytes; getBytes uses the platform default charset, which gives one
        // byte per character for this text.
        byte[] data = "EXAMPLE test 1234567890 ABCDEFGHI".getBytes();
        ZipUtil cp = new ZipUtil();
        System.out.println("data ["+ new String(data) + "]");
        
        
        
    
        System.out.println(">>>>>>  data   <<<<<<");
        System.out.println("cp.data.length : [" + data.length + "]");
        byte[] zipData;
        for( int i=0; i<=data.length-1; i++ ) {
        }
        
        
        // Expected tags: 0..6 '5' ("EXAMPLE"), 7..11 '4' (space plus "test"), 12..23 '2' (space,
        // ten digits, space), 24..32 '5'. The output is headers 0x56, 0x44, 0x2b and 0x58 with 5,
        // 4, 6 and 6 payload bytes: 25 bytes for 33.
        zipData = cp.zipData( data );
    
        System.out.println(">>>>>>  check   <<<<<<");
        // check.length is size+1 because of init's terminator slot, so 34 here.
        System.out.println("cp.check.length : [" + cp.check.length + "]");
        for( int i=0; i<=cp.check.length-1; i++ ) {
        }
        
        System.out.println(">>>>>>  zipData   <<<<<<");
        System.out.println("zipData.length : [" + zipData.length + "]");
        for( int i=0; i<=zipData.length-1; i++ ) {
            System.out.println("zipData dumpHex[" + i + "] : [" + Hex.dumpHex(zipData[i]) + "]");
        }
    
        
        // Decoding needs only the compressed bytes, not the check array built during compression.
        byte[] unZipData = cp.unZipData(zipData);
        
        System.out.println(">>>>>>  unZipData   <<<<<<");
        System.out.println("unZipData.length : [" + unZipData.length + "]");
        for( int i=0; i<=unZipData.length-1; i++ ) {
        }
        
        System.out.println("data      ["+ new String( data )+ "]");
        // Printed next to the input so the two lines can be compared for an exact round trip.
        System.out.println("unZipData ["+ new String(unZipData ) + "]");
        
    }
    
}
