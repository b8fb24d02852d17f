/*
 * Converts bytes to an offset 7-bit form and back. encode writes a two-character length header,
 * then splits the input into 56-bit groups of 7 bytes and emits each group as 8 characters of 7
 * bits, each stored as value+46. A partial last group is zero-filled, and the body is padded with
 * 46 up to a whole group. decode reverses this: it rebuilds the length from the header, regroups
 * every 8 characters into 7 bytes and stops at that length. Both methods use the same 56-element
 * tmp layout, one bit per element, most significant bit first.
 */
package com.lordara.inisafenet.util;

public class Base128Util {
    /**
     * Output length is ceil(n/7)*8 + 3: two header bytes, the padded body, and one final element
     * left 0. Example n=3: the body is 8, the array is 11, and data[10] stays 0.
     */
    public static byte[] encode(byte[] in) {
        byte[] tmp		= new byte[56];	// bit buffer for 7 input bytes
        byte[] data		= null;	// encoded data
        
        int inl          	= in.length;
        int idx			= 0;
        int pos			= 0;
        int padl			= 0;
        int i 			= 0;
        int j 			= 0;
        int remain_byte	= 0;
        int loop_cnt		= 0;
        int enc_size		= 0;
        
		int msg_len 		= 0;
		msg_len 			= in.length;
        
		// Body size: each whole group of 7 gives 8 characters and a partial group rounds up, so 10
		// bytes give 8 + 8 = 16.
		enc_size 			= (inl/7)*8 + ((inl%7 != 0) ? 8 : 0) ;
        
		// This test holds for every length, since the body is never shorter than the input, so two
		// header slots are always added.
		if(msg_len <= enc_size) {
            enc_size += 2;
        } else {
			enc_size = msg_len;
		}

		idx			= 0;
		// pos is incremented before each write, so the first body character lands at index 2,
		// after the header.
		pos			= 1;
        data			= new byte[enc_size+1];

        // Each byte is spread into tmp as 8 bits, most significant first. Shifting left by k and
        // masking with 0x80 isolates bit 7-k, and the sign extension of negative bytes falls
        // outside that mask.
        for(i=0;i<inl;i++) {
            //~ encode
            tmp[idx+0] = (byte)((in[i] << 0 & 0x80) >> 7);
            tmp[idx+1] = (byte)((in[i] << 1 & 0x80) >> 7);
            tmp[idx+2] = (byte)((in[i] << 2 & 0x80) >> 7);
            tmp[idx+3] = (byte)((in[i] << 3 & 0x80) >> 7);
            tmp[idx+4] = (byte)((in[i] << 4 & 0x80) >> 7);
            tmp[idx+5] = (byte)((in[i] << 5 & 0x80) >> 7);
            tmp[idx+6] = (byte)((in[i] << 6 & 0x80) >> 7);
            tmp[idx+7] = (byte)((in[i] << 7 & 0x80) >> 7);
            
            idx+=8;
            
            // After every 7th byte, tmp holds 56 bits, read back as 8 values of 7 bits each.
            if((i+1)%7 == 0 && i != 0) {
                idx = 0;

                for(j=0;j<8;j++) {
                    //~ save encoded data to data[]
                    pos++;
                    byte cdata = 0;
                    cdata = (byte) (cdata << 1 | tmp[idx+0] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+1] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+2] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+3] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+4] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+5] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+6] & 0x01);
                    // Adding 46 moves each 7-bit value 0..127 to 46..173. Values above 127 wrap to
                    // negative bytes, which decode undoes.
                    data[pos] = (byte)(cdata+46);
                    idx+=7;
                }
                
                idx = 0;
            }
        }
        
        if(inl%7 != 0) {
            //~ remain data
            remain_byte = (inl%7)*8;
            
            // Zeroes the unused tail of tmp so bits from the previous group do not reach the last
            // characters.
            for(int k=remain_byte;k<56;k++) tmp[k] = 0;
            
            //~ encode
            loop_cnt = remain_byte/7 + ((remain_byte%7 != 0) ? 1 : 0);
            idx = 0;
            
            // loop_cnt is ceil(bits/7): 3 leftover bytes are 24 bits, giving 4 characters.
            for(i=0;i<loop_cnt;i++) {
                //~ save encoded data to data[]
                pos++;
                byte cdata = 0;
                cdata = (byte) (cdata << 1 | tmp[idx+0] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+1] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+2] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+3] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+4] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+5] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+6] & 0x01);
                data[pos] = (byte)(cdata+46);
                idx+=7;
            }
        }

        //~ padding
        padl = enc_size - (pos+1);
        
        // padl counts the slots between the last written character and enc_size. With n=3, pos is
        // 5 after the remainder, so indices 6..9 get 46, a zero 7-bit value.
        for(i=0;i<padl;i++) {
            //~ encode data
            pos++;
            byte cdata = 0;
            data[pos] = (byte)(cdata+46);
        }

        //~ save 1st, 2ed data to data[]
        data[0] = (byte)(((inl >>  7) & 0x7f)+46);
        // Together with data[0], stores the length's low 14 bits, high seven first, each offset by
        // 46: for n=7 they are 46 and 53.
        data[1] = (byte)(((inl >>  0) & 0x7f)+46);
        
        return data;
    }
    
    /**
     * Expects encode's layout: two header bytes, then groups of 8 characters starting at index 2.
     * Bytes after the last full group, such as encode's final 0, only refill tmp.
     */
    public static byte[] decode(byte[] in) {
        byte[] tmp			= new byte[56];
        byte[] unzipdata	= null;

        int inl			= in.length;
        int idx			= 0;
        int pos			= 0;
        int size		= 0;
        int i				= 0;
        int j				= 0;

		byte		value1 		= in[0];
		int                 nValue1 	= 0;

		// Header bytes above 127 arrive negative, so adding 256 reads them as unsigned: -83
		// becomes 173.
		if(value1 < 0) {
			nValue1 = 256 + value1; 
		} else {
			nValue1 = value1;
		}

		byte		value2  	= in[1];
		int                 nValue2 	= 0;

		if(value2 < 0) {
			nValue2 = 256 + value2; 
		} else {
			nValue2 = value2;
		}

		// Reverses the header: 46 and 53 give (0<<7)+7 = 7.
		size = ((nValue1-46)<<7)+(nValue2-46);
		// The header keeps the low 14 bits of the length; each 8 encoded bytes after it hold 7,
		// which gives the rest.
		while(size + 16384 <= (inl-2)/8*7) size += 16384;
		idx = 0;
		// pos is incremented before each write, so the first decoded byte goes to index 0.
		pos = -1;
        
		unzipdata = new byte[size];

        for(i=2;i<inl;i++) {
            //~ decode
			byte	mvdata = (byte)(in[i]-46);

            // Subtracting 46 in int and casting back to byte undoes encode's wrap: stored -83
            // gives (byte)(-129) = 127. Its 7 bits then go into tmp, most significant first.
            tmp[idx+0] = (byte)((mvdata & 0x40) >> 6);
            tmp[idx+1] = (byte)((mvdata & 0x20) >> 5);
            tmp[idx+2] = (byte)((mvdata & 0x10) >> 4);
            tmp[idx+3] = (byte)((mvdata & 0x08) >> 3);
            tmp[idx+4] = (byte)((mvdata & 0x04) >> 2);
            tmp[idx+5] = (byte)((mvdata & 0x02) >> 1);
            tmp[idx+6] = (byte)((mvdata & 0x01) >> 0);

            idx+=7;
            
            // True at i = 9, 17, 25 and so on, each closing a group of 8 characters (indices 2..9,
            // 10..17, ...) that holds 56 bits.
            if(((i)-1)%8==0 && i != 2) {
                idx=0;
                j=0;
                
                // Rebuilds bytes 8 bits at a time. The size>pos test lets pos reach size, so a
                // step can target one slot past the array, and the empty catch drops that write.
                while(j<7 && size>pos) {
                    //~ save decoded data to data[]
                    pos++;
                    byte cdata = 0;
                    cdata = (byte) (cdata << 1 | tmp[idx+0] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+1] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+2] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+3] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+4] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+5] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+6] & 0x01);
                    cdata = (byte) (cdata << 1 | tmp[idx+7] & 0x01);
                    
                    try {
                        unzipdata[pos] = cdata;
                    } catch(Exception e) {
                    }
                
                    j++;
                    idx+=8;
                    
                }
                idx=0;

            }
        }
        
        // Runs when the full groups stopped short of the recorded length, decoding whatever bits
        // tmp still holds.
        if(pos < size) {
            //~ remain data
            idx=0;
            j=0;

            while(j<7 && size>pos) {
                //~ save decoded data to data[]
                pos++;
                byte cdata = 0;
                cdata = (byte) (cdata << 1 | tmp[idx+0] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+1] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+2] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+3] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+4] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+5] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+6] & 0x01);
                cdata = (byte) (cdata << 1 | tmp[idx+7] & 0x01);
                
                try {
                    unzipdata[pos] = cdata;
                } catch(Exception e) {
                }
            
                j++;
                idx+=8;
                
            }
            idx=0;
        }
        
        return unzipdata;
    }
    
    /**
     * Runs a sample string through encode and then decode.
     */
    public static void main(String argv[]) {
        String Temp     = "LORDARA test 1234567890 ABCDEFGHI test test sample vv           INISAFENET";
        byte[]  temp     = Temp.getBytes();
        byte[]  encode   = null;
        byte[]  decode   = null;
        
        for(int i=0;i<=temp.length-1;i++);
        
        encode  = Base128Util.encode(temp);
        
        for(int i=0;i<=encode.length-1;i++);
        
        decode  = Base128Util.decode(encode);
        
        for(int i=0;i<=decode.length-1;i++);
        
    }
}
